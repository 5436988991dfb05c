package com.evsafen.sdk.videolib.media.callback;

/**
 * <p>
 * 小视频录制相关接口<br/>
 * </p>
 */
public interface IVideoRecordCallback {
    /**
     * 录制完成或者录制失败时均会回调
     * @param videoPath 视频路径
     * @param errorCode  错误码
     * @param isStopRecord true:录制主动停止，否则为录制时间到了系统自动停止
     * @param success true:录制成功回调，否则为录制失败回调
     */
    void onRecordStop(String videoPath, int errorCode, boolean isStopRecord, boolean success);

    /**
     * 错误时会回调
     * @param errCode    错误码
     * @param stage      错误状态
     */
    void onRecordError(int errCode, String stage);
}
