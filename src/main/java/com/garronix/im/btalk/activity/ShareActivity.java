/*
 * Screen that shows a progress layout, binds mProgressBar through ButterKnife and passes itself to
 * AppShare.with().start, which carries out the share work.
 */
package com.garronix.im.btalk.activity;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.model.share.AppShare;

public class ShareActivity extends AppCompatActivity {

    @BindView(R.id.atom_ui_share_progress)
    ProgressBar mProgressBar;

    public interface ProgressListener {
        void close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_share_activity);
        ButterKnife.bind(this);

        AppShare.with().start(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the bound view reference before the activity is torn down.
        mProgressBar = null;
        super.onDestroy();
    }

    /**
     * The empty body means the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
