// Stand-in for React Native's LayoutShadowNode: the default shadow node of a view manager.
package com.facebook.react.uimanager;

public class LayoutShadowNode extends ReactShadowNode {
}
