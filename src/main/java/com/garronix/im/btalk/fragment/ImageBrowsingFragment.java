/*
 * Shows one image full size in a zoomable Fresco view, created through newInstance with an
 * argument Bundle. onCreateView reads the source url, small url, local preview path and message,
 * then picks a placeholder. onStart builds the controller and hierarchy that load the source url
 * over that placeholder. A long press opens the image action sheet for the message.
 */
package com.garronix.im.btalk.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.ImageBrowsingActivity;
import com.garronix.im.btalk.view.facebookimageview.zoomable.ZoomableDraweeView;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunClickManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.io.File;

/**
 * 图片浏览页面
 */

public class ImageBrowsingFragment extends BaseFragment {
    /**
     * Disk-cache file for the source url; it is compared with the local path when choosing the
     * placeholder.
     */
    private File mImageFile;
    private String mSourceUrl; //图片浏览器的源图 url
    /**
     * Small image url from "image_smell_url", sent to the action sheet together with the source
     * url.
     */
    private String mSmellUrl;
    private String mLocalPath;

    private static final ImageFunClickManager.ClickFun[] CLICK_FUNS = new ImageFunClickManager.ClickFun[]{
            ImageFunClickManager.ClickFun.forward, ImageFunClickManager.ClickFun.savePicture,
            ImageFunClickManager.ClickFun.edit, ImageFunClickManager.ClickFun.barcode,
            ImageFunClickManager.ClickFun.cancel};
    private ZoomableDraweeView mImageView;
    private Drawable mPlaceHolderDrawable;
    /**
     * Host activity, handed to the zoomable view in setLargeImage.
     */
    private ImageBrowsingActivity parent;
    private IMMessage mIMMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an ImageBrowsingActivity; any other context makes this cast throw
        // ClassCastException.
        parent = (ImageBrowsingActivity) context;
    }

    public static ImageBrowsingFragment newInstance(Bundle bundle) {

        ImageBrowsingFragment fragment = new ImageBrowsingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.atom_ui_activity_image_browser, container, false);
        mImageView = (ZoomableDraweeView) root.findViewById(R.id.my_image_view);

        mSourceUrl = getArguments().getString("image_url");
        mSmellUrl = getArguments().getString("image_smell_url");
        mLocalPath = getArguments().getString("image_loading");
        mImageFile = MyDiskCache.getFile(mSourceUrl);
        mIMMessage = (IMMessage) getArguments().getSerializable("common_message");

        // Uses the default picture when the preview file is missing or is the cached source file
        // itself, and decodes the preview file otherwise. For example, a local path equal to the
        // cache path of image_url gives the default picture. image_loading must be non-null, since
        // new File rejects null.
        if (!new File(mLocalPath).exists() || mImageFile.getAbsolutePath().equals(mLocalPath)) {
            mPlaceHolderDrawable = getResources().getDrawable(R.drawable.atom_ui_sharemore_picture);
        }
        // createFromPath returns null if decoding fails, which leaves no placeholder.
        if (mPlaceHolderDrawable == null) {
            mPlaceHolderDrawable = Drawable.createFromPath(mLocalPath);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hierarchy and controller are rebuilt on every start, so the load is set up again
        // each time the fragment becomes visible.
        setLargeImage();
    }

    private void setLargeImage() {
        // Tap-to-retry is off, and animated images start playing once they load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(mSourceUrl))
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER) //大图撑满
                        .setProgressBarImage(new ProgressBarDrawable())//载入进度
                        .setPlaceholderImage(mPlaceHolderDrawable, ScalingUtils.ScaleType.FIT_CENTER);//占位图
        mImageView.setHierarchy(builder.build());
        mImageView.setController(controller);
        mImageView.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        mImageView.setmHomeActvity(parent);
    }

    /**
     * Shows the action sheet for this fragment's message instead of filling the context menu;
     * setLargeImage registers this on the image view.
     */
    private View.OnCreateContextMenuListener mOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu contextMenu, final View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            ImageFunClickManager.getInstance().showImageDialog(getContext(), CLICK_FUNS, mIMMessage, new Pair<String, String>(mSourceUrl, mSmellUrl));
        }
    };

    /**
     * Consumes every context menu selection.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }
}
