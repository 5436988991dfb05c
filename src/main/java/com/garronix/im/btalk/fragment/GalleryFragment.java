/*
 * Shows the current conversation's images in a swipeable pager and opens it on the image passed in
 * the fragment arguments. onCreateView reads the views and arguments. onStart builds the adapter
 * and runs the presenter's load as a background task tagged "loadimage". The list comes back
 * through setImageList, which finds the start page and posts the pager update to the handler. Page
 * changes keep mImageUrl and mImageType in step with the shown image and update the "n/total"
 * label. A long press opens an image action sheet, and savePicture runs when responsePermission
 * reports the SAVE_PICTURE request granted.
 */
package com.garronix.im.btalk.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.presenter.IBrowsingPresenter;
import com.garronix.im.base.presenter.impl.BrowsingPresenter;
import com.garronix.im.base.presenter.views.IBrowsingConversationImageView;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ImagePageViewAdapter;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunClickManager;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * 图片浏览页面
 */

public class GalleryFragment extends BaseFragment implements IBrowsingConversationImageView, PermissionCallback {
    public static final String TAG = "GalleryFragment";
    /**
     * Actions offered in the long-press action sheet, passed to ImageFunClickManager in this
     * order.
     */
    private static final ImageFunClickManager.ClickFun[] CLICK_FUNS = new ImageFunClickManager.ClickFun[]{
            ImageFunClickManager.ClickFun.forward, ImageFunClickManager.ClickFun.savePicture,
            ImageFunClickManager.ClickFun.edit, ImageFunClickManager.ClickFun.barcode,
            ImageFunClickManager.ClickFun.jumpIM, ImageFunClickManager.ClickFun.cancel};
    /**
     * Request code drawn once per fragment instance; responsePermission acts only on results
     * carrying this code.
     */
    private final int SAVE_PICTURE = PermissionDispatcher.getRequestCode();
    private ViewPager pager;
    private TextView pageNum;
    /**
     * Conversation id from the "cid" argument, handed to the presenter through getConversationId.
     */
    private String converserId = "";

