// Stand-in for the rn30 fork's ReactShadowNode: the CSSNode of one view (tag, view class).
package com.facebook.rn30.react.uimanager;

import com.facebook.rn30.csslayout.CSSNode;

public class ReactShadowNode extends CSSNode {
    private int mReactTag;
    private String mViewClassName;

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

    @Override
    public ReactShadowNode getChildAt(int i) {
        return (ReactShadowNode) super.getChildAt(i);
    }
}
