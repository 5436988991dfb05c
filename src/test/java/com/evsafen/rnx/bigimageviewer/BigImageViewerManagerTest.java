package com.evsafen.rnx.bigimageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.github.piasy.biv.BigImageViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * BigImageViewer view manager: the manager's view gets the app's image loader and shows
 * the picture its src names.
 */
@RunWith(RobolectricTestRunner.class)
public class BigImageViewerManagerTest {

    @Test
    public void srcProp_showsTheNamedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        File picture = new File(app.getCacheDir(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BigImageViewerManager manager = new BigImageViewerManager();

        ReactBigImage view = manager.createViewInstance(new ThemedReactContext(new ReactApplicationContext(app), app));
        manager.setSource(view, Uri.fromFile(picture).toString());
        manager.onAfterUpdateTransaction(view);
        ShadowLooper.idleMainLooper();

        assertNotNull(BigImageViewer.imageLoader());
        assertEquals(picture, view.getCurrentImageFile());
    }

    @Test
    public void clearedSrcAndResizeMode_leaveTheViewEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        BigImageViewerManager manager = new BigImageViewerManager();
        ReactBigImage view = manager.createViewInstance(new ThemedReactContext(new ReactApplicationContext(app), app));

        manager.setResizeMode(view, null);
        manager.setSource(view, null);
        manager.onAfterUpdateTransaction(view);
        ShadowLooper.idleMainLooper();

        assertNull(view.getCurrentImageFile());
    }
}
