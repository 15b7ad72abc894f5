/*
 * Plain bean for one chart connection, with no logic beyond field access; it extends Property.
 */
package com.mw.comp.bpm.chart;

import com.mw.comp.bpm.property.Property;

/**
 * 连接线定义：从 source 节点到 target 节点，expression 为条件表达式。
 */
public class Connection extends Property {
	/** 一般连接线 */
	public static final String NORMAL = "normal";
	/** 多重连接线 */
	public static final String MULTIPLE = "multiple";

	/**
	 * Every field starts null, and the setters store values as given without checks. So type can
	 * hold a string other than NORMAL or MULTIPLE, and source or target can name a node that does
	 * not exist.
	 */
	private String type = null;
	private String shellId = null;
	private String expression = null;
	private String source = null;
	private String target = null;

	/** 连接线类型：NORMAL 或 MULTIPLE */
	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	/** 连接线类型（应用集）编号 */
	public String getShellId() {
		return shellId;
	}

	public void setShellId(String value) {
		this.shellId = value;
	}

	/** 条件表达式 */
	public String getExpression() {
		return expression;
	}

	public void setExpression(String value) {
		this.expression = value;
	}

	/** 来源节点标识 */
	public String getSource() {
		return source;
	}

	public void setSource(String value) {
		this.source = value;
	}

	/** 目标节点标识 */
	public String getTarget() {
		return target;
	}

	public void setTarget(String value) {
		this.target = value;
	}
}
