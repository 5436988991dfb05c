// Stand-in for the maker's rn30 fork's CSSNode (old React Native css-layout): a layout node with
// children and its laid-out frame.
package com.facebook.rn30.csslayout;

import java.util.ArrayList;
import java.util.List;

public class CSSNode {
    private final List<CSSNode> mChildren = new ArrayList<>();
    private CSSNode mParent;
    private float mLayoutX;
    private float mLayoutY;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public int getChildCount() {
        return mChildren.size();
    }

    public CSSNode getChildAt(int i) {
        return mChildren.get(i);
    }

    public void addChildAt(CSSNode child, int i) {
        mChildren.add(i, child);
        child.mParent = this;
    }

    public CSSNode getParent() {
        return mParent;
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
