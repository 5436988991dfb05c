/*
 * Carries the result of one face detection pass for a view to JavaScript. It holds an image id, an
 * array of face data and an optional frame size, and dispatch packs them into one map under the
 * event name that FacePPModule registers.
 */
package com.obdetro.react.modules.facepp;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class FaceDetectEvent extends Event<FaceDetectEvent> {
    /**
     * Width and height start at Integer.MIN_VALUE so that an event built with the three-argument
     * constructor can be told apart from one with a real size.
     */
    private int mWidth = Integer.MIN_VALUE;
    private int  mHeight = Integer.MIN_VALUE;

    public static final String EVENT_NAME= "topFaceDistinguished";
    private WritableArray mFaces;
    private int mImageId;

    public FaceDetectEvent(int viewTag, int imageId, WritableArray faces) {
        super(viewTag);
        mFaces = faces;
        this.mImageId = imageId;
    }

    public FaceDetectEvent(int viewTag, int imageId,WritableArray faces, int width, int height) {
        super(viewTag);
        mFaces = faces;
        this.mImageId = imageId;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("imageId", mImageId);

        // Integer.MIN_VALUE marks a size that was not supplied
        if (mWidth != Integer.MIN_VALUE && mHeight != Integer.MIN_VALUE) {
            writableMap.putInt("height", mHeight);
            writableMap.putInt("width", mWidth);
        }

        // The faces array is put in as given, not copied. If it is null, the facesInfo key is
        // written as a null entry.
        writableMap.putArray("facesInfo", mFaces);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
