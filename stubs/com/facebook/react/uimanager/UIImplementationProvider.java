// Stand-in for React Native's UIImplementationProvider: makes the UI implementation of a host.
package com.facebook.react.uimanager;

public class UIImplementationProvider {
}
