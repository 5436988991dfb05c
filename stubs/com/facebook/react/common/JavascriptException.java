// Stand-in for React Native's JavascriptException (maker's fork: message, stack and project id of the JS error).
package com.facebook.react.common;

public class JavascriptException extends RuntimeException {
    private String mMessage;
    private String mStack;
    private String mProjectID;

    public JavascriptException(String jsStackTrace) {
        super(jsStackTrace);
        mMessage = jsStackTrace;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getStack() {
        return mStack;
    }

    public void setStack(String stack) {
        mStack = stack;
    }

    public String getProjectID() {
        return mProjectID;
    }

    public void setProjectID(String projectID) {
        mProjectID = projectID;
    }
}
