/*
 * Wraps a popup that shows the recording state: an icon plus a volume image while recording, and a
 * back image plus a title for the cancel, too-short and failure states. The content views are
 * looked up once in the constructor, and each state method only toggles their visibility, images
 * and text. The title text doubles as state: while it shows the failure title, setNormal,
 * setCancel and setTimeSoShortWarn return early, and only init or another showFail changes it.
 */
package com.garronix.im.btalk.view.medias.record;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronix.im.btalk.R;

import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.SimpleAnimationUtils;

public class VoicePopupWindow {

    private static final String TAG = "VoicePopupWindow";

    /**
     * FAIL_TITLE is compared against the title view by the guarded setters to detect the failure
     * state.
     */
    private static final String WARN_TITLE = "时间太短";
    private static final String FAIL_TITLE = "录音失败";
    private static final String UP_TITLE = "手指上滑 取消发送";
    private static final String CANCEL_TITLE = "松开手指 取消发送";

    /**
     * Built once in findView; every state method loads drawables through its context.
     */
    private BasePopupWindow mBasePopupWindow;

    /**
     * voiceIcon_iv and voiceVolume_iv show while recording, and voiceBack_iv replaces them for the
     * cancel, warning and failure states.
     */
    private ImageView voiceIcon_iv;
    private ImageView voiceVolume_iv;
    private TextView voiceTitle_tv;
    private ImageView voiceBack_iv;

    /**
     * Index 0 is a placeholder, so levels 1 to 7 index their drawables directly; setVolume never
     * reads entry 0.
     */
    private int[] icon = {0,
            R.drawable.voice_recording_one,
            R.drawable.voice_recording_two,
            R.drawable.voice_recording_three,
            R.drawable.voice_recording_four,
            R.drawable.voice_recording_five,
            R.drawable.voice_recording_six,
            R.drawable.voice_recording_seven,
    };

    public VoicePopupWindow(Context context) {

        findView(context);

    }

    /**
     * Creates the popup with a fully transparent background and the default alpha animation on
     * dismiss, then caches the four content views that the state methods change.
     */
    private void findView(Context context){
        //创建BasePopupWindow的链式构造器对象
        mBasePopupWindow = QuickPopupBuilder.with(context)
                .contentView(R.layout.atom_ui_popup_voice) //初始化布局
                .config(new QuickPopupConfig()
                        .backgroundColor(Color.parseColor("#00000000"))
                        .allowInterceptTouchEvent(true)
                        .withDismissAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(false))
                )
                .build();
        View view = mBasePopupWindow.getContentView();
        voiceIcon_iv = (ImageView) view.findViewById(R.id.popup_voice_icon);
        voiceVolume_iv = (ImageView) view.findViewById(R.id.popup_voice_volume);
        voiceTitle_tv = (TextView) view.findViewById(R.id.popup_voice_title);
        voiceBack_iv = (ImageView) view.findViewById(R.id.popup_voice_back);
    }

    /**
     * Clamps the level into 1..7: 0 or any negative value picks icon[1], 9 picks icon[7], and 4
     * picks icon[4].
     */
    public void setVolume(int db) {
        Log.d(TAG,"volume:"+db);
        if (db < 1) {
            voiceVolume_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(icon[1]));
        } else if (db > 7) {
            voiceVolume_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(icon[7]));
        } else {
            voiceVolume_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(icon[db]));
        }
    }

    /**
     * Unconditional reset to the recording look, which also clears FAIL_TITLE; VoiceButton calls
     * it on every press.
     */
    public void init(){
        voiceIcon_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(R.drawable.atom_ui_popup_voice_icon));
        voiceIcon_iv.setVisibility(View.VISIBLE);
        voiceVolume_iv.setVisibility(View.VISIBLE);
        voiceBack_iv.setVisibility(View.GONE);
        voiceTitle_tv.setText(UP_TITLE);
    }

    /**
     * Ignored while the failure title is shown, so move events cannot hide a failure; otherwise it
     * sets the same views as init.
     */
    public void setNormal(){
        if (voiceTitle_tv.getText().toString().equals(FAIL_TITLE)) {
            return;
        }
        voiceIcon_iv.setVisibility(View.VISIBLE);
        voiceVolume_iv.setVisibility(View.VISIBLE);
        voiceBack_iv.setVisibility(View.GONE);
        voiceTitle_tv.setText(UP_TITLE);
        voiceIcon_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(R.drawable.atom_ui_popup_voice_icon));
    }

    /**
     * Also blocked by the failure state; puts the warning image in voiceBack_iv and hides both
     * recording images.
     */
    public void setTimeSoShortWarn(){
        if (voiceTitle_tv.getText().toString().equals(FAIL_TITLE)) {
            return;
        }
        voiceIcon_iv.setVisibility(View.GONE);
        voiceVolume_iv.setVisibility(View.GONE);
        voiceTitle_tv.setText(WARN_TITLE);
        voiceBack_iv.setVisibility(View.VISIBLE);
        voiceBack_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(R.drawable.atom_ui_popup_voice_warn));
    }

    /**
     * Blocked by the failure state; shows the back image and the cancel title that VoiceButton
     * uses once the finger leaves the zone.
     */
    public void setCancel(){
        if (voiceTitle_tv.getText().toString().equals(FAIL_TITLE)) {
            return;
        }
        voiceBack_iv.setVisibility(View.VISIBLE);
        voiceVolume_iv.setVisibility(View.GONE);
        voiceTitle_tv.setText(CANCEL_TITLE);
        voiceIcon_iv.setVisibility(View.GONE);
        voiceBack_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(R.mipmap.popup_back));
    }

    public boolean isShowing(){
        return mBasePopupWindow.isShowing();
    }

    /**
     * Both dismiss overloads do nothing when the popup is closed; the boolean overload forwards
     * its flag to BasePopupWindow.
     */
    public void dismiss(){
        if(mBasePopupWindow.isShowing()){
            mBasePopupWindow.dismiss();
        }
    }

    public void dismiss(boolean b){
        if(mBasePopupWindow.isShowing()){
            mBasePopupWindow.dismiss(b);
        }
    }

    /**
     * VoiceButton passes half the screen width and half the screen height.
     */
    public void showPopupWindow(int x, int y) {

        mBasePopupWindow.showPopupWindow(x, y);
    }

    /**
     * Has no guard, so it overrides any other state, and it sets FAIL_TITLE, which makes the
     * guarded setters return early until init.
     */
    public void showFail(){
        voiceBack_iv.setVisibility(View.VISIBLE);
        voiceVolume_iv.setVisibility(View.GONE);
        voiceIcon_iv.setVisibility(View.GONE);
        voiceBack_iv.setImageDrawable(mBasePopupWindow.getContext().getResources().getDrawable(R.drawable.atom_ui_popup_voice_warn));
        voiceTitle_tv.setText(FAIL_TITLE);
    }

}
