/*
 * Push-to-talk button: pressing shows a popup at the screen centre and starts recording through
 * its presenter. Dragging more than two button heights above the button switches the popup to a
 * cancel prompt. Releasing sends the recording only if the finger is still inside that zone. The
 * button also implements IVoiceView, so the presenter reports too-short, failure and volume back
 * to it, and it forwards each to the popup only while the popup is open. initView must run before
 * the first press, because the presenter's output file and recorder are created there.
 */
package com.garronix.im.btalk.view.medias.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.evsafen.sdk.utils.Log;

public class VoiceButton extends AppCompatButton implements IVoiceView{
    private static final String TAG = "VoiceButton";

    private VoicePresenter mVoicePresenter;
    private VoicePopupWindow mVoicePopup;

    /**
     * Screen size from Utils, halved in touchDown to place the popup at the screen centre.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Label while the finger is inside the valid zone; moveUpText replaces it outside the zone,
     * and noPressText is restored after release or cancel.
     */
    private String pressText = "松开 结束";
    private String noPressText = "按住 说话";
    private String moveUpText = "松开手指 取消发送";


    public VoiceButton(Context context) {
        super(context);
        init(context);


    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so each button owns one popup and one presenter that is wired
     * back to this button as its IVoiceView.
     */
    private void init(Context context){
        mVoicePresenter = new VoicePresenterImpl(this);
        mVoicePopup = new VoicePopupWindow(context);

        screenWidth = Utils.getScreenWidth(context);
        screenHeight = Utils.getScreenHeight(context);

    }

    /**
     * Dispatches on the masked action so pointer index bits are ignored; the return value still
     * comes from super, keeping the normal button press handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchMove(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchUp(event);
                break;
            }
            // A system cancel gets the same reset as touchUp but never sends.
            case MotionEvent.ACTION_CANCEL: {
                Log.d(TAG, "cancel");
                //录音结束，不发送
                mVoicePresenter.onRecordStop();
                stopPopup();
                setBackgroundResource(R.drawable.atom_ui_nopress_sharp);
                setText(noPressText);
                invalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The final finger position decides send or discard; afterwards the popup is hidden and the
     * idle background and label are restored in every case.
     */
    private void touchUp(MotionEvent event){
        Log.d(TAG, "up");
        Log.d(TAG,"y:"+event.getY());
        Log.d(TAG,"height:"+getHeight());
        if (isTouchValidRoom(event)) {

            //录音结束，并且发送
            mVoicePresenter.onRecordStopAndSend();
        }
        else {
            //录音结束，不发送
            mVoicePresenter.onRecordStop();
        }
        stopPopup();
        setBackgroundResource(R.drawable.atom_ui_nopress_sharp);
        setText(noPressText);
        invalidate();
    }

    /**
     * Runs on every move event and reapplies the normal or cancel state each time, so dragging
     * back into the zone restores the recording prompt; a failure state is kept by the popup
     * itself.
     */
    private void touchMove(MotionEvent event){
        Log.d(TAG, "move");
        Log.d(TAG,"y:"+event.getY());
        Log.d(TAG,"height:"+getHeight());
        if(isTouchValidRoom(event)){
            setText(pressText);
            ChangeToRecord();

        }else{
            changeToCancel();
            setText(moveUpText);
        }
        invalidate();
    }

    /**
     * Resets the popup content with init before showing it, so a cancel, warning or failure state
     * from the previous press does not carry over, then starts recording.
     */
    private void touchDown(MotionEvent event){
        Log.d(TAG, "down");
        Log.d(TAG,"y:"+event.getY());
        Log.d(TAG,"height:"+getHeight());

        setBackgroundResource(R.drawable.atom_ui_press_sharp);
        mVoicePopup.init();
        mVoicePopup.showPopupWindow(screenWidth / 2, screenHeight / 2);

        mVoicePresenter.onRecordStart();
        setText(pressText);

        invalidate();
    }

    /**
     * Gives the presenter its output file and recorder; without this call the press fails to start
     * and recordFail shows the failure state.
     */
    public void initView(String path) {
        mVoicePresenter.initView(path);
    }

    /**
     * Only the vertical position is checked, and getY is relative to the button top. With height
     * 100, y = -150 counts as valid and y = -250 cancels; any point below or beside the button is
     * valid.
     */
    private boolean isTouchValidRoom(MotionEvent event) {
        return  event.getY() >= -getHeight() * 2 ;
    }

    /**
     * Shows the too-short warning before dismissing with true, whereas stopPopup passes false.
     */
    @Override
    public void shortTime() {
        Log.d(TAG,"》》》》》》》》 时间太短");
        if(mVoicePopup.isShowing()){
            mVoicePopup.setTimeSoShortWarn();
            mVoicePopup.dismiss(true);
        }
    }

    /**
     * Leaves the popup open in the failure state, which the popup keeps until the next init.
     */
    @Override
    public void recordFail() {
        Log.d(TAG,"》》》》》》》》fail");
        if(mVoicePopup.isShowing()){
            mVoicePopup.showFail();

        }
    }

    /**
     * The level comes from the presenter's decibel mapping; out-of-range values are clamped by the
     * popup.
     */
    @Override
    public void recordbd(int db) {
        Log.d(TAG,"》》》》》》》》bd:"+String.valueOf(db));
        if(mVoicePopup.isShowing()){
            mVoicePopup.setVolume(db);
        }
    }

    @Override
    public void stopPopup() {
        if(mVoicePopup.isShowing()){
            mVoicePopup.dismiss(false);
        }
    }

    private void changeToCancel() {
        Log.d(TAG,"》》》》》》》》抬起取消录音");
        mVoicePopup.setCancel();
    }

    private void ChangeToRecord(){
        Log.d(TAG,"》》》》》》》》继续录音");
        mVoicePopup.setNormal();
    }

}
