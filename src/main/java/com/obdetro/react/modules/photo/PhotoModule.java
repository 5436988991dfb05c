/*
 * Exposes image picking, camera capture with optional cropping and watermarking, and several kinds
 * of screenshots to JavaScript, each answering through a Promise. The picture and photo entry
 * points first check runtime permissions through requestPermissionsIfNeed. That method stores a
 * callback in mPermissionCallbacks under an increasing request code, and
 * onRequestPermissionsResult later consumes it. Once permissions are in place, the worker method
 * registers a one-shot ActivityEventListener keyed by a generated request code and then posts
 * startActivityForResult to the main handler. The result resolves the promise with a URI string,
 * or with an empty string when the user cancels, and a crop step can chain a second activity in
 * the same way.
 */
package com.obdetro.react.modules.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.rn30.csslayout.CSSNode;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.obdetro.react.utils.screencapture.ScreenCaptureCallBack;
import com.obdetro.react.utils.screencapture.ScreenCaptureUtils;
import com.obdetro.tool.RNVersion;
import com.evsafen.sdk.utils.ActivityRequestCodeUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.ImageMarker;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.ScreenShotUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoModule extends ReactContextBaseJavaModule implements PermissionListener {

  private static final String TAG = "PhotoModule";

  /**
   * Error codes passed as the first argument of promise.reject; the screenshot methods also reject
   * with the literal codes "108" and "113".
   */
  private static final String ERROR_DEVICE_NOT_AVAILABLE = "100";
  private static final String ERROR_NO_CAMERA_PERMISSION = "101";
  private static final String ERROR_NO_PHOTO_LIBRARY_PERMISSION = "102";
  private static final String ERROR_SAVE_IMAGE_ERROR = "103";
  private static final String ERROR_NO_EXTERNAL_STORAGE_PERMISSION = "104";
  private static final String ERROR_INVALID_ACTIVITY = "105";
  private static final String ERROR_NO_MATCHED_ACTIVITY = "106";


  /**
   * Number of candidate file names createNewFile tries before it settles on the last one.
   */
  private static final int MAX_CREATE_TIMES = 5;

  /**
   * Pending permission callbacks keyed by the request code sent with each permission request; an
   * entry lives from requestPermissionsIfNeed until onRequestPermissionsResult removes it.
   */
  private SparseArray<Callback> mPermissionCallbacks;
  /**
   * Next request code to hand out; it grows by one per actual permission request, so concurrent
   * requests get distinct keys.
   */
  private int mPermissionRequestCode = 0;

  @Override
  public String getName() {
    // Name under which JavaScript reaches this module.
    return "RNXImageManager";
  }

  public PhotoModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mPermissionCallbacks = new SparseArray<>();
  }

  /**
   * Opens the system image picker; when isCrop is true the picked image is sent through
   * cropImageFile before the promise resolves.
   */
  @ReactMethod
  public void selectPicture(final boolean isCrop, final Promise promise) {
    try {
      // Below API 23 permissions are granted at install time, so nothing is requested at runtime.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        selectPictureReal(isCrop, promise);
      } else {
        // A true return means the permission is already held and picking starts at once; false
        // means a request went out and the callback below continues the flow.
        if (requestPermissionsIfNeed(new Callback() {
          @Override
          public void invoke(Object... args) {
            // Only index 0 is read. A single permission is asked for here, and only while it is
            // not yet granted, so the result array holds at most that entry.
            int[] grantResult = (int[]) args[1];
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
              selectPictureReal(isCrop, promise);
            } else {
              promise.reject(ERROR_NO_EXTERNAL_STORAGE_PERMISSION, "没有外部存储权限");
            }
          }
        }, Manifest.permission.READ_EXTERNAL_STORAGE)) {
          selectPictureReal(isCrop, promise);
        }
      }
    } catch (IllegalStateException e) {
      Log.e(TAG, "invalid activity", e);
      promise.reject(ERROR_INVALID_ACTIVITY, "invalid activity");
    }
  }

  private void selectPictureReal(final boolean isCrop, final Promise promise) {
    final Activity activity = getCurrentActivity();
    // The picker needs an activity to start from and to receive its result.
    if(activity == null) {
        promise.reject(ERROR_INVALID_ACTIVITY,"not attached activity");
        return;
    }
    final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // Rejects instead of launching when no installed app handles the pick intent.
    if (intent.resolveActivity(getReactApplicationContext().getPackageManager()) == null) {
      promise.reject(ERROR_NO_MATCHED_ACTIVITY, "no matched activity");
      return;
    }
    final int finalRequestCode = ActivityRequestCodeUtil.generateJsRequestCode();
    // The listener is added before the activity starts so the result cannot arrive unobserved; it
    // ignores other request codes and removes itself once its own code arrives.
    getReactApplicationContext().addActivityEventListener(new ActivityEventListener() {
      @Override
      public void onActivityResult(Activity resultActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode == finalRequestCode) {
          getReactApplicationContext().removeActivityEventListener(this);
          if (resultCode == Activity.RESULT_OK) {
            if (isCrop) {
              // The content URI returned by the picker becomes the crop source.
              cropImageFile(activity, data.getData(), promise);
            } else {
              promise.resolve(data.getData().toString());
            }
          } else {
            // A cancelled or failed pick resolves with an empty string rather than rejecting.
            promise.resolve("");
          }
        }
      }

      @Override
      public void onNewIntent(Intent intent) {

      }
    });
    // startActivityForResult is posted to the main thread because React methods are not called on
    // it.
    HandlerProvider.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        activity.startActivityForResult(intent, finalRequestCode);
      }
    });
  }

  @ReactMethod
  public void takePhoto(final boolean isCrop, final Promise promise) {
    try{
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        takePhotoReal(isCrop, promise);
      } else {
        if (requestPermissionsIfNeed(new Callback() {
          @Override
          public void invoke(Object... args) {
            String[] permissions = (String[]) args[0];
            int[] grantResults = (int[]) args[1];
            // Only permissions still missing were requested, so the arrays may hold one or two
            // entries; e.g. [CAMERA] with [GRANTED] passes the loop and the photo is taken.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
              if (Manifest.permission.CAMERA.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                  promise.reject(ERROR_NO_CAMERA_PERMISSION, "没有相机权限");
                  return;
                }
              } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                  promise.reject(ERROR_NO_EXTERNAL_STORAGE_PERMISSION, "没有外部存储权限");
                  return;
                }
              }
            }
            // Reached only when neither the camera nor the storage permission came back denied.
            takePhotoReal(isCrop, promise);
          }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          takePhotoReal(isCrop, promise);
        }
      }
    } catch (IllegalStateException e){
      Log.e(TAG, "invalid activity", e);
      promise.reject(ERROR_INVALID_ACTIVITY, "invalid activity");
    }
  }

  @ReactMethod
  public void takePhotoV2(ReadableMap params, final Promise promise) {
    boolean enableWatermark = false;
    boolean isCrop = false;
    String watermarkUuid = "";

    // Absent keys keep their defaults: no watermark, no crop and an empty watermark id.
    if (params.hasKey("enableWatermark")) {
      enableWatermark = params.getBoolean("enableWatermark");
    }
    if (params.hasKey("isCrop")) {
      isCrop = params.getBoolean("isCrop");
    }
    if (params.hasKey("watermarkUuid")) {
      watermarkUuid = params.getString("watermarkUuid");
    }

    ImageMarkerManager.AutoUnbindPromise autoUnbindPromise = new ImageMarkerManager.AutoUnbindPromise(promise);
    ImageMarkerManager.getInstance().bind(getReactApplicationContext().getProjectId(), enableWatermark, watermarkUuid, "photo",
        autoUnbindPromise);
    // The wrapping promise is handed on, so every resolve or reject from takePhoto goes through
    // it.
    takePhoto(isCrop, autoUnbindPromise);
  }

  /**
   * Launches the camera so that it writes the full image into a freshly created file, then
   * resolves with that file's URI, optionally after cropping.
   */
  private void takePhotoReal(final boolean isCrop, final Promise promise) {
    final Activity activity = getCurrentActivity();
    if(activity == null) {
        promise.reject(ERROR_INVALID_ACTIVITY,"not attached activity");
        return;
    }
    final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    // The target file is created before launch because the camera writes to the URI put in
    // EXTRA_OUTPUT and the result intent is not read.
    final File imageFile = createNewFile();
    final Uri uri;
    //SDK版本大于23的 FileProvider
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      // The authority is the app's package name plus ".provider", so the app must declare a
      // FileProvider under that authority.
      uri = FileProvider.getUriForFile(getReactApplicationContext(),
          activity.getPackageName() + ".provider",
          imageFile);
    } else {
      uri = Uri.fromFile(imageFile);
    }

    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    // Checked after the extras are set; an unresolvable capture intent rejects without registering
    // a listener.
    if(intent.resolveActivity(getReactApplicationContext().getPackageManager()) == null){
      promise.reject(ERROR_NO_MATCHED_ACTIVITY, "intent cannot be resolved");
      return;
    }

    final int finalRequestCode = ActivityRequestCodeUtil.generateJsRequestCode();
    getReactApplicationContext().addActivityEventListener(new ActivityEventListener() {
      @Override
      public void onActivityResult(Activity resultActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode == finalRequestCode) {
          getReactApplicationContext().removeActivityEventListener(this);
          if (resultCode == Activity.RESULT_OK) {
            if(isCrop) {
              // Cropping reads from the same URI the camera wrote to.
              cropImageFile(activity, uri, promise);
            }else{
              // Watermarking runs through the shared marker manager; the promise resolves only
              // inside onFinished, whether or not a mark was applied.
              ImageMarkerManager.getInstance().jsMarkResult(promise, new ImageMarkerManager.MarkResult() {
                @Override
                public void onFinished(boolean ret, ImageMarkerManager.Result waterMark, String error) {
                  if (ret) {
                    // The watermarked image overwrites the original at the same path, and the EXIF
                    // data is then set on that file.
                    ImageMarker.concatMark(imageFile.getAbsolutePath(), waterMark.markString, imageFile.getAbsolutePath(), waterMark.lineCharNum, 85, ImageMarker.DEFAULT_COMPRESS_FORMAT);
                    ImageMarker.setMarkExif(imageFile.getAbsolutePath(), waterMark.exifString);
                  }

                  // A file URI is returned even on devices where the camera was given a content
                  // URI.
                  Uri uri = Uri.fromFile(imageFile);
                  // The media scanner broadcast makes the new picture visible to gallery apps.
                  getReactApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                  promise.resolve(uri.toString());
                }
              });
            }
          } else {
            // Cancel resolves with an empty string and then tells the marker manager, with a null
            // result, that no image is coming.
            promise.resolve("");
            ImageMarkerManager.getInstance().jsMarkResult(promise, null);
          }
        }
      }

      @Override
      public void onNewIntent(Intent intent) {

      }
    });

    HandlerProvider.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        activity.startActivityForResult(intent, finalRequestCode);
      }
    });
  }

  /**
   * Runs the system crop activity on uri and writes the result to a new file, which is then
   * optionally watermarked and returned as a file URI.
   */
  private void cropImageFile(final Activity activity, final Uri uri, final Promise promise) {
    final File cropFile = createNewFile();
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    // On devices whose manufacturer string contains HUAWEI the aspect extras get different values;
    // other devices get 1:1.
    if(Build.MANUFACTURER.contains("HUAWEI")){
      intent.putExtra("aspectX", 9998);
      intent.putExtra("aspectY", 9999);
    }else {
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
    }
    // Requests a 200 by 200 pixel output.
    intent.putExtra("outputX", 200);
    intent.putExtra("outputY", 200);
    intent.putExtra("scale", true);
    intent.putExtra("circleCrop", false);
    final Uri cropUri;
    // Above API 23 the output goes through FileProvider, and each app able to handle the crop
    // intent is given read and write access to both the source and the output URI.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      cropUri = FileProvider.getUriForFile(getReactApplicationContext(),
          activity.getPackageName() + ".provider",
          cropFile);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // MATCH_ALL lists every matching activity, so each candidate crop app gets the grants, not
      // only the default one.
      List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
      if (resInfoList != null) {
        for (ResolveInfo resolveInfo : resInfoList) {
          if (resolveInfo != null && resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
            try {
              activity.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              activity.grantUriPermission(resolveInfo.activityInfo.packageName, cropUri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
              // Any failure while granting rejects with the storage permission code and stops
              // before the crop is launched.
              promise.reject(ERROR_NO_EXTERNAL_STORAGE_PERMISSION, "没有外部存储权限");
              Log.u(TAG, e.toString());
              return;
            }
          }
        }
      }
    } else {
      cropUri = Uri.fromFile(cropFile);
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
    // With return-data false the crop app writes to EXTRA_OUTPUT instead of returning the bitmap
    // in the result intent.
    intent.putExtra("return-data", false);
    intent.putExtra("noFaceDetection", true);
    if(intent.resolveActivity(getReactApplicationContext().getPackageManager()) == null){
      promise.reject(ERROR_NO_MATCHED_ACTIVITY, "intent cannot be resolved");
      return;
    }

    // A separate request code keeps this result apart from the capture or pick result that led
    // here.
    final int finalRequestCodeCrop = ActivityRequestCodeUtil.generateJsRequestCode();
    getReactApplicationContext().addActivityEventListener(new ActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == finalRequestCodeCrop) {
          getReactApplicationContext().removeActivityEventListener(this);
          if (resultCode == Activity.RESULT_OK) {
            ImageMarkerManager.getInstance().jsMarkResult(promise, new ImageMarkerManager.MarkResult() {
              @Override
              public void onFinished(boolean ret, ImageMarkerManager.Result waterMark, String error) {
                if (ret) {
                  ImageMarker.concatMark(cropFile.getAbsolutePath(), waterMark.markString, cropFile.getAbsolutePath(),
                      waterMark.lineCharNum, 85, ImageMarker.DEFAULT_COMPRESS_FORMAT);
                  ImageMarker.setMarkExif(cropFile.getAbsolutePath(), waterMark.exifString);
                }

                Uri uri = Uri.fromFile(cropFile);
                getReactApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                promise.resolve(uri.toString());
              }
            });
          } else {
            promise.resolve("");
            ImageMarkerManager.getInstance().jsMarkResult(promise, null);
          }
        }
      }

      @Override
      public void onNewIntent(Intent intent) {

      }
    });
    HandlerProvider.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        activity.startActivityForResult(intent, finalRequestCodeCrop);
      }
    });
  }

  @ReactMethod
  public void screenshot(final int saveMode, final Promise promise) {
    // The activity check and capture run on the main thread, so the null check sees the activity
    // as it is when the capture starts.
    HandlerProvider.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        if(getCurrentActivity() != null) {
          ScreenCaptureCallBack callBack = new ScreenCaptureCallBack(promise);
          // The integer saveMode is mapped to a save position by ScreenCaptureUtils; the callback
          // settles the promise.
          ScreenShotUtils.takePhoneScreenShot(getCurrentActivity(), ScreenCaptureUtils.castSaveModeToSavePosition(saveMode), null, callBack);
        }else{
          promise.reject(ERROR_INVALID_ACTIVITY,"current activity is null");
        }
      }
    });
  }

  @ReactMethod
  public void viewScreenshot(final int viewTag, final int saveMode, final Promise promise) {
    if(getCurrentActivity() == null){
      promise.reject(ERROR_INVALID_ACTIVITY,"current activity is null");
      return;
    }
    UIManagerAdapter.resolveViewUI(getReactApplicationContext(), viewTag, new UIManagerAdapter.ResolveViewListener() {
      @Override
      public void onResolveView(View view) {
        ScreenCaptureCallBack callBack = new ScreenCaptureCallBack(promise);
        ScreenShotUtils.takeViewScreenShot(view, null, ScreenCaptureUtils.castSaveModeToSavePosition(saveMode), null, callBack);
      }

      @Override
      public void onException(IllegalViewOperationException exception) {
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        Window window = currentActivity.getWindow();
        View decorView = window.getDecorView();
        RectF frame;
        // Older projects keep their layout in CSSNode trees, so the node lookup depends on the
        // project's React Native version.
        if(RNVersion.get(getReactApplicationContext().getProjectId()) == RNVersion.Version.RN30){
          CSSNode shadowNode = UIManagerAdapter.resolve30ShadowNode(getReactApplicationContext(), viewTag);
          if(shadowNode == null){
            // Rejects with 108 when no shadow node carries this tag.
            promise.reject("108", String.format("cant find view with tag:%s", viewTag));
            return;
          }
          frame = new RectF(shadowNode.getLayoutX(), shadowNode.getLayoutY(), shadowNode.getLayoutWidth(), shadowNode.getLayoutHeight());
        }else{
          ReactShadowNode shadowNode = UIManagerAdapter.resolveShadowNode(getReactApplicationContext(), viewTag);
          if(shadowNode == null){
            promise.reject("108", String.format("cant find view with tag:%s", viewTag));
            return;
          }
          frame = new RectF(shadowNode.getLayoutX(), shadowNode.getLayoutY(), shadowNode.getLayoutWidth(), shadowNode.getLayoutHeight());
        }
        ScreenCaptureCallBack callBack = new ScreenCaptureCallBack(promise);
        ScreenShotUtils.takeViewScreenShot(decorView, frame, ScreenCaptureUtils.castSaveModeToSavePosition(saveMode), null, callBack);
      }
    });
  }

  @ReactMethod
  public void webViewScreenshot(int viewTag, boolean isWholePage, int saveMode, final Promise promise) {
    if(getCurrentActivity() == null){
      promise.reject(ERROR_INVALID_ACTIVITY,"current activity is null");
      return;
    }
    String childViewName;
    int childViewTag;
    try {
      if (RNVersion.get(getReactApplicationContext().getProjectId()) == RNVersion.Version.RN30) {
        com.facebook.rn30.react.uimanager.ReactShadowNode shadowNode = UIManagerAdapter.resolve30ShadowNode(this.getReactApplicationContext(), viewTag);
        // The tag points at a wrapper, and the actual web view is taken from its first child.
        com.facebook.rn30.react.uimanager.ReactShadowNode childShadowNode = shadowNode.getChildAt(0);
        childViewName = childShadowNode.getViewClass();
        childViewTag = childShadowNode.getReactTag();
      } else {
        ReactShadowNode shadowNode = UIManagerAdapter.resolveShadowNode(this.getReactApplicationContext(), viewTag);
        ReactShadowNode childShadowNode = shadowNode.getChildAt(0);
        childViewName = childShadowNode.getViewClass();
        childViewTag = childShadowNode.getReactTag();
      }
    } catch (Exception e) {
      promise.reject("108", String.format("cant find webview parentNode with tag:%s", viewTag));
      return;
    }
    // Only these two view class names are accepted as web views; anything else rejects with 113.
    if ("RCTWebView".equals(childViewName) || "RNXWebView".equals(childViewName)) {
      View webView;
      try {
        webView = UIManagerAdapter.resolveView(getReactApplicationContext(), childViewTag);
      } catch (Exception e) {
        promise.reject("108", String.format("view with tag:%s is not webview", viewTag));
        return;
      }
      ScreenCaptureCallBack callback = new ScreenCaptureCallBack(promise);
      // The resolved view is cast directly to WebView.
      ScreenShotUtils.takeWebViewScreenShot((WebView) webView, isWholePage, ScreenCaptureUtils.castSaveModeToSavePosition(saveMode), null, callback);
    } else {
      promise.reject("113", String.format("view with tag:%s is not webview", viewTag));
    }
  }

  @ReactMethod
  public void scrollViewScreenshot(final int viewTag, final boolean fullContent, final int saveMode, final Promise promise) {
    if(getReactApplicationContext().getCurrentActivity() == null){
      promise.reject(ERROR_INVALID_ACTIVITY,"current activity is null");
      return;
    }
   UIManagerAdapter.resolveViewUI(getReactApplicationContext(), viewTag, new UIManagerAdapter.ResolveViewListener() {
     @Override
     public void onResolveView(View view) {
       // Views of any other type reject with 113.
       if(view instanceof ScrollView){
         ScreenShotUtils.takeScrollViewScreenShot((ScrollView) view, fullContent, ScreenCaptureUtils.castSaveModeToSavePosition(saveMode), null, new ScreenCaptureCallBack(promise));
       }else{
         promise.reject("113", String.format("view with tag:%s is not scrollview", viewTag));
       }
     }

     @Override
     public void onException(IllegalViewOperationException exception) {
       promise.reject("108", String.format("cant find view with tag:%s", viewTag));
     }
   });
  }

  /**
   * Makes an empty .jpg in the public Pictures directory under a random UUID name. If "uuid.jpg"
   * exists it tries "uuid1.jpg", then "uuid2.jpg", and so on; after five tries it uses "uuid4.jpg"
   * whether or not that file exists.
   */
  private File createNewFile() {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // The directory is created when missing; a failure here surfaces later as an IOException from
    // createNewFile.
    dir.mkdirs();
    File file = null;
    try {
      String name = UUID.randomUUID().toString();
      int i = 0;
      do {
        String rename;
        if (i == 0) {
          rename = name + ".jpg";
        } else {
          rename = name + i + ".jpg";
        }
        file = new File(dir, rename);
        i++;
      }while (file.exists() && i < MAX_CREATE_TIMES);
      file.createNewFile();
    } catch (IOException e) {
      // The File object is still returned after an IOException, so callers always receive a path.
      Log.e(TAG, "create new file exception", e);
    }
    return file;
  }

  /**
   * Returns true below API 23 without asking the system, since permissions there are install-time.
   */
  private boolean hasPermission(String permission) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getReactApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns true when every non-null permission is already granted. Otherwise it asks only for the
   * missing ones, stores callback under the current request code and returns false, so the caller
   * must continue only from the callback.
   */
  private boolean requestPermissionsIfNeed(Callback callback, String... permissions) throws IllegalStateException {
    List<String> reqPermissions = new ArrayList<>();
    for (String permission : permissions) {
      // Null entries are skipped instead of being checked or requested.
      if(permission != null && getReactApplicationContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        reqPermissions.add(permission);
      }
    }

    if(reqPermissions.isEmpty()) {
      return true;
    }else{
      PermissionAwareActivity activity = getPermissionAwareActivity();

      // The callback is stored before the request goes out, so a fast result still finds it.
      mPermissionCallbacks.put(mPermissionRequestCode, callback);
      activity.requestPermissions(reqPermissions.toArray(new String[reqPermissions.size()]), mPermissionRequestCode, 
      this);
      // Incremented after the request so the next call uses a new key.
      mPermissionRequestCode++;
      return false;
    }
  }

  /**
   * Throws IllegalStateException instead of returning null, and callers turn it into an
   * invalid-activity rejection.
   */
  private PermissionAwareActivity getPermissionAwareActivity() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      throw new IllegalStateException("Tried to use permissions API while not attached to an " + 
        "Activity.");
    } else if (!(activity instanceof PermissionAwareActivity)) {
      throw new IllegalStateException("Tried to use permissions API but the host Activity doesn't"
        + " implement PermissionAwareActivity.");
    }
    return (PermissionAwareActivity) activity;
  }

  /**
   * Runs the callback stored under requestCode with the permission and result arrays, then drops
   * it. The return value is true once no callbacks remain pending.
   */
  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Callback callback = mPermissionCallbacks.get(requestCode);
    callback.invoke(permissions, grantResults);
    mPermissionCallbacks.remove(requestCode);
    return mPermissionCallbacks.size() == 0;
  }
}
