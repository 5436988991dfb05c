package com.obdetro.react.modules.videoplayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.evsafen.sdk.utils.Log;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * View manager for "SimpleVideoView". JS binds players to views by id, and player state changes
 * reach JS as device events.
 */
public class SimpleVideoViewManager extends SimpleViewManager<SimpleVideoView> {

    private static final String VIDEO_PLAYER_CLASS = "SimpleVideoView";

    private ReactContext mReactContext;

    private DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter;

    private static final String STATE_CHANGE_EVENT_NAME = "SimpleVideoPlayerEvent";

    public SimpleVideoViewManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    /**
     * Must run before any player state event is sent, because sendType uses the emitter fetched
     * here.
     */
    @Override
    public void initialize() {
        mEventEmitter = mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @Override
    protected SimpleVideoView createViewInstance(ThemedReactContext reactContext) {
        SimpleVideoView simpleVideoView = new SimpleVideoView(reactContext);
        return simpleVideoView;
    }

    /**
     * Releases the view once React Native drops it, after the base class has done its own cleanup.
     */
    @Override
    public void onDropViewInstance(SimpleVideoView view) {
        super.onDropViewInstance(view);
        view.release();
    }

    @ReactMethod
    public void bindSimpleVideoPlayer(int tag, final int playerId, final Promise promise) {
        // The promise rejects with code "NP" when the tag matches no view or the player id matches
        // no player. It resolves "succ" only after the view is bound and the listener is set.
        UIManagerAdapter.resolveViewUI(mReactContext, tag, new UIManagerAdapter.ResolveViewAdapter<SimpleVideoView>() {
            @Override
            public void onResolveView(final SimpleVideoView videoView) {
                if (null == videoView) {
                    promise.reject("NP", "not found video view");
                } else {
                    Log.d("nativeLog", "\tSimpleVideoView:" + videoView.hashCode() + "bind SimpleVideoPlayer:" + playerId);
                    SimpleVideoPlayer simpleVideoPlayer = SimpleVideoPlayer.players.get(playerId, null);
                    if (null != simpleVideoPlayer) {
                        simpleVideoPlayer.bindVideoView(videoView);
                        // Only states 2, 7 and -1 are forwarded and all others are ignored.
                        // Keep-screen-on is turned on when prepared and off when completed, and is
                        // left unchanged on error.
                        simpleVideoPlayer.setStateChangeListener(new SimpleVideoPlayer.StateChangeListener() {
                            @Override
                            public void onChange(int originState, int newState) {
                                switch (newState) {
                                    case VideoPlayerState.STATE_PREPARED:
                                        Log.d("nativeLog", "playerId:" + playerId + "\t prepared");
                                        videoView.postSetKeepScreenOn(true);
                                        sendType(playerId, "onVideoPrepared");
                                        break;
                                    case VideoPlayerState.STATE_COMPLETED:
                                        Log.d("nativeLog", "playerId:" + playerId + "\t completed");
                                        videoView.postSetKeepScreenOn(false);
                                        sendType(playerId, "onVideoCompleted");
                                        break;
                                    case VideoPlayerState.STATE_ERROR:
                                        Log.d("nativeLog", "playerId:" + playerId + "\t stateError");
                                        sendType(playerId, "onVideoPlayError");
                                        break;
                                }
                            }
                        });
                        promise.resolve("succ");
                    } else {
                        promise.reject("NP", "playerId not match");
                    }
                }
            }
        });
    }

    /**
     * Emits a map on the "SimpleVideoPlayerEvent" channel, e.g. eventType "onVideoPrepared" with
     * playerId 3.
     */
    private void sendType(int playerId, String eventName) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("eventType", eventName);
        writableMap.putInt("playerId", playerId);
        mEventEmitter.emit(STATE_CHANGE_EVENT_NAME, writableMap);
    }

    /**
     * Releases the view without unmounting it. Rejects with "NP" when the tag matches no view.
     */
    @ReactMethod
    public void releaseView(int tag, final Promise promise) {
        UIManagerAdapter.resolveViewUI(mReactContext, tag, new UIManagerAdapter.ResolveViewAdapter<SimpleVideoView>() {
            @Override
            public void onResolveView(SimpleVideoView resolveView) {
                if (null != resolveView) {
                    resolveView.release();
                    promise.resolve("succ");
                } else {
                    promise.reject("NP", "not found video view");
                }
            }
        });
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(STATE_CHANGE_EVENT_NAME, MapBuilder.of("registrationName", STATE_CHANGE_EVENT_NAME));
    }

    @Override
    public String getName() {
        return VIDEO_PLAYER_CLASS;
    }
}
