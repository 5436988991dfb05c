package com.garronix.im.base.jsonbean.bean;

import java.util.List;

/**
 * The content of a custom card message (type 9999): title, subtitle, the scheme opened on click, text blocks and the more-menu options.
 */
public class CustomMessageBean {
    private String title;
    private String subtitle;
    private String scheme;
    private boolean canTransmit;
    private boolean showHeadIcon;
    private List<ContentBlocksBean> contentBlocks;
    private OptionBean option;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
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

    public List<ContentBlocksBean> getContentBlocks() {
        return contentBlocks;
    }

    public void setContentBlocks(List<ContentBlocksBean> contentBlocks) {
        this.contentBlocks = contentBlocks;
    }

    public OptionBean getOption() {
        return option;
    }

    public void setOption(OptionBean option) {
        this.option = option;
    }

public static class ContentBlocksBean {
    private String blockText;
    private String textColor;
    private int textSize;
    private int marginTop;
    private int marginBottom;

    public String getBlockText() {
        return blockText;
    }

    public void setBlockText(String blockText) {
        this.blockText = blockText;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

}

public static class OptionBean {
    private List<Object> list;

    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

}

}
