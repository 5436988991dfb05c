// Stand-in for the rn30 fork's LayoutShadowNode: the default shadow node of a view manager.
package com.facebook.rn30.react.uimanager;

public class LayoutShadowNode extends ReactShadowNode {
}
