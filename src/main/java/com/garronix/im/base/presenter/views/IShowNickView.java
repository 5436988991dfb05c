package com.garronix.im.base.presenter.views;

/**
 * A chat screen that shows group members' nicknames; the group presenter keeps it.
 */
public interface IShowNickView {
}
