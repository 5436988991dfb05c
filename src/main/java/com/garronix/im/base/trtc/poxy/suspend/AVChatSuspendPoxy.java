/*
 * Forwards call-suspension work to a host-supplied AVChatSuspendInterface: recording the call
 * time, registering and unregistering the background service, registering the receiver, and
 * checking whether the service runs. Each method does nothing when the interface is null, and
 * isServiceRunning then reports false, so callers can use the proxy with or without a host
 * implementation.
 */
package com.garronix.im.base.trtc.poxy.suspend;

public class AVChatSuspendPoxy {

    public interface AVChatSuspendInterface{
        void setTime(long currentTimeMillis);
        void registerService(int avMediaType, long startTime);
        void unregisterService();
        boolean isServiceRunning();
        void registerReceiver();
    }

    private AVChatSuspendInterface mAVChatSuspendInterface;

    public AVChatSuspendPoxy(AVChatSuspendInterface avChatSuspendInterface){
        this.mAVChatSuspendInterface = avChatSuspendInterface;
    }

    public void setTime(long currentTimeMillis){
        if(mAVChatSuspendInterface != null){
            mAVChatSuspendInterface.setTime(currentTimeMillis);
        }
    }

    /**
     * avMediaType and startTime are passed through unchanged, and the implementation decides what
     * they mean.
     */
    public void registerService(int avMediaType, long startTime){
        if(mAVChatSuspendInterface != null){
            mAVChatSuspendInterface.registerService(avMediaType, startTime);
        }
    }

    public void unregisterService(){
        if(mAVChatSuspendInterface != null){
            mAVChatSuspendInterface.unregisterService();
        }
    }

    public boolean isServiceRunning(){
        if(mAVChatSuspendInterface != null){
            return mAVChatSuspendInterface.isServiceRunning();
        }
        // With no implementation there is no service, so this reports false.
        return false;
    }

    public void registerReceiver(){
        if (mAVChatSuspendInterface != null){
            mAVChatSuspendInterface.registerReceiver();
        }
    }
}
