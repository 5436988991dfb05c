package com.garronix.im.base.presenter.views;

/**
 * A view its presenter is given (no member is used yet).
 */
public interface IWorkspaceView {
}
