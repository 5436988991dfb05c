package com.evsafen.sdk.videolib;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The microphone under the test. Robolectric's minimum buffer for 16-bit PCM is 22050 bytes
 * whatever the channel count; the platform's is whole frames of the asked channel count (frames x
 * channels x bytes per sample): here Robolectric's 250 ms of frames so. Reads return silence at a
 * microphone's pace; a read that the stop of the recording cuts short returns nothing (0), as the
 * platform's does when it has no frame yet.
 */
@Implements(AudioRecord.class)
public class ShadowDeviceAudioRecord {
    private volatile boolean stopped;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        return sampleRateInHz / 4 * channelCount * 2;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            return 0;
        }
        return stopped ? 0 : sizeInBytes;
    }

    @Implementation
    protected void native_stop() {
        stopped = true;
    }
}
