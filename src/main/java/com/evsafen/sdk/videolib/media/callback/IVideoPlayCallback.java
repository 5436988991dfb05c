package com.evsafen.sdk.videolib.media.callback;

/**
 * <p>
 * 小视频播放相关接口<br/>
 * </p>
 */
public interface IVideoPlayCallback {

    /**
     * prepared
     */
    void onPrepared();

    /**
     * 播放完成时会回调
     */
    void onAutoComplete();

    /**
     * 播放错误时会回调
     */
    void onPlayError();
}
