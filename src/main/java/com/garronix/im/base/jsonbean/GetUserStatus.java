/*
 * Status query for one domain; processJidList turns a flat jid list into one of these for each
 * distinct domain, holding that domain's local parts.
 */
package com.garronix.im.base.jsonbean;

import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUserStatus extends BaseResult {

	public String domain;
	public List<String> users;

	/**
	 * 处理对应的返回结果转换
	 * 
	 * @param jids
	 * @return
	 */
	public static List<GetUserStatus> processJidList(List<String> jids) {
		Map<String, GetUserStatus> domainMap = new HashMap<String, GetUserStatus>();

		// Empty input gives a new empty list with no map lookups.
		if (ListUtil.isEmpty(jids)) {
			return new ArrayList<GetUserStatus>(0);
		}
		// A jid that appears twice adds its local part twice, since users is a plain list.
		for (String jid : jids) {
			String domain = BtalkStringUtils.parseDomain(jid);
			String local = BtalkStringUtils.parseLocalpart(jid);
			if (domainMap.containsKey(domain)) {
				// 为同一个domain
				domainMap.get(domain).users.add(local);
			} else {
				GetUserStatus getUserStatus = new GetUserStatus();
				getUserStatus.users = new ArrayList<String>();
				getUserStatus.domain = domain;
				getUserStatus.users.add(local);
				domainMap.put(domain, getUserStatus);
			}
		}
		// The order follows HashMap iteration, not input order; for example, a@x, b@x, c@y give x
		// with [a, b] and y with [c].
		List<GetUserStatus> returnList = new ArrayList<GetUserStatus>();
		returnList.addAll(domainMap.values());
		return returnList;
	}
}
