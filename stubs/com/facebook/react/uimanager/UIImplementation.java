// Stand-in for React Native's UIImplementation: keeps the shadow node of each view tag.
package com.facebook.react.uimanager;

import java.util.HashMap;
import java.util.Map;

public class UIImplementation {
    private final Map<Integer, ReactShadowNode> mShadowNodes = new HashMap<>();

    void addShadowNode(ReactShadowNode node) {
        mShadowNodes.put(node.getReactTag(), node);
    }

    public ReactShadowNode resolveShadowNode(int reactTag) {
        return mShadowNodes.get(reactTag);
    }
}
