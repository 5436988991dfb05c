package com.garronix.im.base.presenter.views;

import java.util.List;

/**
 * Tag editing of favourite messages.
 */
public interface ITagView {

    String getSeleteTag();

    void setTags(List<String> tags);
}
