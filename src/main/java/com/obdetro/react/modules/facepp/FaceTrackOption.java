package com.obdetro.react.modules.facepp;

/**
 * How a tracking run goes: which camera, whether it ends after the first faces, and the drawable
 * that marks found faces (0: none are marked).
 */
public class FaceTrackOption {
    public final int resourceId;
    public final boolean enableAutoStop;
    public final boolean frontCamera;

    private FaceTrackOption(Builder builder) {
        resourceId = builder.resourceId;
        enableAutoStop = builder.enableAutoStop;
        frontCamera = builder.frontCamera;
    }

    public static class Builder {
        private int resourceId;
        private boolean enableAutoStop = true;
        private boolean frontCamera = true;

        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setEnableAutoStop(boolean enableAutoStop) {
            this.enableAutoStop = enableAutoStop;
            return this;
        }

        public Builder setFrontCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
            return this;
        }

        public FaceTrackOption build() {
            return new FaceTrackOption(this);
        }
    }
}
