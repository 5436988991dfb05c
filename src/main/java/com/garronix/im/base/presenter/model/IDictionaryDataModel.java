package com.garronix.im.base.presenter.model;

import com.garronix.im.base.module.Dictionary;

/**
 * Local store of Dictionary entries.
 */
public interface IDictionaryDataModel {

    /**
     * The stored entry of key in category; a new empty entry (version 0) when there is none.
     */
    Dictionary getDictOfCategoryByKey(String key, int category);

    void insertOrUpdateDict(Dictionary dictionary);
}
