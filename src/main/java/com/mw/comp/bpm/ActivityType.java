/*
 * Describes a kind of activity: its identity, the class or script that implements it, and its
 * attributes, with a setter to replace the class.
 */
package com.mw.comp.bpm;

import java.util.List;

public interface ActivityType extends Definition {
	public String getId();
	public String getName();
	public String getImplementClass();
	public String getImplementScript();
	public List<Attribute> getAttributes();
	public Attribute getAttribute(String name);
	public Object getAttributeValue(String name);
	/**
	 * 设置活动实现类
	 * @param classImpl
	 */
	public void setImplementClass(String classImpl);
}
