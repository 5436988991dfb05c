/*
 * Binds and unbinds USB video devices by running root shell commands against the uvcvideo driver
 * directory in sysfs. Construction lists that directory and keeps the entries containing "1.0" as
 * device names. bindCamera and unbindCamera then echo each stored name into the driver's bind or
 * unbind file in a single shell script. One shared instance holds the list of names.
 */
package com.garronix.toolkit.camera;

import android.util.Log;

import com.garronix.toolkit.util.PhoebeUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraTool {
    public static final String TAG = CameraTool.class.getSimpleName();
    protected static volatile CameraTool instance;
    public static final String VIDEO_CLASS_PATH=" /sys/bus/usb/drivers/uvcvideo";
    private List<String> mVideoPaths=new ArrayList<>();
    public static CameraTool getInstance() {
        if (instance == null) {
            synchronized (CameraTool.class) {
                if (instance == null) {
                    instance = new CameraTool();
                }
            }
        }
        return instance;
    }

    private CameraTool() {
        getVideoPath();
    }

    public void getVideoPath() {
        Log.d(TAG, "getVideoPath");
        String result= PhoebeUtils.sync_su_exec("ls "+VIDEO_CLASS_PATH);
        // Null or empty shell output returns early, so the names stored by an earlier scan are
        // kept.
        if(result==null||result.length()==0){
            return;
        }
        String[] arrays=result.split("\n");
        List<String> videos=new ArrayList<>();
        for(int i=0;i<arrays.length;i++){
            String item=arrays[i];
            Log.d(TAG,item);
            // Only lines containing "1.0" are kept, so an entry such as 1-1:1.0 is stored while
            // entries like bind or unbind are skipped.
            if(item.contains("1.0")){
                videos.add(item);
            }
        }
        if(videos.size()>=0){
            mVideoPaths.clear();
            mVideoPaths.addAll(videos);
        }
    }
    public boolean bindCamera(){
        Log.d(TAG,"bindCamera");
        if(mVideoPaths.size()==0){
            Log.d(TAG,"not find camera");
            return false;
        }
        // All writes go into one script so the cd applies to every echo; the trailing ls lists
        // entries ending in 1.0, and success means its output mentions 1.0.
        String cmd="cd "+VIDEO_CLASS_PATH+"\n";
        for(int i=0;i<mVideoPaths.size();i++){
            String path=mVideoPaths.get(i);
            Log.d(TAG," path "+path);
            cmd+="echo "+path+">bind\n";
        }
        cmd+="ls *1.0\n";
        String result=PhoebeUtils.sync_su_exec(cmd);
        Log.d(TAG,"cmd result "+result);
        if(result!=null&&result.contains("1.0")){
            return true;
        }
        return false;
    }
    public boolean unbindCamera(){
        Log.d(TAG,"unbindCamera");
        if(mVideoPaths.size()==0){
            // Rescans once when no names are stored, so unbinding can still work if construction
            // found nothing.
            getVideoPath();
        }
        if(mVideoPaths.size()==0){
            Log.d(TAG,"not find camera");
            return false;
        }

        String cmd="cd "+VIDEO_CLASS_PATH+"\n";
        for(int i=0;i<mVideoPaths.size();i++){
            String path=mVideoPaths.get(i);
            Log.d(TAG," path "+path);
            cmd+="echo "+path+">unbind\n";
        }
        // $? is the status of the last echo only, so the reported result covers the final name
        // written.
        cmd+="echo result=$?  \n";
        String result=PhoebeUtils.sync_su_exec(cmd);
        Log.d(TAG,"cmd result "+result);
        // Returns true only when the shell reports a zero exit status for the unbind write.
        return result!=null&&result.contains("result=0");
    }
}
