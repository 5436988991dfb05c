package com.garronix.im.base.module;

/**
 * The same ext shape as jsonbean.bean.CommonMessageExtend, under the module package the
 * presenters import.
 */
public class CommonMessageExtend<T> extends com.garronix.im.base.jsonbean.bean.CommonMessageExtend<T> {
}
