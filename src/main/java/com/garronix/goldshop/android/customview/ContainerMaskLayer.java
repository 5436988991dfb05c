/*
 * Hosts the shape-editing controls as a full-size overlay. The constructor inflates the layout,
 * pulls out the MapMaskLayer and the control buttons, then wires listeners. Shape buttons ask the
 * MapMaskLayer to add a child of the matching type, and several are gated on the zoom values given
 * to the first constructor. Holding a rotate or stretch button starts a runnable on the
 * main-thread handler that repeats the matching trimming call every 50 ms until release. Statuses
 * come back from the MapMaskLayer through getStatusBack, which records currentStatus and switches
 * which control panels are visible, as local clicks also do.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garronix.goldshop.android.R;
import com.evsafen.standardwormpex.toast.ShadowToast;

/**
 * Acts both as the click listener for every control button and as the StatusBack the MapMaskLayer
 * reports to.
 */
public class ContainerMaskLayer extends FrameLayout implements View.OnClickListener, StatusBack {

    private LinearLayout rotateLeftLinearLayout;
    private LinearLayout meitu_right_flexible;
    private ScrollView meitu_box;
    private ImageView meitu_clockwise_left;
    private ImageView meitu_lfcompress;
    private ImageView meitu_tbstretch;
    private ImageView meitu_switch;
    private ImageView meitu_anticlockwise_right;
    private ImageView meitu_clockwise_right;
    private ImageView meitu_tbcompress;
    private ImageView meitu_lfstretch;
    private ImageView meitu_anticlockwise_left;
    private ImageView meitu_chexiao;
    private ImageView meitu_wancheng;
    private MapMaskLayer mMapMaskLayer;
    private Context mContext;
    private View mView;
    /**
     * Last panel state applied; null until the first click or status arrives, so the first
     * reported status is never skipped.
     */
    private ButtonStatus currentStatus;
    /**
     * Both zoom values are set only by the three-argument constructor; other constructors leave
     * them at 0.
     */
    private float currentZoom;
    private float maxZoom;

    /**
     * Id of the button last touched, shared between the touch listener and the repeating runnable,
     * which reads it on each tick.
     */
    int touchedViewId;

    /**
     * Bound to the main looper so the repeated trimming calls run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-reposting task; it must stay in this field because the task reposts whatever the field
     * holds.
     */
    private Runnable runnable;

    /**
     * Chains through the full constructor first, so the view is built before the zooms are stored;
     * the zooms are read only later in onClick.
     */
    public ContainerMaskLayer(Context context, float currentZoom, float maxZoom) {
        this(context, null);
        this.currentZoom = currentZoom;
        this.maxZoom = maxZoom;
    }

