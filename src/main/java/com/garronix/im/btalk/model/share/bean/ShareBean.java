package com.garronix.im.btalk.model.share.bean;

import com.garronix.im.btalk.model.share.Enum.ShareTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The content shared into the app by one intent: one ShareContentBean per shared item.
 */
public class ShareBean {
    private List<ShareContentBean> shareContentBeans = new ArrayList<>();

    public static ShareBean of() {
        return new ShareBean();
    }

    public List<ShareContentBean> getShareContentBeans() {
        return shareContentBeans;
    }

    public void addShareContent(List<ShareContentBean> contents) {
        if (contents != null) {
            shareContentBeans.addAll(contents);
        }
    }

    /**
     * One shared item. value holds a "file://" path for files, images and videos, or the text for
     * text; content holds a parsed object such as a LinkBean.
     */
    public static class ShareContentBean<T> {
        private String value;
        private String name;
        private String title;
        private long length;
        private ShareTypeEnum typeEnum;
        private T content;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public ShareTypeEnum getTypeEnum() {
            return typeEnum;
        }

        public void setTypeEnum(ShareTypeEnum typeEnum) {
            this.typeEnum = typeEnum;
        }

        public T getContent() {
            return content;
        }

        public void setContent(T content) {
            this.content = content;
        }
    }
}
