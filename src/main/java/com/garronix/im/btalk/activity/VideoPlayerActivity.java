/*
 * Plays one local video file. onCreate reads the intent's data URI and its filename and
 * source_file extras, links the controller to the VideoView, and resolves a file path, preferring
 * source_file over a name in the public Movies folder. A missing file shows a toast and finishes
 * the activity. Playback starts when the player reports it is prepared, pauses in onPause and
 * continues in onResume, and landscape hides the action bar and goes full screen.
 */
package com.garronix.im.btalk.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.garronix.im.base.util.FileUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.medias.video.MediaController;
import com.garronix.im.btalk.view.medias.video.VideoView;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;

public class VideoPlayerActivity extends IMBaseActivity {
    public static final String TAG = "VideoPlayerActivity";
    private Uri mVideoUri;
    public VideoView mVideoView;
    private MediaController mMediaController;
    private String mSourceFilePath;
    private String mVideoFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_activity_video_player_actvity);
        // This may be null; then only source_file can supply a path.
        mVideoUri = getIntent().getData();
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            if (extraData.containsKey("filename")) {
                mVideoFileName = extraData.getString("filename");
            }
            if (extraData.containsKey("source_file")) {
                mSourceFilePath = getIntent().getStringExtra("source_file");
            }
        }
        Log.d(TAG, "onCreate mVideoUri:" + mVideoUri + ", mVideoFileName:" + mVideoFileName
                + ", sourceFile:" + mSourceFilePath);
        bindViews();
        playVideo();
    }

    private void bindViews() {
        BtActionBar actionBar = (BtActionBar) findViewById(R.id.atom_video_play_action_bar);
        super.setActionBar(actionBar);
        actionBar.getTitleTextview().setText(R.string.atom_ui_play_video);
        mVideoView = (VideoView) this.findViewById(R.id.videoView);
        mMediaController = new MediaController(this);
        // The link is set both ways: the view holds the controller, and the controller gets the
        // view as its player.
        mVideoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(mVideoView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.continuePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void playVideo() {
        Log.d(TAG, "playVideo() mSourceFilePath:" + mSourceFilePath);
        String path;
        if (!TextUtils.isEmpty(mSourceFilePath)) {
            path = mSourceFilePath;
        } else if (mVideoUri != null) {
            // Without a filename extra, the last URI segment is used. A URI ending in
            // "/videos/clip.mp4" gives "clip.mp4", which is looked up in the public external
            // Movies folder.
            String fileName = TextUtils.isEmpty(mVideoFileName) ? mVideoUri.toString().substring(
                    mVideoUri.toString().lastIndexOf("/") + 1) : mVideoFileName;
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getPath()
                    + "/" + fileName;
        } else {
            // With neither path source present, the activity stays open with nothing loaded and no
            // toast.
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ShadowToast.show(Toast.makeText(getApplicationContext(), "视频不存在或已被清理", Toast.LENGTH_SHORT));
            // finish() ends the activity before any URI is set on the player.
            finish();
        } else {
            doPlayVideoWhenFileExist(path);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the action bar and goes full screen; any other orientation restores
        // both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            myActionBar.setVisibility(View.GONE);
            fullScreen();
        } else {
            myActionBar.setVisibility(View.VISIBLE);
            exitFullScreen();
        }
    }

    private void fullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is OR-ed into the current flags so the other flags are kept.
        // FLAG_LAYOUT_NO_LIMITS then lets the window extend past the screen decorations.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // This masks out only FLAG_FULLSCREEN, leaving the other flags as set, and then clears the
        // layout flag that fullScreen added.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void doPlayVideoWhenFileExist(String fileUri) {
        Log.d(TAG, "doPlayVideoWhenFileExist() fileUri:" + fileUri);
        // The listener is set before the URI, so the prepared callback that starts playback is in
        // place when preparation finishes.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // FileUtils.toUri turns the plain path into a Uri before it reaches the view.
        mVideoView.setVideoURI(FileUtils.toUri(fileUri));
        mVideoView.requestFocus();
    }

}