    public ContainerMaskLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerMaskLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initMaskLayer must run before initEvent, because initEvent uses mMapMaskLayer and the
     * buttons it looks up.
     */
    public ContainerMaskLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
        initMaskLayer();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The explicit MATCH_PARENT params are needed because the layout was inflated without a
        // parent, so no layout params were attached to it.
        addView(mView, params);
        initEvent();
    }

    public void initEvent() {
        // Subscribes to status changes so getStatusBack can keep the panels in step with the
        // layer.
        mMapMaskLayer.addStatusBack(this);

        runnable = new Runnable() {
            @Override
            public void run() {
                doActionbyType(touchedViewId);
                // Reposting at the end of run keeps the action repeating every 50 ms until the
                // callback is removed.
                handler.postDelayed(runnable, 50);
            }
        };

        // All eight rotate and stretch buttons share this behaviour: pressing and holding repeats
        // the action.
        meitu_clockwise_left.setOnTouchListener(new MyOnTouchListener());
        meitu_anticlockwise_left.setOnTouchListener(new MyOnTouchListener());
        meitu_anticlockwise_right.setOnTouchListener(new MyOnTouchListener());
        meitu_clockwise_right.setOnTouchListener(new MyOnTouchListener());
        meitu_tbstretch.setOnTouchListener(new MyOnTouchListener());
        meitu_lfcompress.setOnTouchListener(new MyOnTouchListener());
        meitu_tbcompress.setOnTouchListener(new MyOnTouchListener());
        meitu_lfstretch.setOnTouchListener(new MyOnTouchListener());

    }

    private class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Updated on every touch event, so the running task always acts on the button
            // currently held.
            touchedViewId = v.getId();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Posting right away gives one step on a short tap; later steps follow at 50
                    // ms intervals while held.
                    handler.post(runnable);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Removing the callback stops the repetition. A fresh runnable is then stored
                    // for the next press, in the same form as the one built in initEvent.
                    handler.removeCallbacks(runnable);
                    Log.d("xxxx","xxxx");
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            doActionbyType(touchedViewId);
                            handler.postDelayed(runnable, 50);
                        }
                    };
                    break;
            }
            // Returning true claims the whole gesture, so this button keeps receiving the later
            // MOVE and UP events.
            return true;
        }
    }

    /**
     * Maps a button id to one trimming step. Ids of other views do nothing. Per step, rotation
     * changes by ±0.01 and width or height by ±2. Held for one second (about 20 steps), that comes
     * to 0.2 of rotation or 40 units of size.
     */
    private void doActionbyType(int touchedViewId) {
        if(touchedViewId == R.id.meitu_anticlockwise_left || touchedViewId == R.id.meitu_anticlockwise_right){

            mMapMaskLayer.rotateTrimming(0.01);
        }else if (touchedViewId == R.id.meitu_clockwise_left || touchedViewId == R.id.meitu_clockwise_right){

            mMapMaskLayer.rotateTrimming(-0.01);
        }else if (touchedViewId == R.id.meitu_lfcompress){

            mMapMaskLayer.scaleWidthTrimming(-2);

        }else if (touchedViewId == R.id.meitu_lfstretch){

            mMapMaskLayer.scaleWidthTrimming(2);

        }else if (touchedViewId == R.id.meitu_tbcompress){

            mMapMaskLayer.scaleHeightTrimming(-2);

        }else if (touchedViewId == R.id.meitu_tbstretch){

            mMapMaskLayer.scaleHeightTrimming(2);


        }
    }

    public MapMaskLayer getMapMaskLayer() {
        return mMapMaskLayer;
    }

    public void initMaskLayer() {
        // Inflated with no parent and not attached; the constructor adds it later with its own
        // params.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dlg_activity_main, null, false);
        mMapMaskLayer = mView.findViewById(R.id.mapmasklayer);

        rotateLeftLinearLayout = mView.findViewById(R.id.meitu_left_rotate);
        meitu_box = mView.findViewById(R.id.meitu_box);

        meitu_right_flexible = mView.findViewById(R.id.meitu_right_flexible);

        meitu_clockwise_left = mView.findViewById(R.id.meitu_clockwise_left);
        meitu_lfcompress = mView.findViewById(R.id.meitu_lfcompress);
        meitu_tbstretch = mView.findViewById(R.id.meitu_tbstretch);
        meitu_switch = mView.findViewById(R.id.meitu_switch);
        meitu_anticlockwise_right = mView.findViewById(R.id.meitu_anticlockwise_right);
        meitu_clockwise_right = mView.findViewById(R.id.meitu_clockwise_right);
        meitu_tbcompress = mView.findViewById(R.id.meitu_tbcompress);
        meitu_lfstretch = mView.findViewById(R.id.meitu_lfstretch);
        meitu_anticlockwise_left = mView.findViewById(R.id.meitu_anticlockwise_left);

        meitu_chexiao = mView.findViewById(R.id.meitu_chexiao);
        meitu_wancheng = mView.findViewById(R.id.meitu_wancheng);

        // Every shape and control button routes to onClick in this class, which tells them apart
        // by view id.
        mView.findViewById(R.id.s_a).setOnClickListener(this);
        mView.findViewById(R.id.d_a).setOnClickListener(this);
        mView.findViewById(R.id.r_a).setOnClickListener(this);
        mView.findViewById(R.id.g_a).setOnClickListener(this);
        mView.findViewById(R.id.r_r).setOnClickListener(this);
        mView.findViewById(R.id.sr_r).setOnClickListener(this);
        mView.findViewById(R.id.xxxx).setOnClickListener(this);
        mView.findViewById(R.id.shangquan).setOnClickListener(this);
        mView.findViewById(R.id.xiezilou).setOnClickListener(this);
        mView.findViewById(R.id.xiaoqu).setOnClickListener(this);
        mView.findViewById(R.id.meitu_chexiao).setOnClickListener(this);
        mView.findViewById(R.id.meitu_wancheng).setOnClickListener(this);
        mView.findViewById(R.id.ditie).setOnClickListener(this);
        mView.findViewById(R.id.gongjiao).setOnClickListener(this);
        mView.findViewById(R.id.honglvdeng).setOnClickListener(this);
        mView.findViewById(R.id.zhugandao).setOnClickListener(this);
        mView.findViewById(R.id.kcxzhanlan).setOnClickListener(this);
        mView.findViewById(R.id.bkcxzhalan).setOnClickListener(this);

        meitu_switch.setOnClickListener(this);
        meitu_clockwise_left.setOnClickListener(this);
        meitu_anticlockwise_left.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still get the event, but the layer always reports it as handled, so touches
        // never fall through to whatever lies beneath the overlay.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so buttons and the MapMaskLayer receive their touches directly.
        super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.s_a) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.SINGLE_HEADED_ARROW);
        } else if (viewId == R.id.d_a) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.DOUBLE_HEADED_ARROW);
        } else if (viewId == R.id.r_a) {
            // Drawing is allowed only when maxZoom − currentZoom is 1, within 0.0001. Example: max
            // 19 and current 18 adds the shape, while max 19 and current 19 gives |0 − 1| = 1 and
            // shows the toast. When both zooms are left at 0, every gated button shows the toast.
            if(Math.abs((maxZoom - currentZoom) - 1) >= 0.0001){
                ShadowToast.show(Toast.makeText(mContext, "请先退出画板，将地图放至最大再画！", Toast.LENGTH_SHORT));
            }else{
                mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_RED);
            }
        } else if (viewId == R.id.g_a) {
            if(Math.abs((maxZoom - currentZoom) - 1) >= 0.0001){
                ShadowToast.show(Toast.makeText(mContext, "请先退出画板，将地图放至最大再画！", Toast.LENGTH_SHORT));
            }else{
                mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_GRAY);
            }
        } else if (viewId == R.id.r_r) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE);
            // Rectangle-style shapes switch to the panel with the done and undo buttons and record
            // that state, so the layer's matching status report is ignored.
            rhomboidShow();
            currentStatus =  ButtonStatus.BUTTON_RHOMBOID;
        } else if (viewId == R.id.sr_r) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_SHADOW);
            rhomboidShow();
            currentStatus =  ButtonStatus.BUTTON_RHOMBOID;
        } else if (viewId == R.id.xxxx) {
            if(Math.abs((maxZoom - currentZoom) - 1) >= 0.0001){
                ShadowToast.show(Toast.makeText(mContext, "请先退出画板，将地图放至最大再画！", Toast.LENGTH_SHORT));
            }else{
                mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO);
            }
        } else if (viewId == R.id.shangquan) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_SHANGQUAN);
            rhomboidShow();
            currentStatus = ButtonStatus.BUTTON_RHOMBOID;
        } else if (viewId == R.id.xiezilou) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_XIEZILOU);
            rhomboidShow();
            currentStatus = ButtonStatus.BUTTON_RHOMBOID;
        } else if (viewId == R.id.xiaoqu) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_XIAOQU);
            rhomboidShow();
            currentStatus = ButtonStatus.BUTTON_RHOMBOID;
        } else if (viewId == R.id.meitu_switch) {
            // Only reveals the shape box; the other panels keep whatever visibility they had.
            boxShow();
            currentStatus =  ButtonStatus.BUTTON_BOX;
        } else if (viewId == R.id.meitu_chexiao) {
            // Undo is delegated entirely to the layer.
            mMapMaskLayer.rollback();
            //撤销操作
        } else if (viewId == R.id.meitu_wancheng) {
            //完成操作
            mMapMaskLayer.setEditable(false);
            // Editing on the layer is turned off first, then the panel changes from done/undo to
            // the switch button.
            rhomboidDoneShow();
            currentStatus = ButtonStatus.BUTTON_RHOMBOID_DONE;
        } else if (viewId == R.id.zhugandao) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_ZHUGANDAO);
        } else if (viewId == R.id.kcxzhanlan) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_YES_ZHALAN);
        } else if (viewId == R.id.bkcxzhalan) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_NO_ZHALAN);
        } else if (viewId == R.id.ditie) {
            if(Math.abs((maxZoom - currentZoom) - 1) >= 0.0001){
                ShadowToast.show(Toast.makeText(mContext, "请先退出画板，将地图放至最大再画！", Toast.LENGTH_SHORT));
            }else{
                mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY);
            }
        } else if (viewId == R.id.gongjiao) {
            if(Math.abs((maxZoom - currentZoom) - 1) >= 0.0001){
                ShadowToast.show(Toast.makeText(mContext, "请先退出画板，将地图放至最大再画！", Toast.LENGTH_SHORT));
            }else{
                mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_BUS);
            }
        } else if (viewId == R.id.honglvdeng) {
            if(Math.abs((maxZoom - currentZoom) - 1) >= 0.0001){
                ShadowToast.show(Toast.makeText(mContext, "请先退出画板，将地图放至最大再画！", Toast.LENGTH_SHORT));
            }else{
                mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_LIGHT);
            }
        }
    }


    /**
     * Maps each status to a panel layout. BUTTON_BOX and BUTTON_BOX_HIDE touch only the shape box.
     */
    private void buttonSwitch(ButtonStatus buttonStatus){
        switch (buttonStatus){
            case BUTTON_ANNOTATION:
                annotationShow();
                break;
            case BUTTON_BOX:
                boxShow();
                break;
            case BUTTON_ARROW:
                arrowShow();
                break;
            case BUTTON_RHOMBOID:
                rhomboidShow();
                break;
            case BUTTON_RHOMBOID_DONE:
                rhomboidDoneShow();
                break;
            case BUTTON_BOX_HIDE:
                boxHide();
                break;
        }
    }


    /**
     * Same as rhomboidShow, except that done and undo are hidden and the switch button is shown.
     */
    private void rhomboidDoneShow(){
        meitu_box.setVisibility(GONE);
        rotateLeftLinearLayout.setVisibility(GONE);
        meitu_right_flexible.setVisibility(VISIBLE);
        meitu_tbcompress.setVisibility(GONE);
        meitu_tbstretch.setVisibility(GONE);
        meitu_lfcompress.setVisibility(GONE);
        meitu_lfstretch.setVisibility(GONE);

        meitu_clockwise_right.setVisibility(GONE);
        meitu_anticlockwise_right.setVisibility(GONE);

        meitu_wancheng.setVisibility(GONE);
        meitu_chexiao.setVisibility(GONE);
        meitu_switch.setVisibility(VISIBLE);
    }

    /**
     * Hides the shape box, the left rotate column and every stretch and right-side rotate button,
     * leaving only done and undo on the right.
     */
    private void rhomboidShow(){
        meitu_box.setVisibility(GONE);
        rotateLeftLinearLayout.setVisibility(GONE);
        meitu_right_flexible.setVisibility(VISIBLE);
        meitu_tbcompress.setVisibility(GONE);
        meitu_tbstretch.setVisibility(GONE);
        meitu_lfcompress.setVisibility(GONE);
        meitu_lfstretch.setVisibility(GONE);

        meitu_clockwise_right.setVisibility(GONE);
        meitu_anticlockwise_right.setVisibility(GONE);

        meitu_wancheng.setVisibility(VISIBLE);
        meitu_chexiao.setVisibility(VISIBLE);
        meitu_switch.setVisibility(GONE);
    }

    private void boxShow(){
        meitu_box.setVisibility(VISIBLE);
    }

    private void boxHide(){
        meitu_box.setVisibility(GONE);
    }

    /**
     * Shows only the right-side rotate pair plus the switch button.
     */
    private void annotationShow(){
        meitu_box.setVisibility(GONE);
        rotateLeftLinearLayout.setVisibility(GONE);
        meitu_right_flexible.setVisibility(VISIBLE);
        meitu_tbcompress.setVisibility(GONE);
        meitu_tbstretch.setVisibility(GONE);
        meitu_lfcompress.setVisibility(GONE);
        meitu_lfstretch.setVisibility(GONE);

        meitu_clockwise_right.setVisibility(VISIBLE);
        meitu_anticlockwise_right.setVisibility(VISIBLE);

        meitu_switch.setVisibility(VISIBLE);
        meitu_wancheng.setVisibility(GONE);
        meitu_chexiao.setVisibility(GONE);

    }

    /**
     * Shows the left rotate column and all four stretch buttons, with the right-side rotate pair
     * hidden.
     */
    private void arrowShow(){
        meitu_box.setVisibility(GONE);
        rotateLeftLinearLayout.setVisibility(VISIBLE);
        meitu_right_flexible.setVisibility(VISIBLE);
        meitu_tbcompress.setVisibility(VISIBLE);
        meitu_tbstretch.setVisibility(VISIBLE);
        meitu_lfcompress.setVisibility(VISIBLE);
        meitu_lfstretch.setVisibility(VISIBLE);

        meitu_clockwise_right.setVisibility(GONE);
        meitu_anticlockwise_right.setVisibility(GONE);

        meitu_switch.setVisibility(VISIBLE);
        meitu_wancheng.setVisibility(GONE);
        meitu_chexiao.setVisibility(GONE);
    }

    @Override
    public void getStatusBack(ButtonStatus status) {
        // A repeated status is dropped, so panels the user has changed since then are not reset.
        // Example: after the user presses switch (BUTTON_BOX), a BUTTON_BOX report from the layer
        // does nothing.
        if(status == currentStatus){
            return;
        }
        buttonSwitch(status);
        currentStatus =  status;
    }
}
