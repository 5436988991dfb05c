/*
 * Base for dialogs that build their content view in the constructor through the subclass's
 * initView. The window is then sized as a fraction of the default display each time it is shown.
 * The nested listener interfaces each declare a single no-argument onClick callback for subclasses
 * to use.
 */
package com.evsafen.sdk.update;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * 弹窗基类
 *
 */
public abstract class BaseDialog extends Dialog {
    /**
     * 宽占比
     */
    private static final float DEFAULT_WIDTH_PERCENT = 0.8f;

    private static final float DEFAULT_HEIGHT_PERCENT = 0.0f;

    protected LayoutInflater mInflater;
    private WindowManager mWindowManager;
    private Display mDisplay;

    /**
     * initView runs inside this constructor, before a subclass's own field initializers and
     * constructor body. Subclass fields assigned in initView must therefore have no initializers,
     * or those initializers would overwrite them.
     */
    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
        mWindowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mInflater = LayoutInflater.from(context);
        View view = initView();
        setContentView(view);
    }

    /**
     * 默认宽0.8，高度自适应的dialog
     */
    public void showDialog() {
        show(DEFAULT_HEIGHT_PERCENT, DEFAULT_WIDTH_PERCENT);
    }

    /**
     * Dialog宽高占屏幕比
     *
     * @param heightPercent 0为自适应，其他值为相比的比率
     * @param widthPercent
     */
    public void show(float heightPercent, float widthPercent) {
        // Window attributes are applied after show. Width is display width times widthPercent,
        // e.g. 1080 × 0.8 = 864 px, and a height percent of 0 keeps the layout's own height.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (mDisplay.getWidth() * widthPercent);
        if (heightPercent != 0) {
            lp.height = (int) (mDisplay.getHeight() * heightPercent);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化View视图
     *
     * @return 弹窗内容视图
     */
    protected abstract View initView();

    /**
     * 点击事件监听
     *
     */
    public static interface BaseDialogClickListener {
        /**
         * 点击取消按钮
         */
        public interface OnCancelListener {
            public void onClick();
        }

        /**
         * 点击OK按钮
         */
        public interface OnBottomListener {
            public void onClick();
        }

        /**
         * 点击顶部按钮
         */
        public interface OnTopListener {
            public void onClick();
        }

        /**
         * 弹窗消失
         */
        public interface OnDimissListener {
            public void onClick();
        }
    }

}
