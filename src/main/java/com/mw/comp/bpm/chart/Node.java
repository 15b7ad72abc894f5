/*
 * Holds one flowchart node's definition and the graph links around it. The transient parents list
 * and the connections map, keyed by connection type, are cleared and refilled by
 * Flowchart.makeRoot from the flowchart's connection list. Setting a shell id or a script compiles
 * a shell through ShellExecutor at once. conditionConnections filters the normal and multiple
 * outgoing connections by evaluating each expression against the given params, and after walks
 * parent links upward to test whether a given node lies upstream.
 */
package com.mw.comp.bpm.chart;

import com.mw.comp.bpm.property.Property;
import com.mw.comp.bpm.shell.Shell;
import com.mw.comp.bpm.shell.ShellExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 节点定义
 */
public class Node extends Property {
	private String id = null;
	private String shellId = null;
	private String script = null;
	private String name = null;
	private String taskClass = null;
	private transient List<Node> parents = new ArrayList<Node>();
	/**
	 * Grouped by connection type; both getConnections(type) and addConnection create the list for
	 * a type on first use.
	 */
	private transient Map<String, List<Connection>> connections = new HashMap<String, List<Connection>>();
	private String flowchartId = null;
	
	/**
	 * 获取节点图形标识
	 * 
	 * @return 节点图形标识
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置节点图形标识
	 * 
	 * @param value
	 *            节点图形标识
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * 获取应用集编号
	 * 
	 * @return 应用集编号
	 */
	public String getShellId() {
		return shellId;
	}

	/**
	 * 设置应用集编号
	 * 
	 * @param value
	 *            应用集编号
	 */
	public void setShellId(String value) {
		this.shellId = value;
		
		if(shellId != null) {
			// Each non-null set fetches the shell from the model service and compiles it
			// immediately, so the setter does more than store the id.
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
			// The id is read at call time, so setId must come first; otherwise the compiled shell
			// is named "N-null".
			shell.setId("N-" + id);
			shell.setScript(script);
			ShellExecutor.compile(shell);
		}
	}

	/**
	 * 获取流程节点名称
	 * 
	 * @return 流程节点名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置流程节点名称
	 * 
	 * @param value
	 *            流程节点名称
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * 获取节点任务实现类
	 * 
	 * @return 节点任务实现类
	 */
	public String getTaskClass() {
		return taskClass;
	}

	/**
	 * 设置节点任务实现类
	 * 
	 * @param value 节点任务实现类
	 */
	public void setTaskClass(String value) {
		this.taskClass = value;
	}

	/**
	 * 获取节点定义的连接线父节点列表
	 * 
	 * @return 父节点列表
	 */
	public List<Node> getParents() {
		return parents;
	}

	/**
	 * 设置节点定义的连接线父节点列表
	 * 
	 * @param value
	 *            父节点列表
	 */
	public void setParents(List<Node> value) {
		this.parents = value;
	}
	
	/**
	 * 获取节点的所有一般连接线
	 * 
	 * @return 连接线列表
	 */	
	public List<Connection> getConnections() {
		return getConnections(Connection.NORMAL);
	}
	
	/**
	 * 获取特定类型的连接线
	 * 
	 * @param type 连接线类型
	 * @return 连接线列表
	 */
	public List<Connection> getConnections(String type) {
		List<Connection> list = connections.get(type);
		if(list == null) {
			list = new ArrayList<Connection>();
			// The new empty list is stored, so the caller gets the node's own list and anything
			// added to it becomes a connection of that type.
			connections.put(type, list);
		}
		return list;
	}
	
	/**
	 * 清除所有类型的连接线
	 */
	public void clearConnections() {
		connections.clear();
	}	
	
	/**
	 * 增加连接线
	 * @param conn 连接线
	 */
	public void addConnection(Connection conn) {
		List<Connection> list = connections.get(conn.getType());
		if(list == null) {
			list = new ArrayList<Connection>();
			connections.put(conn.getType(), list);
		}
		list.add(conn);
	}
	
	/**
	 * 设置连接线
	 * 
	 * @param value 连接线列表
	 */
	public void setConnections(List<Connection> value) {
		// Adds to the existing lists instead of replacing them.
		for(Connection c : value) {
			addConnection(c);
		}
	}
	
	/**
	 * 获取符合条件的一般连接线和多重连接线
	 * 
	 * @return 连接线列表
	 */
	public List<Connection> conditionConnections(Property params) {
		List<Connection> connections = new ArrayList<Connection>();
		List<Connection> list = new ArrayList<Connection>();
		connections.addAll(getConnections());
		// Normal connections come first, then multiple ones, and this order is kept in the result;
		// each is kept only when ShellExecutor.evaluate returns true for its expression.
		connections.addAll(getConnections(Connection.MULTIPLE));
		for(Connection connection : connections) {
			if(ShellExecutor.evaluate(params, connection.getExpression())) {
				list.add(connection);
			}
		}
		return list;
	}
	
	/**
	 * 获取流程模板图形标识
	 * 
	 * @return 流程模板图形标识
	 */
	public String getFlowchartId() {
		return flowchartId;
	}

	/**
	 * 设置流程模板图形标识
	 * 
	 * @param value
	 *            流程模板图形标识
	 */
	public void setFlowchartId(String value) {
		this.flowchartId = value;
	}	

	/**
	 * 判断节点是否在某个节点的后面
	 * 
	 * @param nodeId
	 *            节点编号
	 * 
	 * @return 该节点是否在某节点之后
	 */
	public boolean after(String nodeId) {
		Map walk = new HashMap();
		return _after(nodeId, walk);
	}

	private boolean _after(String nodeId, Map walk) {
		// The visited set stops cycles from recursing forever, and because this node is marked
		// before any parent is checked, a node is never reported after itself. Example with edges
		// A to B to C: C.after("A") marks C, finds parent B is not A, recurses into B, finds
		// parent A and returns true.
		walk.put(this.id, true);
		for (Node node : parents) {
			if (walk.get(node.getId()) != null) {
				continue;
			}
			if (node.getId().equals(nodeId) || node._after(nodeId, walk)) {
				return true;
			}
		}
		return false;
	}

}
