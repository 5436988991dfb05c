/*
 * Takes a tag view and declares adding, showing and deleting tags, all without arguments.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.ITagView;

public interface ITagPresenter {
    void setTagView(ITagView tagView);

    void addTag();

    void showTag();

    void deleteTag();
}
