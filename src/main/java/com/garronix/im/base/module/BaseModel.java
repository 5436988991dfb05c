/*
 * Empty common supertype for model classes such as ChatRoomMember, DepartmentItem and ExtConfig.
 */
package com.garronix.im.base.module;

public class BaseModel {
}
