package com.garronix.goldshop.android.customview;

/**
 * Button states, in the order of the numbered list above.
 */
public enum ButtonStatus {
    //1. 方框
    //2. 箭头
    //3. 文字
    //4. 矩形块
    //5. 完成之后的矩形块
    //6. 隐藏方框
    BUTTON_BOX, BUTTON_ARROW, BUTTON_ANNOTATION, BUTTON_RHOMBOID, BUTTON_RHOMBOID_DONE, BUTTON_BOX_HIDE
}
