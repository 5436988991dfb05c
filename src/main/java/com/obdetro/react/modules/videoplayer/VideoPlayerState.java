/*
 * Integer codes that VideoPlayer stores in mCurrentState. The two buffering codes record whether
 * playback was playing or paused when buffering began, so buffering end can restore it.
 */
package com.obdetro.react.modules.videoplayer;

public interface VideoPlayerState {
    int STATE_ERROR = -1;                               //错误
    int STATE_IDLE = 0;                                 //空状态
    int STATE_PREPARING = 1;                            //准备中
    int STATE_PREPARED = 2;                             //已准备
    int STATE_PLAYING = 3;                              //播放中
    int STATE_PAUSED = 4;                               //暂停
    int STATE_BUFFERING_PLAYING = 5;                    //缓冲播放
    int STATE_BUFFERING_PAUSED = 6;                     //缓冲暂停
    int STATE_COMPLETED = 7;                            //播放完成
}
