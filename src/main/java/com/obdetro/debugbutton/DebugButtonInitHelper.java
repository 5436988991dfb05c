package com.obdetro.debugbutton;

import android.app.Application;

import com.obdetro.debugbutton.config.ConfigLoadingListener;
import com.obdetro.kit.EventConst;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * Start-up of the debug button (an OnApplicationCreate method), outside product builds only.
 * Answers LOAD_DEBUG_BUTTON (data: a project id) with LOAD_DEBUG_BUTTON_SUCCESS once that project's
 * debug configuration has been tried, loaded or not.
 */
public class DebugButtonInitHelper {

    public static void init(Application application) {
        if (GlobalEnv.isProduct()) {
            return;
        }
        DebugButton.getInstance().initialize(application);
        RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        return rxEvent.type == EventConst.LOAD_DEBUG_BUTTON && rxEvent.data instanceof String;
                    }
                })
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        final String projectId = (String) rxEvent.data;
                        DebugButton.getInstance().registerOnlineConfig(projectId, new ConfigLoadingListener() {
                            @Override
                            public void onSuccess() {
                                RxBus.inst().send(new RxEvent(EventConst.LOAD_DEBUG_BUTTON_SUCCESS, projectId));
                            }

                            @Override
                            public void onFailure(String failMsg) {
                                RxBus.inst().send(new RxEvent(EventConst.LOAD_DEBUG_BUTTON_SUCCESS, projectId));
                            }
                        });
                    }
                });
    }
}