    private IBrowsingPresenter browsingPresenter;
    private ImagePageViewAdapter imagePageViewAdapter;
    /**
     * Together with mImageUrl, identifies the opened image in the loaded list.
     */
    private String imageMsgId = "";
    private String mImageUrl; //图片浏览器的源图 url
    /**
     * Type of the currently shown image; savePicture saves as GIF only when this is GIF.
     */
    private ImageUtils.ImageType mImageType;
    /**
     * Local preview path from "image_loading", turned into the small url of an entry inserted at
     * the front.
     */
    private String localPath;
    private int width;
    private int height;
    /**
     * Kept so a later setImageList call can remove the old listener before adding a new one, so
     * listeners don't stack up.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter calls back into this fragment through the view interface, for example
        // setImageList and getConversationId.
        browsingPresenter = new BrowsingPresenter();
        browsingPresenter.setBrowsingConversationImageView(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is rebuilt and the load rerun on every onStart, so the list reloads each
        // time the fragment becomes visible again.
        imagePageViewAdapter = new ImagePageViewAdapter(getContext());
        imagePageViewAdapter.setListener(longPressListener);
        imagePageViewAdapter.setActivity(getActivity());
        pager.setAdapter(imagePageViewAdapter);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        // The load runs off the main thread under the "loadimage" tag, so onStop can cancel it by
        // that tag.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                browsingPresenter.loadImgsOfCurrentConversation();
            }
        }, "loadimage", null);
    }

    @Override
    public void onStop() {
        // Cancels the load tasks that onStart started under the same tag.
        BackgroundExecutor.cancelAll("loadimage", true);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.atom_ui_fragment_gallery, container, false);
        pager = (ViewPager) root.findViewById(R.id.image_gallery);
        pageNum = (TextView) root.findViewById(R.id.page_num);

        // The fragment must be created with arguments; only image_msg_id has a default, an empty
        // string.
        mImageUrl = getArguments().getString("image_url");
        width = getArguments().getInt("image_width");
        height = getArguments().getInt("image_height");
        localPath = getArguments().getString("image_loading");
        converserId = this.getArguments().getString("cid");
        imageMsgId = this.getArguments().getString("image_msg_id", "");

        return root;
    }

    @Override
    public String getConversationId() {
        return converserId;
    }

    @Override
    public void setImageList(final List<PreImage> urls) {
        Log.d(TAG, "setImageList() urls:" + urls);
        // A probe entry holding only the url and message id; indexOf relies on PreImage.equals to
        // match it against the loaded entries.
        PreImage img = new PreImage();
        img.originUrl = mImageUrl;
        img.imageMsgId = imageMsgId;
        final int currPage = urls.indexOf(img);
        Log.d(TAG, "currPage:" + currPage + ", mImageUrl:" + mImageUrl);
        int finalCurPage = currPage;
        // When the opened image is not found, an entry is built from the arguments and put at
        // index 0, and the pager starts on it. For example, 5 loaded images with no match become
        // 6, and the label shows 1/6.
        if (currPage == -1) {
            PreImage pre = new PreImage();
            pre.originUrl = mImageUrl;
            pre.width = width;
            pre.height = height;
            // The type is guessed from the url. ".bmp" wins over ".gif" because it is checked
            // second, and any other url gets NONE.
            pre.imgType = mImageUrl.contains(".gif") ? ImageUtils.ImageType.GIF : ImageUtils.ImageType.NONE;
            pre.imgType = mImageUrl.contains(".bmp") ? ImageUtils.ImageType.BMP : pre.imgType;
            pre.smallUrl = FileUtils.toUri(localPath).toString();
            urls.add(0, pre);
            finalCurPage = 0;
        }
        // Seeds the current url and type so that they describe the start page even if no
        // page-selection event follows.
        PreImage pre = urls.get(finalCurPage);
        mImageUrl = pre.originUrl;
        mImageType = pre.imgType;
        Log.d(TAG, "finalCurpage:" + finalCurPage);
        final int finalCurPage1 = finalCurPage;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                imagePageViewAdapter.setDatas(urls);
                // The label is 1-based: start index 2 in a list of 7 shows 3/7.
                pageNum.setText(String.format("%d/%d", finalCurPage1 + 1, urls.size()));
                if (pageChangeListener != null) {
                    pager.removeOnPageChangeListener(pageChangeListener);
                }
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int positon) {
                        Log.d(TAG, "onPageSelected() posiotn:" + positon + ", urls.size():" + urls.size());
                        // Guards against positions outside the list captured by this listener.
                        if (positon < urls.size() && positon >= 0) {
                            PreImage pre = urls.get(positon);
                            mImageUrl = pre.originUrl;
                            mImageType = pre.imgType;
                            pageNum.setText(String.format("%d/%d", positon + 1, urls.size()));
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                pager.addOnPageChangeListener(pageChangeListener);
                imagePageViewAdapter.notifyDataSetChanged();
                // The jump comes after the data and the listener are in place, and smoothScroll
                // false jumps straight to the start page.
                pager.setCurrentItem(finalCurPage1, false);
            }
        });
    }

    /**
     * Saves the disk-cache file for the current mImageUrl to the gallery, flagged as GIF when
     * mImageType is GIF; if no cached file exists, a failure toast is shown.
     */
    private void savePicture() {
        File imageFile = MyDiskCache.getFile(mImageUrl);
        if (imageFile.exists()) {
            if (mImageType == ImageUtils.ImageType.GIF) {
                ImageUtils.saveToGallery(getContext(), imageFile, true);
            } else {
                ImageUtils.saveToGallery(getContext(), imageFile, false);
            }
        } else {
            ShadowToast.show(Toast.makeText(getContext(), "图片保存失败!", Toast.LENGTH_SHORT));
        }
    }

    /**
     * 响应请求的权限
     *
     * @param requestCode request code
     * @param allow       true --> 执行授权后的操作; otherwise --> 提示
     */
    @Override
    public void responsePermission(int requestCode, boolean allow) {
        // Only SAVE_PICTURE results are handled; other request codes are ignored whether granted
        // or not.
        if (!allow) {
            // 如果没有权限显示一个 toast 给用户
            if (requestCode == SAVE_PICTURE) {
                ShadowToast.show(Toast.makeText(getContext(), "请在设置中打开存储权限，否则无法正常使用此功能", Toast.LENGTH_SHORT));
            }
        } else {
            if (requestCode == SAVE_PICTURE) {
                savePicture();
            }
        }
    }

    /**
     * Leaves the context menu empty and instead posts to the main handler to show the custom
     * action sheet for the view's PreImage tag; a view without a PreImage tag shows nothing.
     */
    View.OnCreateContextMenuListener longPressListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu contextMenu, final View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            HandlerProvider.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Object tag = view.getTag();
                    if (tag instanceof PreImage) {
                        PreImage preImage = (PreImage) tag;
                        // The sheet gets the entry's message plus its origin and small urls as a
                        // pair.
                        ImageFunClickManager.getInstance().showImageDialog(GalleryFragment.this.getContext(), CLICK_FUNS, preImage.mIMMessage, new Pair<String, String>(preImage.originUrl, preImage.smallUrl));
                    }
                }
            });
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
