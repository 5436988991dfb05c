/*
 * Records a camera preview and microphone audio into an MPEG-4 file, widening every video frame
 * with a rendered text strip. The setters only store values. prepare() draws the watermark text to
 * a bitmap, converts it to NV21 and works out the widened frame size, so setVideoSize and
 * setWatermark must come before it. start() builds an AVC encoder, an AAC encoder, a MediaMuxer
 * and an AudioRecord, then runs four threads: AudioCapture feeds PCM to the AAC encoder; MarkFrame
 * takes the NV21 frames queued by addFrame, appends the rotated strip and feeds NV12 to the AVC
 * encoder; AudioCodec and VideoCodec drain the encoders into the muxer, which starts only once
 * both tracks exist. stop() clears isStart, which ends all four loops.
 */
package com.evsafen.sdk.videolib.media.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evsafen.sdk.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncWatermarkMediaRecorder implements WaterRecorder {

    private static final String TAG = "WaterMarkMediaRecorder";
    private static final int MAX_LINE_CHARS = 70;

    private MediaRecorder.OnErrorListener mOnErrorListener;
    private MediaRecorder.OnInfoListener mOnInfoListener;
    private Camera mCamera;
    private String mWatermark;
    /**
     * NV21 bytes of the rendered strip, mVideoWaterMarkerWidth wide (equal to the video height)
     * and mVideoWaterMarkerHeight tall. It is null until prepare() runs and null again after
     * release().
     */
    private byte[] mVideoWaterMarker;
    private int mVideoWaterMarkerWidth, mVideoWaterMarkerHeight;
    /**
     * Size of each encoded frame. The width is the video width plus the strip height, both rounded
     * down to even; the height is the video height rounded down to even. Both stay 0 until
     * prepare() runs with a non-empty watermark.
     */
    private int mAddedWidth, mAddedHeight;
    private String mVideoPath;
    private int mAudioSource;
    private int mVideoSource;
    private int mOutputFormat;
    private int mAudioEncoder;
    private int mVideoEncoder;
    private int mAudioEncodingBitRate;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mEncodingBitRate;
    private int mVideoFrameRate;
    private int mOrientationHint;
    private int mMaxDuration;
    private int mAudioTrackIndex;
    private int mVideoTrackIndex;
    /**
     * Holds at most five pending preview frames between addFrame and the MarkFrame thread.
     */
    private ArrayBlockingQueue<byte[]> mFrameBytes = new ArrayBlockingQueue<>(5);
    /**
     * Run flag read by all four worker threads; each loop ends at its next check after stop()
     * clears it.
     */
    private AtomicBoolean isStart = new AtomicBoolean(false);
    /**
     * Set by the codec drain threads once their encoder reports its output format and its track is
     * added. Whichever thread sets its flag second starts the muxer.
     */
    private final AtomicBoolean audioReady = new AtomicBoolean(false);
    private final AtomicBoolean videoReady = new AtomicBoolean(false);
    /**
     * Set by each codec drain thread as it leaves its loop, and reset by start().
     */
    private final AtomicBoolean audioStoped = new AtomicBoolean(false);
    private final AtomicBoolean videoStoped = new AtomicBoolean(false);
    /**
     * Presentation time in microseconds of the last sample written to each track, used as a floor
     * for the next timestamp.
     */
    private long audioPTS, videoPTS;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 16位微机编码脉冲调制
    private static final int CHANNEL_COUNT = 2; // 声道，2 立体声（双声道），1单声道
    private static final int CHANNEL_CONFIGS = AudioFormat.CHANNEL_IN_STEREO;
    private static final int SAMPLE_RATE = 44100; // 采样率
    /**
     * Minimum AudioRecord buffer for 44.1 kHz stereo 16-bit PCM, computed once at class load. It
     * sizes the AudioRecord, each read and the AAC encoder's maximum input size.
     */
    private static final int AUDIO_BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT);

    private long mStartTimestamp;

    /**
     * Renders the watermark text white on black into a bitmap as wide as the video height, one
     * band per split line. It then stores the bitmap as NV21 and derives the widened frame size. A
     * null or empty watermark returns at once and leaves every field unchanged.
     */
    private void generateVideoWaterMarker(String watermark) {
        if (TextUtils.isEmpty(watermark)) {
            return;
        }
        // The strip is as wide as the video is tall because it is later turned on its side and
        // appended beside the frame rows.
        int width = mVideoHeight;
        List<String> waterLines = new ArrayList<>();
        int line_width = MAX_LINE_CHARS;
        int start = 0;
        int end = 0;
        // split into lines of at most line_width chars, breaking at '|'
        while (end < watermark.length()) {
            // Lines hold at most MAX_LINE_CHARS characters, and every line but the last ends just
            // before a '|' when one is in reach. The '|' itself starts the next line, because start
            // is set to end.
            end = Math.min(start + line_width, watermark.length());
            if (end != watermark.length()) {
                int oldEnd = end;
                end = watermark.lastIndexOf('|', oldEnd);
                // If there is no '|' in reach, or the only one sits at start, end would not
                // advance and the loop would never finish, so the cut falls back to the full
                // width. Example: 100 chars with '|' at 40 and 90 gives lines [0,40) and [40,100).
                if (end <= start) {
                    end = oldEnd;
                }
            }
            waterLines.add(watermark.substring(start, end));
            start = end;
        }
        TextPaint watermarkPaint = new TextPaint();
        watermarkPaint.setColor(Color.WHITE);
        // The starting size is one line_width-th of the height, e.g. 480 / 70 ≈ 6.9 px. The loop
        // below steps it by 1 px until a line of line_width characters is no wider than the strip
        // and leaves less than a tenth of the height spare (48 px for 480), or fits after a shrink.
        watermarkPaint.setTextSize(mVideoHeight / (float) line_width);
        watermarkPaint.setAntiAlias(true);
        watermarkPaint.setDither(true);
        watermarkPaint.setFilterBitmap(true);
        watermarkPaint.setTextAlign(Paint.Align.CENTER);

        StringBuilder watermarkingSample = new StringBuilder(watermark);
        Rect outBound = new Rect();
        // Repeats the text until it has at least line_width characters, so measuring the first
        // line_width of them stays in range; e.g. a 25-char watermark is repeated to 75.
        while (watermarkingSample.length() < line_width) {
            watermarkingSample.append(watermark);
        }
        // adjust the text size until a line fills the width with less than a tenth left over,
        // or fits after a shrink
        boolean shrunk = false;
        while (true) {
            watermarkPaint.getTextBounds(watermarkingSample.toString(), 0, line_width, outBound);
            if (width < outBound.width()) {
                watermarkPaint.setTextSize(watermarkPaint.getTextSize() - 1);
                shrunk = true;
            } else if (width - outBound.width() < mVideoHeight / 10 || shrunk) {
                break;
            } else {
                watermarkPaint.setTextSize(watermarkPaint.getTextSize() + 1);
            }
        }

        // Each line gets a band as tall as the measured sample's bounds; e.g. three lines with 11
        // px bounds give a 480 x 33 bitmap for a 480-tall video.
        Bitmap waterMaskBitmap = Bitmap.createBitmap(width, outBound.height() * waterLines.size(), Bitmap.Config.ARGB_8888);
        Canvas watermarkCanvas = new Canvas(waterMaskBitmap);
        watermarkCanvas.drawColor(Color.BLACK);
        watermarkPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < waterLines.size(); i++) {
            // Line i is centred horizontally, with its baseline at the bottom of its band.
            watermarkCanvas.drawText(waterLines.get(i), width / 2f, outBound.height() * (i + 1), watermarkPaint);
        }

        mVideoWaterMarkerWidth = width;
        mVideoWaterMarkerHeight = waterMaskBitmap.getHeight();
        int[] watermarkColors = new int[mVideoWaterMarkerWidth * mVideoWaterMarkerHeight];
        waterMaskBitmap.getPixels(watermarkColors, 0, mVideoWaterMarkerWidth, 0, 0, mVideoWaterMarkerWidth,
                mVideoWaterMarkerHeight);
        mVideoWaterMarker = argbIntToNV21Byte(watermarkColors, mVideoWaterMarkerWidth, mVideoWaterMarkerHeight);

        // Example: a 640x480 video with a 33 px strip gives 640 + 33 - 1 - 0 = 672 by 480. Even
        // sizes keep the half-resolution chroma plane an exact fit.
        mAddedWidth = mVideoWidth + mVideoWaterMarkerHeight - mVideoWaterMarkerHeight % 2 - mVideoWidth % 2;
        mAddedHeight = width - width % 2;

        waterMaskBitmap.recycle();
    }

    /**
     * Converts ARGB pixels to a Y plane followed by interleaved chroma at half resolution in each
     * direction, writing a U byte then a V byte per block; alpha is ignored. The result is
     * width*height*3/2 bytes.
     */
    private byte[] argbIntToNV21Byte(int[] argb, int width, int height) {
        final int frameSize = width * height;
        byte[] nv21f = new byte[frameSize * 3 / 2];
        int yIndex = 0;
        int uvIndex = frameSize;
        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = argb[index];
                R = (p & 0xff0000) >> 16;
                G = (p & 0xff00) >> 8;
                B = p & 0xff;
                // RGBtoYUV
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                nv21f[yIndex++] = (byte) (Math.max(0, Math.min(Y, 255)));
                // Chroma is sampled from the top-left pixel of each 2x2 block. The j < height - 1
                // test skips a trailing even row when the height is odd, so the chroma area is not
                // overrun.
                if (j % 2 == 0 && j < height - 1 && index % 2 == 0) {
                    nv21f[uvIndex++] = (byte) (Math.max(0, Math.min(U, 255)));
                    nv21f[uvIndex++] = (byte) (Math.max(0, Math.min(V, 255)));
                }
                index++;
            }
        }
        return nv21f;
    }

    /**
     * Builds one encoder input frame from an NV21 preview frame. Each row copies the video's Y
     * bytes, then appends one rotated row of the strip, with chroma written as interleaved U,V
     * pairs for NV12. The output is mAddedWidth x mAddedHeight; an odd last row or column of the
     * preview is dropped.
     */
    private byte[] NV21addHorizontalMarkToNV12(byte[] nv21) {
        byte[] nv12 = new byte[mAddedWidth * mAddedHeight * 3 / 2];
        final int frameSize = mVideoWidth * mVideoHeight;
        int yIndex = 0;
        int uvSrcIndex = frameSize;
        int uvDuffIndex = mAddedWidth * mAddedHeight;
        byte[] watermask_nv21 = mVideoWaterMarker;
        final int maskFrameSize = mVideoWaterMarkerWidth * mVideoWaterMarkerHeight;
        final int maskUvSrcIndex = maskFrameSize;

        for (int y = 0; y < mVideoHeight - mVideoHeight % 2; y++) {
            for (int x = 0; x < mVideoWidth - mVideoWidth % 2; x++) {
                byte Y = nv21[y * mVideoWidth + x];
                nv12[yIndex++] = Y;
                // Row lengths are even, so yIndex is even right after an odd x. Chroma is
                // therefore written once per pixel pair on even rows, swapping NV21's V,U order to
                // U,V. Even rows times mAddedWidth bytes fill exactly the
                // mAddedWidth*mAddedHeight/2 chroma area.
                if (yIndex % 2 == 0 && y % 2 == 0) {
                    nv12[uvDuffIndex++] = nv21[uvSrcIndex + (y / 2) * mVideoWidth + (x - x % 2) + 1];
                    nv12[uvDuffIndex++] = nv21[uvSrcIndex + (y / 2) * mVideoWidth + (x - x % 2)];
                }
            }
            // append the watermark column for this row, rotated
            for (int x = 0; x < mVideoWaterMarkerHeight - mVideoWaterMarkerHeight % 2; x++) {
                // Strip row x becomes appended column x, and output row y reads strip column
                // W-1-y, where W is the even strip width. Row 0 takes the strip's right end and
                // the last row its left end, so the text runs bottom to top.
                int u = (mVideoWaterMarkerWidth - mVideoWaterMarkerWidth % 2) - 1 - y;
                int v = x;
                byte Y = watermask_nv21[v * mVideoWaterMarkerWidth + u];
                nv12[yIndex++] = Y;
                if (yIndex % 2 == 0 && y % 2 == 0) {
                    nv12[uvDuffIndex++] = watermask_nv21[maskUvSrcIndex + (v / 2) * mVideoWaterMarkerWidth
                            + (u - u % 2) + 1];
                    nv12[uvDuffIndex++] = watermask_nv21[maskUvSrcIndex + (v / 2) * mVideoWaterMarkerWidth
                            + (u - u % 2)];
                }
            }
        }
        return nv12;
    }

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void setWatermark(String watermark) {
        mWatermark = watermark;
    }

    @Override
    public void setOutputFile(String outputPath) {
        mVideoPath = outputPath;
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
    public void setVideoFrameRate(int frameRate) {
        mVideoFrameRate = frameRate;
    }

    @Override
    public void setOrientationHint(int degrees) {
        mOrientationHint = degrees;
    }

    @Override
    public void setMaxDuration(int maxDurationMs) {
        mMaxDuration = maxDurationMs;
    }

    @Override
    public void prepare() {
        // Needs setVideoSize and setWatermark first, since the strip width and the encoder frame
        // size used in start() come from them.
        generateVideoWaterMarker(mWatermark);
    }

    @Override
    public void stop() {
        isStart.set(false);
        // release() also stops the camera preview and drops the strip bytes, so prepare() has to
        // run again before a later start().
        release();
    }

    /**
     * get next encoding presentationTimeUs
     */
    private long getAudioPTSUs() {
        long result = System.nanoTime() / 1000L;
        // presentationTimeUs should be monotonic
        if (result < audioPTS) {
            // The two result terms cancel, so a clock reading behind the last written time yields
            // that time itself. Consecutive samples can share a timestamp but never go backwards.
            result = (audioPTS - result) + result;
        }
        return result;
    }

    /**
     * get next encoding presentationTimeUs
     */
    private long getVideoPTSUs() {
        long result = System.nanoTime() / 1000L;
        // presentationTimeUs should be monotonic
        if (result < videoPTS) {
            result = (videoPTS - result) + result;
        }
        return result;
    }

    /**
     * Drains at most one output buffer per call, without waiting. Buffers that arrive before both
     * tracks exist are released unwritten. Written samples get a fresh wall-clock timestamp in
     * place of the encoder's.
     */
    private void audioCodec(MediaCodec audioCodec, MediaMuxer mediaMuxer, MediaCodec.BufferInfo bufferInfo) {
        Log.i(TAG, "4 audioCodec: ");
        int outputIndex = audioCodec.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mAudioTrackIndex = mediaMuxer.addTrack(audioCodec.getOutputFormat());
            // compareAndSet lets only the first format change mark audio ready. The muxer starts
            // here only if video was ready first; otherwise videoCodec starts it.
            if (audioReady.compareAndSet(false, true)) {
                if (videoReady.get()) {
                    mediaMuxer.start();
                    Log.i(TAG, "mediaMuxer start: ");
                }
            }
        }
        if (outputIndex < 0) {
            return;
        }
        if (!audioReady.get() || !videoReady.get()) {
            audioCodec.releaseOutputBuffer(outputIndex, false);
            return;
        }
        ByteBuffer outputBuffer = audioCodec.getOutputBuffer(outputIndex);
        if (bufferInfo.size > 0) {
            bufferInfo.presentationTimeUs = getAudioPTSUs();
            bufferInfo.offset = 0;
            // Every written audio buffer is flagged as a sync sample, replacing the encoder's
            // flags.
            bufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            mediaMuxer.writeSampleData(mAudioTrackIndex, outputBuffer, bufferInfo);
            audioPTS = bufferInfo.presentationTimeUs;
        }
        audioCodec.releaseOutputBuffer(outputIndex, false);
    }

    /**
     * Same steps as audioCodec, but for the AVC encoder and the video track, with timestamps from
     * getVideoPTSUs.
     */
    private void videoCodec(MediaCodec videoCodec, MediaMuxer mediaMuxer, MediaCodec.BufferInfo bufferInfo) {
        Log.i(TAG, "3 videoCodec: ");
        int outputIndex = videoCodec.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mVideoTrackIndex = mediaMuxer.addTrack(videoCodec.getOutputFormat());
            if (videoReady.compareAndSet(false, true)) {
                if (audioReady.get()) {
                    mediaMuxer.start();
                    Log.i(TAG, "mediaMuxer start: ");
                }
            }
        }
        if (outputIndex < 0) {
            return;
        }
        if (!videoReady.get() || !audioReady.get()) {
            videoCodec.releaseOutputBuffer(outputIndex, false);
            return;
        }
        ByteBuffer outputBuffer = videoCodec.getOutputBuffer(outputIndex);
        if (bufferInfo.size > 0) {
            bufferInfo.presentationTimeUs = getVideoPTSUs();
            bufferInfo.offset = 0;
            // The AND keeps only the key-frame bit of the encoder's flags and clears every other
            // flag before writing.
            bufferInfo.flags &= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            mediaMuxer.writeSampleData(mVideoTrackIndex, outputBuffer, bufferInfo);
            videoPTS = bufferInfo.presentationTimeUs;
        }
        videoCodec.releaseOutputBuffer(outputIndex, false);
    }

    private void stopMuxer(MediaMuxer mediaMuxer) {
        try {
            // MediaMuxer.stop throws IllegalStateException when the muxer was never started, e.g.
            // when one track never got its format. The exception is logged and release still runs.
            mediaMuxer.stop();
        } catch (IllegalStateException e) {
            Log.u(TAG, "stopMuxer", e);
        }
        mediaMuxer.release();
    }

    @Override
    public void start() {
        isStart.set(true);

        audioReady.set(false);
        videoReady.set(false);
        audioStoped.set(false);
        videoStoped.set(false);
        mStartTimestamp = System.currentTimeMillis();
        mFrameBytes.clear();
        try {
            // This constructor and both createEncoderByType calls throw IOException, which the
            // catch below reports before any thread has started.
            final MediaMuxer mediaMuxer = new MediaMuxer(mVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaMuxer.setOrientationHint(mOrientationHint);

            //------------------
            //---视频编码准备---
            //------------------
            final MediaFormat videoFormat = MediaFormat
                    .createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mAddedWidth, mAddedHeight);
            // The encoder is sized to the widened frame from prepare(), matching the buffers built
            // by NV21addHorizontalMarkToNV12.
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mEncodingBitRate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoFrameRate);
            // Semi-planar 4:2:0 is the Y plane plus interleaved UV layout that the NV12 conversion
            // produces.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // One key frame per second of video.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            final MediaCodec videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            //------------------
            //--音频编码的准备--
            //------------------
            final AudioRecord audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT, AUDIO_BUFFER_SIZE);
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNEL_COUNT);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioEncodingBitRate);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Each audio input buffer receives one AudioRecord read of at most AUDIO_BUFFER_SIZE
            // bytes.
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AUDIO_BUFFER_SIZE);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
            audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            final MediaCodec audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // Both encoders are started before any worker thread, so the threads' first dequeue
            // calls find them running.
            audioCodec.start();
            videoCodec.start();

            // The capture thread reads continuously and the other three poll every 50 ms while
            // isStart is set. Once it is cleared, each thread
            // leaves its loop on its next pass and releases what it owns: the AudioRecord here,
            // and the codecs and the muxer in the codec threads.
            new Thread(() -> {
                // Recording starts on the capture thread itself, and that thread also stops and
                // releases the AudioRecord after its loop.
                audioRecord.startRecording();
                while (isStart.get()) {
                    try {
                        audioCapture(audioRecord, audioCodec);
                    } catch (Exception e) {
                        Log.u(TAG, "audioCapture", e);
                    }
                }
                audioRecord.stop();
                audioRecord.release();
            }, "AudioCapture").start();

            // Each pass handles at most one frame and then sleeps 50 ms, so no more than about 20
            // frames a second reach the encoder. With a 30 fps preview, addFrame pushes the rest
            // out of the queue.
            new Thread(() -> {
                while (isStart.get()) {
                    try {
                        markFrame(videoCodec);
                        Thread.sleep(50);
                    } catch (Exception e) {
                        Log.u(TAG, "MarkFrame", e);
                    }
                }
                // Discards frames still queued when the loop ends.
                mFrameBytes.clear();
            }, "MarkFrame").start();

            new Thread(() -> {
                final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (isStart.get()) {
                    try {
                        audioCodec(audioCodec, mediaMuxer, bufferInfo);
                        Thread.sleep(50);
                    } catch (Exception e) {
                        Log.u(TAG, "AudioCodec", e);
                    }
                }
                // the last of the two codec threads to finish stops the muxer
                synchronized (mediaMuxer) {
                    if (audioStoped.compareAndSet(false, true)) {
                        if (videoStoped.get()) {
                            stopMuxer(mediaMuxer);
                        }
                    }
                }

                audioCodec.stop();
                audioCodec.release();
            }, "AudioCodec").start();

            new Thread(() -> {
                final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (isStart.get()) {
                    try {
                        videoCodec(videoCodec, mediaMuxer, bufferInfo);
                        Thread.sleep(50);
                    } catch (Exception e) {
                        Log.u(TAG, "VideoCodec", e);
                    }
                }
                synchronized (mediaMuxer) {
                    if (videoStoped.compareAndSet(false, true)) {
                        if (audioStoped.get()) {
                            stopMuxer(mediaMuxer);
                        }
                    }
                }

                videoCodec.stop();
                videoCodec.release();
            }, "VideoCodec").start();

        } catch (IOException e) {
            // Reports -3 as both what and extra to the error listener, with no recorder argument.
            e.printStackTrace();
            mOnErrorListener.onError(null, -3, -3);
            Log.u(TAG, "startRecord", e);
        }
    }

    @Override
    public void start(RealStartListener listener) {
        // The listener is called as soon as start() returns, including when start() has reported
        // an IOException to the error listener.
        start();
        if (listener != null) {
            listener.onRealStart();
        }
    }

    /**
     * Moves one queued preview frame, if one arrives within 50 ms, into the AVC encoder after
     * widening and converting it.
     */
    private void markFrame(MediaCodec videoCodec) {
        Log.i(TAG, "1 markFrame");
        byte[] frame_nv21;
        try {
            // poll() waits at most 50 ms for a frame and gives null when none arrives, so the
            // loop can notice that recording has stopped.
            frame_nv21 = mFrameBytes.poll(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked; the MarkFrame loop catches it, logs it and keeps
            // polling.
            throw new RuntimeException(e);
        }
        if (frame_nv21 == null) {
            return;
        }
        // With no free input buffer, the frame has already left the queue and is dropped.
        int inputIndex = videoCodec.dequeueInputBuffer(0);
        if (inputIndex < 0) {
            return;
        }
        ByteBuffer byteBuffer = videoCodec.getInputBuffers()[inputIndex];
        byteBuffer.clear();
        byte[] frame_nv12 = NV21addHorizontalMarkToNV12(frame_nv21);
        byteBuffer.put(frame_nv12);
        // videoCodec replaces each output timestamp with a new reading, and only that one is
        // written to the file.
        videoCodec.queueInputBuffer(inputIndex, 0, frame_nv12.length, getVideoPTSUs(), 0);
    }

    /**
     * Reads one chunk of PCM and queues it to the AAC encoder. A read of zero, an error code or no
     * free input buffer discards the chunk.
     */
    private void audioCapture(AudioRecord audioRecord, MediaCodec audioCodec) {
        Log.i(TAG, "2 audioCapture");
        byte[] audioBytes = new byte[AUDIO_BUFFER_SIZE];
        int audioByteCount = audioRecord.read(audioBytes, 0, AUDIO_BUFFER_SIZE);
        if (audioByteCount <= 0) {
            return;
        }
        int inputIndex = audioCodec.dequeueInputBuffer(0);
        if (inputIndex < 0) {
            return;
        }
        ByteBuffer byteBuffer = audioCodec.getInputBuffers()[inputIndex];
        byteBuffer.clear();
        // A fresh array is copied in whole, but only the first audioByteCount bytes are queued as
        // input.
        byteBuffer.put(audioBytes);
        audioCodec.queueInputBuffer(inputIndex, 0, audioByteCount, getAudioPTSUs(), 0);
    }

    @Override
    public void reset() {
        audioReady.set(false);
        videoReady.set(false);
    }

    @Override
    public synchronized void release() {
        if (mFrameBytes != null) {
            mFrameBytes.clear();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera = null;
        }
        if (mVideoWaterMarker != null) {
            mVideoWaterMarker = null;
        }
    }

    @Override
    public void addFrame(byte[] data) {
        Log.i(TAG, "onPreviewFrame: " + data.length);
        if (!isStart.get()) {
            return;
        }
        // when the queue is full, drop the oldest frame
        if (!this.mFrameBytes.offer(data)) {
            this.mFrameBytes.poll();
            this.mFrameBytes.offer(data);
        }
    }

}
