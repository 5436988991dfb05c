/*
 * Records camera frames and microphone audio into one MPEG-4 file, with a watermark drawn on every
 * video frame before H.264 encoding. The setters only store settings, prepare() builds the
 * VideoMarker, the media formats and the AudioRecord, and start() builds the muxer and encoders
 * and begins capture. Camera frames arrive through addFrame and PCM chunks through a microphone
 * loop; each lands in a small bounded queue. Asynchronous encoder callbacks take from those queues
 * and write encoded samples to the muxer. The muxer starts in whichever format callback comes
 * second, and samples are written only while both ready flags are set. stop() clears the flags and
 * release() tears everything down.
 */
package com.evsafen.sdk.videolib.media.recorder;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.evsafen.sdk.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于MediaCodec、MediaMuxer的水印录制
 */
public class WatermarkMediaRecorder implements WaterRecorder {
    private static final String TAG = "WaterMarkMediaRecorder";

    /**
     * Settings stored by the setters ahead of prepare() and start(); the setters check nothing, so
     * invalid values only fail later in MediaFormat, MediaCodec or MediaMuxer calls.
     */
    private int mAudioSource;
    private int mVideoSource;
    private int mOutputFormat;
    private int mAudioEncoder;
    private int mVideoEncoder;
    private int mAudioEncodingBitRate;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mEncodingBitRate;
    private int mOrientationHint;

    /**
     * Fixed capture settings for the microphone: 44.1 kHz, 16-bit PCM, stereo. CHANNEL_COUNT must
     * stay at 2 to match CHANNEL_IN_STEREO, because the AAC format is declared with CHANNEL_COUNT
     * while AudioRecord captures with CHANNEL_CONFIGS.
     */
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int SAMPLE_RATE = 44100;// 44.1KHz
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIGS = AudioFormat.CHANNEL_IN_STEREO;
    private static final int CHANNEL_COUNT = 2;

