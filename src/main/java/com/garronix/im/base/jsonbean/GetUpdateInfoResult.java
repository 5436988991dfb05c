/*
 * Update info reply wrapping an UpdateResponse in its data field.
 */
package com.garronix.im.base.jsonbean;

public class GetUpdateInfoResult extends BaseResult {

	public UpdateResponse data;

}
