/*
 * Capability reply: an existence flag, the company, a version, extra function buttons, ability
 * lists for base and group, and a free-form map of other settings.
 */
package com.garronix.im.base.jsonbean;

import com.garronix.im.base.structs.FuncButtonDesc;

import java.util.List;
import java.util.Map;

public class CapabilityResult{

	public boolean exists;
	public String company;
	public int version;
	public List<FuncButtonDesc> trdextendmsg;
	public Ability ability;
	public Map<String, Object> otherconfig;

	public static class Ability{
		public List<String> base;
		public List<String> group;
	}

}
