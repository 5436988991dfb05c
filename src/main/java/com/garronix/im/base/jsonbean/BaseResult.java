/*
 * Serializable root of the beans, with a marker interface for types allowed as a data field.
 */
package com.garronix.im.base.jsonbean;

import java.io.Serializable;

public class BaseResult implements Serializable {
	
	/**
	 * 可以解析作为data字段的必须实现该接口
	 *
	 */
	public interface BaseData{
		
	}

}
