/*
 * Singleton that picks a ShareType for an incoming Intent by MIME prefix and removes the temporary
 * copies a ShareBean points to. Types are tried in registration order, and the first whose prefix
 * the Intent type starts with fills the bean.
 */
package com.garronix.im.btalk.model.share;

import android.content.Intent;
import android.text.TextUtils;

import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.garronix.im.btalk.model.share.impl.FileSendShareType;
import com.garronix.im.btalk.model.share.impl.ImageSendShareType;
import com.garronix.im.btalk.model.share.impl.TextShareType;
import com.garronix.im.btalk.model.share.impl.VideoSendShareType;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareTypeManger {

    private static final ShareTypeManger ourInstance = new ShareTypeManger();

    public static ShareTypeManger getInstance() {
        return ourInstance;
    }

    private List<ShareType> mDefaultTypes = new ArrayList<>();

    /**
     * Order matters: the first prefix match wins, and index 0 is also the fallback when none
     * match.
     */
    private ShareTypeManger() {
        mDefaultTypes.add(new TextShareType());
        mDefaultTypes.add(new FileSendShareType());
        mDefaultTypes.add(new ImageSendShareType());
        mDefaultTypes.add(new VideoSendShareType());
    }

    public ShareBean share(Intent intent) throws Exception {
        if (TextUtils.isEmpty(intent.getType())) {
            throw new Exception("分享类型错误");
        }
        ShareBean shareBean = ShareBean.of();
        for (ShareType shareType : mDefaultTypes) {
            if (intent.getType().startsWith(shareType.getType())) {
                shareType.type(intent, shareBean);
                return shareBean;
            }
        }
        mDefaultTypes.get(0).type(intent, shareBean);
        return shareBean;
    }

    public void deleteTmpFile(ShareBean shareBean) {
        if (shareBean == null) {
            return;
        }
        List<ShareBean.ShareContentBean> contentBeans = shareBean.getShareContentBeans();
        if (contentBeans != null) {
            for (ShareBean.ShareContentBean contentBean : contentBeans) {
                String value = contentBean.getValue();
                if (!TextUtils.isEmpty(value) && value.startsWith("file://")) {
                    try {
                        int index = value.lastIndexOf("/") + 1;
                        String name = value.substring(index);
                        String partPath = value.substring(0, index);
                        String encode = URLEncoder.encode(name, "UTF-8");
                        File file = new File(URI.create(partPath + encode));
                        file.delete();
                    } catch (Exception e) {
                        Log.u("deleteTmpFile", ErrorStackUtil.getCrashStack(e));
                        // The first failure stops the loop, leaving any later copies in place.
                        break;
                    }
                }
            }
        }
    }
}
