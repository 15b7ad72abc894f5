/*
 * Sequence flow between two activities, reading source and target ids, condition, fork flags and
 * sn from its component definition. Source and destination objects can be set explicitly;
 * otherwise they are looked up by id in the owning process definition. The attribute holding the
 * condition is itself configurable, defaulting to "condition".
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.engine.ComponentDefinition;
import com.mw.comp.bpm.Activity;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.SequenceFlow;
import com.mw.utils.xt;

/**
 * 转发定义
 */
public class _SequenceFlow extends _Definition implements SequenceFlow {

	private ProcessDefinition pd;
	/**
	 * When left null, getSource and getDestination fall back to an id lookup in the owning
	 * definition on every call.
	 */
	private Activity source;
	private Activity destination;

	public _SequenceFlow(ComponentDefinition data, ProcessDefinition pd) {
		data(data);
		this.pd = pd;
	}

	public String getType() {
		return data().getExtendComponentId();
	}

	public String getSourceId() {
		// Read from the "sourceId" property, converted to a string by xt.vs.
		return xt.vs(data().getProperty("sourceId"));
	}

	public void setSourceId(String sourceId) {
		data().setProperty("sourceId", sourceId);
	}

	/**
	 * An explicitly set source wins over the lookup, so it is used even if sourceId later changes.
	 */
	public Activity getSource() {
		if (null != source)
			return source;
		return pd.getActivity(getSourceId());
	}

	public void setSource(Activity source) {
		this.source = source;
	}

	/**
	 * The destination is stored under the property name "targetId", not "destinationId".
	 */
	public String getDestinationId() {
		return xt.vs(data().getProperty("targetId"));
	}

	public void setDestinationId(String destinationId) {
		data().setProperty("targetId", destinationId);
	}

	public Activity getDestination() {
		if (null != destination)
			return destination;
		return pd.getActivity(getDestinationId());
	}

	public void setDestination(Activity destination) {
		this.destination = destination;
	}

	/**
	 * Chooses which attribute holds the condition: if "conditionAttributeName" is set to "expr",
	 * getCondition and setCondition use attribute "expr"; when unset they use "condition".
	 */
	private String getConditionAttributeName() {
		return (String) xt.nvl(data().getAttributeValue(
				"conditionAttributeName"), "condition");
	}

	public String getCondition() {
		String name = getConditionAttributeName();
		return xt.vs(data().getAttributeValue(name));
	}

	public boolean isFork() {
		return xt.vb(data().getAttributeValue("fork"));
	}

	public void setFork(boolean fork) {
		data().setAttribute("fork", fork, "");
	}

	public boolean isWaitFork() {
		return xt.vb(data().getAttributeValue("waitFork"));
	}

	public void setWaitFork(boolean waitFork) {
		data().setAttribute("waitFork", waitFork, "");
	}

	public void setCondition(String condition) {
		String name = getConditionAttributeName();
		data().setAttribute(name, condition, "");
	}

	/**
	 * Activities sort their incoming and outgoing flows by this value.
	 */
	public int getSn() {
		return data().getSn();
	}

	public void setSn(int sn) {
		data().setSn(sn);
	}

	/**
	 * Taken from the owning process definition, so pd must be set before this is called.
	 */
	public long getLastModified() {
		return pd.getLastModified();
	}

	public ProcessDefinition getProcessDefinition() {
		return this.pd;
	}

	void setProcessDefinition(ProcessDefinition pd) {
		this.pd = pd;
	}
}
