/*
 * Starts installation of an APK file and picks one of three paths by OS level and the app's target
 * SDK. install moves to the main thread, then either checks the per-app unknown-sources permission
 * (API 26+ with an activity), hands a FileProvider content URI to the installer (API 24+), or
 * passes a plain file URI. When permission is missing, a dialog sends the user to the settings
 * screen through ActivityLauncher and retries once that screen returns. The permission check and
 * the settings action are both read by reflection, with fallbacks when reflection fails.
 */
package com.evsafen.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.tool.activitylaunch.ActivityLauncher;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InstallUtil {
    private static final String TAG = "InstallUtil";

    /**
     * Callable from any thread, because the work is posted to the main handler, which the dialog
     * and startActivity need. A null activity skips the permission check and installs through the
     * application context, so on API 26+ it takes the API 24 path.
     */
    public static void install(final Activity activity, final File uriFile) {
        HandlerProvider.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Both the target SDK and the device must be at 26 or above; for example, target
                // 25 on an API 29 device goes straight to the content-URI path.
                if (activity != null && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    installUpOSystem(activity, uriFile);
                } else {
                    Context context = activity;
                    if (context == null) {
                        context = ApplicationUtil.getContext();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installUpNSystem(context, uriFile);
                    } else {
                        installCommon(context, uriFile);
                    }
                }
            }
        });

    }

    /**
     * Installs at once if the permission is held; otherwise a dialog's positive button opens
     * settings. The result code is ignored and the permission is checked again on return: install
     * on success, a toast otherwise. Cancel only dismisses the dialog.
     */
    private static void installUpOSystem(final Activity activity, final File uriFile) {
        if (activity == null) {
            return;
        }
        boolean haveInstallPermission;
        if (canRequestPackageInstalls(activity)) {
            haveInstallPermission = true;
        } else {
            haveInstallPermission = false;
        }

        if (haveInstallPermission) {
            installUpNSystem(activity, uriFile);
        } else {
            Log.u(TAG, "jump to setting activity");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog dialog = builder.setTitle("升级提示")
                    .setMessage("APP需要升级安装，请到设置中开启“允许未知来源安装” 权限")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPackageInstalls(activity, new ActivityLauncher.Callback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (canRequestPackageInstalls(activity)) {
                                        installUpNSystem(activity, uriFile);
                                    } else {
                                        ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "授权失败", Toast.LENGTH_LONG));
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }

    }

    /**
     * The authority is the package name plus ".provider" (package a.b gives a.b.provider), so a
     * FileProvider with that authority must cover the file's directory. If getUriForFile throws, a
     * toast is shown, the authority and stack are logged, and nothing is started.
     */
    private static void installUpNSystem(Context context, File file) {
        Uri uri;
        String packageName = context.getPackageName();
        String authority = packageName + ".provider";
        try {
            uri = FileProvider.getUriForFile(context, authority, file);
        } catch (Exception e) {
            ShadowToast.show(Toast.makeText(context, "安装失败", Toast.LENGTH_LONG));
            Log.u(TAG, authority + "\n" + ErrorStackUtil.getCrashStack(e));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // setFlags replaces all flags. The read grant lets the installer read the content URI;
        // NEW_TASK is added only when starting from a non-activity context.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Only reached below API 24, where a file URI can be passed to the installer directly;
     * NEW_TASK lets an application context start it.
     */
    private static void installCommon(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * The package: URI opens the settings screen for this app only, and the callback runs when
     * that screen finishes.
     */
    private static void requestPackageInstalls(final Activity activity, final ActivityLauncher.Callback callback) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(getUnknownAppSources(), packageURI);
                ActivityLauncher.init(activity).startActivityForResult(intent, callback);
            }
        });

    }

    /**
     * Below API 26 there is no per-app permission, so true is returned; a reflection failure also
     * yields true and lets the install proceed.
     */
    private static boolean canRequestPackageInstalls(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = context.getPackageManager();
            try {
                Method method = PackageManager.class.getDeclaredMethod("canRequestPackageInstalls");
                Object result = method.invoke(packageManager);
                return (boolean) result;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return true;
            }
        } else {
            Log.e(TAG, "Below API 26 cannot invoke!");
            return true;
        }
    }

    /**
     * Falls back to the same action string if the field cannot be read.
     */
    private static String getUnknownAppSources() {
        try {
            Class<Settings> settingsClass = Settings.class;
            Field field = settingsClass.getField("ACTION_MANAGE_UNKNOWN_APP_SOURCES");
            String value = (String) field.get(null);
            return value;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return "android.settings.MANAGE_UNKNOWN_APP_SOURCES";
        }
    }
}
