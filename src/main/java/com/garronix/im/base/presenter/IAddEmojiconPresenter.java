/*
 * Declares one no-argument action, addEmojicon, for an emoji-adding presenter.
 */
package com.garronix.im.base.presenter;

public interface IAddEmojiconPresenter {
    void addEmojicon();
}
