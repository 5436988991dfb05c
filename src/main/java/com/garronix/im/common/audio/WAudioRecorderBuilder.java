/*
 * Fluent builder for WAudioRecorder that collects a context, a target file and an optional
 * MediaRecorderConfig, checks them in build, and passes them to WAudioRecorder.build.
 */
package com.garronix.im.common.audio;

import android.content.Context;

import java.io.File;

public class WAudioRecorderBuilder {


    private static final String TAG = "WAudioRecorderBuilder";

    private Context mContext;

    private File mTargetFile;

    private WAudioRecorder.MediaRecorderConfig mConfig;

    /**
     * The only way to get a builder with a context; targetFile and config return the same builder
     * so calls can be chained.
     */
    public static WAudioRecorderBuilder with(Context context) {
        WAudioRecorderBuilder builder = new WAudioRecorderBuilder();
        builder.mContext = context;
        return builder;
    }

    public WAudioRecorderBuilder targetFile(File targetFile) {
        this.mTargetFile = targetFile;
        return this;
    }

    public WAudioRecorderBuilder config(WAudioRecorder.MediaRecorderConfig config) {
        this.mConfig = config;
        return this;
    }

    /**
     * Context and target file are required, and a missing one throws IllegalArgumentException; a
     * null config falls back to MediaRecorderConfig.DEFAULT through the two-argument build.
     */
    public WAudioRecorder build() {
        if (mContext == null) {
            throw new IllegalArgumentException("Context 不能为null");
        }
        if (mTargetFile == null) {
            throw new IllegalArgumentException("target file 不能为null");
        }
        if (mConfig == null) {
            return WAudioRecorder.build(mContext, mTargetFile);
        } else {
            return WAudioRecorder.build(mContext, mTargetFile, mConfig);
        }
    }

}
