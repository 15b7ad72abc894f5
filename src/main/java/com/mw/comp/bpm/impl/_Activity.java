/*
 * Activity node in a process definition, holding its owning definition, its resolved activity type
 * and its incoming and outgoing sequence flows keyed by flow id. Flows are registered while the
 * process definition is built and returned as lists ordered by each flow's sn; the last-modified
 * time comes from the owning definition.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.engine.ComponentDefinition;
import com.mw.comp.bpm.Activity;
import com.mw.comp.bpm.ActivityType;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.SequenceFlow;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动定义
 */
public class _Activity extends _Definition implements Activity {

	private ProcessDefinition pd;
	private ActivityType type;
	/**
	 * Keyed by flow id, so adding a flow whose id is already present replaces the earlier one.
	 */
	private Map<String, SequenceFlow> inSeqFlows = new HashMap<String, SequenceFlow>();
	private Map<String, SequenceFlow> outSeqFlows = new HashMap<String, SequenceFlow>();

	public _Activity(ComponentDefinition data, ProcessDefinition pd) {
		data(data);
		this.pd = pd;
	}

	/**
	 * Package-private so the process definition can repoint its activities at a serializable copy.
	 */
	void setProcessDefinition(ProcessDefinition pd) {
		this.pd = pd;
	}

	public ActivityType getType() {
		return this.type;
	}

	public void setType(ActivityType type) {
		this.type = type;
	}

	/**
	 * The extend-component id wins; only when it is empty does the resolved type's id serve, and
	 * if no type is set the empty string is returned.
	 */
	public String getTypeId() {
		final String id = xt.vs(data().getExtendComponentId());
		if (id.length() < 1 && null != type)
			return type.getId();
		return id;
	}

	public void addIncomingSequenceFlow(SequenceFlow seqFlow) {
		inSeqFlows.put(seqFlow.getId(), seqFlow);
	}

	public void addOutgoingSequenceFlow(SequenceFlow seqFlow) {
		outSeqFlows.put(seqFlow.getId(), seqFlow);
	}

	public List<SequenceFlow> getIncomingSequenceFlow() {
		final List<SequenceFlow> l = new ArrayList<SequenceFlow>(inSeqFlows
				.values());
		// Builds a fresh list on each call and sorts ascending by sn, so flows with sn 2 and 1
		// come back as [1, 2]; callers may change the list without affecting this activity.
		Collections.sort(l, new Comparator<SequenceFlow>() {
			public int compare(SequenceFlow s1, SequenceFlow s2) {
				return s1.getSn() - s2.getSn();
			}
		});
		return l;
	}

	public List<SequenceFlow> getOutgoingSequenceFlow() {
		final List<SequenceFlow> l = new ArrayList<SequenceFlow>(outSeqFlows
				.values());
		Collections.sort(l, new Comparator<SequenceFlow>() {
			public int compare(SequenceFlow s1, SequenceFlow s2) {
				return s1.getSn() - s2.getSn();
			}
		});
		return l;
	}

	/**
	 * Delegates to the owning definition rather than this activity's own data.
	 */
	public long getLastModified() {
		return pd.getLastModified();
	}

	public ProcessDefinition getProcessDefinition() {
		return this.pd;
	}

}
