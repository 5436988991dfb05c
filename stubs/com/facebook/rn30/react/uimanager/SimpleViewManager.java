// Stand-in for the rn30 fork's SimpleViewManager: a view manager of a view without React children.
package com.facebook.rn30.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends BaseViewManager<T, LayoutShadowNode> {
}
