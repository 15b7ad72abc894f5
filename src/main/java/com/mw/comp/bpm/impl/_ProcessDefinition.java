/*
 * Process definition holding identity fields given at construction plus its activities, sequence
 * flows and start activities, which subclasses fill. Identity getters return those fields rather
 * than reading the definition data, while business keys and process library id still read it
 * through data(). Activity and flow lookups go through insertion-ordered maps, and the first start
 * activity is treated as the process entry.
 */
package com.mw.comp.bpm.impl;

import com.mw.comp.bpm.Activity;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.SequenceFlow;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽象流程定义
 */
public class _ProcessDefinition extends _Definition implements
		ProcessDefinition {

	/**
	 * These fields take precedence over the base data: getId and getName are overridden to return
	 * them.
	 */
	protected String id;
	protected String name;
	protected String type;
	protected String category;
	protected int version;

	/**
	 * Filled by subclasses; getStartActivity returns only the first element.
	 */
	protected List<_Activity> startActivities = new ArrayList<_Activity>();
	/**
	 * Insertion-ordered, so getActivities returns activities in the order they were added.
	 */
	protected Map<String, _Activity> activities = new LinkedHashMap<String, _Activity>();
	protected Map<String, _SequenceFlow> sequenceFlows = new LinkedHashMap<String, _SequenceFlow>();

	protected boolean isRuntime;

	protected _ProcessDefinition(String id, String name, String type,
			String category, int version, boolean isRuntime) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.category = category;
		this.version = version;
		this.isRuntime = isRuntime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public int getVersion() {
		return version;
	}

	public String getBusinessIdKey() {
		return xt.vs(data().getAttributeValue("businessIdKey"));
	}

	public String getBusinessNameKey() {
		return xt.vs(data().getAttributeValue("businessNameKey"));
	}

	/**
	 * Returns a new list on each call, so callers cannot alter the map through it.
	 */
	public List<Activity> getActivities() {
		return new ArrayList<Activity>(activities.values());
	}

	/**
	 * A null id returns null without a map lookup.
	 */
	public Activity getActivity(String id) {
		if (null == id)
			return null;
		return activities.get(id);
	}

	public List<SequenceFlow> getSequenceFlows() {
		return new ArrayList<SequenceFlow>(sequenceFlows.values());
	}

	public SequenceFlow getSequenceFlow(String id) {
		if (null == id)
			return null;
		return sequenceFlows.get(id);
	}

	public Activity getStartActivity() {
		return startActivities.size() > 0 ? startActivities.get(0) : null;
	}

	/**
	 * Plain definitions cannot be turned into runtime form; only the proxy subclass overrides
	 * this.
	 */
	public ProcessDefinition toRuntime() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Already the plain form, so it returns itself.
	 */
	public ProcessDefinition toSerializable() {
		return this;
	}
	
	public String getProcessLibId() {
		return xt.vs(data().getProperty("processLibId"));
	}
}
