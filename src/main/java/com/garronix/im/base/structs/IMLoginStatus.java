package com.garronix.im.base.structs;

public enum IMLoginStatus {
    STATUS_SUCCESS, STATUS_FAILED, STATUS_LOGOUT
}
