/*
 * Process definition built from a ProcessDefinitionModel: it decodes the model data, wraps each
 * ACTIVITY and SEQUENCE-FLOW item, resolves activity types through the BPM manager, links flows to
 * their activities and picks start activities. In runtime form each decoded item is first extended
 * through the DefinitionManager. toRuntime creates a fresh runtime instance from the same model,
 * and toSerializable moves the built graph onto a plain _ProcessDefinition.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.core.Context;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.DefUtils;
import com.ml.comp.engine.DefinitionManager;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.ProcessDefinitionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理流程定义
 */
public class __ProcessDefinition extends _ProcessDefinition {

	private ProcessDefinitionModel model;

	public __ProcessDefinition(ProcessDefinitionModel model) {
		this(model, false);
	}

	/**
	 * Construction runs init immediately, so the BPM manager service, and in runtime form the
	 * DefinitionManager service, must be available here.
	 */
	private __ProcessDefinition(ProcessDefinitionModel model, boolean isRuntime) {
		super(model.getId(), model.getName(), model.getType(), model
				.getCategory(), model.getVersion(), isRuntime);
		this.model = model;
		init(isRuntime);
	}

	/**
	 * The new copy shares this object's collections and map snapshot, and every activity and flow
	 * is repointed to it, so after the call the children no longer refer to this proxy.
	 */
	public ProcessDefinition toSerializable() {
		_ProcessDefinition serializable = new _ProcessDefinition(id, name, type,
				category, version, isRuntime);
		for (_Activity a : startActivities) {
			a.setProcessDefinition(serializable);
		}
		for (_Activity a : activities.values()) {
			a.setProcessDefinition(serializable);
		}
		for (_SequenceFlow a : sequenceFlows.values()) {
			a.setProcessDefinition(serializable);
		}
		serializable.setRawData(getRawData());
		serializable.startActivities = this.startActivities;
		serializable.activities = this.activities;
		serializable.sequenceFlows = this.sequenceFlows;
		return serializable;
	}

	private void init(boolean isRuntime) {
		// Only runtime instances extend definitions; design-time instances leave dm null and use
		// the decoded items as they are.
		DefinitionManager dm = isRuntime ? Context
				.getService(DefinitionManager.class) : null;

		BPMManager manager = Context
				.getService(BPMManager.class);
		
		ComponentDefinition data = DefUtils
				.decodeDefinition(model.getData());
		
		if (null != dm)
			data = dm.buildExtendDefinition(data);
		data(data);

		// activity
		List<ComponentDefinition> list = data.getItems("ACTIVITY");
		if (null != list && list.size() > 0) {
			for (ComponentDefinition d : list) {
				if (null != dm)
					d = dm.buildExtendDefinition(d);
				_Activity a = new _Activity(d, this);
				// The type is fetched from the manager by the activity's type id, which may be the
				// extend-component id.
				a.setType(manager.getActivityType(a.getTypeId()));
				activities.put(a.getId(), a);
			}
		}

		// sequence-flow
		list = data.getItems("SEQUENCE-FLOW");
		if (null != list && list.size() > 0) {
			// These record which activity ids appear as a flow source and as a flow destination.
			Map sIdx = new HashMap();
			Map tIdx = new HashMap();
			for (ComponentDefinition d : list) {
				if (null != dm)
					d = dm.buildExtendDefinition(d);
				_SequenceFlow sf = new _SequenceFlow(d, this);
				sequenceFlows.put(sf.getId(), sf);
				// Flows whose source or destination id matches no activity are still stored but
				// are not linked to any activity.
				_Activity a = activities.get(sf.getSourceId());
				if (null != a)
					a.addOutgoingSequenceFlow(sf);
				a = activities.get(sf.getDestinationId());
				if (null != a)
					a.addIncomingSequenceFlow(sf);
				sIdx.put(sf.getSourceId(), Boolean.TRUE);
				tIdx.put(sf.getDestinationId(), Boolean.TRUE);
			}
			// A start activity is a flow source that is never a destination: with flows A to B and
			// B to C only A qualifies. Activities with no flows, and any process with no sequence
			// flows, yield no start activities.
			for (_Activity a : activities.values()) {
				if (sIdx.containsKey(a.getId()) && !tIdx.containsKey(a.getId()))
					startActivities.add(a);
			}
		}
	}

	/**
	 * A runtime instance returns itself; otherwise the model is decoded again into a new runtime
	 * instance, leaving this one unchanged.
	 */
	public ProcessDefinition toRuntime() {
		return isRuntime ? this : new __ProcessDefinition(
				model, true);
	}
}
