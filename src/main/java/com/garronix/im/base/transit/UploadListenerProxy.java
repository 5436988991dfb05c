/*
 * Fans one upload's completion, error and progress out to listeners registered per message id,
 * guarding both maps with one lock. A result or an error notifies every completion listener and
 * then clears them, so each registered listener gets one outcome. Progress listeners are cleared
 * once done is true. Registering again under an id replaces the earlier listener.
 */
package com.garronix.im.base.transit;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.protocol.ProgressRequestListener;
import com.garronix.im.base.util.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UploadListenerProxy implements IUploadRequestComplete, ProgressRequestListener {

    public static final String TAG = "UploadListenerProxy";

    /**
     * Empty array used only as the monitor for all map access in this class.
     */
    public final byte[] lock = new byte[0];

    public Map<String, IUploadRequestComplete> uploadRequestCompleteMap = new HashMap<>();
    public Map<String, ProgressRequestListener> uploadProgressListenerMap = new HashMap<>();

    /**
     * Each listener receives the msgId passed here, not the id it was registered under.
     */
    @Override
    public void onRequestComplete(String msgId, UploadImageResult uploadImageResult) {
        LogUtil.d(TAG, "---Upload onRequestComplete() id:" + msgId + ",result:" + uploadImageResult);
        // Listener callbacks run while the lock is held, so registrations from other threads wait
        // until the fan-out ends.
        synchronized (lock) {
            Collection<IUploadRequestComplete> listeners = uploadRequestCompleteMap.values();
            for (IUploadRequestComplete l : listeners) {
                if (l != null) {
                    l.onRequestComplete(msgId, uploadImageResult);
                }
            }
            uploadRequestCompleteMap.clear();
        }
    }

    @Override
    public void onError(String msg) {
        LogUtil.d(TAG, "onError() msg:" + msg);
        synchronized (lock) {
            Collection<IUploadRequestComplete> listeners = uploadRequestCompleteMap.values();
            for (IUploadRequestComplete l : listeners) {
                if (l != null) {
                    l.onError(msg);
                }
            }
            // An error ends the upload for all listeners, just as a result does.
            uploadRequestCompleteMap.clear();
        }
    }


    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        synchronized (lock) {
            Collection<ProgressRequestListener> listeners = uploadProgressListenerMap.values();
            for (ProgressRequestListener l : listeners) {
                if (l != null) {
                    l.onRequestProgress(bytesWritten, contentLength, done);
                }
            }
            // Progress listeners stay until the final update so none miss intermediate values.
            if (done) {
                uploadProgressListenerMap.clear();
            }
        }
    }

    public void registerUploadProgressListener(String msgId, ProgressRequestListener progressResponseListener) {
        synchronized (lock) {
            // An empty id or a null listener is ignored.
            if (!TextUtils.isEmpty(msgId) && progressResponseListener != null) {
                uploadProgressListenerMap.put(msgId, progressResponseListener);
            }
        }
    }

    public void registerUploadCompleteListener(String msgId, IUploadRequestComplete iUploadRequestComplete) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(msgId) && iUploadRequestComplete != null) {
                uploadRequestCompleteMap.put(msgId, iUploadRequestComplete);
            }
        }
    }

    /**
     * Returns null for an unknown id, or after a result or error has cleared the map.
     */
    public IUploadRequestComplete getRequestCompleteByMsgId(String msgId) {
        synchronized (lock) {
            return uploadRequestCompleteMap.get(msgId);
        }
    }

    public ProgressRequestListener getProgressListenerByMsgId(String msgId) {
        synchronized (lock) {
            return uploadProgressListenerMap.get(msgId);
        }
    }

}
