/*
 * Hosts a stack of drawing child views over a map and tracks which one is active. Children are
 * built from the integer type codes below and added to both lists and the view hierarchy. The last
 * child added or tapped becomes mView, which the trimming, rollback and edit calls act on. Taps
 * are detected in dispatchTouchEvent and passed to moveViewTree, which deletes, selects or raises
 * a child. Each change of active child reports a ButtonStatus through StatusBack, so addStatusBack
 * must be called before any child is added, removed or tapped.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garronix.goldshop.android.R;
import com.evsafen.sdk.update.BaseDialog;
import com.evsafen.sdk.update.ChooseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标注Layer
 */

public class MapMaskLayer extends FrameLayout {

    private Context mContext;
    /**
     * Active child that edit calls target; null before the first add and after the last child is
     * deleted.
     */
    private BaseGraphView mView;
    /**
     * Children in stacking order: the last element is the front-most one and, after a tap
     * selection, the active one.
     */
    List<BaseGraphView> mViews = new ArrayList<>();
    /**
     * Same children in the order they were added; it is never reordered, so getGraphData reports
     * in creation order.
     */
    List<BaseGraphView> mViewsCopy = new ArrayList<>();
    /**
     * DownX/DownY hold the last pointer position and are updated on every move, so moveX/moveY add
     * up the per-axis path length since ACTION_DOWN.
     */
    private float DownX;
    private float DownY;
    private float moveX;
    private float moveY;
    private long currentMS;
    private StatusBack mStatusBack;

    /**
     * Type codes accepted by addChildViewByType and compared against each child's type field.
     */
    public static final int DOUBLE_HEADED_ARROW = 0;//双箭箭头
    public static final int SINGLE_HEADED_ARROW = 1;//单箭头
    public static final int RECTANGLE = 2;
    public static final int RECTANGLE_SHADOW = 3;
    public static final int TOUCHIMAGEVIEW_RED = 4;
    public static final int TOUCHIMAGEVIEW_GRAY = 5;
    public static final int TOUCHIMAGEVIEW_CHAHAO = 6;
    public static final int RECTANGLE_SHANGQUAN = 7;//商权
    public static final int RECTANGLE_LOUYU = 8;//楼宇
    public static final int NEW_TOUCHIMAGEVIEW_RED = 9;
    public static final int NEW_TOUCHIMAGEVIEW_GRAY = 10;
    public static final int NEW_TOUCHIMAGEVIEW_CHAHAO = 11;
    public static final int RECTANGLE_XIEZILOU = 12;
    public static final int RECTANGLE_XIAOQU = 13;
    public static final int TOUCHIMAGEVIEW_SUBWAY = 14;
    public static final int TOUCHIMAGEVIEW_BUS = 15;
    public static final int TOUCHIMAGEVIEW_LIGHT = 16;
    public static final int RECTANGLE_ZHUGANDAO = 17;
    public static final int RECTANGLE_YES_ZHALAN = 18;
    public static final int RECTANGLE_NO_ZHALAN = 19;

    public MapMaskLayer(Context context) {
        this(context, null);
    }

