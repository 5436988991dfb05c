package com.garronix.sharp.android.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evsafen.sdk.encryption.EncryptionHelper;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.garronix.im.base.common.CurrentPreference;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Screenshot upload: a screenshot the media store reports while the program runs is
 * uploaded with the device id and session, then logged with the page JavaScript keeps in its local
 * storage. The two servers are played by an interceptor of the app's OkHttp client.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotUploadJobTest {

    /** The media store: one image, the newest, added now. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_data", "date_added"});
            cursor.addRow(new Object[]{new File(path).getName(), path, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aNewScreenshotIsUploaded_andTheUploadLoggedWithThePageItWasTakenOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RNXTestHost.ensureStarted();
        // what the start-up left for the main looper (the upload listener joins the observer)
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        CurrentPreference.getInstance().setUserId("u-7");
        CurrentPreference.getInstance().setSession("session-7");
        ContentValues page = new ContentValues();
        page.put("key", RnxInitHelper.mainProjectId + "_CURRENT_PAGE");
        page.put("value", EncryptionHelper.getInstance(app).encrypt(URLEncoder.encode("{\"data\":\"OrderList\"}", "utf-8")));
        new StorageDatabaseSupplier(app).get().insertOrThrow("catalystLocalStorage", null, page);

        LinkedBlockingQueue<Request> sent = new LinkedBlockingQueue<>();
        OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            if (!path.endsWith("/image/api/upload/v1") && !path.endsWith("/clientAction/saveActionLog")) {
                return chain.proceed(chain.request());
            }
            sent.add(chain.request());
            String body = path.endsWith("/v1") ? "{\"ret\":true,\"data\":\"https://img.example/s-1.png\"}" : "{\"ret\":true}";
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());

        File shot = new File(app.getExternalFilesDir("Pictures/Screenshots"), "Screenshot_20261216.png");
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Media.path = shot.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        Request upload = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull("no upload", upload);
        assertEquals(DeviceInfoUtils.getSyntheticDeviceID(), upload.header("deviceid"));
        assertEquals("session-7", upload.header("token"));
        Buffer form = new Buffer();
        upload.body().writeTo(form);
        assertTrue(form.readUtf8().contains("name=\"file\"; filename=\"Screenshot_20261216.png\""));

        Request log = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull("no log", log);
        Buffer body = new Buffer();
        log.body().writeTo(body);
        JSONObject record = new JSONObject(body.readUtf8());
        assertEquals("OrderList", record.getString("pageName"));
        assertEquals("u-7", record.getString("userId"));
        assertEquals("https://img.example/s-1.png", record.getJSONObject("content").getJSONObject("bizContent").getString("imgUrl"));
    }
}
