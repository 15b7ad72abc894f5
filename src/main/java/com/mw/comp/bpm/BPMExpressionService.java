package com.mw.comp.bpm;

import com.mw.comp.bpm.property.Property;

/**
 * The expression grammar is documented on evaluate. The method returns whether the property
 * matches the expression.
 */
public interface BPMExpressionService extends BPMEngineService {
	/**
	 * 表达式规则:
	 *      [NODE]->[TASK]:[PROPERTY]:[EXPRESSION];[TASK]:[PROPERTY]:[EXPRESSION]...
 	 * 
	 * [NODE] : "=" 当前节点
	 *              目标节点ID
	 *              目标节点名称
	 * [TASK] : []
	 * [PROPERTY]: "classname"
	 *             "tags"
	 *             "value"
	 *             "name"
	 *             "attr[#]"
	 * [EXPRESSION]: "equals('')"
	 * 				 "not_equals('')"
	 *               "regex('')"
	 *               "not_regex('')"

	 */
	public boolean evaluate(Property prop,String exp);
}
