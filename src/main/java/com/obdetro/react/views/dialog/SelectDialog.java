package com.obdetro.react.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet offering to take a photo or to pick one from the album.
 */
public class SelectDialog extends Dialog {

    public interface CameraOpenListener {
        void onClick(SelectDialog dialog);
    }

    public interface AblumOpenListener {
        void onClick(SelectDialog dialog);
    }

    public interface DialogCancelListener {
        void onClick(SelectDialog dialog);
    }

    public SelectDialog(Activity activity, final CameraOpenListener cameraListener,
                        final AblumOpenListener ablumListener, final DialogCancelListener cancelListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(item("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraListener.onClick(SelectDialog.this);
            }
        }));
        content.addView(item("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ablumListener.onClick(SelectDialog.this);
            }
        }));
        content.addView(item("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(SelectDialog.this);
            }
        }));
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private TextView item(String text, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setOnClickListener(listener);
        return view;
    }
}
