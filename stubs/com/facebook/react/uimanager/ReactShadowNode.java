// Stand-in for React Native's ReactShadowNode: the layout node of one view (tag, view class, children, laid-out frame).
package com.facebook.react.uimanager;

import java.util.ArrayList;
import java.util.List;

public class ReactShadowNode {
    private int mReactTag;
    private String mViewClassName;
    private ReactShadowNode mParent;
    private final List<ReactShadowNode> mChildren = new ArrayList<>();
    private float mLayoutX;
    private float mLayoutY;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public int getReactTag() {
        return mReactTag;
    }

    public void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    public String getViewClass() {
        return mViewClassName;
    }

    public void setViewClassName(String viewClassName) {
        mViewClassName = viewClassName;
    }

    public ReactShadowNode getParent() {
        return mParent;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public ReactShadowNode getChildAt(int i) {
        return mChildren.get(i);
    }

    public void addChildAt(ReactShadowNode child, int i) {
        mChildren.add(i, child);
        child.mParent = this;
    }

    public void setLayout(float x, float y, float width, float height) {
        mLayoutX = x;
        mLayoutY = y;
        mLayoutWidth = width;
        mLayoutHeight = height;
    }

    public float getLayoutX() {
        return mLayoutX;
    }

    public float getLayoutY() {
        return mLayoutY;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }
}
