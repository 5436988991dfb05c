package com.garronix.im.btalk.model.share.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import com.garronix.im.btalk.model.share.Enum.ShareTypeEnum;
import com.garronix.im.btalk.model.share.ShareType;
import com.garronix.im.btalk.model.share.bean.LinkBean;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.garronix.im.btalk.model.share.impl.Link.LinkFutureRunnable;
import com.evsafen.sdk.utils.Log;
import com.google.common.collect.Lists;

import java.util.concurrent.TimeUnit;

/**
 * Text shared into the app. A text that is one web address becomes a LINK whose page is parsed
 * into a LinkBean; any other text is sent as TEXT.
 */
public class TextShareType implements ShareType {
    private static final String TAG = TextShareType.class.getSimpleName();
    private static final long LINK_TIMEOUT_SECONDS = 10;

    @Override
    public void type(Intent intent, ShareBean shareBean) throws Exception {
        Log.u(TAG, "type");
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (TextUtils.isEmpty(text)) {
            throw new Exception("内容不支持分享");
        }
        String trimmed = text.trim();
        if (Patterns.WEB_URL.matcher(trimmed).matches()
                && (trimmed.startsWith("http://") || trimmed.startsWith("https://"))) {
            LinkBean linkBean = LinkFutureRunnable.start(trimmed, LINK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (linkBean != null) {
                ShareBean.ShareContentBean<LinkBean> contentBean = new ShareBean.ShareContentBean<>();
                contentBean.setTypeEnum(ShareTypeEnum.LINK);
                contentBean.setTitle(subject);
                contentBean.setContent(linkBean);
                shareBean.addShareContent(Lists.<ShareBean.ShareContentBean>newArrayList(contentBean));
                return;
            }
        }
        ShareBean.ShareContentBean<String> contentBean = new ShareBean.ShareContentBean<>();
        contentBean.setTypeEnum(ShareTypeEnum.TEXT);
        contentBean.setValue(text);
        contentBean.setTitle(subject);
        shareBean.addShareContent(Lists.<ShareBean.ShareContentBean>newArrayList(contentBean));
    }

    @Override
    public String getType() {
        return "text/";
    }
}
