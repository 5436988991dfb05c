// Stand-in for React Native's RedBoxHandler: handles the developer error screen (none here).
package com.facebook.react.devsupport.interfaces;

public interface RedBoxHandler {
}
