/*
 * Strategy: getType gives a MIME prefix; type fills a ShareBean from an Intent.
 */
package com.garronix.im.btalk.model.share;

import android.content.Intent;

import com.garronix.im.btalk.model.share.bean.ShareBean;

public interface ShareType {
    void type(Intent intent, ShareBean shareBean) throws Exception;

    String getType();
}
