package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.fragment.GalleryFragment;
import com.garronix.im.btalk.model.share.AppShare;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.medias.video.VideoView;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;
import com.zxing.ZXingBarcodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The media screens: the gallery shows a conversation's images opened at the tapped one,
 * VideoPlayerActivity plays a local file (and closes when it is gone), EditPictureActivity saves
 * the edited picture for the chat, which uploads and sends it, ShareActivity hands text and an
 * image shared into the app on to DispatchActivity, and BarcodeScanActivity returns the scanned
 * code to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensJobTest {
    private Application app;

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        RNXTestHost.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        ImModulesJobTest.signIn("alice");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File png(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the gallery of the chat with bob at the image given, as the chat screen does. */
    private static GalleryFragment openGallery(String url, String msgId) throws Exception {
        Bundle args = new Bundle();
        args.putString("cid", "bob");
        args.putString("image_url", url);
        args.putString("image_msg_id", msgId);
        args.putString("image_loading", "");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryFragment gallery = new GalleryFragment();
        gallery.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        RNXTestHost.idle(300);
        return gallery;
    }

    private static void sendImage(String id, String url, long time) {
        sendImageMessage(id, "[obj type=\"image\" value=\"" + url + "\" width=120 height=80]", time);
    }

    private static void sendImageMessage(String id, String body, long time) {
        IMMessage m = new IMMessage();
        m.setId(id);
        m.setFromID("alice");
        m.setToID("bob");
        m.setConversationID("bob");
        m.setChatType("chat");
        m.setMsgType(3);
        m.setBody(body);
        m.setTime(new Date(time));
        BJniUtil.sendMessageBySdk(m, (result, code, msg) -> assertEquals(0, code));
    }

    /** Subscriber of the edited picture the chat screen receives. */
    public static class EditedPictures {
        final List<String> paths = new ArrayList<>();

        public void onEvent(EventBusEvent.NewPictureEdit event) {
            paths.add(event.mPicturePath);
        }
    }

    @Test
    public void galleryShowsTheConversationImagesAtTheOpenedOne() throws Exception {
        long now = System.currentTimeMillis();
        sendImage("img-1", "http://img.example/1.png", now - 3000);
        sendImage("img-2", "http://img.example/2.png", now - 2000);
        sendImage("img-3", "http://img.example/3.png", now - 1000);
        GalleryFragment gallery = openGallery("http://img.example/2.png", "img-2");

        ViewPager pager = gallery.getView().findViewById(R.id.image_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) gallery.getView().findViewById(R.id.page_num)).getText().toString());
    }

    @Test
    public void galleryOpensAnImageMissingFromTheConversationAtItsOwnPage() throws Exception {
        // the stored image gives its height before its width
        sendImageMessage("img-h", "[obj type=\"image\" value=\"http://img.example/h.png\" height=80 width=120]",
                System.currentTimeMillis() - 1000);
        GalleryFragment gallery = openGallery("http://img.example/new.png", "img-new");

        ViewPager pager = gallery.getView().findViewById(R.id.image_gallery);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", ((TextView) gallery.getView().findViewById(R.id.page_num)).getText().toString());
    }

    @Test
    public void videoPlayerPlaysALocalFileAndClosesWhenItIsGone() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("source_file", video.getAbsolutePath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        VideoView view = player.mVideoView;
        assertEquals(Uri.fromFile(video).toString(), shadowOf(view).getVideoURIString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getAbsolutePath());
        mp.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        assertTrue("playback starts once prepared", mp.isPlaying());

        Intent gone = new Intent(app, VideoPlayerActivity.class).putExtra("source_file", new File(app.getCacheDir(), "gone.mp4").getAbsolutePath());
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, gone).setup().get().isFinishing());
    }

    @Test
    public void editedPictureIsSavedForTheChat() throws Exception {
        File photo = png(app.getCacheDir(), "photo.png");
        EditedPictures edited = new EditedPictures();
        EventBus.getDefault().register(edited);
        Intent toBob = new Intent(app, ChatActivity.class).putExtra(ChatActivity.KEY_JID, "bob").putExtra(ChatActivity.KEY_IS_CHATROOM, false);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, toBob).setup();
        String tokenLink = Constants.Config.UPLOAD_DISK_TOKEN, uploadLink = Constants.Config.UPLOAD_DISK_API;
        try (LocalServer server = new LocalServer()) {
            Constants.Config.UPLOAD_DISK_TOKEN = server.url("/token");
            Constants.Config.UPLOAD_DISK_API = server.url("/upload");
            server.serve("/token", "{\"status\":0,\"data\":\"t-1\"}".getBytes("UTF-8"));
            server.serve("/upload", ("{\"status\":0,\"data\":\"" + server.url("/file/edited.jpg") + "\"}").getBytes("UTF-8"));
            Intent intent = new Intent(app, EditPictureActivity.class).putExtra("camera_path", photo.getAbsolutePath());
            EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
            RNXTestHost.idle(300);

            ((BtActionBar) editor.findViewById(R.id.my_action_bar)).getRightText().performClick();

            assertEquals(1, edited.paths.size());
            File saved = new File(edited.paths.get(0));
            assertTrue("the edited picture is on disk", saved.length() > 0);
            assertTrue(saved.getName().endsWith(".jpg"));
            assertTrue(editor.isFinishing());

            // the open chat sends it: the small picture is uploaded and stored as sent
            for (long end = System.currentTimeMillis() + 5000; ChatJobTest.lastStatus("bob", -1) != 2 && System.currentTimeMillis() < end; ) {
                RNXTestHost.idle(50);
            }
            assertEquals(2, ChatJobTest.lastStatus("bob", -1));
            assertTrue(server.received.stream().anyMatch(r -> r.startsWith("/upload ")));
        } finally {
            Constants.Config.UPLOAD_DISK_TOKEN = tokenLink;
            Constants.Config.UPLOAD_DISK_API = uploadLink;
            EventBus.getDefault().unregister(edited);
            chat.pause().stop().destroy();
        }
    }

    @Test
    public void sharedTextAndImageAreHandedOnToDispatch() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (AppShare.getShareConfig() == null && System.currentTimeMillis() < end) {
            RNXTestHost.idle(50);
        }
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "meeting moved to 3pm");
        File picture = png(new File(Environment.getExternalStorageDirectory(), "Pictures"), "shared.png");
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));

        List<IMMessage> sentText = share(text);
        List<IMMessage> sentImage = share(image);

        assertEquals(1, sentText.size());
        assertEquals(1, sentText.get(0).getMsgType());
        assertTrue(sentText.get(0).getBody(), sentText.get(0).getBody().contains("meeting moved to 3pm"));
        assertEquals(1, sentImage.size());
        assertEquals(3, sentImage.get(0).getMsgType());
        assertTrue(sentImage.get(0).getBody(), sentImage.get(0).getBody().contains("shared.png"));
    }

    /** Shares the intent into the app and returns the messages handed to DispatchActivity. */
    private List<IMMessage> share(Intent shared) throws Exception {
        shared.setClass(app, ShareActivity.class);
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, shared).setup();
        long end = System.currentTimeMillis() + 5000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            RNXTestHost.idle(50);
        }
        assertTrue("the share screen closes", controller.get().isFinishing());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (DispatchActivity.class.getName().equals(next.getComponent().getClassName())) {
                return (List<IMMessage>) next.getSerializableExtra("share_app_messages");
            }
        }
        throw new AssertionError("nothing handed to DispatchActivity");
    }

    @Test
    public void scannerReturnsTheScannedCodeToItsCaller() throws Exception {
        Intent intent = new Intent(app, BarcodeScanActivity.class).putExtra("scan_result", true);
        ActivityController<BarcodeScanActivity> scan = Robolectric.buildActivity(BarcodeScanActivity.class, intent).setup();

        app.sendBroadcast(new Intent(ZXingBarcodePicker.ACTION_DECODE).putExtra(ZXingBarcodePicker.EXTRA_DATA, "6901234567892"));
        RNXTestHost.idle(200);

        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        Intent result = shadowOf(scan.get()).getResultIntent();
        assertNotNull(result);
        assertEquals("6901234567892", result.getStringExtra("content"));
        scan.pause().stop().destroy();
    }
}
