package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.graphics.ImageUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A gallery of one conversation's pictures.
 */
public interface IBrowsingConversationImageView {

    String getConversationId();

    void setImageList(List<PreImage> images);

    /**
     * One picture: its original and thumbnail URLs, size, type and message. Two pictures are the
     * same when their original URL and message id are.
     */
    class PreImage implements Serializable {
        public String originUrl;
        public String smallUrl;
        public int width;
        public int height;
        public ImageUtils.ImageType imgType;
        public String imageMsgId;
        public IMMessage mIMMessage;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PreImage)) return false;
            PreImage other = (PreImage) o;
            return eq(originUrl, other.originUrl) && eq(imageMsgId, other.imageMsgId);
        }

        @Override
        public int hashCode() {
            return (originUrl == null ? 0 : originUrl.hashCode()) * 31 + (imageMsgId == null ? 0 : imageMsgId.hashCode());
        }

        private static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public String toString() {
            return "PreImage{originUrl='" + originUrl + "', smallUrl='" + smallUrl + "', width=" + width
                    + ", height=" + height + ", imgType=" + imgType + ", imageMsgId='" + imageMsgId + "'}";
        }
    }
}
