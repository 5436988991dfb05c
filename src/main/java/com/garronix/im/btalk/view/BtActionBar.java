/*
 * A Toolbar with zero content insets that gives access to the title, buttons, containers and icons
 * of the action-bar layout inside it. Most getters look up their child by id on the first call and
 * cache it in a field. A null result is not cached, so a later call, for example one made after
 * the layout is attached, searches again. The Context is held weakly and is used only by
 * initLeftBg to read colours.
 */
package com.garronix.im.btalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garronix.im.base.util.Utils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.menupopup.MenuIconFontView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

public class BtActionBar extends Toolbar {

    FrameLayout left_btn ;
    TextView titleTxt ;
    LinearLayout container_right;
    LinearLayout containner_left;
    TextView rightTxtBtn ;
    IconFontView rightImgBtn ;
    IconFontView leftImagBtn ;
    SimpleDraweeView groupTaskBtn ;
    ImageView rightImageView ;
    /**
     * initLeftBg dereferences this without a null check. So it is meant to be called while the
     * Context that built the bar is still alive.
     */
    WeakReference<Context> wContext;
    MenuIconFontView mLeftImageBtn ;
    MenuIconFontView mPhoneImageBtn ;

    public BtActionBar(Context context) {
        this(context, null);
    }

    public BtActionBar(Context context, AttributeSet attrs) {
        // Passes a fixed default style attribute, so both short constructors end in the same inset
        // setup.
        this(context, attrs, 2130772153);
    }

    public BtActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Utils.dpToPx(context, 16);
        // Insets are cleared on both the absolute and the relative sides. Custom children then
        // start at the bar's edge, not after the default toolbar inset.
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);

        wContext = new WeakReference<>(context);
    }

    /**
     * Stores the left button in left_btn, so getLeftButton reuses it. The background comes from
     * ImageUtils.createBGSelector, with the same primary gray passed for both of its colour
     * arguments.
     */
    public void initLeftBg(){
        left_btn = (FrameLayout) findViewById(R.id.left_layout);
        left_btn.setBackground(ImageUtils.createBGSelector(wContext.get().getResources().getColor(R.color.atom_ui_primary_gray), wContext.get().getResources().getColor(R.color.atom_ui_primary_gray)));
    }


    /**
     * Changes only the top padding of the inner action_bar_layout. The left, right and bottom
     * values are taken from this bar's own padding, not from the inner layout's padding.
     */
    public void setPaddingTop(int paddingTop){
        LinearLayout toolbar = (LinearLayout) findViewById(R.id.action_bar_layout);
        toolbar.setPadding(getPaddingLeft(),paddingTop,getPaddingRight(),getPaddingBottom());
        toolbar.invalidate();
    }

    public FrameLayout getLeftButton(){
        if(left_btn == null){
            left_btn = (FrameLayout) findViewById(R.id.left_layout);
        }
        return left_btn;
    }

    /**
     * Unlike the other getters, this one searches on every call and caches nothing.
     */
    public SimpleDraweeView getSelfGravatarImage() {
        return (SimpleDraweeView) findViewById(R.id.self_gravatar);
    }


    public TextView getTitleTextview(){
        if(titleTxt == null){
            titleTxt = (TextView) findViewById(R.id.txt_title);
        }
        return titleTxt;
    }


    public TextView getRightText(){
        if(rightTxtBtn == null){
            rightTxtBtn = (TextView) findViewById(R.id.txt_right);
        }
        return rightTxtBtn;
    }

    public IconFontView getRightImageBtn(){
        if(rightImgBtn == null){
            rightImgBtn = (IconFontView) findViewById(R.id.img_right);
        }
        return rightImgBtn;
    }

    public IconFontView getLeftImageBtn(){
        if(leftImagBtn == null){
            leftImagBtn = (IconFontView) findViewById(R.id.img_left);
        }
        return leftImagBtn;
    }

    public SimpleDraweeView getGroupTaskBtn(){
        if(groupTaskBtn == null){
            groupTaskBtn = (SimpleDraweeView) findViewById(R.id.iv_group_task);
        }
        return groupTaskBtn;
    }

    public LinearLayout getRightContainer(){
        if(container_right == null){
            container_right = (LinearLayout)findViewById(R.id.container_right);
        }
        return container_right;
    }

    public LinearLayout getLeftContainer(){
        if(containner_left == null){
            containner_left = (LinearLayout)findViewById(R.id.container_left);
        }
        return containner_left;
    }

    public ImageView getRightImageView(){
        if(rightImageView == null){
            rightImageView = (ImageView) findViewById(R.id.toolbar_img_right);
        }
        return rightImageView;
    }

    public MenuIconFontView getNewLeftImageBtn(){
        if(mLeftImageBtn == null){
            mLeftImageBtn = (MenuIconFontView)findViewById(R.id.img_new_left);
        }
        return mLeftImageBtn;
    }

    public MenuIconFontView getPhoneRightImageBtn(){
        if(mPhoneImageBtn == null){
            mPhoneImageBtn = (MenuIconFontView)findViewById(R.id.img_phone_right);
        }
        return mPhoneImageBtn;
    }
    /**
     * Cache for getNewRightImageBtn, filled on the first successful lookup like the other view
     * fields.
     */
    MenuIconFontView mRightImageBtn;

    public MenuIconFontView getNewRightImageBtn(){
        if(mRightImageBtn == null){
            mRightImageBtn = (MenuIconFontView)findViewById(R.id.img_new_right);
        }
        return mRightImageBtn;
    }


    /**
     * This is the laid-out height, which is 0 until the bar has been through a layout pass.
     */
    public int getBarHeight(){
        return getHeight() ;
    }
}