    /**
     * Minimum AudioRecord buffer in bytes. It is also the size of every microphone read, and so of
     * every PCM chunk fed to the encoder. Being static, it is shared by all instances and is
     * recomputed in prepare().
     */
    private static int audioBufferSize = AudioRecord
            .getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT);

    private Camera mCamera;
    private String mVideoPath;
    /**
     * The encoders, muxer and handlers are created in start() and set back to null in release();
     * the track indexes come from MediaMuxer.addTrack in the format callbacks.
     */
    private MediaMuxer mMediaMuxer;
    private MediaCodec mVideoCodec, mAudioCodec;
    private Handler mVideoHandler, mAudioHandler, mMarkerHandler, mMicrophoneHandler;
    private HandlerThread mVideoHandlerThread, mAudioHandlerThread, mMarkerHandlerThread, mMicrophoneHandlerThread;
    private MediaFormat mVideoFormat, mAudioFormat;
    private AudioRecord mAudioRecord;
    private int mAudioTrackIndex, mVideoTrackIndex;

    /**
     * Notified once, when the muxer actually starts after both tracks have been added.
     */
    private RealStartListener mRealStartListener;
    private MediaRecorder.OnErrorListener mOnErrorListener;
    private MediaRecorder.OnInfoListener mOnInfoListener;

    /**
     * Holds at most five pending camera frames. When it is full, addFrame drops the oldest, so the
     * encoder always gets the newest frames.
     */
    private final ArrayBlockingQueue<Frame> mFrameBytes = new ArrayBlockingQueue<>(5);
    /**
     * Same five-slot, drop-oldest rule for PCM chunks from the microphone loop.
     */
    private final ArrayBlockingQueue<Frame> mAudioBytes = new ArrayBlockingQueue<>(5);

    /**
     * isStart gates the microphone loop and every encoder callback. The ready flags are written
     * under the recorder's lock but read without it on the codec threads, so they are volatile.
     */
    private AtomicBoolean isStart = new AtomicBoolean(false);
    private volatile boolean audioReady = false, videoReady = false;

    /**
     * Becomes true at the first video key frame seen after both tracks are ready; nothing in this
     * class sets it back to false.
     */
    private boolean isHasKeyFrame;

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener l) {
        mOnInfoListener = l;
    }

    @Override
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    //唯一的水印内容
    private String mWatermark;

    @Override
    public void setWatermark(String waterMark) {
        mWatermark = waterMark;
    }

    //输出文件路径 需保证路径有效且能写入
    @Override
    public void setOutputFile(String path) {
        mVideoPath = path;
    }

    @Override
    public void setAudioSource(int audioSource) {
        mAudioSource = audioSource;
    }

    @Override
    public void setVideoSource(int videoSource) {
        mVideoSource = videoSource;
    }

    @Override
    public void setOutputFormat(int outputFormat) {
        mOutputFormat = outputFormat;
    }

    @Override
    public void setAudioEncoder(int encoder) {
        mAudioEncoder = encoder;
    }

    @Override
    public void setVideoEncoder(int encoder) {
        mVideoEncoder = encoder;
    }

    @Override
    public void setAudioEncodingBitRate(int bitRate) {
        mAudioEncodingBitRate = bitRate;
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void setVideoEncodingBitRate(int bitRate) {
        mEncodingBitRate = bitRate;
    }

    @Override
    public void setVideoFrameRate(int rate) {
        // Used only as KEY_FRAME_RATE in the video format; frame timing itself comes from arrival
        // times in addFrame.
        mVideoFrameRate = rate;
    }

    @Override
    public void setOrientationHint(int degrees) {
        // Given to MediaMuxer.setOrientationHint in start(), which must happen before the muxer
        // starts.
        mOrientationHint = degrees;
    }

    @Override
    public void setMaxDuration(int max_duration_ms) {
        // Delay in milliseconds for the timeout runnable posted in start(); a value of 0 runs it
        // as soon as the video thread is free.
        mMaxDuration = max_duration_ms;
    }

    private int mVideoFrameRate;
    private int mMaxDuration;
    private VideoMarker mVideoMarker;

    @Override
    public void prepare() {

        mVideoMarker = new VideoMarker(mWatermark, mVideoWidth, mVideoHeight);
        mVideoMarker.prepare();

        //初始化MediaFormat
        if (mVideoEncoder == MediaRecorder.VideoEncoder.H264) {
            // The encoder receives marked frames, so its size follows the marker's output
            // dimensions.
            mVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoMarker.getOutputWidth(), mVideoMarker.getOutputHeight());
        }
        mVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mEncodingBitRate);
        mVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoFrameRate);
        // The marked bytes must be semi-planar YUV 4:2:0. For a 1280x720 frame that is
        // 1280*720*3/2 = 1,382,400 bytes.
        mVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // The encoder is asked for a sync frame about once a second. The video output callback
        // discards samples until a key frame arrives after both tracks are ready, so this interval
        // governs how much video is lost at the start.
        mVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);//关键帧间隔时间

        if (mAudioEncoder == MediaRecorder.AudioEncoder.AAC) {
            mAudioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNEL_COUNT);
        }
        // ERROR_BAD_VALUE means this device rejects the rate, channel and format combination. In
        // that case prepare() throws before any AudioRecord is built.
        audioBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT);

        if (audioBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new RuntimeException("参数无效");
        }
        Log.i(TAG, "audio buffer size:" + audioBufferSize);

        // Audio bit rate comes from setAudioEncodingBitRate; a value of 0 is passed through
        // unchanged.
        mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioEncodingBitRate);
        // Each PCM chunk queued to the audio encoder is one read of audioBufferSize bytes at most.
        mAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(8192, audioBufferSize));

        //用于音频采集
        mAudioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT, audioBufferSize);

    }

    @Override
    public void stop() {
        isStart.set(false);
        audioReady = false;
        videoReady = false;
        release();
        // frameCount starts at 1, so 3 drops across 99 addFrame calls logs 3/100*100 = 3.00.
        Log.u(TAG, String.format("stop() called. dropFrameRate=%.2f", ((double) dropFrameCount) / frameCount * 100));
    }

    @Override
    public void start() {
        Log.u(TAG, "start() called");
        // Time origin for every sample: each frame and chunk is stamped with microseconds elapsed
        // since this moment.
        presentTimeUs = System.nanoTime() / 1000;
        isStart.set(true);
        mFrameBytes.clear();
        mAudioBytes.clear();
        //初始化线程
        mVideoHandlerThread = new HandlerThread("videoCodec", Process.THREAD_PRIORITY_BACKGROUND);
        mVideoHandlerThread.start();
        mVideoHandler = new Handler(mVideoHandlerThread.getLooper());
        mAudioHandlerThread = new HandlerThread("audioCodec");
        mAudioHandlerThread.start();
        mAudioHandler = new Handler(mAudioHandlerThread.getLooper());
        mMicrophoneHandlerThread = new HandlerThread("microphone");
        mMicrophoneHandlerThread.start();
        mMicrophoneHandler = new Handler(mMicrophoneHandlerThread.getLooper());
        mMarkerHandlerThread = new HandlerThread("frameMarker");
        mMarkerHandlerThread.start();
        mMarkerHandler = new Handler(mMarkerHandlerThread.getLooper());

        //延迟发送时间超时消息
        mVideoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOnErrorListener.onError(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            }
        }, mMaxDuration);

        try {
            if (mOutputFormat == MediaRecorder.OutputFormat.MPEG_4) {
                mMediaMuxer = new MediaMuxer(mVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            // MediaMuxer accepts the orientation hint only before start(), so it is set right
            // after construction.
            mMediaMuxer.setOrientationHint(mOrientationHint);

            // This runnable occupies the microphone thread for the whole recording and loops until
            // isStart turns false.
            mMicrophoneHandler.post(new Runnable() {
                @Override
                public void run() {
                    while (isStart.get()) {
                        // A new array is made for each read because the queued Frame keeps a
                        // reference to it until the audio encoder copies it out.
                        final byte[] buffer = new byte[audioBufferSize];

                        int len = 0;
                        try {
                            len = mAudioRecord.read(buffer, 0, buffer.length);
                        } catch (Exception e) {
                            Log.u(TAG, "microphone error", e);
                        }

                        // Zero or negative results, which AudioRecord.read returns for errors, and
                        // reads that threw are skipped.
                        if (len <= 0) {
                            continue;
                        }

                        // Stamped when the read returns. With presentTimeUs at 1,000,000 µs and
                        // the read returning at 1,023,220 µs, timeUs is 23,220.
                        Frame frame = new Frame(buffer, System.nanoTime() / 1000 - presentTimeUs, len);
                        // When five chunks are already waiting, the oldest is dropped to make room
                        // for this one.
                        if (!mAudioBytes.offer(frame)) {
                            mAudioBytes.poll();
                            mAudioBytes.offer(frame);
                            Log.i(TAG, "discard one audio frame");
                        }
                    }
                }
            });

            //初始化视频编码器
            if (mVideoEncoder == MediaRecorder.VideoEncoder.H264) {
                mVideoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }

            // Asynchronous mode needs setCallback before configure(). Passing mVideoHandler
            // delivers these callbacks on the videoCodec thread.
            mVideoCodec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(final MediaCodec codec, final int index) {
                    if (!isStart.get()) {
                        return;
                    }
                    // Filling runs on the marker thread because take() blocks until addFrame
                    // supplies a frame or release() interrupts it. The video handler stays free
                    // for output and format callbacks.
                    mMarkerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The codec buffer is cleared before a frame is taken, so put()
                                // starts at position 0.
                                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                                inputBuffer.clear();

                                Frame frame;
                                try {
                                    frame = mFrameBytes.take();
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }

                                // mark() may return a different array, so the queued length comes
                                // from the marked data rather than from frame.length.
                                frame.data = mVideoMarker.mark(frame.data);
                                inputBuffer.put(frame.data);
                                codec.queueInputBuffer(index, 0, frame.data.length, frame.timeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                            } catch (Exception e) {
                                Log.u(TAG, "videoCodec onInputBufferAvailable: ", e);
                            }
                        }
                    });

                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    if (!isStart.get()) {
                        return;
                    }
                    try {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                        if (outputBuffer == null) {
                            codec.releaseOutputBuffer(index, false);
                            return;
                        }

                        // Compares flags for equality, so only a buffer whose flags are exactly
                        // BUFFER_FLAG_KEY_FRAME opens the gate. This makes the file begin on a
                        // decodable frame.
                        if (!isHasKeyFrame && info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && audioReady && videoReady) {
                            isHasKeyFrame = true;
                        }


                        if (!isHasKeyFrame) {
                            Log.i(TAG, String.format("onOutputBufferAvailable: discard %s time=%s", isHasKeyFrame, info.presentationTimeUs));
                            codec.releaseOutputBuffer(index, false);
                            return;
                        }


                        // Codec config data is not written as a sample; the muxer gets it from the
                        // output format passed to addTrack.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                            codec.releaseOutputBuffer(index, false);
                            return;
                        }

                        // Both ready flags being set means the muxer has started. The buffer is
                        // narrowed to the encoded bytes that info describes.
                        if (audioReady && videoReady) {
                            fixVideoTimestamp(info);
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            mMediaMuxer.writeSampleData(mVideoTrackIndex, outputBuffer, info);
                        }
                        // Returned to the encoder whether or not it was written, so the codec does
                        // not run out of output buffers.
                        codec.releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        Log.u(TAG, "videoCodec onOutputBufferAvailable: ", e);
                    }
                }

                @Override
                public void onError(final MediaCodec codec, MediaCodec.CodecException e) {
                    Log.u(TAG, "mVideoCodec onError: %s", e);
                    // Error codes used by this class: -1 video codec, -2 audio codec, -3
                    // IOException in start(), -4 video addTrack, -5 audio addTrack.
                    mOnErrorListener.onError(null, -1, -1);
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    Log.u(TAG, "mVideoCodec onOutputFormatChanged: " + format);

                    // Reports 1,1 for the video format and 2,2 for the audio format to the info
                    // listener.
                    mOnInfoListener.onInfo(null, 1, 1);
                    try {
                        // addTrack must precede MediaMuxer.start(), and each track is added here
                        // before the ready check below.
                        mVideoTrackIndex = mMediaMuxer.addTrack(mVideoCodec.getOutputFormat());
                    } catch (Exception e) {
                        Log.u(TAG, "mMediaMuxer.addTrack mVideoCodec error: ", e);
                        mOnErrorListener.onError(null, -4, -4);
                        return;
                    }
                    // Shares the recorder's monitor with the audio format callback and with
                    // release(), so only one callback sees the other track ready, and only that
                    // one starts the muxer.
                    synchronized (WatermarkMediaRecorder.this) {
                        if (!videoReady) {
                            if (audioReady) {//启动mp4媒体器
                                // Starts the muxer only when the audio track is already added. It
                                // then discards queued frames captured during the wait and
                                // notifies the listener if one is set.
                                mMediaMuxer.start();
                                mFrameBytes.clear();
                                mAudioBytes.clear();
                                Log.i(TAG, "mediaMuxer start called");
                                if (mRealStartListener != null) {
                                    mRealStartListener.onRealStart();
                                }
                            }
                            // Set after the muxer start, so the output callbacks never write to a
                            // muxer that has not started.
                            videoReady = true;
                        }
                    }
                }
            }, mVideoHandler);
            // No input surface is given, so the encoder takes raw bytes through the input
            // callback.
            mVideoCodec.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);


            if (mAudioEncoder == MediaRecorder.AudioEncoder.AAC) {
                mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            }


            // These callbacks run on the audioCodec thread through mAudioHandler.
            mAudioCodec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {
                    if (!isStart.get()) {
                        return;
                    }
                    try {
                        ByteBuffer inputBuffer = codec.getInputBuffer(index);
                        inputBuffer.clear();
                        Frame frame;
                        try {
                            // This blocks the audio handler thread until the microphone loop
                            // delivers a chunk or release() interrupts it. Audio output callbacks
                            // wait behind it.
                            frame = mAudioBytes.take();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        // Only frame.length bytes are copied, because a read may fill less than
                        // the array. KEY_MAX_INPUT_SIZE of at least audioBufferSize leaves room
                        // for a full read.
                        inputBuffer.put(frame.data, 0, frame.length);
                        codec.queueInputBuffer(index, 0, frame.length, frame.timeUs, 0);
                    } catch (Exception e) {
                        Log.u(TAG, "audioCodec onInputBufferAvailable: ", e);
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    if (!isStart.get()) {
                        return;
                    }
                    try {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                        if (outputBuffer == null) {
                            codec.releaseOutputBuffer(index, false);
                            return;
                        }

                        // Unlike video, audio has no key-frame gate: samples are written as soon
                        // as both tracks are ready, and config data is skipped.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        } else if (audioReady && videoReady) {
                            fixAudioTimestamp(info);
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);

                            mMediaMuxer.writeSampleData(mAudioTrackIndex, outputBuffer, info);
                        }
                        codec.releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        Log.u(TAG, "audioCodec onOutputBufferAvailable: ", e);
                    }
                }

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    Log.u(TAG, "mAudioCodec onError: %s", e);
                    mOnErrorListener.onError(null, -2, -2);
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    Log.u(TAG, "mAudioCodec onOutputFormatChanged: " + format);
                    mOnInfoListener.onInfo(null, 2, 2);
                    try {
                        // The audio track index comes from the encoder's output format and is used
                        // for every later audio writeSampleData call.
                        mAudioTrackIndex = mMediaMuxer.addTrack(mAudioCodec.getOutputFormat());
                    } catch (Exception e) {
                        Log.u(TAG, "mMediaMuxer.addTrack mAudioCodec error: ", e);
                        mOnErrorListener.onError(null, -5, -5);
                        return;
                    }
                    // Mirrors the video callback. Whichever format arrives second starts the
                    // muxer, clears both queues and notifies the listener.
                    synchronized (WatermarkMediaRecorder.this) {
                        if (!audioReady) {
                            if (videoReady) { //开启混合器
                                mMediaMuxer.start();
                                mFrameBytes.clear();
                                mAudioBytes.clear();
                                if (mRealStartListener != null) {
                                    mRealStartListener.onRealStart();
                                }
                                Log.i(TAG, "mediaMuxer start called");
                            }
                            audioReady = true;
                        }
                    }
                }
            }, mAudioHandler);
            mAudioCodec.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // Once the encoders start, input callbacks begin at once and block in take() until
            // frames or PCM arrive. The microphone starts last.
            mVideoCodec.start();
            mAudioCodec.start();
            mAudioRecord.startRecording();

        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from the muxer constructor or createEncoderByType is reported as -3.
            mOnErrorListener.onError(null, -3, -3);
            Log.u(TAG, "startRecord", e);
        }
    }

    @Override
    public void start(RealStartListener listener) {
        start();
        this.mRealStartListener = listener;
    }

    @Override
    public void reset() {
        Log.d(TAG, "reset() called");
        isStart.set(false);
        audioReady = false;
        videoReady = false;
    }

    @Override
    public synchronized void release() {

        if (mAudioBytes != null) {
            mAudioBytes.clear();
        }

        if (mFrameBytes != null) {
            mFrameBytes.clear();
        }

        // Preview is stopped and the reference dropped; the camera itself is not released here.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera = null;
        }

        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAudioCodec != null) {
            mAudioCodec.stop();
            mAudioCodec.release();
            mAudioCodec = null;
        }

        if (mVideoCodec != null) {
            mVideoCodec.stop();
            mVideoCodec.release();
            mVideoCodec = null;
        }

        // MediaMuxer.stop() throws IllegalStateException if the muxer never started, for example
        // when one track never reported a format. It is caught so the rest of the cleanup still
        // runs.
        try {
            if (mMediaMuxer != null) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
        } catch (Exception e) {
            // ignore
        }

        if (mAudioHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending runnable on the handler.
            mAudioHandler.removeCallbacksAndMessages(null);
            mAudioHandlerThread.quit();
            // quit() cannot end a take() that waits for a chunk the stopped microphone loop will
            // not deliver; the interrupt does.
            mAudioHandlerThread.interrupt();
            mAudioHandlerThread = null;
            mAudioHandler = null;
        }

        if (mVideoHandler != null) {
            mVideoHandler.removeCallbacksAndMessages(null);
            // The video handler also carried the max-duration runnable, which is removed above.
            mVideoHandlerThread.quit();
            mVideoHandlerThread = null;
            mVideoHandler = null;
        }
        if (mMicrophoneHandler != null) {
            mMicrophoneHandler.removeCallbacksAndMessages(null);
            // The microphone loop returns once isStart is false, letting quit() end the thread.
            mMicrophoneHandlerThread.quit();
            mMicrophoneHandlerThread = null;
            mMicrophoneHandler = null;
        }

        if (mMarkerHandler != null) {
            mMarkerHandler.removeCallbacksAndMessages(null);
            mMarkerHandlerThread.quit();
            // quit() cannot end a take() that waits for a camera frame, which no longer comes after
            // the stop; the interrupt does.
            mMarkerHandlerThread.interrupt();
            mMarkerHandlerThread = null;
            mMarkerHandler = null;
        }

        if (mVideoMarker != null) {
            // The marker is released after the encoders and the marker thread have been stopped.
            mVideoMarker.release();
            mVideoMarker = null;
        }

    }

    /**
     * Counters for the drop rate logged in stop().
     */
    private long frameCount = 1, dropFrameCount = 0;

    @Override
    public void addFrame(byte[] data) {
        if (!isStart.get() || data == null) {
            return;
        }

        frameCount++;
        Frame frame = new Frame(data, System.nanoTime() / 1000 - presentTimeUs, data.length);

        // With five frames waiting, the oldest is dropped, counted and replaced by this one.
        if (!mFrameBytes.offer(frame)) {
            dropFrameCount++;
            mFrameBytes.poll();
            mFrameBytes.offer(frame);
            Log.i(TAG, "discard one video frame");
        }

    }

    /**
     * One captured chunk with its timestamp. length is the count of valid bytes, which for audio
     * may be less than data.length.
     */
    private static class Frame {
        public byte[] data; //这个数据会被替换成水印图片的映射数据
        public long timeUs;
        public int length;

        public Frame(byte[] data, long timeUs, int length) {
            this.data = data;
            this.timeUs = timeUs;
            this.length = length;
        }
    }

    /**
     * Set in start(); all sample timestamps are offsets from it in microseconds.
     */
    private long presentTimeUs = 0;


    /**
     * Last video timestamp written to the muxer.
     */
    private long prevOutputVideoPTSUs = 0;

    /**
     * Clamps backward steps. If the previous timestamp is 66,000 and the new one is 65,500, the
     * sample is written at 66,000 and the stored value stays 66,000.
     */
    private void fixVideoTimestamp(MediaCodec.BufferInfo info) {
        if (info.presentationTimeUs < prevOutputVideoPTSUs) {
            // presentationTimeUs should be monotonically increasing
            // otherwise muxing to MediaMuxer will fail.
            info.presentationTimeUs = prevOutputVideoPTSUs;
        } else {
            prevOutputVideoPTSUs = info.presentationTimeUs;
        }
    }

    /**
     * Kept apart from the video value so that each track's timestamps stay in order on their own.
     */
    private long prevOutputAudioPTSUs = 0;

    /**
     * Same clamp as for video, applied to audio samples just before writeSampleData.
     */
    private void fixAudioTimestamp(MediaCodec.BufferInfo info) {
        if (info.presentationTimeUs < prevOutputAudioPTSUs) {
            // presentationTimeUs should be monotonically increasing
            // otherwise muxing to MediaMuxer will fail.
            info.presentationTimeUs = prevOutputAudioPTSUs;
        } else {
            prevOutputAudioPTSUs = info.presentationTimeUs;
        }
    }


}
