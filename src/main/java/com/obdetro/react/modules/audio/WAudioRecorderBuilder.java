/*
 * Builds a WAudioRecorder from a context, a target file and an optional MediaRecorderConfig, each
 * set by chaining. build() checks the first two and passes them on.
 */
package com.obdetro.react.modules.audio;

import android.content.Context;

import java.io.File;

public class WAudioRecorderBuilder {
    private static final String TAG = "WAudioRecorderBuilder";
    private Context mContext;
    private File mTargetFile;
    private WAudioRecorder.MediaRecorderConfig mConfig;

    public static WAudioRecorderBuilder with(Context ctx) {
        WAudioRecorderBuilder builder = new WAudioRecorderBuilder();
        builder.mContext = ctx;
        return builder;
    }


    public WAudioRecorderBuilder targetFile(File targetFile) {
        mTargetFile = targetFile;
        return this;
    }

    public WAudioRecorderBuilder config(WAudioRecorder.MediaRecorderConfig config) {
        mConfig = config;
        return this;
    }

    public WAudioRecorder build() {
        if (mContext == null) {
            throw new IllegalArgumentException("Context 不能为null");
        }

        if (mTargetFile == null) {
            throw new IllegalArgumentException("target file 不能为null");
        }

        // With no config set, this falls back to the two-argument WAudioRecorder.build overload
        // instead of passing null, so the recorder uses whatever defaults that overload applies.
        if (mConfig == null) {
            return WAudioRecorder.build(mContext, mTargetFile);
        }
        return WAudioRecorder.build(mContext, mTargetFile, mConfig);
    }


}
