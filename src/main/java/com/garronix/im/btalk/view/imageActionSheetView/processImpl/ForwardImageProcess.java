/*
 * Forwards an existing chat message to a contact through the React Native SDK module. The message
 * is cloned, its sender is set to the current user and its direction to sent. The module is then
 * taken from the main project's current React context and forwardMessage is called with a
 * PromiseImpl. The resolve callback shows a success toast; the reject callback shows the error
 * text, if any. Both post their toast to the main handler. A null message does nothing.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.CopyUtil;
import com.garronix.im.btalk.modules.BTalkSDKModule;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.common.collect.Lists;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class ForwardImageProcess implements ImageFunProcess {

    private static final String TAG = "ForwardImageProcess";

    @Override
    public SimpleButton getSimpleButton(int position) {
        return new SimpleButton(position, getName());
    }

    @Override
    public void exce(Context context, IMMessage message, Pair<String, String> imageInfo, Object object) {
        Log.u("com.garronix.sharp.chatview.image.longpress.send", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
        if (message != null) {
            try {
                // Works on a clone, so the message already shown in the chat keeps its own sender
                // and direction.
                IMMessage temp = CopyUtil.clone(message);
                temp.setFromID(CurrentPreference.getInstance().getUserId());
                temp.setFromName(CurrentPreference.getInstance().getFullName());
                temp.setDirection(IMMessage.DIRECTION_SEND);
                BTalkSDKModule bTalkSDKModule = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId)
                        .getCurrentReactContext().getNativeModule(BTalkSDKModule.class);
                // The list holds only the cloned message; the 1 and false arguments are passed to
                // forwardMessage as they are.
                bTalkSDKModule.forwardMessage(Lists.newArrayList(temp), 1, false, new PromiseImpl(new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        // The success callback ignores its arguments and only logs and toasts.
                        Log.d(TAG, "forwardMessage:succ");
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "转发成功", Toast.LENGTH_LONG));
                            }
                        });
                    }
                }, new Callback() {
                    @Override
                    public void invoke(final Object... args) {
                        Log.d(TAG, "forwardMessage:fail");
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A toast appears only if the first reject argument is a
                                // WritableNativeMap with a non-empty "message"; otherwise the
                                // failure is only logged.
                                if(args[0] instanceof WritableNativeMap) {
                                    WritableNativeMap writableNativeMap = (WritableNativeMap) args[0];
                                    if(writableNativeMap.hasKey("message")) {
                                        String msg = writableNativeMap.getString("message");
                                        if(!TextUtils.isEmpty(msg)) {
                                            ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), msg, Toast.LENGTH_LONG));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }));
            } catch (Exception e) {
                // This covers failures while setting up, such as a failed clone or a missing React
                // context or module. The callbacks run later and are outside this try.
                Log.d(TAG, e.toString());
            }
        }
    }

    @Override
    public String getName() {
        return "发送给联系人";
    }
}
