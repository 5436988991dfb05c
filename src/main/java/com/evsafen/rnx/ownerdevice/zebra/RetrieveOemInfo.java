package com.evsafen.rnx.ownerdevice.zebra;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the OEM info content provider URIs off the main thread: every column of every row goes into
 * one map (column name -> value), which the listener gets on the main thread. A SecurityException
 * is a permission error; an unreadable or empty answer an unknown error.
 */
public class RetrieveOemInfo extends AsyncTask<Void, Void, Map<String, String>> {

    public interface OnOemInfoRetrievedListener {
        void onDetailsRetrieved(Map<String, String> map);

        void onPermissionError(String message);

        void onUnknownError(String message);
    }

    private final Context mContext;
    private final Uri[] mUris;
    private final OnOemInfoRetrievedListener mListener;
    private String mPermissionError;
    private String mUnknownError;

    public RetrieveOemInfo(Context context, Uri[] uris, OnOemInfoRetrievedListener listener) {
        mContext = context;
        mUris = uris;
        mListener = listener;
    }

    @Override
    protected Map<String, String> doInBackground(Void... voids) {
        Map<String, String> map = new HashMap<>();
        for (Uri uri : mUris) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    mUnknownError = "no provider for " + uri;
                    continue;
                }
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        map.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } catch (SecurityException e) {
                mPermissionError = e.getMessage();
            } catch (Exception e) {
                mUnknownError = e.getMessage();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    @Override
    protected void onPostExecute(Map<String, String> map) {
        if (mPermissionError != null) {
            mListener.onPermissionError(mPermissionError);
        } else if (map.isEmpty()) {
            mListener.onUnknownError(mUnknownError == null ? "empty result" : mUnknownError);
        } else {
            mListener.onDetailsRetrieved(map);
        }
    }
}
