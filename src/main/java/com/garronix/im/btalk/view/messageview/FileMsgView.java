/*
 * Shows a file message: an icon font glyph, the file name and size, and a progress label. Callers
 * set the texts, push percent values through updateProgress, and move the view between the three
 * FILE_STATUS states with updateFileStatus. updateFileStatus records the state for
 * getCurrentStatus and shows the progress label only while a file is transferring.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.IconFontView;

public class FileMsgView extends LinearLayout {

    public static final String TAG = "FileMsgView";

    public static final int FILE_STATUS_WAIT_DOWNLOAD = 0;
    public static final int FILE_STATUS_DOWNLOADING_OR_UPLOADING = 1;
    public static final int FILE_STATUS_READY_TO_OPEN = 2;

    private IconFontView mFileIcon;
    private TextView mFileName;
    private TextView mFileSize;
    private TextView mLoadingProgress;

    /**
     * Starts as waiting-to-download until updateFileStatus is called. Any int is stored, including
     * values outside the three constants.
     */
    private int mCurrentStatus = FILE_STATUS_WAIT_DOWNLOAD;
    private String fileName;
    private String fileSize;

    public FileMsgView(Context context) {
        super(context);
        init(context, null);
    }

    public FileMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.atom_ui_file_msg_layout, this);
        mFileIcon = (IconFontView) findViewById(R.id.atom_file_icon);
        mFileName = (TextView) findViewById(R.id.atom_file_name);
        mFileSize = (TextView) findViewById(R.id.atom_file_size);
        mLoadingProgress = (TextView) findViewById(R.id.atom_file_loading_progress);
    }

    /**
     * colorRes must be a color resource id; getColor throws Resources.NotFoundException for an
     * unknown id.
     */
    public void setFileIcon(int iconCode, int colorRes) {
        mFileIcon.setText(iconCode);
        mFileIcon.setTextColor(
                getResources().getColor(colorRes)
        );
    }

    public void setFileName(String name) {
        this.fileName = name;
        mFileName.setText(fileName);
    }

    public void setFileSize(String size) {
        this.fileSize = size;
        mFileSize.setText(fileSize);
    }

    public void setLoadingViewVisibility(int visibility) {
        mLoadingProgress.setVisibility(visibility);
    }

    /**
     * No range check is made: 42 shows "42%", and 150 or -1 appear exactly as given.
     */
    public void updateProgress(int pProgress) {
        String text = pProgress + "%";
        mLoadingProgress.setText(text);
    }

    /**
     * Has the same effect as setLoadingViewVisibility: both act on the progress label.
     */
    public void setProgressVisibility(int visibility) {
        mLoadingProgress.setVisibility(visibility);
    }

    public void updateFileStatus(int pStatus) {
        mCurrentStatus = pStatus;
        LogUtil.d(TAG, "updateFileStatus status:" + pStatus);
        // Only the transfer state shows the label. Ready, waiting and any unknown value hide it,
        // so a status of 7 is stored but looks the same as waiting.
        switch (pStatus) {
            case FILE_STATUS_DOWNLOADING_OR_UPLOADING:
                mLoadingProgress.setVisibility(VISIBLE);
                break;
            case FILE_STATUS_READY_TO_OPEN:
                mLoadingProgress.setVisibility(GONE);
                break;
            case FILE_STATUS_WAIT_DOWNLOAD:
                mLoadingProgress.setVisibility(GONE);
                break;
            default:
                mLoadingProgress.setVisibility(GONE);
                break;
        }
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }
}
