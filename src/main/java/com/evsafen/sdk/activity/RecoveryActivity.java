package com.evsafen.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.sdk.recovery.FileMap;
import com.evsafen.sdk.recovery.RecoveryModelManager;
import com.evsafen.sdk.utils.AppUtils;

import java.io.File;

/**
 * Opened by RecoveryModelManager after repeated crashes at start: tells the user that the app's
 * local data was cleared, shows the recovery code for support, and restarts the app on request.
 */
public class RecoveryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = FileMap.getString(
                new FileMap(new File(getFilesDir(), RecoveryModelManager.RECOVERY_FILE_NAME)).getAll(),
                RecoveryModelManager.KEY_RECOVERY_CODE, "");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("应用多次启动失败，已进入恢复模式。\n恢复码: " + code);
        Button restart = new Button(this);
        restart.setText("重新启动");
        restart.setOnClickListener(v -> {
            AppUtils.clearTaskAndStartSplashActivity(getApplicationContext());
            finish();
        });
        layout.addView(message);
        layout.addView(restart);
        setContentView(layout);
    }
}
