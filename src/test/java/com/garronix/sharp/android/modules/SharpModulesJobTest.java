package com.garronix.sharp.android.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evsafen.lib.login.LoginActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.garronix.im.common.ForbidSendImage;
import com.garronix.sharp.android.download.DownloadInfo;
import com.garronix.sharp.android.download.DownloadManager;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sharp app's modules as JavaScript reaches them on the main host (SharpBadgeModule,
 * UpgradeModule, UserLoginModule) or made from its context (SharpRNPhotoEditorModule).
 */
@RunWith(RobolectricTestRunner.class)
public class SharpModulesJobTest {

    private ReactContext context;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        context = RNXTestHost.mainContext();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(screen);
    }

    private static List<Object> call(java.util.function.Consumer<PromiseImpl> method) {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(args -> { out.add("resolve"); out.add(args[0]); },
                args -> { out.add("reject"); out.add(((ReadableMap) args[0]).getString("code")); }));
        return out;
    }

    @Test
    public void badgeCount_isKeptAndSetWhereTheLauncherTakesIt_elseRejectedAsNotSupported() {
        BadgeModule module = (BadgeModule) context.getNativeModule("SharpBadgeModule");
        assertEquals(Arrays.asList("reject", "-1001"), call(p -> module.badgeCount(4, p)));
        assertEquals(4, BadgeModule.sBadgeCount.get());

        ShadowBuild.setManufacturer("Xiaomi"); // the count then travels with the notifications
        assertEquals(Arrays.asList("resolve", true), call(p -> module.badgeCount(7, p)));
        assertEquals(7, BadgeModule.sBadgeCount.get());
    }

    @Test
    public void edit_ofAShopStaffWhoMayNotEdit_keepsThePictureAsItIs_unlessTheCallIgnoresThat() throws Exception {
        SharpRNPhotoEditorModule module = new SharpRNPhotoEditorModule((ReactApplicationContext) context);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        File edited = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf-edited.jpg");
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg");
        ForbidSendImage.setForbid(true);
        try {
            assertEquals(Arrays.asList("ok", edited.getPath()), edit(module, picture, edited, false));
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(edited.toPath()));
            // no editor: the copy fails with -1; the editor itself answers "no image" (1)
            assertEquals(Arrays.asList("error", -1), edit(module, missing, edited, false));
            assertEquals(Arrays.asList("error", 1), edit(module, missing, edited, true));
        } finally {
            ForbidSendImage.setForbid(false);
        }
        assertEquals(Arrays.asList("error", 1), edit(module, missing, edited, false));
    }

    private static List<Object> edit(SharpRNPhotoEditorModule module, File path, File target, boolean ignoreNoEdit) {
        WritableMap options = Arguments.createMap();
        options.putString("path", path.getPath());
        options.putString("newEditFilePath", target.getPath());
        if (ignoreNoEdit) {
            options.putBoolean("ignoreShopStaffNoEdit", true);
        }
        List<Object> out = new ArrayList<>();
        module.Edit(options, args -> { out.add("ok"); out.add(args[0]); }, args -> { out.add("error"); out.add(args[0]); });
        return out;
    }

    @Test
    public void login_opensTheWebLoginAndSendsTheSignedInUserToJavaScript_orOpensItAgain() throws Exception {
        UserLoginModule module = (UserLoginModule) context.getNativeModule("UserLoginModule");
        WritableMap options = Arguments.createMap();
        options.putString("deviceId", "dev-1");
        options.putString("sysCode", "shop");
        options.putString("terminal", "PAD");
        options.putString("url", "https://login.example/web");
        module.login(options);

        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(10, opened.requestCode);
        assertEquals(LoginActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("https://login.example/web", opened.intent.getStringExtra("loginUrl"));
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", "dev-1");
        params.put("sysCode", "shop");
        params.put("theme", "green");
        params.put("os", "android");
        params.put("terminal", "PAD");
        assertEquals(params, opened.intent.getSerializableExtra("loginParam"));

        context.onActivityResult(screen, 10, Activity.RESULT_OK, new Intent().putExtra("loginResult",
                "{\"cnName\":\"Li Lei\",\"token\":\"t-1\",\"uid\":\"u1\",\"employeeId\":9,\"mobilePhone\":\"\"}"));
        ReactContext.JSCall sent = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("loginsuccess", sent.args[0]);
        Map<String, Object> user = new HashMap<>();
        user.put("cnName", "Li Lei");
        user.put("token", "t-1");
        user.put("uid", "u1");
        user.put("employeeId", "9");
        assertEquals(user, ((ReadableMap) sent.args[1]).toHashMap());

        context.onActivityResult(screen, 10, Activity.RESULT_CANCELED, null);
        assertEquals("https://login.example/web", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("loginUrl"));
    }

    @Test
    public void upgrade_downloadsTheApkTheUserAgreesTo_checksItAndInstallsIt() throws Exception {
        byte[] apk = "PK\3\4 new version".getBytes("UTF-8");
        try (LocalServer server = new LocalServer()) {
            server.serve("/app/sharp-2.0.apk", apk);
            UpgradeModule module = context.getNativeModule(UpgradeModule.class);

            assertEquals(Arrays.asList("下载失败"), upgrade(module, server.url("/app/sharp-2.0.apk"), "0123456789abcdef0123456789abcdef"));

            assertEquals(Arrays.asList(), upgrade(module, server.url("/app/sharp-2.0.apk"), md5(apk)));
            assertTrue(screen.isFinishing());
            Intent install = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider", install.getData().getAuthority());
            assertArrayEquals(apk, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(
                    android.os.Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment()).toPath()));
        }
    }

    @Test
    public void login_whoseResultHoldsANullField_stillSendsTheSignedInUser() throws Exception {
        context.getNativeModule("UserLoginModule"); // it hears the login screen's result
        int calls = context.getJSCalls().size();
        context.onActivityResult(screen, 10, Activity.RESULT_OK, new Intent().putExtra("loginResult",
                "{\"cnName\":\"Li Lei\",\"token\":\"t-1\",\"uid\":\"u1\",\"mobilePhone\":null}"));
        assertEquals(calls + 1, context.getJSCalls().size());
        assertEquals("loginsuccess", context.getJSCalls().get(calls).args[0]);
    }

    @Test
    public void download_resumedFromAPartialFile_whenTheServerSendsTheWholeApk_endsWithTheApk() throws Exception {
        byte[] apk = "PK\3\4 resumed version".getBytes("UTF-8");
        File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        Files.write(new File(downloads, "sharp-3.0.tmp").toPath(), Arrays.copyOf(apk, 6));
        Files.write(new File(downloads, "sharp-3.0.cache").toPath(), md5(apk).getBytes("UTF-8"));
        List<Object> ends = new ArrayList<>();
        try (LocalServer server = new LocalServer()) {
            server.serve("/app/sharp-3.0.apk", apk); // answers 200 with the whole file, whatever Range asks
            new DownloadManager(screen).startDownload(new DownloadInfo(server.url("/app/sharp-3.0.apk"), md5(apk)),
                    new DownloadManager.DownloadListener() {
                        public void onDownloadBegin(String message) { }
                        public void onDownloading(long current, long total) { }
                        public void onDownloadEnd(boolean isSuccess, File file) { ends.add(isSuccess); }
                    });
            long end = System.currentTimeMillis() + 5000;
            while (ends.isEmpty() && System.currentTimeMillis() < end) {
                RNXTestHost.idle(50);
            }
        }
        assertEquals(Arrays.asList(true), ends);
    }

    /** Asks for the upgrade, taps "立即下载" and waits for the download's end; gives what the callback got. */
    private List<Object> upgrade(UpgradeModule module, String url, String checksum) throws Exception {
        WritableMap params = Arguments.createMap();
        params.putString("updateUrl", url);
        params.putString("checksum", checksum);
        List<Object> answers = new ArrayList<>();
        module.upgrade(params, args -> answers.add(args[0]));
        RNXTestHost.idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.evsafen.sdk.update.R.id.btn_dialog_action).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && !screen.isFinishing() && System.currentTimeMillis() < end) {
            RNXTestHost.idle(50);
        }
        assertFalse(dialog.isShowing());
        return answers;
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
