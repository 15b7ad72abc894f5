package com.mw.comp.bpm.chart;

import com.mw.comp.bpm.BPMServiceManager;
import com.mw.comp.bpm.property.Property;
import com.mw.comp.bpm.shell.Shell;
import com.mw.comp.bpm.shell.ShellExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 流程定义
 */
public class Flowchart extends Property {
	/**
	 * Process-wide cache keyed by runtime id, shared by all threads. It is filled by getFlowchart
	 * and by setRuntimeId.
	 */
	protected static Map<String, Flowchart> instances = Collections.synchronizedMap(new HashMap<String, Flowchart>());

	/**
	 * 获取某个流程运行是的定义对象
	 * 
	 * @param id
	 *            流程运行时标识
	 * @return 流程定义对象
	 */
	public static Flowchart getFlowchart(String id) {
		if (id == null) {
			return null;
		}
		BPMServiceManager serviceManager = new BPMServiceManager();
		Flowchart instance = instances.get(id);
		if (instance == null) {
			instance = serviceManager.getModelService().listRuntimeFlowChart(
					id);
			// A null load result is not cached, so a missing id is looked up again on every call.
			if (instance == null) {
				return null;
			}
			instances.put(id, instance);
		}
		return instance;
	}

	/**
	 * 清除流程缓存
	 */
	public static void clear() {
		instances.clear();
	}

	/**
	 * 清除某个流程缓存
	 * 
	 * @param id
	 *            流程运行时标识
	 */
	public static void clear(String id) {
		instances.remove(id);
	}

	private String runtimeId = null;
	private String id = null;
	private String shellId = null;
	private String script = null;
	private String name = null;
	private String version = null;
	public transient List<Node> nodes = new ArrayList<Node>();
	public transient Map<String, Node> nodesMap = new HashMap<String, Node>();
	public transient List<Connection> connections = new ArrayList<Connection>();
	public transient Map<String, Node> root = new HashMap<String, Node>();

	/**
	 * 获取流程运行时标识
	 * 
	 * @return 流程运行时标识
	 */
	public String getRuntimeId() {
		return runtimeId;
	}

	/**
	 * 设置流程运行时标识
	 * 
	 * @param value
	 *            流程运行时标识
	 */
	public void setRuntimeId(String value) {
		this.runtimeId = value;
		
		// Registers this object in the shared cache and replaces any earlier definition under the
		// same id. Null leaves the cache untouched.
		if(runtimeId != null) {
			instances.put(this.runtimeId, this);
		}
	}

	/**
	 * 获取流程模板图形标识
	 * 
	 * @return 流程模板图形标识
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置流程模板图形标识
	 * 
	 * @param value
	 *            流程模板图形标识
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * 获得应用脚本
	 * 
	 * @return 应用脚本
	 */
	public String getShellId() {
		return shellId;
	}

	/**
	 * 设置应用脚本
	 * 
	 * @param value
	 *            应用脚本
	 */
	public void setShellId(String value) {
		this.shellId = value;
		
		if(shellId != null) {
			// The referenced shell is compiled as soon as the id is set.
			ShellExecutor.compile(getModelService().getShell(shellId));
		}
	}

	/**
	 * 获得应用脚本
	 * 
	 * @return 应用脚本
	 */
	public String getScript() {
		return script;
	}

	/**
	 * 设置应用脚本
	 * 
	 * @param value
	 *            应用脚本
	 */
	public void setScript(String value) {
		this.script = value;
		
		if(script != null) {
			Shell shell = new Shell();
			// Compiled under "F-" plus the flowchart id, e.g. "F-chart1". setId must come first,
			// otherwise the id becomes "F-null".
			shell.setId("F-" + id);
			shell.setScript(script);
			ShellExecutor.compile(shell);
		}
	}

	/**
	 * 获取流程模板名称
	 * 
	 * @return 流程模板名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置流程模板名称
	 * 
	 * @param value
	 *            流程模板名称
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * 获取流程模板版本
	 * 
	 * @return 流程模板版本
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 设置流程模板版本
	 * 
	 * @param value
	 *            流程模板版本
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * 获取节点定义列表
	 * 
	 * @return 节点定义列表
	 */
	public List<Node> getNodes() {
		return nodes;
	}

	/**
	 * 设置节点定义列表
	 * 
	 * @param value
	 *            节点定义列表
	 */
	public void setNodes(List<Node> value) {
		if (value == null) {
			return;
		}
		// nodesMap is added to, not rebuilt. Ids from an earlier list stay resolvable, and with
		// duplicate ids the last node wins.
		this.nodes = value;
		for (Node node : nodes) {
			nodesMap.put(node.getId(), node);
		}
		// makeRoot runs after either list is set, so setNodes and setConnections may come in any
		// order.
		makeRoot();
	}

	/**
	 * 获取连接线计划列表
	 * 
	 * @return 连接线计划
	 */
	public List<Connection> getConnections() {
		return connections;
	}

	/**
	 * 设置连接线计划列表
	 * 
	 * @param value
	 *            连接线计划列表
	 */
	public void setConnections(List<Connection> value) {
		if (value == null) {
			return;
		}
		this.connections = value;
		makeRoot();
	}

	/**
	 * 获取根节点
	 * 
	 * @return 所有根节点
	 */
	public Map<String, Node> getRoot() {
		return root;
	}

	/**
	 * 设置根节点
	 * 
	 * @param value
	 *            所有根节点
	 */
	public void setRoot(Map<String, Node> value) {
		this.root = value;
	}

	/**
	 * 获取某个节点
	 * 
	 * @param id
	 *            节点标识
	 * @return 节点定义
	 */
	public Node getNode(String id) {
		return nodesMap.get(id);
	}

	/**
	 * 获取定义图的入口点
	 * 
	 */
	public void makeRoot() {

		// A full rebuild: parents and connections are cleared first so repeated calls do not
		// duplicate links.
		root.clear();

		for (Node node : nodes) {
			node.getParents().clear();
			node.clearConnections();
		}

		for (Connection conn : connections) {
			Node source = getNode(conn.getSource());
			Node target = getNode(conn.getTarget());
			// Connections with an end that is not in nodesMap are ignored.
			if (source == null || target == null) {
				continue;
			}
			source.addConnection(conn);
			target.getParents().add(source);
		}
		// Roots are nodes with no incoming connection of any type. For example, A→B and A→C give
		// root {A}. If every node has a parent, the root map is empty.
		for (Node node : nodes) {
			if (node.getParents().size() == 0) {
				root.put(node.getId(), node);
			}
		}
	}

}
