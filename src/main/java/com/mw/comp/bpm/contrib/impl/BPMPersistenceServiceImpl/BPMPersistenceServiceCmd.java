/*
 * Base for the persistence commands, giving them a lazily fetched BPMManager and conversion of
 * process definitions into flowcharts. toFlowchart first turns a definition into its runtime form,
 * maps each activity through toNode and each sequence flow through toConnection, and copies
 * attributes at every level with copyAttributes.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.Activity;
import com.mw.comp.bpm.ActivityType;
import com.mw.comp.bpm.Attribute;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.Definition;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.SequenceFlow;
import com.mw.comp.bpm.chart.Connection;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.chart.Node;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.impl.BPMCmd;
import com.mw.comp.bpm.property.Property;
import com.mw.utils.xt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BPMPersistenceServiceCmd extends BPMCmd<BPMPersistenceService> {
	/**
	 * Maps a sequence flow's flowType attribute to a connection type: "1" and "3" give NORMAL, "2"
	 * gives MULTIPLE, and any other key gives a null type.
	 */
	public static Map<String, String> type = new HashMap<String, String>();
	private BPMManager pm;

	static {
		type.put("1", Connection.NORMAL);
		type.put("2", Connection.MULTIPLE);
		type.put("3", Connection.NORMAL);
	}

	/**
	 * Fetched from the service registry on the first call and reused after that.
	 */
	public BPMManager getPm() {
		if (null == pm)
			return pm = getService(BPMManager.class);
		return pm;
	}

	protected Flowchart toFlowchart(ProcessDefinition def) throws Exception {
		// Converted to runtime form first. The flowchart id is the definition type, while the
		// definition id is kept as runtimeId. An unknown definition gives null.
		if (def == null)
			return null;
		def = def.toRuntime();
		Flowchart fc = new Flowchart();
		fc.setId(def.getType());
		fc.setName(def.getName());
		fc.setVersion(String.valueOf(def.getVersion()));
		List<Node> nl = new ArrayList<Node>();
		for (Activity a : def.getActivities())
			nl.add(toNode(a));
		fc.setNodes(nl);
		List<Connection> cl = new ArrayList<Connection>();
		for (SequenceFlow s : def.getSequenceFlows())
			cl.add(toConnection(s));
		fc.setConnections(cl);
		copyAttributes(def, fc);
		fc.setRuntimeId(def.getId());
		return fc;
	}

	protected Node toNode(Activity a) throws Exception {
		Node n = new Node();
		n.setId(a.getId());
		n.setShellId(a.getTypeId());
		n.setName(a.getName());
		// Taken from the subProcessKey attribute, the same kind of key that ListLatestFlowChart
		// resolves to the newest definition.
		n.setFlowchartId((String) a.getAttributeValue("subProcessKey"));
		// The activity type must exist for the node's type id, because its implement class is read
		// without a null check.
		ActivityType t = getPm().getActivityType(a.getTypeId());
		n.setTaskClass(t.getImplementClass());
		copyAttributes(a, n);
		return n;
	}

	protected Connection toConnection(SequenceFlow s) throws Exception {
		Connection c = new Connection();
		c.setType(type.get(xt.vs(s.getAttributeValue("flowType"))));
		c.setShellId(s.getType());
		c.setExpression(s.getCondition());
		c.setSource(s.getSourceId());
		c.setTarget(s.getDestinationId());
		copyAttributes(s, c);
		return c;
	}

	/**
	 * Each value is cast to Serializable, so an attribute value that is not serializable throws
	 * ClassCastException.
	 */
	protected void copyAttributes(Definition def, Property p) throws Exception {
		for (Attribute a : def.getAttributes())
			p.setAttribute(a.getName(), (Serializable) a.getValue());
	}

}
