/*
 * Keeps per-participant video-call view state in one process-wide list, keyed by the user id part
 * of a "uid_gid" string. enterRoom() creates an entry and exitRoom() removes it. Other methods
 * look the entry up by bare uid and change its main-stream and sub-stream display states. Those
 * states move between NOT_ALLOW, ALLOW_SHOW and SHOW. The methods that start views, set rotation
 * or set fill mode rebuild "uid_gid" from the entry and pass it to TRTCManger. Which TRTCManger
 * call they make depends on whether the uid matches the lower-cased current user id, with the
 * local or remote variant chosen accordingly. Lookups for unknown users return defaults instead of
 * failing.
 */
package com.garronix.im.base.trtc;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AVChatTXTCViewManager {

    private static final String TAG = "AVChatTXTCViewManager";
    /**
     * Eagerly created singleton; every caller shares the same mStatusList.
     */
    private static AVChatTXTCViewManager instance = new AVChatTXTCViewManager();
    /**
     * Holds at most one entry per uid because enterRoom() reuses an existing entry; 9 is only the
     * initial capacity.
     */
    private List<ViewStatus> mStatusList = new ArrayList<>(9);

    public static AVChatTXTCViewManager getInstance() {
        return instance;
    }

    /**
     * Linear scan comparing each stored uid with the argument; returns null when no entry matches,
     * which every caller below checks for.
     */
    public ViewStatus getStatusFromId(String userId) {
        for (ViewStatus viewStatus : mStatusList) {
            if (viewStatus.userId.equals(userId))
                return viewStatus;
        }
        return null;
    }

    /**
     * Accepts only ids that split on "_" into exactly two parts. For example, "u1_g7" stores uid
     * "u1" with gid "g7", while "u1" or "u1_g7_x" is logged and ignored. Re-entering an existing
     * uid only sets the entered flag and keeps the gid it was first stored with.
     */
    public void enterRoom(String userId) {
        String[] uidArray = userId.split("_");
        if (uidArray.length != 2) {
            com.evsafen.sdk.utils.Log.d(TAG, "enterRoom uid gid error");
            return;
        }

        String uid = uidArray[0];
        String gid = uidArray[1];
        com.evsafen.sdk.utils.Log.d(TAG, "enterRoom:" + uid);
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            viewStatus = new ViewStatus();
            viewStatus.setUserId(uid);
            viewStatus.setGid(gid);
            viewStatus.setEnterRoom(true);
            // This overload sets the boolean flag; the int startRemote stays at its default 0,
            // which is NOT_ALLOW.
            viewStatus.setStartRemote(false);
            mStatusList.add(viewStatus);
        } else {
            viewStatus.setEnterRoom(true);
        }
    }

    /**
     * Looks the entry up by bare uid, not the "uid_gid" form that enterRoom() takes.
     */
    public void exitRoom(String userId) {
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            mStatusList.remove(viewStatus);
        }
    }


    public void stopRemoteById(String userId) {
        com.evsafen.sdk.utils.Log.d(TAG, "stopRemoteById:" + userId);
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            viewStatus.setStartRemote(ViewStatus.NOT_ALLOW);
        }
    }

    public int getStartRemoteStatusByUserId(String userId) {
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            return viewStatus.getStartRemote();
        }
        return ViewStatus.NOT_ALLOW;
    }

    public void startRemoteStatusById(String userId) {
        com.evsafen.sdk.utils.Log.d(TAG, "stopRemoteById:" + userId);
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            viewStatus.setStartRemote(ViewStatus.SHOW);
        }
    }

    /**
     * Moves the main stream to ALLOW_SHOW only from NOT_ALLOW, so an entry already in SHOW is not
     * demoted.
     */
    public void allowStartRemoteById(String userId) {
        com.evsafen.sdk.utils.Log.d(TAG, "stopRemoteById:" + userId);
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null && (viewStatus.getStartRemote() == ViewStatus.NOT_ALLOW)) {
            viewStatus.setStartRemote(ViewStatus.ALLOW_SHOW);
        }
    }

    public void startSubRemoteById(String userId) {
        com.evsafen.sdk.utils.Log.d(TAG, "stopRemoteById:" + userId);
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            viewStatus.setStartSubRemote(ViewStatus.SHOW);
        }
    }

    /**
     * Same rule as allowStartRemoteById, applied to the sub stream.
     */
    public void allowStartSubRemoteById(String userId) {
        com.evsafen.sdk.utils.Log.d(TAG, "stopRemoteById:" + userId);
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null && (viewStatus.getStartSubRemote() == ViewStatus.NOT_ALLOW)) {
            viewStatus.setStartSubRemote(ViewStatus.ALLOW_SHOW);
        }
    }

    public void stopSubRemoteById(String userId) {
        com.evsafen.sdk.utils.Log.d(TAG, "stopRemoteById:" + userId);
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            viewStatus.setStartSubRemote(ViewStatus.NOT_ALLOW);
        }
    }

    /**
     * Returns the sub-stream state code rather than a boolean; unknown users read as NOT_ALLOW.
     */
    public int isStartSubRemoteByUserId(String userId) {
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            return viewStatus.getStartSubRemote();
        }
        return ViewStatus.NOT_ALLOW;
    }


    public boolean isEnterRoomByUserId(String userId) {
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            return viewStatus.isEnterRoom();
        }
        return false;
    }


    /**
     * Unknown users report rotation 0.
     */
    public int getSubRemoteRoraion(String userId) {
        ViewStatus viewStatus = getStatusFromId(userId);
        if (viewStatus != null) {
            return viewStatus.getSubRemoteRoration();
        }
        return 0;
    }

    /**
     * Unknown uids are ignored. The current user's own uid changes the local view, while anyone
     * else's changes the remote view addressed by the rebuilt "uid_gid" id.
     */
    public void setViewFillMode(String uid, int mode) {
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            return;
        }
        // Only the current user id is lower-cased, so this branch relies on stored uids already
        // being lower-case.
        if (CurrentPreference.getInstance().getUserId().toLowerCase().equals(uid)) {
            TRTCManger.getInstance().setLocalViewFillMode(mode);
        } else {
            String remoteId = viewStatus.getUserId() + "_" + viewStatus.getGid();
            TRTCManger.getInstance().setRemoteViewFillMode(remoteId, mode);
        }
    }


    /**
     * Main and sub streams keep separate rotation values. TRTCManger is called only when the new
     * value differs from the stored one, so repeating the same rotation is a no-op.
     */
    public void setRotation(String uid, int roation, boolean isMainTxtcView) {
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            return;
        }

        if (isMainTxtcView) {
            if (viewStatus.getMiainRemoteRoration() != roation) {
                viewStatus.setMiainRemoteRoration(roation);
                String remoteId = viewStatus.getUserId() + "_" + viewStatus.getGid();
                if (viewStatus.getUserId().equals(CurrentPreference.getInstance().getUserId().toLowerCase())) {
                    TRTCManger.getInstance().setLocalViewRotation(remoteId, roation);
                } else {
                    TRTCManger.getInstance().setRemoteViewRotation(remoteId, roation);
                }
            }
        }
        if (!isMainTxtcView) {
            if (viewStatus.getSubRemoteRoration() != roation) {
                viewStatus.setSubRemoteRoration(roation);
                String subRemoteId = viewStatus.getUserId() + "_" + viewStatus.getGid();
                TRTCManger.getInstance().setRemoteSubStreamViewRotation(subRemoteId, roation);
            }
        }
    }

    public void clear() {
        mStatusList.clear();
    }

    /**
     * Binds the view to "uid_gid", starts local preview or the remote stream, then marks the main
     * stream SHOW. The front camera is requested only if the device has one and TRTCManger reports
     * front as selected.
     */
    public void startRemoteView(TXCloudVideoView view, String uid) {
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            return;
        }
        view.setUserId(viewStatus.getUserId() + "_" + viewStatus.getGid());
        if (CurrentPreference.getInstance().getUserId().toLowerCase().equals(uid)) {
            TRTCManger.getInstance().startLocalPreview(ShopDeviceUtil.isHasFrontCamera() && TRTCManger.getInstance().isFront(), view);
        } else {
            String remoteId = viewStatus.getUserId() + "_" + viewStatus.getGid();
            TRTCManger.getInstance().startRemoteView(remoteId, view);
        }
        startRemoteStatusById(uid);
    }

    /**
     * Sub-stream views always go through the remote sub-stream call, even for the current user,
     * and the sub state is then set to SHOW.
     */
    public void startScreenShareView(TXCloudVideoView view, String uid) {
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            return;
        }
        view.setUserId(viewStatus.getUserId() + "_" + viewStatus.getGid());
        String subRemoteId = viewStatus.getUserId() + "_" + viewStatus.getGid();
        TRTCManger.getInstance().startRemoteSubStreamView(subRemoteId, view);
        startSubRemoteById(uid);
    }


    /**
     * Returns the first entry in list order whose sub stream is SHOW, or null if none is.
     */
    public String getSubRemoteShowUser() {
        for (ViewStatus viewStatus : mStatusList) {
            if (viewStatus.getStartSubRemote() == ViewStatus.SHOW) {
                return viewStatus.userId;
            }
        }
        return null;
    }

    /**
     * Demotes every SHOW state to ALLOW_SHOW without calling TRTCManger, so streams stay allowed
     * and can be shown again; NOT_ALLOW entries are left unchanged.
     */
    public void stopAllRemoteView() {
        for (ViewStatus viewStatus : mStatusList) {
            if (viewStatus.getStartRemote() == ViewStatus.SHOW) {
                viewStatus.setStartRemote(ViewStatus.ALLOW_SHOW);
            }
            if (viewStatus.getStartSubRemote() == ViewStatus.SHOW) {
                viewStatus.setStartSubRemote(ViewStatus.ALLOW_SHOW);
            }
        }
    }


    public void setAudioAvailable(String uid, boolean available) {
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            return;
        }
        viewStatus.setMute(!available);
    }

    /**
     * Users with no entry are treated as having audio available.
     */
    public boolean getAudioAvailable(String uid) {
        ViewStatus viewStatus = getStatusFromId(uid);
        if (viewStatus == null) {
            return true;
        }
        return !viewStatus.isMute;
    }


    /**
     * Mutable per-user record; the manager updates it in place and never replaces it.
     */
    public class ViewStatus {

        /**
         * Display-state codes shared by startRemote and startSubRemote: 0 blocks showing, 1 allows
         * showing, and 2 means the view has been started.
         */
        public static final int NOT_ALLOW = 0;
        public static final int ALLOW_SHOW = 1;
        public static final int SHOW = 2;

        private String userId;
        private String gid;
        private boolean isEnterRoom;
        /**
         * Separate from the int startRemote below; the manager only ever sets this flag to false.
         */
        private boolean isStartRemote;
        //0 不允许打开和 1 允许打开  2 已打开
        private int startRemote;
        private int startSubRemote;
        /**
         * Last rotation applied to each stream, compared in setRotation to skip repeated calls.
         */
        private int subRemoteRoration;
        private int miainRemoteRoration;
        private boolean isMute = false;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String mUserId) {
            this.userId = mUserId;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public boolean isEnterRoom() {
            return isEnterRoom;
        }

        public void setEnterRoom(boolean enterRoom) {
            isEnterRoom = enterRoom;
        }

        public boolean isStartRemote() {
            return isStartRemote;
        }

        public void setStartRemote(boolean startRemote) {
            isStartRemote = startRemote;
        }

        public int getStartSubRemote() {
            return startSubRemote;
        }

        public void setStartSubRemote(int startSubRemote) {
            this.startSubRemote = startSubRemote;
        }

        public int getSubRemoteRoration() {
            return subRemoteRoration;
        }

        public void setSubRemoteRoration(int subRemoteRoration) {
            this.subRemoteRoration = subRemoteRoration;
        }

        public int getMiainRemoteRoration() {
            return miainRemoteRoration;
        }

        public void setMiainRemoteRoration(int miainRemoteRoration) {
            this.miainRemoteRoration = miainRemoteRoration;
        }

        public int getStartRemote() {
            return startRemote;
        }

        public void setStartRemote(int startRemote) {
            this.startRemote = startRemote;
        }

        public boolean isMute() {
            return isMute;
        }

        public void setMute(boolean mute) {
            isMute = mute;
        }
    }

}
