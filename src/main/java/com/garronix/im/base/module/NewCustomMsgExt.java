/*
 * Describes a structured custom message payload: an optional image title, a title, a subtitle,
 * content text with coloured ranges, a main option and a list of further options. It also carries
 * flags for forwarding and for showing the head icon. The two static of factories take plain
 * strings, wrap each non-empty one in its bean, and hand everything to NewCustomMsgExtBuilder,
 * which copies the values into a new instance. Empty or null strings leave the matching part null
 * rather than holding an empty bean. The nested beans are plain mutable holders, and their
 * toString output nests into the outer toString.
 */
package com.garronix.im.base.module;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class NewCustomMsgExt {
    private String oldInfo;
    /**
     * Defaults to true, the same default the builder uses, so the five-argument of yields a
     * payload with canTransmit true.
     */
    private boolean canTransmit = true;
    /**
     * Defaults to false, matching the builder; only the seven-argument of sets it from its caller.
     */
    private boolean showHeadIcon = false;
    private ImageTitleBean imageTitle;
    private TitleBean title;
    private SubTitleBean subTitle;
    private ContentBean content;
    /**
     * Stays null unless setOptions is called directly, because neither factory fills it.
     */
    private List<OptionsBean> options;
    private OptionsBean mainOption;

    private boolean isForward;

    public String getOldInfo() {
        return oldInfo;
    }

    public void setOldInfo(String oldInfo) {
        this.oldInfo = oldInfo;
    }

    public boolean isCanTransmit() {
        return canTransmit;
    }

    public void setCanTransmit(boolean canTransmit) {
        this.canTransmit = canTransmit;
    }

    public boolean isShowHeadIcon() {
        return showHeadIcon;
    }

    public void setShowHeadIcon(boolean showHeadIcon) {
        this.showHeadIcon = showHeadIcon;
    }

    public ImageTitleBean getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(ImageTitleBean imageTitle) {
        this.imageTitle = imageTitle;
    }

    public TitleBean getTitle() {
        return title;
    }

    public void setTitle(TitleBean title) {
        this.title = title;
    }

    public SubTitleBean getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(SubTitleBean subTitle) {
        this.subTitle = subTitle;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public OptionsBean getMainOption() {
        return mainOption;
    }

    public void setMainOption(OptionsBean mainOption) {
        this.mainOption = mainOption;
    }

    @Override
    public String toString() {
        return "NewCustomMsgExt{" +
                "oldInfo='" + oldInfo + '\'' +
                ", canTransmit=" + canTransmit +
                ", showHeadIcon=" + showHeadIcon +
                ", imageTitle=" + imageTitle +
                ", title=" + title +
                ", subTitle=" + subTitle +
                ", content=" + content +
                ", options=" + options +
                ", mainOption=" + mainOption +
                '}';
    }

    /**
     * Five-argument form: canTransmit true and showHeadIcon false come from the builder defaults,
     * and oldInfo, imageTitle and options stay null. For example, of("Hi", "", null, "s", "Go")
     * gives a title with text Hi, a null subTitle, null content, and a main option with scheme s
     * and title Go.
     */
    public static NewCustomMsgExt of(String title, String subTitle, String content, String chatScheme, String buttonText) {
        NewCustomMsgExtBuilder builder = NewCustomMsgExtBuilder.aNewCustomMsgExt();

        NewCustomMsgExt.TitleBean titleBean;
        // TextUtils.isEmpty is true for both null and "", so either gives a null title bean; a
        // string of spaces is not empty and is kept.
        if (!TextUtils.isEmpty(title)) {
            titleBean = new NewCustomMsgExt.TitleBean();
            titleBean.setText(title);
        } else {
            titleBean = null;
        }
        NewCustomMsgExt.SubTitleBean subTitleBean;
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleBean = new NewCustomMsgExt.SubTitleBean();
            subTitleBean.setText(subTitle);
        } else {
            subTitleBean = null;
        }
        NewCustomMsgExt.ContentBean contentBean;
        if (!TextUtils.isEmpty(content)) {
            contentBean = new NewCustomMsgExt.ContentBean();
            contentBean.setText(content);
        } else {
            contentBean = null;
        }

        NewCustomMsgExt.TitleBean tb = new NewCustomMsgExt.TitleBean();
        builder.withTitle(tb);

        NewCustomMsgExt.OptionsBean mainOptionBean = null;

        // The main option exists only when chatScheme is non-empty. buttonText is then stored as
        // given, even if null or empty, and it is ignored when there is no scheme.
        if (!TextUtils.isEmpty(chatScheme)) {
            mainOptionBean = new NewCustomMsgExt.OptionsBean();
            mainOptionBean.setScheme(chatScheme);
            mainOptionBean.setTitle(buttonText);
        }
       // This withTitle call replaces the empty TitleBean set earlier, so the result's title is
       // titleBean, which may be null.
       return builder.withTitle(titleBean)
                .withSubTitle(subTitleBean)
                .withContent(contentBean)
                .withMainOption(mainOptionBean).build();
    }

    /**
     * Follows the same steps as the five-argument form, except that canTransmit and showHeadIcon
     * come from the arguments instead of the builder defaults.
     */
    public static NewCustomMsgExt of(String title, String subTitle, String content, String chatScheme,
                                     String buttonText, boolean canTransmit, boolean showHeadIcon) {
        NewCustomMsgExtBuilder builder = NewCustomMsgExtBuilder.aNewCustomMsgExt();

        NewCustomMsgExt.TitleBean titleBean;
        if (!TextUtils.isEmpty(title)) {
            titleBean = new NewCustomMsgExt.TitleBean();
            titleBean.setText(title);
        } else {
            titleBean = null;
        }
        NewCustomMsgExt.SubTitleBean subTitleBean;
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleBean = new NewCustomMsgExt.SubTitleBean();
            subTitleBean.setText(subTitle);
        } else {
            subTitleBean = null;
        }
        NewCustomMsgExt.ContentBean contentBean;
        if (!TextUtils.isEmpty(content)) {
            contentBean = new NewCustomMsgExt.ContentBean();
            contentBean.setText(content);
        } else {
            contentBean = null;
        }

        NewCustomMsgExt.TitleBean tb = new NewCustomMsgExt.TitleBean();
        builder.withTitle(tb);

        NewCustomMsgExt.OptionsBean mainOptionBean = null;

        if (!TextUtils.isEmpty(chatScheme)) {
            mainOptionBean = new NewCustomMsgExt.OptionsBean();
            mainOptionBean.setScheme(chatScheme);
            mainOptionBean.setTitle(buttonText);
        }
        return builder.withTitle(titleBean)
                .withSubTitle(subTitleBean)
                .withContent(contentBean)
                .withMainOption(mainOptionBean)
                .withCanTransmit(canTransmit)
                .withShowHeadIcon(showHeadIcon).build();
    }


    /**
     * Holds a single url string, and nothing here checks its form.
     */
    public static class ImageTitleBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "ImageTitleBean{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * fontSize stays 0 and color stays null until set; the factories set only text.
     */
    public static class TitleBean {
        private String color;
        private int fontSize;
        private String text;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "TitleBean{" +
                    "color='" + color + '\'' +
                    ", fontSize=" + fontSize +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Has the same fields as TitleBean but is a separate type, so a title bean cannot be passed
     * where a subtitle bean is expected.
     */
    public static class SubTitleBean {
        private String color;
        private int fontSize;
        private String text;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "SubTitleBean{" +
                    "color='" + color + '\'' +
                    ", fontSize=" + fontSize +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Pairs the text with a list of ColorsBean entries, each holding a colour string and
     * index-and-length ranges; nothing here checks those ranges against the text length.
     */
    public static class ContentBean {
        private String text;
        private int fontSize;
        private List<ColorsBean> colors;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public List<ColorsBean> getColors() {
            return colors;
        }

        public void setColors(List<ColorsBean> colors) {
            this.colors = colors;
        }

        @Override
        public String toString() {
            return "ContentBean{" +
                    "text='" + text + '\'' +
                    ", fontSize=" + fontSize +
                    ", colors=" + colors +
                    '}';
        }

        /**
         * ranges is null until setRanges is called, and toString then prints null for it.
         */
        public static class ColorsBean {
            private String color;
            private List<RangesBean> ranges;

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public List<RangesBean> getRanges() {
                return ranges;
            }

            public void setRanges(List<RangesBean> ranges) {
                this.ranges = ranges;
            }

            @Override
            public String toString() {
                return "ColorsBean{" +
                        "color='" + color + '\'' +
                        ", ranges=" + ranges +
                        '}';
            }

            /**
             * Defines no toString, so ColorsBean.toString prints each range in Object's default
             * class-and-hash form rather than its index and length. Neither value is
             * bounds-checked, and both default to 0.
             */
            public static class RangesBean {
                private int index;
                private int length;

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }

                public int getLength() {
                    return length;
                }

                public void setLength(int length) {
                    this.length = length;
                }
            }
        }
    }

    /**
     * Every field is an optional string except requestParam; the factories fill only title and
     * scheme.
     */
    public static class OptionsBean {
        private String title;
        private String scheme;
        private String openType;
        private String pcURL;
        private String pcRemarks;

        private String request;
        /**
         * A raw Map with no key or value types, so callers must cast whatever they read out of it.
         */
        private Map requestParam;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public String getOpenType() {
            return openType;
        }

        public void setOpenType(String openType) {
            this.openType = openType;
        }

        public String getPcURL() {
            return pcURL;
        }

        public void setPcURL(String pcURL) {
            this.pcURL = pcURL;
        }

        public String getPcRemarks() {
            return pcRemarks;
        }

        public void setPcRemarks(String pcRemarks) {
            this.pcRemarks = pcRemarks;
        }

        public String getRequest() {
            return request;
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public Map getRequestParam() {
            return requestParam;
        }

        public void setRequestParam(Map requestParam) {
            this.requestParam = requestParam;
        }

        @Override
        public String toString() {
            return "OptionsBean{" +
                    "title='" + title + '\'' +
                    ", scheme='" + scheme + '\'' +
                    ", openType='" + openType + '\'' +
                    ", pcURL='" + pcURL + '\'' +
                    ", pcRemarks='" + pcRemarks + '\'' +
                    ", request='" + request + '\'' +
                    ", requestParam=" + requestParam +
                    '}';
        }
    }
}
