// Stand-in for the rn30 fork's UIImplementation: keeps the shadow node of each rn30 view tag.
package com.facebook.rn30.react.uimanager;

import java.util.HashMap;
import java.util.Map;

public class UIImplementation {
    private final Map<Integer, ReactShadowNode> mShadowNodes = new HashMap<>();

    public void addShadowNode(ReactShadowNode node) {
        mShadowNodes.put(node.getReactTag(), node);
    }

    public ReactShadowNode resolveShadowNode(int reactTag) {
        return mShadowNodes.get(reactTag);
    }
}
