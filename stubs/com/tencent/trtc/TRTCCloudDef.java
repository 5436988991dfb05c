// Stand-in for Tencent's com.tencent.trtc.TRTCCloudDef (TRTC SDK, not available): constants and
// parameter holders of the room stand-in.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
