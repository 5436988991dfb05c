/*
 * Holds a download's unique id, URL and local file path. IMDownloadBeanBuilder assembles one
 * through chained with-calls followed by build.
 */
package com.garronix.im.base.module;

public class IMDownloadBean {
    private String uniqueId;
    private String url;
    private String filePath;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "IMDownloadBean{" +
                "uniqueId='" + uniqueId + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }


    /**
     * Start from anIMDownloadBean(), since the constructor is private. Each with-method stores its
     * value and returns the same builder for chaining.
     */
    public static final class IMDownloadBeanBuilder {
        private String uniqueId;
        private String url;
        private String filePath;

        private IMDownloadBeanBuilder() {
        }

        public static IMDownloadBeanBuilder anIMDownloadBean() {
            return new IMDownloadBeanBuilder();
        }

        public IMDownloadBeanBuilder withUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public IMDownloadBeanBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public IMDownloadBeanBuilder withFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Creates a new bean on every call and copies the builder's current values in through the
         * setters; unset values stay null. For example, anIMDownloadBean().withUrl(u).build()
         * gives a bean with that URL and a null id and path, and calling build again yields a
         * second, separate bean.
         */
        public IMDownloadBean build() {
            IMDownloadBean iMDownloadBean = new IMDownloadBean();
            iMDownloadBean.setUniqueId(uniqueId);
            iMDownloadBean.setUrl(url);
            iMDownloadBean.setFilePath(filePath);
            return iMDownloadBean;
        }
    }
}
