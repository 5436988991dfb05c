package com.garronix.im.base.common;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads pictures into Fresco views through the shared image pipeline (memory and disk cached).
 */
public class FacebookImageUtil {

    public static void loadWithCache(String url, SimpleDraweeView view) {
        loadWithCache(url, view, ImageRequest.CacheChoice.DEFAULT, false);
    }

    /**
     * cacheChoice picks the disk cache (SMALL for avatars); autoPlay starts animated pictures.
     */
    public static void loadWithCache(String url, SimpleDraweeView view, ImageRequest.CacheChoice cacheChoice, boolean autoPlay) {
        if (TextUtils.isEmpty(url)) return;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setCacheChoice(cacheChoice)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .build();
        view.setController(controller);
    }

    public static void loadWithCache(String url, SimpleDraweeView view, boolean autoPlay, ControllerListener<ImageInfo> listener) {
        if (TextUtils.isEmpty(url)) return;
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(url))
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(listener)
                .build();
        view.setController(controller);
    }

    public static void loadFromResource(int resId, SimpleDraweeView view) {
        view.setImageURI(UriUtil.getUriForResourceId(resId));
    }
}
