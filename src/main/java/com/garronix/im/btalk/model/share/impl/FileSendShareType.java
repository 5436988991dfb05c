package com.garronix.im.btalk.model.share.impl;

import android.content.Intent;

import com.garronix.im.btalk.model.share.Enum.ShareTypeEnum;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.evsafen.sdk.utils.Log;

public class FileSendShareType extends BaseShareType {
    private static final String TAG = FileSendShareType.class.getSimpleName();

    @Override
    public void type(Intent intent, ShareBean shareBean) throws Exception {
        Log.u(TAG, "type");
        super.type(intent, shareBean);
    }

    /**
     * Classifies by extension because the MIME type gives none. .jpeg/.png/.jpg/.JPEG give IMAGE,
     * .avi/.wmv/.mp4 give VIDEO, anything else gives FILE.
     */
    @Override
    ShareTypeEnum getUriType(String value) {
        if (value.matches(BaseShareType.MATCH_IMAMGE)) {
            return ShareTypeEnum.IMAGE;
        } else if (value.matches(BaseShareType.MATCH_VIDEO)) {
            return ShareTypeEnum.VIDEO;
        } else {
            return ShareTypeEnum.FILE;
        }
    }

    @Override
    public String getType() {
        return "*/*";
    }
}
