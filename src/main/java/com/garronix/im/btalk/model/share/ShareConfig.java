/*
 * Holds the share listener, the optional intercept hooks and the directory where incoming files
 * are copied, built through ShareConfigBuilder. The save path defaults to the app's external cache
 * directory, or to the internal cache when that is null. The builder overrides only fields given a
 * non-null value.
 */
package com.garronix.im.btalk.model.share;

import android.content.Context;
import android.content.Intent;

import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.evsafen.sdk.utils.ApplicationUtil;

import java.io.File;

public class ShareConfig<T> {
    private Listener<T> mListener;
    private Intercept mIntercept;
    private File mSavePath;

    public Listener<T> getListener() {
        return mListener;
    }

    public Intercept getIntercept() {
        return mIntercept;
    }

    public File getSavePath() {
        return mSavePath;
    }

    public ShareConfig() {
        Context context = ApplicationUtil.getContext();
        mSavePath = context.getExternalCacheDir();
        if (mSavePath == null)
            mSavePath = context.getCacheDir();
    }

    public interface Listener<T> {
        /**
         * Called on the background thread with the parsed bean. Its return value becomes the
         * argument to end, and a thrown exception goes to error.
         */
        T sharePrepare(ShareBean shareBean) throws Exception;

        void end(T data);

        void error(Throwable error);
    }

    public interface Intercept {
        /**
         * Returning true drops that copied file from the bean; startIntercept returning true skips
         * parsing the Intent altogether.
         */
        boolean fileIntercept(File file, ShareBean shareBean) throws Exception;

        boolean startIntercept(Intent intent) throws Exception;
    }

    public static final class ShareConfigBuilder<T> {
        private Listener<T> mListener;
        private Intercept mIntercept;
        private File mSavePath;

        public ShareConfigBuilder withMListener(Listener<T> mListener) {
            this.mListener = mListener;
            return this;
        }

        public ShareConfigBuilder withMIntercept(Intercept mIntercept) {
            this.mIntercept = mIntercept;
            return this;
        }

        public ShareConfigBuilder withMSavePath(File mSavePath) {
            this.mSavePath = mSavePath;
            return this;
        }

        public static ShareConfigBuilder aShareConfig() {
            return new ShareConfigBuilder();
        }

        /**
         * A new ShareConfig reads the application context in its constructor, so build needs that
         * context to be available.
         */
        public ShareConfig build() {
            ShareConfig<T> shareConfig = new ShareConfig<>();
            if (this.mSavePath != null) {
                shareConfig.mSavePath = this.mSavePath;
            }
            if (this.mListener != null) {
                shareConfig.mListener = this.mListener;
            }
            if (this.mIntercept != null) {
                shareConfig.mIntercept = this.mIntercept;
            }
            return shareConfig;
        }
    }
}
