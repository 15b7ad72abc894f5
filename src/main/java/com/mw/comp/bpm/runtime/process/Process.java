/*
 * Runtime process instance that is stored as a flat map through encode and decode, and tracks
 * which nodes have committed tasks. Its id joins the system name, the last segment of the local
 * IP, a timestamp and an Id.newId(6) suffix. The flowchart and owner task are transient and are
 * reloaded by id on first use. Events pass through Property handling, then the process extension,
 * then two flowchart scripts. save queues the process in ThreadCache unless it is virtual or in
 * history status.
 */
package com.mw.comp.bpm.runtime.process;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.id.Id;
import com.mw.comp.bpm.property.Property;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.shell.ShellExecutor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Process extends Property {

	/**
	 * Shared by all instances, so generateId formats under a lock on it, because SimpleDateFormat
	 * is not thread-safe.
	 */
	protected static transient SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Null until getLocalIp resolves the host; set to empty when the host address has no dot.
	 */
	protected static transient String ip = null;

	protected String pid = null;

	protected String ownerTaskId = null;
	protected transient Task ownerTask = null;
	
	protected String id = null;
	
	protected String flowchartId = null;
	
	protected transient Flowchart flowchart = null;
	
	protected String startNodeId = null;
	
	protected transient List<Task> virtualTasks = new ArrayList<Task>();
	protected transient List<Task> startTasks = new ArrayList<Task>();
	
	protected String status = null;
	
	/**
	 * Maps a node id to the id of the task last committed there; complete and latestTaskId read
	 * it.
	 */
	protected Map<String, String> commits = new HashMap<String, String>();
	
	protected long startTime = 0l;
	protected long endTime = 0l;
	
	public HashMap encode() {
		HashMap m = new HashMap();
		m.putAll(super.encode());
		
		m.put("pid", pid);
		m.put("ownerTaskId", ownerTaskId);
		m.put("id", id);
		m.put("flowchartId", flowchartId);
		m.put("startNodeId", startNodeId);
		m.put("status", status);
		m.put("commits", commits);
		// Times are stored as strings and parsed back with new Long in decode, so a map missing
		// either key fails there.
		m.put("startTime", startTime + "");
		m.put("endTime", endTime + "");
		
		return m;
	}
	
	public void decode(Map data) {
		super.decode(data);
		pid = (String) data.get("pid");
		ownerTaskId = (String) data.get("ownerTaskId");
		id = (String) data.get("id");
		flowchartId = (String) data.get("flowchartId");
		startNodeId = (String) data.get("startNodeId");
		status = (String) data.get("status");
		commits = (Map<String, String>) data.get("commits");
		startTime = new Long((String) data.get("startTime"));
		endTime = new Long((String) data.get("endTime"));
	}
	
	public Process() {
	}

	public static void main(String[] args) {
		Process p = new Process();
		p.getLocalIp();
	}

	protected void getLocalIp() {
		InetAddress ia = null;
		try {
			ia = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) {
			return;
		}
		String host = ia.getHostAddress();
		if (host.indexOf(".") != -1) {
			String[] sp = host.split("\\.");
			ip = sp[sp.length-1];
		}
		if (ip == null) {
			ip = "";
		}
	}

	protected void generateId() {
		// Double-checked under the class lock so only the first caller resolves the address.
		if (ip == null) {
			synchronized (Process.class) {
				if (ip == null) {
					getLocalIp();
				}
			}
		}

		synchronized (format) {
			// With systemName sys and ip 23 the id is sys.23. followed by the 14-digit timestamp
			// and the Id.newId(6) text; a blank systemName drops the leading part and its dot.
			id = (systemName == null || systemName.trim().equals("") ? "" : systemName + ".") + ip + "." + format.format(new Date()) + Id.newId(6);
		}
	}

	public Process(String flowchartId) {
		generateId();

		this.flowchartId = flowchartId;

		flowchart = Flowchart.getFlowchart(this.flowchartId);
	}

	public Process(Flowchart flowchart) {
		generateId();

		this.flowchartId = flowchart.getRuntimeId();
		this.flowchart = flowchart;
	}

	/**
	 * Runs the flowchart's built-in script, then the script stored under F- plus the flowchart id;
	 * a false from either returns false at once.
	 */
	public static boolean onAll(Process process, String eventName, Object param) {
		// 加载内置的脚本
		if (!ShellExecutor.evaluate(process, process.getFlowchart().getShellId(), eventName, param)) {
			return false;
		}

		// 给文件编写的脚本
		if (!ShellExecutor.evaluate(process, "F-" + process.getFlowchart().getId(), eventName, param)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Order is base Property handling, then the process extension, then the scripts; the first
	 * false skips the rest.
	 */
	protected boolean __trigger(String eventName, Object param) throws Exception {
		if (!super.__trigger(eventName, param)) {
            return false;
        }
		
		if (!getProcessExtension().onAll(this, eventName, param)) {
			return false;
		}

		if (!onAll(this, eventName, param)) {
			return false;
		}
		
		return true;
	}
	
	public String getFlowchartId() {
		return flowchartId;
	}

	public void setFlowchartId(String flowchartId) {
		this.flowchartId = flowchartId;
	}
	
	/**
	 * Resolved on demand because the field is transient and stays null after decode or the no-arg
	 * constructor.
	 */
	public Flowchart getFlowchart() {
		if (flowchart == null) {
			flowchart = Flowchart.getFlowchart(flowchartId);
		}
		return flowchart;
	}

	public String getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(String startNodeId) {
		this.startNodeId = startNodeId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getOwnerTaskId() {
		return ownerTaskId;
	}

	public void setOwnerTaskId(String ownerTaskId) {
		this.ownerTaskId = ownerTaskId;
	}

	/**
	 * Loaded from ThreadCache by id on first use, for the same reason as getFlowchart.
	 */
	public Task getOwnerTask() {
		if (ownerTask == null && ownerTaskId != null) {
			ownerTask = ThreadCache.getExecution(ownerTaskId);
		}
		return ownerTask;
	}

	public void setOwnerTask(Task ownerTask) {
		this.ownerTask = ownerTask;
		// The task must not be null, since its id is read here.
		this.ownerTaskId = ownerTask.getId();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;

		// Also registers this process in ThreadCache under the new id, so it can be looked up by
		// that id.
		ThreadCache.setProcess(this.getId(), this);
	}

	public void addVirtualTask(Task virtualTask) {
		virtualTasks.add(virtualTask);
	}
	
	public List<Task> getVirtualTasks() {
		return this.virtualTasks;
	}

	public void addStartTask(Task startTask) {
		startTasks.add(startTask);
	}
	
	public List<Task> getStartTasks() {
		return this.startTasks;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public boolean complete(String nodeId) {
		return commits.get(nodeId) != null;
	}
	
	public void addCommit(Task task) {
		// Keyed by node id, so a later commit at the same node replaces the earlier task id.
		commits.put(task.getNode().getId(), task.getId());
	}
	
	public String latestTaskId(String nodeId) {
		return commits.get(nodeId);
	}

	/**
	 * Walks reached tasks recursively, removing commits for nodes at or after stopNodeId and not
	 * descending past stopNodeId itself; addCommitNodes does the same walk and puts them back.
	 */
	public void removeCommitNodes(Task task, String stopNodeId) {
		if (stopNodeId.equals(task.getNode().getId())) {
			return;
		}
		
		List<Task> list = task.getReaches();
		for (Task t : list) {
			if (t.getNode().after(stopNodeId) || t.getNode().getId().equals(stopNodeId)) {
				commits.remove(t.getNode().getId());
				removeCommitNodes(t, stopNodeId);
			}
		}
	}
	
	public void addCommitNodes(Task task, String stopNodeId) {
		if (stopNodeId.equals(task.getNode().getId())) {
			return;
		}
		
		List<Task> list = task.getReaches();
		for (Task t : list) {
			if (t.getNode().after(stopNodeId) || t.getNode().getId().equals(stopNodeId)) {
				commits.put(t.getNode().getId(), t.getId());
				addCommitNodes(t, stopNodeId);
			}
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Always returns true; it only queues the process in ThreadCache and does not store it here.
	 */
	public boolean save() {
		if (virtual) {
			return true;
		}

		if ("history".equals(status)) {
			return true;
		}

		ThreadCache.addToSaveProcess(this);
		return true;
	}

}
