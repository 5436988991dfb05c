package com.obdetro.react.init;

/**
 * Loads a project's bundle into the RN 0.30 runtime, the same way as RNXJSBundleLoader63.
 */
public class RNXJSBundleLoader30 extends RNXJSBundleLoader63 {

    public RNXJSBundleLoader30(ReactIniter initer) {
        super(initer);
    }
}
