package com.obdetro.kit;

/**
 * RxBus event types of the React Native start flow. The values stay apart from
 * com.obdetro.reswizard.rxevent.EventConst, since both travel on the same bus.
 */
public class EventConst {
    /** data: the ReactIniter of the flow; order INIT_RNX to LOAD_RNX_SUCCESS is the host's state order. */
    public static final int INIT_RNX = 1001;
    public static final int LOADED_RNX_PLATFORM = 1002;
    public static final int LOADED_BUSIESS_QP = 1003;
    public static final int LOAD_RNX_SUCCESS = 1004;
    public static final int LOADING_RNX_ERROR = 1005;

    /** data: ReactIniter whose root view is to be built / has its first child. */
    public static final int CREATE_ROOT_VIEW = 1010;
    public static final int INITIALIZED_ROOT_VIEW = 1011;
    /** data: ReactIniter of a finished flow. */
    public static final int CLEAN_FLOW = 1012;

    /** data: project id or ReactIniter of an engine started without a view. */
    public static final int CREATE_JS_ENGINE_CACHED = 1020;
    /** data: project id. */
    public static final int LOAD_DEBUG_BUTTON = 1021;
    public static final int LOAD_DEBUG_BUTTON_SUCCESS = 1022;

    /** no data: asks the main project to be started from outside the launcher. */
    public static final int START_INIT_IN_APPLICATION = 1030;
}
