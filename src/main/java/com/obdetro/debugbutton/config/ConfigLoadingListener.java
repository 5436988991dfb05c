package com.obdetro.debugbutton.config;

public interface ConfigLoadingListener {
    void onSuccess();

    void onFailure(String failMsg);
}
