// Stand-in for React Native's JSIModulePackage: extra JSI modules of a host (none run here).
package com.facebook.react.bridge;

public interface JSIModulePackage {
}
