package com.evsafen.lib.login.modules;

import com.obdetro.adapter.RNXPackage;

/**
 * The React Native package of the web login. Its module (UserLoginModule) is registered by
 * BtalkPackage in this app, so this package adds none of its own.
 */
public class WebLoginPacakge extends RNXPackage {
}
