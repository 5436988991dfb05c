package com.evsafen.rnx.mipushmodule;

import com.obdetro.adapter.RNXPackage;

/**
 * The React Native package of the push module. The tree holds no module or view of it, so it
 * adds none of its own.
 */
public class PushReactPackage extends RNXPackage {
}
