/*
 * Collects the parts of a NewCustomMsgExt step by step and copies them into a new instance on
 * build. The class is package-private with a private constructor, so code outside this package
 * reaches it only through NewCustomMsgExt.of. Within the package, aNewCustomMsgExt is the only way
 * to create one. Each with method overwrites its field and returns the same builder, so the last
 * call for a field wins.
 */
package com.garronix.im.base.module;

import java.util.List;

final class NewCustomMsgExtBuilder {
    private String oldInfo;
    /**
     * Uses the same defaults as NewCustomMsgExt, so any flag left unset keeps the target's own
     * default.
     */
    private boolean canTransmit = true;
    private boolean showHeadIcon = false;
    private NewCustomMsgExt.ImageTitleBean imageTitle;
    private NewCustomMsgExt.TitleBean title;
    private NewCustomMsgExt.SubTitleBean subTitle;
    private NewCustomMsgExt.ContentBean content;
    private List<NewCustomMsgExt.OptionsBean> options;
    private NewCustomMsgExt.OptionsBean mainOption;

    private NewCustomMsgExtBuilder() {
    }

    public static NewCustomMsgExtBuilder aNewCustomMsgExt() {
        return new NewCustomMsgExtBuilder();
    }

    public NewCustomMsgExtBuilder withOldInfo(String oldInfo) {
        this.oldInfo = oldInfo;
        return this;
    }

    public NewCustomMsgExtBuilder withCanTransmit(boolean canTransmit) {
        this.canTransmit = canTransmit;
        return this;
    }

    public NewCustomMsgExtBuilder withShowHeadIcon(boolean showHeadIcon) {
        this.showHeadIcon = showHeadIcon;
        return this;
    }

    public NewCustomMsgExtBuilder withImageTitle(NewCustomMsgExt.ImageTitleBean imageTitle) {
        this.imageTitle = imageTitle;
        return this;
    }

    public NewCustomMsgExtBuilder withTitle(NewCustomMsgExt.TitleBean title) {
        this.title = title;
        return this;
    }

    public NewCustomMsgExtBuilder withSubTitle(NewCustomMsgExt.SubTitleBean subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public NewCustomMsgExtBuilder withContent(NewCustomMsgExt.ContentBean content) {
        this.content = content;
        return this;
    }

    public NewCustomMsgExtBuilder withOptions(List<NewCustomMsgExt.OptionsBean> options) {
        this.options = options;
        return this;
    }

    public NewCustomMsgExtBuilder withMainOption(NewCustomMsgExt.OptionsBean mainOption) {
        this.mainOption = mainOption;
        return this;
    }

    /**
     * Each call returns a new NewCustomMsgExt, but the beans and the options list pass by
     * reference, so two results from one builder share those objects.
     */
    public NewCustomMsgExt build() {
        NewCustomMsgExt newCustomMsgExt = new NewCustomMsgExt();
        newCustomMsgExt.setOldInfo(oldInfo);
        newCustomMsgExt.setCanTransmit(canTransmit);
        newCustomMsgExt.setShowHeadIcon(showHeadIcon);
        newCustomMsgExt.setImageTitle(imageTitle);
        newCustomMsgExt.setTitle(title);
        newCustomMsgExt.setSubTitle(subTitle);
        newCustomMsgExt.setContent(content);
        newCustomMsgExt.setOptions(options);
        newCustomMsgExt.setMainOption(mainOption);
        return newCustomMsgExt;
    }
}
