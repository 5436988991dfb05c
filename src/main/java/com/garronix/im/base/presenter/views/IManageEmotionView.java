package com.garronix.im.base.presenter.views;

import java.io.File;
import java.util.List;

/**
 * The favourite-emoticon management screen.
 */
public interface IManageEmotionView {

    List<File> getDeletedEmotions();

    /**
     * Paths of the pictures to add.
     */
    List<String> getAddedEmotions();

    /**
     * The names of the favourite emoticon files.
     */
    void setEmotionList(List<String> emotions);
}
