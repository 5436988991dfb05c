package com.obdetro.react.modules.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Joins recorded MP4 audio segments: the segment in src is appended to the recording in target.
 */
class Mp4ParserWrapper {
    private static final String TAG = "Mp4ParserWrapper";

    /**
     * A missing or empty src leaves target as it is; a missing target becomes a copy of src.
     * Otherwise both files' audio samples are written, one after the other, into a new target.
     */
    static void append(String target, String src) {
        File srcFile = new File(src);
        File targetFile = new File(target);
        if (!srcFile.isFile() || srcFile.length() == 0) {
            return;
        }
        try {
            if (!targetFile.isFile() || targetFile.length() == 0) {
                copy(srcFile, targetFile);
                return;
            }
            File merged = new File(target + ".merge");
            merge(targetFile, srcFile, merged);
            if (!targetFile.delete() || !merged.renameTo(targetFile)) {
                throw new IOException("cannot replace " + target);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "append " + src + " to " + target + " failed", e);
        }
    }

    private static void merge(File first, File second, File out) throws IOException {
        MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor firstExtractor = null;
        MediaExtractor secondExtractor = null;
        try {
            firstExtractor = open(first);
            secondExtractor = open(second);
            int track = muxer.addTrack(firstExtractor.getTrackFormat(0));
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offset = copySamples(firstExtractor, muxer, track, buffer, info, 0);
            copySamples(secondExtractor, muxer, track, buffer, info, offset);
            muxer.stop();
        } finally {
            muxer.release();
            if (firstExtractor != null) {
                firstExtractor.release();
            }
            if (secondExtractor != null) {
                secondExtractor.release();
            }
        }
    }

    private static MediaExtractor open(File file) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getPath());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return extractor;
            }
        }
        extractor.release();
        throw new IOException("no audio in " + file);
    }

    /** Returns the time just after the last sample written. */
    private static long copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer,
                                    MediaCodec.BufferInfo info, long timeOffset) {
        long end = timeOffset;
        while (true) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return end;
            }
            info.set(0, size, extractor.getSampleTime() + timeOffset, extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            end = Math.max(end, info.presentationTimeUs + 1);
            extractor.advance();
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
