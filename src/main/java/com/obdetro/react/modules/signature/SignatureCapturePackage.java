package com.obdetro.react.modules.signature;

import com.obdetro.adapter.RNXPackage;

/**
 * Registered with every host through ProvideClass. Its package holds no native module or view
 * manager, so it adds none.
 */
public class SignatureCapturePackage extends RNXPackage {
}
