/*
 * Bridges page navigation and related app services to JavaScript as "RNXViewControllerManager".
 * Opening a page builds a ReactIniter from the JS props and starts a React activity. Closing a
 * page or going back to one looks up activities by tag in ActivityStackUtil and refuses any
 * activity whose project id differs from this context's. Other calls forward to shared singletons:
 * RNPageStack for page history, SchemeManager for scheme requests, MultiTaskManager for minimized
 * tasks and PageRecorder for page state. JS engine preloading works through RxBus events,
 * subscribing to the reply before sending each request.
 */
package com.obdetro.react.modules.vcmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.kit.EventConst;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.activityfork.ActivityHolder;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.MultiTaskManager;
import com.obdetro.react.init.RNPageStack;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.obdetro.reswizard.core.ResWizard;
import com.obdetro.tool.ProjectIdHolder;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VCManager extends ReactContextBaseJavaModule {

    private static final String TAG = "VCManager";
    /**
     * One listener per module, rebuilt whenever auto rotation is turned on for a different
     * activity; mActivity records the activity it was built for.
     */
    private GarronixOrientationListener mOrientationListener;

    public VCManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Opens a new React page for moduleName in this context's project, and reports back through
     * the callback only when the flow calls closeSelf.
     */
    @ReactMethod
    public void openNewVC(final String moduleName, final ReadableMap initProps, final Callback callback) {
        // The flow starts activities and touches UI, so it runs on the UI queue thread rather than
        // the bridge thread.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            public void run() {
                new DefaultFlowManager() {
                    @Override
                    protected ReactIniter getReactIniter() {
                        // initProps becomes the launch options as a whole; only its nested
                        // initViewOpts map is read here for view settings.
                        HashMap<String, Object> options = (HashMap) ArgumentsExt.toHashMap(initProps);

                        ReactIniter.TransitionStyle transitionStyle = null;
                        boolean transparentCon = false;
                        if (options != null && options.get("initViewOpts") != null) {
                            Map initViewOpts = (Map)options.get("initViewOpts");
                            // The two options are cast straight to String and Boolean, so JS must
                            // send them as a string and a boolean.
                            Serializable _native_transitionStyle = (Serializable) initViewOpts.get("_native_transitionStyle");
                            Serializable _native_transparentContainer = (Serializable)initViewOpts.get("_native_transparentContainer");
                            if (_native_transitionStyle != null) {
                                transitionStyle = ReactIniter.TransitionStyle.parse((String) _native_transitionStyle);
                            }
                            if (_native_transparentContainer != null) {
                                transparentCon = (Boolean) _native_transparentContainer;
                            }
                        }
                        // Covers both a missing option and a name that TransitionStyle.parse does
                        // not map to a style.
                        if (transitionStyle == null) {
                            transitionStyle = ReactIniter.TransitionStyle.DEFAULT;
                        }


                        // The project id always comes from the calling context, so JS can only
                        // open pages of its own project here.
                        return ReactIniter.getBuilder()
                                .setProjectID(getReactApplicationContext().getProjectId())
                                .setModuleName(moduleName)
                                .setEmptyProgressDialog(true)
                                .setLaunchImageId(-1)
                                .setLaunchOptions(options)
                                .setTransitionStyle(transitionStyle)
                                .setTransparentContainer(transparentCon)
                                .build();
                    }

                    @Override
                    protected void startActivity(final ReactIniter initer, final Class reactActivityClass) {
                        // The launch is deferred to the onForeground callback of an app state
                        // listener, not started directly.
                        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
                            @Override
                            public boolean onForeground() {
                                Activity currentTopActivity = ActivityStackUtil.getCurrentTopActivity();

                                // Starting from the top activity keeps the new page in that task
                                // and allows a custom transition.
                                if (currentTopActivity != null) {
                                    Intent intent = new Intent(currentTopActivity, reactActivityClass);
                                    intent.putExtra("INTENT_REACT_INITER", initer);
                                    Log.u(TAG, "onForeground start activity1");
                                    currentTopActivity.startActivity(intent);
                                    // FROM_TOP slides the page down; every other style turns the
                                    // animation off with (0, 0).
                                    switch (initer.transitionStyle) {
                                        case FROM_TOP:
                                            currentTopActivity.overridePendingTransition(com.facebook.rn30.react.R.anim.slide_down, com.facebook.rn30.react.R.anim.slide_exit);
                                            break;
                                        default: {
                                            currentTopActivity.overridePendingTransition(0,0);
                                        }
                                    }
                                } else {
                                    Application application = ApplicationUtil.getApplication();
                                    Intent intent = new Intent(application, reactActivityClass);
                                    intent.putExtra("INTENT_REACT_INITER", initer);
                                    // Starting an activity from the Application context, which is
                                    // not an Activity, requires FLAG_ACTIVITY_NEW_TASK.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Log.u(TAG, "onForeground start activity2");
                                    application.startActivity(intent);
                                }

                                return true;
                            }

                            @Override
                            public boolean onBackground() {
                                return false;
                            }
                        }, true);
                    }

                    @Override
                    protected void closeSelf() {
                        WritableMap resultMap = Arguments.createMap();
                        resultMap.putBoolean("ret", true);
                        callback.invoke(resultMap);
                    }
                }.start();
            }
        });

    }

    @ReactMethod
    public void backToVC(final int targetVCTag, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStackUtil.getCurrentTopActivity();
                if (activity == null) {
                   String errorInfo = "backToVC(): Cannot find top activity";
                   Log.e(TAG, errorInfo);
                   promise.reject("1001", errorInfo);
                   return;
                }

                ActivityStackUtil.ActivityHolder targetActivityHolder = ActivityStackUtil.getHolder(targetVCTag);
                if (targetActivityHolder == null) {
                    promise.reject("1001", "Can not find this activity in activity stack");
                    return;
                }

                // The project id comes from the activity class recorded for the tag, so it can be
                // checked without a live instance.
                @SuppressWarnings("all") String holderProjectId =
                        ActivityHolder.getInstance().getProjectIdFromActivityClass((Class) targetActivityHolder.clazz);
                if (holderProjectId == null || !holderProjectId.equals(getReactApplicationContext().getProjectId())) {
                    String errorInfo = "backToVC(): Only can back to own Activity";
                    Log.e(TAG, errorInfo);
                    promise.reject("1002", errorInfo);
                    return;
                }

                Intent intent = new Intent(activity, (Class) targetActivityHolder.clazz);
                // CLEAR_TOP finishes the activities above an existing instance of the target, and
                // SINGLE_TOP delivers the intent to that instance instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                // Resolves as soon as the intent is sent, not when the target is actually shown.
                promise.resolve("succ");
            }
        });
    }

    @ReactMethod
    public void closeCurrentVC() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    Log.e(TAG, "closeCurrentVC(): Cannot get activity");
                    return;
                }
                // Only React activities of the same project may be closed; any other activity
                // stays open.
                if (!(activity instanceof RNXActivity)) {
                    Log.e(TAG, "closeCurrentVC(): Only can close own Activity");
                    return;
                }
                @SuppressWarnings("all") String activityProjectId = getProjectId(activity);
                // For an activity that is not a ProjectIdHolder, getProjectId returns "", so this
                // check fails unless the context's id is also "".
                if (!activityProjectId.equals(getReactApplicationContext().getProjectId())) {
                    Log.e(TAG, "closeCurrentVC(): Only can close own Activity");
                    return;
                }

                activity.finish();
            }
        });
    }

    private String getProjectId(Activity activity) {
        // Returns "" rather than null for activities that do not carry a project id.
        if (!(activity instanceof ProjectIdHolder)) {
            return "";
        }
        ProjectIdHolder projectIdHolder = (ProjectIdHolder) activity;
        return projectIdHolder.getProjectId();
    }

    @ReactMethod
    public void queryViewHistory(Promise promise) {
        // 查询当前生命周期所有路径信息
        List<RNPageStack.PageItem> pageItems = RNPageStack.inst().getAllPages();
        // Each page becomes {name, projectId, tag}, in the order RNPageStack returns them.
        WritableArray writableArray = Arguments.createArray();
        for (RNPageStack.PageItem pageItem : pageItems) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("name", pageItem.name);
            writableMap.putString("projectId", pageItem.projectId);
            writableMap.putInt("tag", pageItem.tag);
            writableArray.pushMap(writableMap);
        }
        promise.resolve(writableArray);
    }

    @ReactMethod
    public void recordViewHistory(int tag, ReadableArray args, Promise promise) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            list.add(args.getString(i));
        }
        RNPageStack.inst().recordPages(tag, list);
        promise.resolve("succ");
    }

    @ReactMethod
    public void sendScheme(String scheme, final Promise promise) {
        final SchemeManager manager = SchemeManager.inst();
        manager.sendScheme(scheme, new SchemeManager.Callback() {
            @Override
            public void onSchemeResult(int status, JSONObject json) {
                if (status == SchemeManager.STATUS_SUCCESS) {
                    promise.resolve(ArgumentsExt.fromJsonObject(json));
                } else {
                    // A missing errorCode becomes 0 and a missing errorMessage becomes "", so a
                    // bare error gives reject("0", "").
                    int errorCode = json.optInt("errorCode");
                    String errorMsg = json.optString("errorMessage");
                    promise.reject(String.valueOf(errorCode), errorMsg);
                }
            }
        });
    }

    @ReactMethod
    public void schemeCallBack(String callbackID, ReadableMap readableMap) {
        if (readableMap.hasKey("data") && readableMap.getType("data") != ReadableType.Null) {
            SchemeManager.inst().callback(callbackID, SchemeManager.STATUS_SUCCESS, ArgumentsExt.toJsonObject(readableMap));
        } else {
            SchemeManager.inst().callback(callbackID, 0, ArgumentsExt.toJsonObject(readableMap));
        }
    }

    @ReactMethod
    public void closeVC(final int vcTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityStackUtil.ActivityHolder activityHolder = ActivityStackUtil.getHolder(vcTag);
                if (activityHolder == null) {
                    Log.e(TAG, "closeVC(): Cannot get activity holder");
                    return;
                }
                // The holder can still exist after its activity instance is gone, so both lookups
                // need their own check.
                Activity activity = activityHolder.getActivity();
                if (activity == null) {
                    Log.e(TAG, "closeVC(): Cannot get activity instance");
                    return;
                }
                if (!(activity instanceof RNXActivity)) {
                    Log.e(TAG, "closeVC(): Only can close own Activity");
                    return;
                }
                @SuppressWarnings("all") String activityProjectId = getProjectId(activity);
                if (!activityProjectId.equals(getReactApplicationContext().getProjectId())) {
                    Log.e(TAG, "closeVC(): Only can close own Activity");
                    return;
                }

                activity.finish();

            }
        });
    }

    @ReactMethod
    public void setCurrentVCAutoRotation(boolean isAuto, int vcTag, Promise promise) {

        ActivityStackUtil.ActivityHolder activityHolder = ActivityStackUtil.getHolder(vcTag);
        if (activityHolder == null) {
            promise.reject("1", "can't find this tag");
            return;
        }
        Activity activity = activityHolder.getActivity();

        if (activity == null) {
            promise.reject("1", "app in background");
            return;
        }
        if (!(activity instanceof RNXActivity)) {
            Log.e(TAG, "setCurrentVCAutoRotation(): Only can close own Activity");
            promise.reject("1", "Only can close own Activity");
            return;
        }
        if (isAuto) {
            // Reuses the listener only if it was built for this same activity; otherwise it is
            // replaced by a new one.
            if (mOrientationListener == null || mOrientationListener.mActivity != activity) {
                mOrientationListener = new GarronixOrientationListener(activity);
            }
            mOrientationListener.enable();
        } else {
            // Turning rotation off acts on the single listener, so it disables the activity the
            // listener was last built for.
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
        }
        promise.resolve(true);
    }

    /**
     * Preloads the JS engine for projectId so later pages can open without loading it. Both
     * success paths resolve the same {projectId, code 0, message "cached"} map.
     */
    @ReactMethod
    public void cacheJSEngine(final String projectId, final Promise promise) {

        // The missing-package check applies only in production and only when "check_qp_on_start"
        // is enabled; for project "100" it looks for a loaded "100_android" package.
        if (ResWizard.getInstance().getLoadedPackage(projectId + "_android") == null && GlobalEnv.isProduct() && ConfigCenter.getInstance().getBooleanConfig("check_qp_on_start", false)) {
            promise.reject("1001", "no package exist");
            return;
        }
        if (ReactHostManager.getInstance().hasCompleteReactHost(projectId)) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("projectId", projectId);
            writableMap.putInt("code", 0);
            writableMap.putString("message", "cached");
            promise.resolve(writableMap);
        } else {
            // This event carries the bare project id string, whereas loadEngine sends the same
            // event type with the ReactIniter.
            RxBus.inst().send(new RxEvent(EventConst.CREATE_JS_ENGINE_CACHED, projectId));
            if (!GlobalEnv.isProduct()) {
                // Outside production the engine loads only after the debug button for this same
                // project reports success; take(1) stops listening after the first match.
                RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        return (rxEvent.type == EventConst.LOAD_DEBUG_BUTTON_SUCCESS && projectId.equals(rxEvent.data));
                    }
                }).take(1).subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        loadEngine(projectId, promise);
                    }
                });
                // The request is sent after the subscription above, so a reply emitted during send
                // is not missed; if no reply ever comes, the promise stays pending.
                RxBus.inst().send(new RxEvent(EventConst.LOAD_DEBUG_BUTTON, projectId));
            } else {
                loadEngine(projectId, promise);
            }


        }


    }

    private void loadEngine(final String projectId, final Promise promise) {
        // shouldInitView false builds the engine without a view, and the fixed module name "naive"
        // serves only this load.
        final ReactIniter initer = ReactIniter.getBuilder()
                .setEmptyProgressDialog(true)
                .setProjectID(projectId)
                .setModuleName("naive")
                .setShouldInitView(false)
                .build();
        RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                Object data = rxEvent.data;
                // Matches by object identity with this initer, so events for other loads, even of
                // the same project, are ignored; the first success or error settles the promise.
                return (data == initer && (rxEvent.type == EventConst.LOAD_RNX_SUCCESS || rxEvent.type == EventConst.LOADING_RNX_ERROR));
            }
        }).take(1)
                .subscribe(new Consumer<RxEvent>() {

                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        if (rxEvent.type == EventConst.LOADING_RNX_ERROR) {
                            promise.reject("1002", projectId + " load fail");
                        }
                        if (rxEvent.type == EventConst.LOAD_RNX_SUCCESS) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("projectId", projectId);
                            writableMap.putInt("code", 0);
                            writableMap.putString("message", "cached");
                            promise.resolve(writableMap);
                        }
                    }
                });
        // The listener above is already subscribed, so both events can be sent safely; the cache
        // request comes before the init request.
        RxBus.inst().send(new RxEvent(EventConst.CREATE_JS_ENGINE_CACHED, initer));
        RxBus.inst().send(new RxEvent(EventConst.INIT_RNX, initer));

    }


    @ReactMethod
    public void pageStateChange(ReadableMap readableMap, Promise promise) {
        JSONObject jsonObject = ArgumentsExt.toJsonObject(readableMap);
        // A missing or non-integer vcTag throws here and is ignored, so the record still goes to
        // PageRecorder, only without vcName.
        try {
            ActivityStackUtil.ActivityHolder activityHolder =
                    ActivityStackUtil.getHolder(jsonObject.getInt("vcTag"));
            if (activityHolder != null) {
                jsonObject.put("vcName", activityHolder.clazz.getSimpleName());
            }

        } catch (Exception e) {

        }
        PageRecorder.inst().pageStateChange(jsonObject);
        // Always resolves "succ"; PageRecorder's outcome is not reported back.
        promise.resolve("succ");
    }   // PageStateChange


    @ReactMethod
    public void updateVCMultiTaskType(int vcTag, int multiTaskType, Promise promise) {
        MultiTaskManager.getInstance().updateVCMultiTaskType(vcTag, multiTaskType);
        promise.resolve(true);
    }


    @ReactMethod
    public void minimizeTask(ReadableMap readableMap, final Promise promise) {
        MultiTaskManager.Task task = new MultiTaskManager.Task();
        task.id = readableMap.getString("id");
        if (readableMap.hasKey("title")) {
            task.title = readableMap.getString("title");
        }
        // The project comes from this context, never from JS, so a task is always filed under the
        // caller's project.
        task.projectId = getReactApplicationContext().getProjectId();

        // On ERROR_NONE resolves with the task converted by taskToTaskInfo; otherwise rejects with
        // the numeric error code as a string and logs it.
        MultiTaskManager.getInstance().minimizeTask(task, new MultiTaskManager.TaskListener() {
            @Override
            public void onFinish(int errorCode, String errorMsg, MultiTaskManager.Task task) {
                if (errorCode == MultiTaskManager.ERROR_NONE) {
                    promise.resolve(MultiTaskManager.getInstance().taskToTaskInfo(task));
                } else {
                    promise.reject(errorCode + "", errorMsg);
                    Log.u(TAG, "minimizeTaskError[" + errorCode + "]" + errorMsg + " " + (task != null ? task.toString() : ""));
                }

            }
        });

    }

    @ReactMethod
    public void restoreTask(String taskId, final Promise promise) {

        MultiTaskManager.getInstance().restoreTask(taskId, new MultiTaskManager.TaskListener() {
            @Override
            public void onFinish(int errorCode, String errorMsg, MultiTaskManager.Task task) {
                if (errorCode == MultiTaskManager.ERROR_NONE) {
                    promise.resolve(MultiTaskManager.getInstance().taskToTaskInfo(task));
                } else {
                    promise.reject(errorCode + "", errorMsg);
                    Log.u(TAG, "restoreTaskError[" + errorCode + "]" + errorMsg + " " + (task != null ? task.toString() : ""));
                }

            }
        });

    }

    @ReactMethod
    public void getTaskInfo(final Promise promise) {
        MultiTaskManager.getInstance().getTaskInfo(new Callback() {
            @Override
            public void invoke(Object... args) {
                ArrayList<MultiTaskManager.Task> taskList = (ArrayList<MultiTaskManager.Task>) args[0];
                WritableArray writableArray = Arguments.createArray();
                // A null list resolves as an empty array rather than failing.
                if (taskList != null) {
                    for (MultiTaskManager.Task task : taskList) {
                        writableArray.pushMap(MultiTaskManager.getInstance().taskToTaskInfo(task));
                    }
                }
                promise.resolve(writableArray);
            }
        });
    }

    @ReactMethod
    public void deleteTask(String taskId, final Promise promise) {
        MultiTaskManager.getInstance().deleteTask(taskId, new MultiTaskManager.TaskListener() {
            @Override
            public void onFinish(int errorCode, String errorMsg, MultiTaskManager.Task task) {
                if (errorCode == MultiTaskManager.ERROR_NONE) {
                    promise.resolve(MultiTaskManager.getInstance().taskToTaskInfo(task));
                } else {
                    promise.reject(errorCode + "", errorMsg);
                    Log.u(TAG, "deleteTaskError[" + errorCode + "]" + errorMsg + " " + (task != null ? task.toString() : ""));
                }

            }
        });

    }


    @Override
    public String getName() {
        return "RNXViewControllerManager";
    }
}
