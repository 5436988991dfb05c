package com.prisavo.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsafen.sdk.utils.ImageMarker;
import com.obdetro.react.modules.photo.ImageMarkerManager;

import java.io.FileOutputStream;

/**
 * The photo editor screen: shows the source picture; "done" writes it to the target file at the
 * given JPEG quality, with the watermark bound under the watermark id when there is one, and
 * answers RESULT_OK; back answers RESULT_CANCELED.
 */
public class PhotoEditorActivity extends Activity {
    static final String EXTRA_SOURCE = "photo_editor_source";
    static final String EXTRA_TARGET = "photo_editor_target";
    static final String EXTRA_QUALITY = "photo_editor_quality";
    static final String EXTRA_WATERMARK_UUID = "photo_editor_watermark_uuid";

    public static class Launcher {
        private final Intent intent = new Intent();

        public Launcher setSourceImage(String path) {
            intent.putExtra(EXTRA_SOURCE, path);
            return this;
        }

        public Launcher setTargetImage(String path) {
            intent.putExtra(EXTRA_TARGET, path);
            return this;
        }

        public Launcher setQuality(int quality) {
            intent.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        public Launcher setWatermarkUuid(String uuid) {
            intent.putExtra(EXTRA_WATERMARK_UUID, uuid);
            return this;
        }

        public void launchForResult(Activity activity, int requestCode) {
            intent.setClass(activity, PhotoEditorActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(this);
        picture.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_SOURCE)));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> save());
        root.addView(done);
        root.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void save() {
        String uuid = getIntent().getStringExtra(EXTRA_WATERMARK_UUID);
        if (uuid == null) {
            finishWith(null);
            return;
        }
        ImageMarkerManager.getInstance().jsMarkResult(uuid, (hasResult, result, reason) ->
                runOnUiThread(() -> finishWith(hasResult ? result.markString : null)));
    }

    private void finishWith(String markString) {
        Intent data = getIntent();
        int quality = data.getIntExtra(EXTRA_QUALITY, ImageMarker.DEFAULT_QUALITY);
        String target = data.getStringExtra(EXTRA_TARGET);
        boolean saved;
        if (markString != null) {
            saved = ImageMarker.concatMark(data.getStringExtra(EXTRA_SOURCE), markString, target,
                    ImageMarker.DEFAULT_LINE_CHAR_NUM, quality, Bitmap.CompressFormat.JPEG);
        } else {
            saved = write(BitmapFactory.decodeFile(data.getStringExtra(EXTRA_SOURCE)), target, quality);
        }
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static boolean write(Bitmap bitmap, String target, int quality) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
