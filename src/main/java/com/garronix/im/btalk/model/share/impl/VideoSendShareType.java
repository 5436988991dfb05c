/*
 * Share type matched by MIME types starting with "video/", such as "video/mp4"; every item it adds
 * is labeled VIDEO.
 */
package com.garronix.im.btalk.model.share.impl;

import android.content.Intent;

import com.garronix.im.btalk.model.share.Enum.ShareTypeEnum;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.evsafen.sdk.utils.Log;

public class VideoSendShareType extends BaseShareType {
    private static final String TAG = VideoSendShareType.class.getSimpleName();

    @Override
    public void type(Intent intent, ShareBean shareBean) throws Exception {
        Log.u(TAG, "type");
        super.type(intent, shareBean);
    }

    @Override
    ShareTypeEnum getUriType(String value) {
        return ShareTypeEnum.VIDEO;
    }

    @Override
    public String getType() {
        return "video/";
    }
}