    public MapMaskLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Measures with the current width and height as exact specs and lays out at the current
     * bounds, so children are re-laid out without the layer changing size.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Measure and lay out again on a later message loop pass
        post(measureAndLayout);
    }

    /**
     * A PolygonView with two or fewer vertices is left out; e.g. a polygon with 2 vertices gives
     * no entry, while one with 3 does.
     */
    public List<GraphDataModel> getGraphData() {
        List<GraphDataModel> list=new ArrayList<>();
        for (BaseGraphView view:
             mViewsCopy) {
            if(view instanceof PolygonView){
                if (((PolygonView) view).getVertices().size()>2){
                    list.add(view.getGraphDataModel());
                }
            }else{
                list.add(view.getGraphDataModel());
            }
        }
        return list;
    }

    public void addStatusBack(StatusBack statusBack){
        mStatusBack=statusBack;
    }

    /**
     * The trimming methods act on the active view and do nothing when there is none.
     */
    public void rotateTrimming(double rotate) {
        if (mView == null) return;
        mView.rotate(rotate);
    }

    public void scaleWidthTrimming(int scale) {
        if (mView == null) return;
        mView.scaleWidth(scale);
    }

    public void scaleHeightTrimming(int scale) {
        if (mView == null) return;
        mView.scaleHeight(scale);
    }

    public void rollback() {
        if (mView == null) return;
        // A polygon with no vertices has nothing to undo, so the user is asked to confirm and the
        // positive button deletes the whole child; otherwise the child undoes one step itself.
        if (mView instanceof PolygonView&&((PolygonView) mView).getVertices().size()<=0) {
            final com.evsafen.sdk.update.ChooseDialog dialog = new ChooseDialog.Builder(mContext)
                    .setContent("您确定放弃本次图形编辑吗？")
                    .setNegativeBtn("取消", null)
                    .setPositiveBtn("确定", new BaseDialog.BaseDialogClickListener.OnBottomListener() {
                        @Override
                        public void onClick() {
                            deleteViewChild();
                        }
                    }).build();
            dialog.setCancelable(true);
            dialog.show();
        }else{
            mView.rollback();
        }
    }

    public void setEditable(boolean editable){
        if (mView == null) return;
        // Leaving edit mode with a polygon of two or fewer vertices removes it; otherwise the
        // highlight is the inverse of the edit state.
        if(mView instanceof PolygonView&&((PolygonView) mView).getVertices().size()<=2){

            deleteViewChild();
        }else {
            mView.setEditable(editable);
            mView.setHighLight(!editable);
        }
    }

    /**
     * Codes outside the constants above return null. For image variants the drawable follows the
     * type, e.g. TOUCHIMAGEVIEW_BUS (15) uses R.mipmap.gjbus and passes false, while the red and
     * gray arrows pass true.
     */
    private BaseGraphView getChildViewByType(int type) {
        switch (type) {
            case RECTANGLE:
            case RECTANGLE_SHANGQUAN:
            case RECTANGLE_LOUYU:
            case RECTANGLE_SHADOW:
            case RECTANGLE_XIEZILOU:
            case RECTANGLE_XIAOQU:
                PolygonView polygonView=new PolygonView(mContext);
                polygonView.initPolygonView(type);
                return polygonView;
            case DOUBLE_HEADED_ARROW:
            case SINGLE_HEADED_ARROW:
                return new ArrowView(mContext,type);
            case TOUCHIMAGEVIEW_RED:
            case TOUCHIMAGEVIEW_GRAY:
                return new TouchImageView(mContext, type == TOUCHIMAGEVIEW_RED ? R.mipmap.dlg_red_arrower : R.mipmap.dlg_gray_arrower, true,type);
            case TOUCHIMAGEVIEW_CHAHAO:
            case TOUCHIMAGEVIEW_BUS:
            case TOUCHIMAGEVIEW_LIGHT:
            case TOUCHIMAGEVIEW_SUBWAY:
                return new TouchImageView(mContext, type == TOUCHIMAGEVIEW_CHAHAO ?R.mipmap.dlg_hinder:
                        (type == TOUCHIMAGEVIEW_BUS ? R.mipmap.gjbus : (type == TOUCHIMAGEVIEW_LIGHT ? R.mipmap.hllight : R.mipmap.dtsubway)), false,type);
            case NEW_TOUCHIMAGEVIEW_RED:
            case NEW_TOUCHIMAGEVIEW_GRAY:
                return new CircleView(mContext,type);
            case NEW_TOUCHIMAGEVIEW_CHAHAO:
                return new CircleView(mContext,type);
            case RECTANGLE_ZHUGANDAO:
                return new FillRectangleView(mContext,type);
            case RECTANGLE_YES_ZHALAN:
                return new ImaginaryLineView(mContext, type);
            case RECTANGLE_NO_ZHALAN:
                return new FullLineView(mContext,type);
            default:
                return null;
        }
    }

    /**
     * After removal the top of mViews becomes active and highlighted. Rectangle types report
     * BUTTON_RHOMBOID_DONE here, not the BUTTON_RHOMBOID that getStatusbyType would give.
     */
    public void deleteViewChild(){
        if (mView == null) return;
        removeView(mView);
        mViews.remove(mView);
        mViewsCopy.remove(mView);
        if(mViews.size()>0){
            mViews.get(mViews.size()-1).setHighLight(true);
            mView=mViews.get(mViews.size()-1);
            if(mView.type==RECTANGLE_SHANGQUAN||mView.type==RECTANGLE_LOUYU||mView.type==RECTANGLE
                    ||mView.type==RECTANGLE_SHADOW||mView.type==RECTANGLE_XIEZILOU||mView.type==RECTANGLE_XIAOQU){
                mStatusBack.getStatusBack(ButtonStatus.BUTTON_RHOMBOID_DONE);
            }else{
                mStatusBack.getStatusBack(getStatusbyType(mView.type));
            }
        }else{
            mView=null;
            mStatusBack.getStatusBack(ButtonStatus.BUTTON_RHOMBOID_DONE);
        }
    }

    /**
     * RECTANGLE and any unlisted code fall to BUTTON_RHOMBOID; e.g. adding RECTANGLE_LOUYU (8)
     * reports BUTTON_RHOMBOID, but reselecting it later reports BUTTON_RHOMBOID_DONE.
     */
    private ButtonStatus getStatusbyType(int type){
        switch (type) {
            case RECTANGLE_YES_ZHALAN:
            case RECTANGLE_NO_ZHALAN:
            case RECTANGLE_ZHUGANDAO:
            case DOUBLE_HEADED_ARROW:
            case SINGLE_HEADED_ARROW:
                return ButtonStatus.BUTTON_ARROW;
            case TOUCHIMAGEVIEW_RED:
            case TOUCHIMAGEVIEW_GRAY:
            case NEW_TOUCHIMAGEVIEW_RED:
            case NEW_TOUCHIMAGEVIEW_GRAY:
                return ButtonStatus.BUTTON_ANNOTATION;
            case TOUCHIMAGEVIEW_CHAHAO:
            case NEW_TOUCHIMAGEVIEW_CHAHAO:
            case TOUCHIMAGEVIEW_SUBWAY:
            case TOUCHIMAGEVIEW_BUS:
            case TOUCHIMAGEVIEW_LIGHT:
                return ButtonStatus.BUTTON_RHOMBOID_DONE;
            case RECTANGLE:
            default:
                return ButtonStatus.BUTTON_RHOMBOID;
        }
    }

    public void addChildViewByType(int type){
        BaseGraphView view = getChildViewByType(type);
        addViewChild(view);
    }

    /**
     * The previous active child loses its highlight; the new one is highlighted only if it is not
     * editable, and its status is reported.
     */
    public void addViewChild(BaseGraphView view){
        LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.gravity= Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        addView(view,layoutParams);
        mViews.add(view);
        mViewsCopy.add(view);
        if(mView!=null){
            mView.setHighLight(false);
        }
        if(!view.editable){
            view.setHighLight(true);
        }
        mView=view;
        mStatusBack.getStatusBack(getStatusbyType(mView.type));
    }

    /**
     * A tap first asks the active child whether the point means delete. Otherwise children are
     * checked from front to back, and the first that contains the point wins. If that child is not
     * already in front, it is raised, moved to the end of mViews and made active, and the former
     * front child, now second to last, loses its highlight. E.g. with mViews [A,B,C], a tap inside
     * only A gives [B,C,A] and unhighlights C, while a tap on C changes nothing.
     */
    private void moveViewTree(MotionEvent event){
        if(mView==null){
            return;
        }
        if(mView.shouldDelete(event.getX(),event.getY())){
            deleteViewChild();
        }else{
            for (int i = mViews.size()-1; i >=0; i--) {
                BaseGraphView view=mViews.get(i);
                if(view.isInView(event.getX(),event.getY())){
                    if(i!=mViews.size()-1){
                        bringChildToFront(view);
                        mViews.remove(view);
                        mViews.add(view);
                        view.setHighLight(true);
                        mView=view;
                        if(mView.type==RECTANGLE_SHANGQUAN||mView.type==RECTANGLE_LOUYU||mView.type==RECTANGLE
                                ||mView.type==RECTANGLE_SHADOW||mView.type==RECTANGLE_XIEZILOU||mView.type==RECTANGLE_XIAOQU){
                            mStatusBack.getStatusBack(ButtonStatus.BUTTON_RHOMBOID_DONE);
                        }else{
                            mStatusBack.getStatusBack(getStatusbyType(mView.type));
                        }
                        if(mViews.size()>=2){
                            mViews.get(mViews.size()-2).setHighLight(false);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children get every event first; returning true keeps the whole gesture coming to this
        // layer whatever the children returned.
        super.dispatchTouchEvent(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                DownX = event.getX();
                DownY = event.getY();
                moveX=0;
                moveY=0;
                currentMS=System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:
                // Each step's distance is added per axis, so a back-and-forth drag still counts as
                // moved.
                moveX += Math.abs(event.getX() - DownX);
                moveY += Math.abs(event.getY() - DownY);
                DownX=event.getX();
                DownY=event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Treat as a tap when short or barely moved
                if(System.currentTimeMillis()-currentMS<=200||(!(moveX>20)&&!(moveY>20))){
                    moveViewTree(event);
                    mStatusBack.getStatusBack(ButtonStatus.BUTTON_BOX_HIDE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Never intercepts, so children always see events; taps are read in dispatchTouchEvent
        // instead.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }
}
