/*
 * Reply carrying one IP address string.
 */
package com.garronix.im.base.jsonbean;

public class IPAddressResult {
	public String ip;
}
