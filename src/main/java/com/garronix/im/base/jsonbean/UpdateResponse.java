package com.garronix.im.base.jsonbean;

/**
 * The data of an update-info reply (GetUpdateInfoResult.data).
 */
public class UpdateResponse {
}
