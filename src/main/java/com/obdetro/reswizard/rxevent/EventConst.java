package com.obdetro.reswizard.rxevent;

/**
 * RxBus event types of the offline package update.
 */
public class EventConst {
    /** no data: an update request starts. */
    public static final int START_REQUEST_QP_INFOS = 2001;
    /** data: the error text. */
    public static final int REQUEST_QP_INFOS_FAILED = 2002;
    /** no data: the server has nothing newer. */
    public static final int UPDATE_NO_QP = 2003;
    /** data: List of [all packages to update, the business packages among them]. */
    public static final int SHOULD_UPDATE_QP = 2004;
    /** data: List holding the package that is ready to replace the loaded one. */
    public static final int PREPARE_QP_SUCCESS = 2005;
    /** no data: every package of the request has been handled. */
    public static final int REQUEST_FINISHED = 2006;
}
