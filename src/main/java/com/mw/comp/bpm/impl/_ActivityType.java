/*
 * Activity type backed by a component definition: the implementing class is kept in the
 * "implementClass" property and the script comes from the definition's script.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.engine.ComponentDefinition;
import com.mw.comp.bpm.ActivityType;
import com.mw.utils.xt;

/**
 * 活动类型定义
 */
public class _ActivityType extends _Definition implements ActivityType {

	public _ActivityType() {
	}

	public _ActivityType(ComponentDefinition data) {
		data(data);
	}

	/**
	 * Returns null when the "implementClass" property is absent.
	 */
	public String getImplementClass() {
		return (String) xt.nvl(data().getProperty("implementClass"),
				null);
	}

	public String getImplementScript() {
		return data().getScript();
	}

	public void setImplementClass(String className) {
		data().setProperty("implementClass", className);
	}
}
