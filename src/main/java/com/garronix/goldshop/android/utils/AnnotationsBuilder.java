/*
 * Turns an array of marker descriptions from the JavaScript side into Baidu map markers.
 * insertAnnotions runs each item through parser. An item whose icon is already cached becomes a
 * MarkerOptions straight away. Otherwise it waits in options2 while its image URL is downloaded
 * once on an OkHttp thread, scaled and cached, and MyHandler then attaches the icon and adds the
 * waiting markers. The first selected item is added on its own with a larger icon, a higher
 * z-index and an info window, and is reported to bMapView; isFind makes every later selected item
 * an ordinary marker. setMap, setbMapView and setAnnotions must be called before insertAnnotions.
 */
package com.garronix.goldshop.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.bmapview.BMapView;
import com.garronix.goldshop.android.customview.TitleView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AnnotationsBuilder {

    /**
     * Message code sent to MyHandler once an icon for a URL is cached; message.obj carries that
     * URL.
     */
    public static final int MSG_UPDATE = 0x0010;
    private final Context context;
    private Marker marker;

    /**
     * Ordinary markers collected during one insertAnnotions pass and added in a single addOverlays
     * call; cleared at the end of each pass.
     */
    public List<OverlayOptions> options = new ArrayList<>(3000);
    /**
     * Markers whose icon URL is not cached yet; MyHandler removes them as their image arrives.
     */
    private List<OverlayOptions> options2 = new ArrayList<>(20);
    private ReadableArray array;
    private BaiduMap map;
    private BMapView bMapView;
    /**
     * Once true, selected items no longer get the enlarged, separately added treatment; set after
     * the first centered marker is added.
     */
    private boolean isFind;
    /**
     * URLs with a download in flight, so several markers sharing one image start only one request;
     * entries are removed from OkHttp callback threads.
     */
    private Vector<String> tmpBmpList = new Vector<>();
    private OkHttpClient client = new OkHttpClient();
    /**
     * Every overlay this builder added; copy-on-write so deleteAnnotationByID can remove entries
     * while iterating.
     */
    private CopyOnWriteArrayList<Overlay> allOverlays = new CopyOnWriteArrayList<>();
    /**
     * Created in the constructor with Handler's no-argument constructor, so it runs on the looper
     * of the thread that built this object.
     */
    private MyHandler mMyHandler;

    private static final String TAG = "AnnotationsBuilder";

    public AnnotationsBuilder(Context context) {
        this.context = context;
        mMyHandler = new MyHandler(this);
    }

    public AnnotationsBuilder setbMapView(BMapView bMapView) {
        this.bMapView = bMapView;
        return this;
    }

    public AnnotationsBuilder setFind(boolean find) {
        isFind = find;
        return this;
    }

    public void deleteAnnotationByID(String id) {
        // Iterates a snapshot, so removing the matched overlay inside the loop does not disturb
        // iteration; duplicate ids are all removed.
        for (Overlay overlay : allOverlays) {
            // An overlay without an "id" extra reads as the literal "id", so it matches only a
            // request for that string.
            String tag = overlay.getExtraInfo().getString("id", "id");
            if (tag.equals(id)) {
                overlay.remove();
                allOverlays.remove(overlay);
            }
        }
    }

    public void deleteAllAnnotationsList() {
        // Only forgets the tracked overlays; markers already on the map stay there.
        allOverlays.clear();
    }

    public AnnotationsBuilder setAnnotions(ReadableArray array) {
        this.array = array;
        return this;
    }

    public AnnotationsBuilder setMap(BaiduMap map) {
        this.map = map;
        return this;
    }

    private MarkerOptions parser(ReadableMap item) {
        ReadableMap coordinate;
        ReadableMap activedSize;
        ReadableMap imageSrc;
        ReadableMap imageSize;
        int activedW, activedH, w, h;
        String id, uri;
        boolean isSelected;
        String title;
        boolean isAnim;
        Bundle bundle;
        float alphaFloat;
        float alphaSetted;
        coordinate = item.getMap("coordinate");
        imageSrc = item.getMap("imageSrc");
        imageSize = item.getMap("imageSize");
        bundle = new Bundle();
        activedSize = item.getMap("activedSize");
        id = item.getString("id");
        uri = imageSrc.getString("uri");
        activedW = activedSize.getInt("width");
        activedH = activedSize.getInt("height");
        w = imageSize.getInt("width");
        h = imageSize.getInt("height");
        isSelected = item.getBoolean("isSelected");
        title = item.getString("title");
        // Only these three keys are optional: animateDrop defaults to false, activedOpacity and
        // opacity to 1.0.
        isAnim = item.hasKey("animateDrop") ? item.getBoolean("animateDrop") : false;
        alphaFloat = item.hasKey("activedOpacity") ? (float) item.getDouble("activedOpacity") : 1.0f;
        alphaSetted = item.hasKey("opacity") ? (float) item.getDouble("opacity") : 1.0f;

        // Sizes arrive in dp and are kept in px from here on, both in the bundle and when scaling
        // icons.
        activedW = dpToPx(activedW);
        activedH = dpToPx(activedH);
        w = dpToPx(w);
        h = dpToPx(h);
        // When id is null the bundle stays empty, so the marker later reads as not centered and
        // carries no size or image data.
        if (id != null) {
            bundle.putBoolean("isSelected", isSelected);
            bundle.putString("id", id);
            bundle.putInt("widthWhenClick", activedW);
            bundle.putInt("heightWhenClick", activedH);
            bundle.putInt("width", w);
            bundle.putInt("height", h);
            // isCenter copies isSelected; insertAnnotions and MyHandler read it to pick the one
            // marker that gets the selected treatment.
            bundle.putBoolean("isCenter", isSelected);
            bundle.putBoolean("isEnlarge", false);
            bundle.putString("imageSrc", uri);
            bundle.putInt("zIndex", 9);
            bundle.putFloat("activedOpacity", alphaFloat);
            bundle.putFloat("opacity", alphaSetted);
        }
        LatLng pt = BDMapUtils.latLngFrom(coordinate);
        String url = uri;

        // Icons are cached by image URL, so items sharing a URL share one scaled icon at the
        // normal size.
        BitmapDescriptor icon = BitmapHolder.getInstance().getIcon(url);

        if (icon == null) {
            // Icon not cached yet: queue the marker and fetch the image
            MarkerOptions markerOptions = new MarkerOptions().position(pt).alpha(isSelected ? alphaFloat : alphaSetted)
                            .anchor(0.5f, 1.0f).zIndex(9)
                            .extraInfo(bundle)
                            .title(title);
            if (isAnim) markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
            // Every waiting marker is queued, even when its URL is already being fetched.
            options2.add(markerOptions);
            if (!tmpBmpList.contains(url)) {
                tmpBmpList.add(url);
                // The download is scaled to the normal w by h size; returning null makes
                // insertAnnotions skip this item for now.
                asynchronizedGet(uri, w, h);
            }
            return null;
        }

        // A selected item reuses the cached bitmap scaled to the active size, and its info window
        // is shown here, before insertAnnotions decides whether it is the centered marker.
        if (isSelected) {
            Bitmap bmp = icon.getBitmap();
            icon = generateIconByBmp(bmp, activedW, activedH);
            TitleView titleView = new TitleView(this.context);
            int padding = dpToPx(8);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setText(title);
            titleView.setBackgroundColor(0xfff8f8f8);
            InfoWindow infoWindow;
            final int tmpHeight = activedH;
            if (title.length() != 0) {
                // The negative y offset lifts the window above the icon, whose bottom sits on the
                // point: with activedH 60 px the offset is -68.
                infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(titleView), pt, -tmpHeight - 8, new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                    }
                });
                map.showInfoWindow(infoWindow);
            }
        }
        // Anchor (0.5, 1.0) puts the icon's bottom centre on the coordinate; selected markers use
        // activedOpacity, others opacity.
        MarkerOptions markerOptions = new MarkerOptions().position(pt).anchor(0.5f, 1.0f).alpha(isSelected ? alphaFloat : alphaSetted).zIndex(9)
                .extraInfo(bundle)
                .icon(icon)
                .title(title);
        if (isAnim) markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
        return markerOptions;
    }

    public void insertAnnotions() {
        for (int i = 0; i < this.array.size(); i++) {
            ReadableMap item = this.array.getMap(i);
            MarkerOptions markerOptions = parser(item);
            // Items waiting for their icon are added later by MyHandler.
            if (markerOptions == null) {
                continue;
            }
            boolean isCenter = markerOptions.getExtraInfo().getBoolean("isCenter", false);
            if (isFind || !isCenter) {
                options.add(markerOptions);
                continue;
            }
            // The first centered marker is added alone so its Marker can be kept, raised above the
            // others at z-index 9 and handed to bMapView.
            marker = (Marker) map.addOverlay(markerOptions);
            allOverlays.add(marker);
            marker.setZIndex(10);
            bMapView.setMarkerLastTime(marker);
            isFind = true;
        }

        // Adds the whole batch at once and records the returned overlays for deletion by id.
        allOverlays.addAll(map.addOverlays((options)));
        options.clear();
    }

    /**
     * Uses density, the logical density scale. For example, 40 dp at density 2.0 gives round(40 ×
     * 2.0) = 80 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    private void asynchronizedGet(final String url, final int reqWidth, final int reqHeight) {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread; results return to the map through
        // mMyHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Error", e);
                // Dropping the URL lets a later parser call for the same image start a new
                // request; markers already queued for it stay in options2.
                tmpBmpList.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bmpHead = url;
                // The body is read whatever the HTTP status; a non-image response shows up as an
                // undecodable bitmap below.
                byte[] data = response.body().bytes();
                // Another response may already have cached this URL; then nothing is decoded but
                // the update message is still sent.
                if (BitmapHolder.getInstance().getIcon(bmpHead) == null) {
                    Bitmap rawbmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (rawbmp == null) {
                        Log.e(TAG, "Image not decodable, code " + response.code());
                        tmpBmpList.remove(bmpHead);
                        return;
                    }
                    BitmapDescriptor icon = generateIconByBmp(rawbmp, reqWidth, reqHeight);
                    rawbmp.recycle();
                    BitmapHolder.getInstance().addIconIfNotExist(bmpHead, icon);
                    tmpBmpList.remove(bmpHead);
                }
                // Sent in both cases so markers waiting on this URL are flushed onto the map.
                Message message = Message.obtain();
                message.what = MSG_UPDATE;
                message.obj = bmpHead;
                mMyHandler.sendMessage(message);
                Log.e(TAG, "pid:" + Thread.currentThread().getId() + "current time is " + System.currentTimeMillis());
            }
        });
    }

    /**
     * Scales to w by h, where a dimension of zero or less keeps the raw size: a 100 by 50 bitmap
     * with w 200 and h 0 uses factors 2.0 and 1.0 and gives 200 by 50.
     */
    private BitmapDescriptor generateIconByBmp(Bitmap rawbmp, int w, int h) {
        BitmapDescriptor icon;
        final int rawwidth = rawbmp.getWidth();
        final int rawheight = rawbmp.getHeight();
        // When the bitmap already has the requested size it is wrapped without a scaled copy.
        if ((h > 0 && rawheight != h) || (w > 0 && rawwidth != w)) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) (w > 0 ? w : rawwidth) / rawwidth, (float) (h > 0 ? h : rawheight) / rawheight);
            Bitmap scaledBitmap = Bitmap.createBitmap(rawbmp, 0, 0, rawwidth, rawheight, matrix, true);
            icon = BitmapDescriptorFactory.fromBitmap(scaledBitmap);
            scaledBitmap.recycle();
        } else {
            icon = BitmapDescriptorFactory.fromBitmap(rawbmp);
        }
        return icon;
    }

    /**
     * Static with a weak reference so queued messages do not keep the builder alive; after it is
     * collected, messages are ignored.
     */
    static class MyHandler extends Handler {

        WeakReference<AnnotationsBuilder> mWeakReference;

        public MyHandler(AnnotationsBuilder tmp) {
            mWeakReference = new WeakReference<>(tmp);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference.get() == null) return;
            switch (msg.what) {
                case MSG_UPDATE:
                    List<OverlayOptions> options3 = new ArrayList<>(5);
                    Iterator<OverlayOptions> iterator = mWeakReference.get().options2.iterator();
                    // Fetched once per message; every queued marker with this URL shares this
                    // cached icon.
                    BitmapDescriptor tmp = BitmapHolder.getInstance().getIcon(msg.obj.toString());
                    while (iterator.hasNext()) {
                        MarkerOptions optionsItem = (MarkerOptions) iterator.next();
                        String imsrc = optionsItem.getExtraInfo().getString("imageSrc");
                        if (imsrc.equals(msg.obj)) {
                            boolean isCenter = optionsItem.getExtraInfo().getBoolean("isCenter", false);
                            // Same rule as insertAnnotions: ordinary markers are batched, and only
                            // a centered one while isFind is false gets the enlarged icon and info
                            // window.
                            if (mWeakReference.get().isFind || !isCenter) {
                                BitmapDescriptor icon = tmp;
                                optionsItem.icon(icon);
                                options3.add(optionsItem);
                            } else {
                                BitmapDescriptor icon = tmp;
                                optionsItem.icon(mWeakReference.get().generateIconByBmp(icon.getBitmap(), optionsItem.getExtraInfo().getInt("widthWhenClick"),
                                        optionsItem.getExtraInfo().getInt("heightWhenClick")));
                                TitleView titleView = new TitleView(mWeakReference.get().context);
                                int padding = mWeakReference.get().dpToPx(8);
                                titleView.setPadding(padding, padding, padding, padding);
                                titleView.setText(optionsItem.getTitle());
                                titleView.setBackgroundColor(0xfff8f8f8);
                                InfoWindow infoWindow;
                                if (optionsItem.getTitle().length() != 0) {
                                    // Offset above the icon as in parser, using the active height
                                    // stored in the bundle.
                                    infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(titleView), optionsItem.getPosition(), -optionsItem.getExtraInfo().getInt("heightWhenClick") - 8, new InfoWindow.OnInfoWindowClickListener() {
                                        public void onInfoWindowClick() {
                                        }
                                    });
                                    mWeakReference.get().map.showInfoWindow(infoWindow);
                                }
                                mWeakReference.get().marker = (Marker) mWeakReference.get().map.addOverlay(optionsItem);
                                mWeakReference.get().marker.setZIndex(10);
                                mWeakReference.get().allOverlays.add(mWeakReference.get().marker);
                                mWeakReference.get().bMapView.setMarkerLastTime(mWeakReference.get().marker);
                                mWeakReference.get().isFind = true;
                            }
                            // Removing through the iterator keeps the ArrayList traversal valid;
                            // markers for other URLs keep waiting.
                            iterator.remove();
                        }
                    }
                    if (options3.size() > 0) {
                        // Batched add of the ordinary markers released by this message.
                        mWeakReference.get().allOverlays.addAll(mWeakReference.get().map.addOverlays(options3));
                    }
                    break;
            }
        }
    }
}
