/*
 * On each change notification for one media URI, queries the most recently added row, builds a
 * ListenImageBean from it and passes that bean to the listener that was set. A null cursor, an
 * empty result, an empty path or any exception yields no bean, and nothing is passed on. onChange
 * and setImageChangeListen synchronize on this object, so the listener cannot be swapped during a
 * dispatch.
 */
package com.garronix.im.base.common.image;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evsafen.sdk.utils.ApplicationUtil;

public class MediaContentObserver extends ContentObserver {
    private static final String TAG = "MediaContentObserver";

    /**
     * createImageBean reads columns by position in this array: 0 id, 1 path, 2 name, 3 date taken,
     * 4 width, 5 height, 6 date modified.
     */
    private static final String[] MEDIA_PROJECTIONS = {
            "_id",
            "_data",
            "_display_name",
            "datetaken",
            "width",
            "height",
            "date_modified"
    };

    private Uri mContentUri;
    private ImageChangeListen mImageChangeListen;


    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public MediaContentObserver(Uri uri, Handler handler) {
        // onChange runs on this handler's thread, or on an arbitrary binder thread when the
        // handler is null.
        super(handler);
        mContentUri = uri;
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.i(TAG, "onChange:" + selfChange);
        synchronized (this) {
            // Notifications that arrive before a listener is set are dropped, not queued.
            if (mImageChangeListen == null) return;
            ListenImageBean bean = createImageBean();
            if (bean == null) {
                return;
            }
            mImageChangeListen.listen(bean);

        }
    }

    private ListenImageBean createImageBean() {

        Cursor cursor = null;
        try {
            ListenImageBean bean = new ListenImageBean();
            // The sort string ends in "limit 1", so only the newest row by date_added is fetched.
            // The query uses the application's resolver, not a passed-in Context.
            cursor = ApplicationUtil.getApplication().getContentResolver().query(mContentUri, MEDIA_PROJECTIONS, null, null, "date_added desc limit 1");
            if (cursor == null) {
                Log.e(TAG, "Deviant logic.");
                return null;
            }
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "Cursor no data.");
                return null;
            }

            bean.setId(cursor.getString(cursor.getColumnIndex(MEDIA_PROJECTIONS[0])));
            String contentPath = cursor.getString(cursor.getColumnIndex(MEDIA_PROJECTIONS[1]));
            if (TextUtils.isEmpty(contentPath)) return null;

            if (!contentPath.matches(RESOURCE_MATCH)) contentPath = "file://" + contentPath;

            bean.setContentPath(contentPath);
            bean.setDateTaken(cursor.getLong(cursor.getColumnIndex(MEDIA_PROJECTIONS[3])));
            // date_modified is multiplied by 1000, turning seconds into milliseconds; for example,
            // 1700 becomes 1700000.
            bean.setDateModified(cursor.getLong(cursor.getColumnIndex(MEDIA_PROJECTIONS[6])) * 1000);
            bean.setName(cursor.getString(cursor.getColumnIndex(MEDIA_PROJECTIONS[2])));

            int width;
            int height;
            final int wIndex = cursor.getColumnIndex(MEDIA_PROJECTIONS[4]);
            final int hIndex = cursor.getColumnIndex(MEDIA_PROJECTIONS[5]);
            // getColumnIndex returns -1 for an absent column. Both indexes must be found to read
            // the size from the row; otherwise the size comes from decoding the file.
            if (wIndex >= 0 && hIndex >= 0) {
                //read by database
                width = cursor.getInt(wIndex);
                height = cursor.getInt(hIndex);

            } else {
                //read by bitmap factory
                Point imageSize = getImageSize(cursor.getString(cursor.getColumnIndex(MEDIA_PROJECTIONS[1])));
                width = imageSize.x;
                height = imageSize.y;
            }
            bean.setHeight(height);
            bean.setWidth(width);
            return bean;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // Runs on every exit, including the early returns and the catch path, so the cursor is
            // always closed once opened.
            if (cursor != null) cursor.close();
        }
        return null;
    }


    private Point getImageSize(String contentPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, so no pixel memory is allocated. If decoding fails,
        // outWidth and outHeight are set to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(contentPath, options);
        return new Point(options.outWidth, options.outHeight);

    }


    public void setImageChangeListen(ImageChangeListen imageChangeListen) {
        synchronized (this) {
            mImageChangeListen = imageChangeListen;
        }
    }

    /**
     * String.matches must match the whole string, so each alternative is anchored and ends in ".*"
     * to allow any remainder after the scheme.
     */
    private static final String RESOURCE_MATCH = "(^file://.*)|(^content://.*)|(^android.resource://.*)";


}
