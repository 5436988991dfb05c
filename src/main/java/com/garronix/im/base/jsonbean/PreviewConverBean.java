package com.garronix.im.base.jsonbean;

/**
 * The conversion request bean under the name AssignAcceptProp gives it; DEFAULT_KEY assigned here
 * is the one of com.evsafen.sdk.preview.bean.PreviewConverBean.
 */
public class PreviewConverBean extends com.evsafen.sdk.preview.bean.PreviewConverBean {
}
