/*
 * Builds a flat list of row maps describing dynamically sent executions and the executions below
 * them, starting either from one user task or from one activity of a process. run() finds the
 * starting executions in the runtime model or, when the task or process exists only in history,
 * from BpmHiExecution records (flag h), and passes each dynamic one to add(). add() turns the
 * related executions into rows with creator, identities, effectiveness, times, status and
 * assignee, caching per-node lookups in the executions, tasks and cache fields. addToNew() appends
 * rows for serial instances not yet created, and run() sorts the finished list. All of these
 * fields are reset at the start of each run().
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmHiExecution;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmHiUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListSend extends BPMUserTaskManagerCmd {
	/**
	 * Shared by add() to render createTime and finishTime as strings.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String processId;
	private String activityId;
	private String id;
	/**
	 * When true, add() loads every execution of the send's node in the process; when false, only
	 * the send's children plus the send itself.
	 */
	private boolean all;
	/**
	 * Rows appended by add() and addToNew() and returned by run().
	 */
	private List<Map> result;
	/**
	 * Execution lists keyed by node id, so sends at the same node reuse one query.
	 */
	private Map<String,List<Task>> executions;
	/**
	 * Runtime user tasks keyed by node id, and cache below indexes the same tasks by execution id
	 * so each row finds its task without another query.
	 */
	private Map<String,List<BpmRtUserTask>> tasks;
	private Map<String,BpmRtUserTask> cache;
	/**
	 * When true, add() drops rows whose computed effective flag is false and merges repeated rows
	 * for one slot instead of listing them.
	 */
	private boolean effective;
	
	/**
	 * Process mode: lists sends at one activity, always with all set and no effective filtering.
	 */
	public ListSend(String processId,String activityId) {
		this.processId = processId;
		this.activityId = activityId;
		this.taskId = null;
		this.id = null;
		this.all = true;
		this.effective = false;
	}
	
	public ListSend(String taskId,boolean all,boolean effective) {
		this.processId = null;
		this.activityId = null;
		this.taskId = taskId;
		this.id = null;
		this.all = all;
		this.effective = effective;
	}
	
	/**
	 * Same as task mode, but id restricts the result to one child execution of the task's
	 * execution.
	 */
	public ListSend(String taskId, String id, boolean all,boolean effective) {
		this.processId = null;
		this.activityId = null;
		this.taskId = taskId;
		this.id = id;
		this.all = all;
		this.effective = effective;
	}
	
	/**
	 * Returns an empty list when a given id belongs to another execution; otherwise returns the
	 * sorted list of row maps.
	 */
	public Object run() throws Exception {
		// Set when the task or process is found only in history; every later lookup then goes
		// through $get/$find on history records and toTask.
		boolean h = false;
		String executionId = null;
		result = new LinkedList<Map>();
		executions = new HashMap<String,List<Task>>();
		tasks = new HashMap<String,List<BpmRtUserTask>>();
		cache = new HashMap<String,BpmRtUserTask>();
		List sends = new ArrayList();
		if(processId == null) {
			BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
			if(task == null) {
				BpmHiUserTask hTask = $get(BpmHiUserTask.class,taskId);
				if(hTask == null) {
					throw new Exception("要查询的任务不存在.");
				}
				executionId = hTask.getExecutionId();
				h = true;
			}else {
				executionId = task.getExecutionId();
			}
			Task execution = null;
			if(h) {
				execution = toTask($get(BpmHiExecution.class, executionId));
			}else {
				execution = ThreadCache.getExecution(task.getExecutionId());
			}
			if(execution == null) {
				throw new Exception("要查询的任务执行实例不存在.");
			}
			// A given id must name an execution whose pid is the task's execution; otherwise run()
			// returns the still empty result.
			if(id != null && !"".equals(id.trim())) {
				Task one = null;
				if(h) {
					BpmHiExecution hOne = $get(BpmHiExecution.class, id);
					one = hOne == null ? null : toTask(hOne);
				}else {
					one = getBPMService().getModelService().listTask(id);
				}
				if(one == null || !execution.getId().equals(one.getPid())) return result;
				sends.add(one);
			}
			// Without an id, the sends are the children of the execution plus the children of each
			// execution along the takeFrom chain, followed until getTakeFromTask returns null.
			if(id == null || "".equals(id.trim())) {
				if(h) {
					List<BpmHiExecution> list = $find(BpmHiExecution.class,new Object[]{"parentId",execution.getId()});
					for(BpmHiExecution bpmHiExecution : list) {
						sends.add(toTask(bpmHiExecution));
					}
				}else {
					sends = getBPMService().getModelService().listMultipleTasks(execution.getId());
				}
				Task takeFrom = execution.getTakeFromTask();
				while(takeFrom != null) {
					if(h) {
						List<BpmHiExecution> list = $find(BpmHiExecution.class,new Object[]{"parentId",takeFrom.getId()});
						for(BpmHiExecution bpmHiExecution : list) {
							sends.add(toTask(bpmHiExecution));
						}
					}else {
						sends.addAll(getBPMService().getModelService().listMultipleTasks(takeFrom.getId()));
					}
					takeFrom = takeFrom.getTakeFromTask();
				}
			}
		}
		// If the process is neither at runtime nor in history, h stays false and the runtime query
		// at the else branch is still used.
		if(processId != null) {
			com.mw.comp.bpm.runtime.process.Process process = getBPMService().getModelService().listProcess(processId);
			if(process == null) {
				BpmHiProcess bpmHiProcess = $findOne(BpmHiProcess.class,new Object[]{"id",processId});
				if(bpmHiProcess != null) {
					h = true;
				}
			}
			if(h) {
				List<BpmHiExecution> list = $find(BpmHiExecution.class,
						new Object[]{"processId",processId
						,"activityId",activityId});
				for(BpmHiExecution bpmHiExecution : list) {
					sends.add(toTask(bpmHiExecution));
				}
			}else {
				sends = getBPMService().getModelService().listProcessTasks(processId,null,activityId);
			}
			// Seeds the cache so add() reuses this list for sends at this activity instead of
			// querying again.
			executions.put(activityId, sends);
		}
		for(Object send : sends) {
			// Only dynamic executions start rows; in process mode those with a dynamic parent are
			// also skipped, so only top-level sends are passed to add().
			if(((Task)send).isDynamic() && (processId == null || ((Task)send).getDynamicParent() == null)) {
				add((Task)send,h);
			}
		}
		// Rows with a null pid (a send's own execution) come first, ordered by number; rows with
		// the same pid are ordered by index; otherwise the last dot-separated pid segment is cut
		// after its first 20 characters, stripped of '-' and '#' and compared as a long, so a
		// remainder of "5-2" compares as 52. A shorter segment or non-digit remainder throws.
		Collections.sort(result,new Comparator<Map>(){
			public int compare(Map o1, Map o2) {
				String pid1 = (String)o1.get("pid");
				String pid2 = (String)o2.get("pid");
				if(pid1 == null && pid2 == null) {
					Integer number1 = (Integer)o1.get("number");
					Integer number2 = (Integer)o2.get("number");
					return number1 - number2;
				}
				if(pid1 == null && pid2 != null) {
					return -1;
				}
				if(pid1 != null && pid2 == null) {
					return 1;
				}
				if(pid1.equals(pid2)) {
					Integer index1 = (Integer)o1.get("index");
					Integer index2 = (Integer)o2.get("index");
					return index1 - index2;
				}
				int i1 = pid1.lastIndexOf(".");
				int i2 = pid2.lastIndexOf(".");
				// compare the numeric part after the first 20 characters of the last segment
				pid1 = pid1.substring((i1==-1?0:i1+1)+20).replace("-","").replace("#","");
				pid2 = pid2.substring((i2==-1?0:i2+1)+20).replace("-","").replace("#","");
				long l = Long.parseLong(pid1) - Long.parseLong(pid2);
				return l>0?1:(l<0?-1:0);
			}
		
		});
		return result;
	}

	/**
	 * Builds rows for send and its descendants, using the executions of the send's node as
	 * candidates.
	 */
	protected void add(Task send,boolean h) throws Exception {
		List es = executions.get(send.getNode().getId());
		if(es == null) {
			es = new ArrayList();
			if(all) {
				if(h) {
					List<BpmHiExecution> list = $find(BpmHiExecution.class,
							new Object[]{"processId",send.getProcessId()
							,"activityId",send.getNode().getId()});
					for(BpmHiExecution bpmHiExecution : list) {
						es.add(toTask(bpmHiExecution));
					}
				}else {
					es = getBPMService().getModelService().listProcessTasks(send.getProcessId(),null,send.getNode().getId());
				}
				executions.put(send.getNode().getId(), es);
			}
			// In this branch the list is not stored in executions, so every such send queries
			// again; the send itself is appended to its own children.
			if(!all) {
				if(h) {
					List<BpmHiExecution> list = $find(BpmHiExecution.class,new Object[]{"parentId",send.getId()});
					for(BpmHiExecution bpmHiExecution : list) {
						es.add(toTask(bpmHiExecution));
					}
				}else {
					es = getBPMService().getModelService().listMultipleTasks(send.getId());
				}
				es.add(send);
			}
		}
		// Only runtime mode preloads user tasks; history mode queries BpmHiUserTask once per row
		// further down.
		List<BpmRtUserTask> us = null;
		if(!h) {
			us = tasks.get(send.getNode().getId());
			if(us == null) {
				us = $find(BpmRtUserTask.class,new Object[] {"processId",send.getProcessId()
						,"activityId",send.getNode().getId()});
				tasks.put(send.getNode().getId(), us);
				for(BpmRtUserTask u : us) {
					cache.put(u.getExecutionId(), u);
				}
			}
		}
		Map<String,Map> em = new HashMap<String,Map>();
		for(Object e : es) {
			Task t = (Task) e;
			// Keeps only the send and its descendants, whose ids start with the send's id.
			if(!t.getId().startsWith(send.getId())) continue;
			Task p = ThreadCache.getExecution(t.getPid());
			// The send's own execution gets a null pid so the sort puts it at the top level.
			boolean me = t.getId().endsWith(send.getId());
			Map m = new HashMap();
			m.put("pid",me?null:t.getPid());
			// Non-dynamic executions take the creator from their dynamic parent.
			m.put("creator",t.isDynamic()?t.getCreator():t.getDynamicParent().getCreator());
			m.put("creatorId",t.isDynamic()?t.getCreatorId():t.getDynamicParent().getCreatorId());
			m.put("id",t.getId());
			m.put("created",true);
			m.put("index",t.getIndex());
			m.put("number",t.getMultipleNumber());
			m.put("takeFromId",t.getTakeFromTaskId());
			m.put("takeToId",t.getTakeTaskId());
			List<String> identities = t.getIdentities();
			// An execution with no identities becomes a batch row carrying its attributes and no
			// effective flag.
			if(identities.size() == 0) {
				m.put("batch",true);
				Map attributes = t.getAttributes();
				m.put("attributes", attributes);
			}
			// A row is effective only if its identities sit at its own index in the parent's
			// MultipleNode, a serial parent has not finished before that index, and it is the
			// latest execution for that index or a transfer the latest one carries. For example, a
			// serial parent with finish 2 makes index 3 not effective.
			if(identities.size() > 0) {
				boolean b = true;
				if(p.getMultipleNode().get(t.getIdentities()) != t.getIndex()) {
					b = false;
				}
				if(b && p.isSerial() && t.getIndex()>p.getFinish()) {
					b = false;
				}
				Task last = ThreadCache.getExecution(p.getBelongId(t.getIndex()));
				if(b && !last.getId().equals(t.getId())) {
					if(!"transfer".equals(t.getStatus()) || !last.isWithTask(t.getId())) {
						b = false;
					}
				}
				if(this.effective && !b) {
					continue;
				}
				m.put("effective",b);
				// Joins identities with commas; substring(1) removes the leading comma, and the
				// list is non-empty here.
				String s = "";
				for(String identity : t.getIdentities()) {
					s += ("," + identity);
				}
				m.put("identities",s.substring(1));
			}
			m.put("serial", t.isSerial());
			m.put("createTime",format.format(new Date(t.getStartTime())));
			// An endTime of 0 means unfinished, so no finishTime is written.
			if(t.getEndTime() != 0) {
				m.put("finishTime",format.format(new Date(t.getEndTime())));
			}
			m.put("status",status.get(t.getStatus()));
			// A matching user task overrides createTime and finishTime taken from the execution.
			if(h) {
				BpmHiUserTask u = $findOne(BpmHiUserTask.class,new Object[] {"executionId",t.getId()});
				if(u != null) {
					m.put("taskId",u.getId());
					m.put("assignee",u.getAssignee());
					m.put("assigneeId",u.getAssigneeId());
					m.put("createTime",format.format(u.getCreateTime()));
					m.put("_status",u.getStatus());
					if(u.getFinishTime() != null) {
						m.put("finishTime",format.format(u.getFinishTime()));
					}
				}
			}else {
				BpmRtUserTask u = cache.get(t.getId());
				if(u != null) {
					m.put("taskId",u.getId());
					m.put("assignee",u.getAssignee());
					m.put("assigneeId",u.getAssigneeId());
					m.put("createTime",format.format(u.getCreateTime()));
					m.put("_status",u.getStatus());
					if(u.getFinishTime() != null) {
						m.put("finishTime",format.format(u.getFinishTime()));
					}
				}
			}
			// Rows are grouped by parent id plus index, and only effective rows are stored in em.
			// If a stored row has number 1 and this one number 2, effective mode copies this row
			// over the stored one and skips it; otherwise the stored row is marked not effective
			// and this row is still added.
			Map r = em.get(p.getId() + "-" + t.getIndex());
			if(r != null) {
				boolean newest = (Integer)r.get("number") < t.getMultipleNumber();
				if(this.effective) {
					if(newest) {
						r.putAll(m);
					}
					continue;
				}else {
					if(newest) {
						r.put("effective",false);
					}
				}
			}
			result.add(m);
			if(m.get("effective") != null && (Boolean)m.get("effective")) {
				em.put(p.getId() + "-" + t.getIndex(), m);
			}
			// An active serial execution also gets placeholder rows for the instances after its
			// finish position.
			if(t.isSerial() && "active".equals(t.getStatus())) {
				addToNew(t.getId(),t.getFinish(),t.getMultipleNode());
			}
		}
	}

	/**
	 * Adds rows with virtual ids such as id#2 and created false for each instance after index;
	 * with 4 instances and index 1 that is #2 and #3. A nested MultipleNode becomes a batch row
	 * labelled "{i}" and recurses with index 0, so the nested loop starts at its second instance.
	 */
	protected void addToNew(String id, int index, MultipleNode multipleNode) {
		List<Object> objects = multipleNode.getInstances();
		for(int i=index+1;i<objects.size();i++) {
			Object o = objects.get(i);
			String vid = id + "#" + i;
			Map m = new HashMap();
			m.put("pid",id);
			m.put("id",vid);
			m.put("created",false);
			m.put("index",i);
			if(o instanceof String) {
				m.put("identities", o);
			}
			if(o instanceof MultipleNode) {
				m.put("batch", true);
				m.put("identities", "{" + i + "}");
				addToNew(vid,0,(MultipleNode)o);
			}
			result.add(m);
		}
	}
}
