/*
 * Drives a process instance through its flowchart: starting it, committing a task along outgoing
 * connections, rejecting back to earlier tasks, taking a task back, transferring it and
 * cancelling. Tasks are created in newActiveTask, whose handling depends on the action and
 * execution given to the constructor. Auto tasks that may pass at once, and tasks of virtual
 * processes, are queued in commits and committed at the end of start or commit. Tasks to cancel
 * are queued in cancels and drained by reject2Tasks and take.
 */
package com.mw.comp.bpm.manage;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.chart.Connection;
import com.mw.comp.bpm.chart.Node;
import com.mw.comp.bpm.command.TaskCommand;
import com.mw.comp.bpm.event.EventObject;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessManager extends Manager {
	private Process process = null;
	/**
	 * Tasks to commit once the current operation has created everything. Filled by newActiveTask
	 * and passConnection.
	 */
	private List<Task> commits = new ArrayList<Task>();
	private List<Task> cancels = new ArrayList<Task>();
	/**
	 * Read only in commit: a task id mapped here is not recorded with process.addCommit.
	 */
	private Map<String, Boolean> rejects = new HashMap<String, Boolean>();
	/**
	 * One-shot handoff from passConnection to newActiveTask. It is cleared as soon as it is used,
	 * so a later task does not see it.
	 */
	private Connection connection = null;

	public ProcessManager() {
	}

	public ProcessManager(Process process) {
		this.process = process;
	}

	public ProcessManager(Process process, Task execution, String action) {
		this.process = process;
		this.execution = execution;
		this.action = action;
	}
	
	@Override
	public EventObject getManageObject() {
		return process;
	}
	
	/**
	 * 创建一个任务，增加了取回、驳回等逻辑处理。
	 */
	private Task newActiveTask(Node node, Task task) throws Exception {
		Task t = null;
		try {
			// Class load failures are passed on with the node's task class.
			Class clz = Class.forName(node.getTaskClass());
			t = (Task) clz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new Exception("任务类无法创建: " + node.getTaskClass(), e);
		} catch (InstantiationException e) {
			throw new Exception("任务类无法创建: " + node.getTaskClass(), e);
		} catch (IllegalAccessException e) {
			throw new Exception("任务类无法创建: " + node.getTaskClass(), e);
		}
		if (t == null)
			return null;
		
		t.setNode(node);
		t.setProcess(process);
		t.setProcessId(process.getId());
		t.setFlowchartId(process.getFlowchartId());
		t.setNumber(process.getAndIncrement());
		if (execution != null)
			t.setWithTaskId(execution.getId());
		
		boolean back = false;
		if (action != null) {
			if ("commit".equals(action)) {
				// Committing a rejecting execution makes the new task the source's reject task and
				// copies the source's state onto it. A normal commit instead records the source
				// and the finished parent-node tasks as reach tasks. Both branches read execution.
				if (execution.isReject()) {
					back = true;
					task.setRejectTask(t);
				}
				if (!execution.isReject() && (!t.addReachTask(task) || !addPrevious(t)))
					return null;
			}
			if ("take".equals(action)) {
				back = true;
				task.setTakeTask(t);
			}
			// Transfer gives the new task the transfer identities plus the source's attributes and
			// reach data.
			if ("transfer".equals(action)) {
				task.setTransferTask(t);
				t.addIdentities(transferIdentities);
				t.setAttributes(task.getAttributes());
				t.setReachNodes(task.getReachNodes());
				t.setReachTasks(task.getReachTasks());
			}
			if (back && !revert(t, task))
				return null;
		}
		
		// task is null when called from start, so params and specified identities come only from a
		// source task.
		if (task != null) {
			t.setParams(task.getParams());
			if (task.isSpecify() && task.getSpecifyNodeIdentities(node.getId())!=null) {
				t.addIdentities(task.getSpecifyNodeIdentities(node.getId()));
			}
		}
		
		// 如果是用户任务，并且流程状态是starting，则设置该任务是启动任务
		if (t.isUserTask() && "starting".equals(process.getStatus())) {
			t.setFirst(true);
			// 设置开始任务
			process.addStartTask(t);
		}
		
		// 如果有连接线
		if (connection != null) {
			// The connection is cleared before the event fires, so a failed event does not leave
			// it for the next task. task here is the source passed by passConnection.
			Map param = new HashMap();
			param.put("connection", connection);
			param.put("to", t);
			connection = null;
			if (!task.fireEvent("passConnection", param)) {
				return null;
			}
		}
		
		// 激活任务
		boolean b = activate(t);
		if (!b)
			return null;
		
		// 自动任务且可直接通过时，需要立马完成该任务。
		if (t.isAutoTask() && t.isGo()) {
			commits.add(t);
		}
		
		if (process.isVirtual()) {
			t.setVirtual(true);
			process.addVirtualTask(t);
			// 虚拟流程不在启动中时，立即完成
			if (!"starting".equals(process.getStatus()) && !commits.contains(t)) {
				commits.add(t);
			}
		}

		return t;
	}

	/**
	 * 启动流程，可以从指定节点开始，默认从开始节点开始。
	 * 如果流程是虚拟的，则执行启动任务。
	 */
	public boolean start(Map<String, Serializable> params, Map<String, Serializable> attributes) throws Exception {
		if (!process.fireEvent("beforeStart", params)) {
			return false;
		}
		
		if (process.getFlowchart() == null) {
			return false;
		}
		// Starting an already running process succeeds without doing anything.
		if ("running".equals(process.getStatus())) {
			return true;
		}
		
		// 流程正在启动标志
		process.setStatus("starting");
		process.setParams(params);
		process.setAttributes(attributes);
		Node start = null;
		if (process.getStartNodeId() != null) {
			// 如果从指定节点启动流程，则执行指定节点任务
			start = process.getFlowchart().getNode(process.getStartNodeId());
			Task task = newActiveTask(start, null);
			if (task == null)
				return false;
		}
		// Each root node gets its own task. startNodeId ends as the id of the last root visited,
		// so with roots A then B it becomes B.
		if (process.getStartNodeId() == null) {
			// 未指定节点时，直接从流程最初的节点上开始
			Map<String, Node> root = process.getFlowchart().getRoot();
			Iterator<String> iterator = root.keySet().iterator();
			while (iterator.hasNext()) {
				Node node = root.get(iterator.next());
				Task task = newActiveTask(node, null);
				if (task == null)
					return false;
				
				process.setStartNodeId(node.getId());
			}
		}
		// 完成需要立即提交的任务
		while (commits.size()>0) {
			Task t = commits.remove(0);
			if (!__commit(t)) {
				return false;
			}
		}
		// 流程是否已经退出
		if (!"exit".equals(process.getStatus()) && process.fireEvent("start")) {
			process.setStatus("running");
			process.setStartTime(System.currentTimeMillis());
			
			if (process.isVirtual()) {
				List<Task> l = process.getStartTasks();
				for (Task task : l) {
					if (!__commit(task)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 终止流程
	 * 
	 * @param task 引发终止的任务
	 * @param status 该任务的最终状态
	 * @return 是否终止成功
	 * @throws Exception
	 */
	protected boolean exit(Task task, String status) throws Exception {
		if (!process.fireEvent("exit")) {
			return false;
		}
		// A child process commits its owner task in the parent, after the owner's processExit
		// event.
		if (process.getPid() != null && process.getOwnerTaskId() != null) {
			// 子流程需要通知创建者，结束和子流程同步的任务
			Task t = process.getOwnerTask();
			TaskCommand action = new TaskCommand(t);
			if (!t.fireEvent("processExit", process) || !action.commit()) {
				return false;
			}
		}
		task.setStatus(status);
		process.setStatus("exit");
		return true;
	}

	private Task getLatestFinish(Node node) {
		String taskId = process.latestTaskId(node.getId());
		if (taskId != null)
			return ThreadCache.getExecution(taskId);
		return null;
	}

	private Task getActiveTask(Node node) {
		List<Task> actives = getModelService().listProcessTasks(process.getId(), "active", node.getId());
		if (actives != null && actives.size() > 0)
			return actives.get(0);
		return null;
	}

	/**
	 * 获取所有上一步执行动作的任务
	 */
	private boolean addPrevious(Task task) throws Exception {
		List<Node> list = task.getNode().getParents();
		for (Node node : list) {
			// 检查任务是否已经加入到可达中了
			if (task.getReachNodes().contains(node.getId()))
				continue;
			// 检查所有连接线上的节点是否都已经完成任务
			if (!task.getProcess().complete(node.getId()))
				continue;

			// A parent node that is complete but has no cached finished task fails the commit.
			Task previous = getLatestFinish(node);
			if (previous == null) {
				return false;
			}
			if (!task.addReachTask(previous))
				return false;
		}
		return true;
	}

	/**
	 * 重新激活驳回到的任务，并取消它们之后的活动任务
	 * 
	 * @param list 驳回到的任务
	 * @return 是否成功
	 * @throws Exception
	 */
	private boolean reject2Tasks(List<Task> list) throws Exception {
		// Active tasks are read once before the loop, so only tasks active before the rejection
		// are considered for cancelling.
		List<Task> actives = getModelService().listProcessTasks(process.getId(), "active");
		for (Task task : list) {
			// 保留参数
			Task n = newActiveTask(task.getNode(), task);
			if (n == null)
				return false;
			
			// Each target is re-activated first and then rejected. Every active task after it is
			// then queued for cancelling and loses its commit record for the target's node.
			TaskCommand action = new TaskCommand(task);
			if (!action.reject())
				return false;
			
			for (Task t : actives) {
				// 后续任务都要取消
				if (t.after(task)) {
					process.removeCommitNodes(t, task.getNodeId());
					cancels.add(t);
				}
			}
		}
		while (cancels.size()>0) {
			Task t = cancels.remove(0);
			if (!__cancel(t))
				return false;
		}
		return true;
	}

	/**
	 * 驳回到任意任务
	 */
	private boolean rejectTask(Task task) throws Exception {
		List<Task> list = new ArrayList<Task>();
		// Targets default to the user reaches only when neither id list is given; both lists may
		// be combined. For example, reject2NodeIds "N1,N2" adds the latest finished task of N1 and
		// of N2, and any unresolved id fails the reject.
		if (task.getReject2TaskIds() == null && task.getReject2NodeIds() == null) {
			List<Task> parents = task.getUserReaches();
			list.addAll(parents);
		}
		if (task.getReject2NodeIds() != null) {
			String reject2NodeIds = task.getReject2NodeIds();
			String[] ids = reject2NodeIds.split(",");
			for (String id : ids) {
				Node node = process.getFlowchart().getNode(id);
				Task t = getLatestFinish(node);
				if (t == null)
					return false;
				list.add(t);
			}
		}
		if (task.getReject2TaskIds() != null) {
			String reject2TaskIds = task.getReject2TaskIds();
			String[] ids = reject2TaskIds.split(",");
			for (String id : ids) {
				Task t = ThreadCache.getExecution(id);
				if (t == null)
					return false;
				list.add(t);
			}
		}
		if (!reject2Tasks(list))
			return false;
		// 移除驳回到的节点的提交记录
		for (Task t : list)
			process.removeCommitNodes(task, t.getNode().getId());
		// The rejecting task ends with status commit after its descendants are cancelled.
		return cancelActiveBelongs(task) && task.setStatus("commit");
	}

	/**
	 * 执行连线<br>
	 * 
	 * @param connection 要经过的连接线
	 * @param from 来源任务
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean passConnection(Connection connection, Task from) throws Exception {

		Node tn = process.getFlowchart().getNode(connection.getTarget());
		// If the target node already has an active task, the branch merges into it: params and a
		// reach link are added instead of creating a task.
		Task to = getActiveTask(tn);
		if (to != null) {
			if (!to.setParams(from.getParams())) // 任务独有的变量
				return false;
			if (!to.addReachTask(from)) // 任务独有的变量（可达任务）
				return false;
			// 汇聚后可直接通过的自动任务，需要立马完成；否则保存新到达的任务
			if (to.isAutoTask() && to.isGo())
				commits.add(to);
			else if (!to.save())
				return false;
		}
		if (to == null) {
			// 任务独有的变量（可达任务）
			this.connection = connection;
			to = newActiveTask(tn, from);
		}
		if (to == null) {
			return false;
		}
		return true;
	}

	protected boolean __commit(Task task) throws Exception {
		TaskCommand command = new TaskCommand(task);
		if (!command.commit())
			return false;
		return true;
	}

	/**
	 * 提交任务
	 * 
	 * @param task 要提交的任务
	 * @return 是否提交成功
	 * @throws Exception
	 */
	@Override
	public boolean commit(Task task) throws Exception {
		// 如果是驳回，重新激活驳回到的任务
		if (task.isReject()) {
			return rejectTask(task);
		}
		
		// A null connection list exits the process; an empty list simply passes no connection.
		List<Connection> connections = task.getNode().getConnections();
		
		// 没有连接线或者是结束流程的时候，流程结束
		if (task.isExit() || connections == null) {
			return exit(task, "commit");
		}
		
		// 指定了节点时，只走指向指定节点的线
		if (task.isSpecify()) {
			List<String> specifyNodeIds = task.getSpecifyNodeIds();
			for (Connection connection : connections) {
				// 指定的才走
				if (specifyNodeIds.contains(connection.getTarget())) {
					if (!passConnection(connection, task))
						return false;
				}
			}
		}
		
		if (!task.isSpecify()) {
			// 走满足条件的连接线
			List<Connection> list = task.conditionConnections();
			for (Connection connection : list) {
				if (!passConnection(connection, task))
					return false;
			}
		}
		
		// 在这个完整事务内，提交所有的任务。
		while (commits.size()>0) {
			Task t = commits.remove(0);
			if (!__commit(t)) {
				return false;
			}
		}
		
		if (rejects.get(task.getId()) == null) {
			process.addCommit(task);
		}
		
		// Descendants are cancelled with commit true, which leaves non-active ones alone.
		if (task.isCancelBelong() && !cancelActiveBelongs(task, true))
			return false;
		
		return task.setStatus("commit");
	}

	@Override
	public boolean transfer(Task task) throws Exception {
		// The new task is shaped by this manager's action, so identities and reach data are copied
		// only when action is transfer.
		Task t = newActiveTask(task.getNode(), task);
		if (t == null) {
			return false;
		}
		if (!cancelActiveBelongs(task)) {
			return false;
		}
		return task.setStatus("transfer");
	}

	/**
	 * 取回任务，取消之后的活动任务并重新激活该任务。
	 * 
	 * @param task 要取回的任务
	 * @return 是否取回成功
	 * @throws Exception
	 */
	@Override
	public boolean take(Task task) throws Exception {
		// Active tasks after the taken task are cancelled, and so are tasks created with it. When
		// the taken task is a reject, their nodes are marked committed again.
		List<Task> actives = getModelService().listProcessTasks(process.getId(), "active");
		for (Task t : actives) {
			// 后续任务都要取消
			if (t.after(task)) {
				process.removeCommitNodes(t, task.getNodeId());
				cancels.add(t);
			} else // 与该任务一起产生的任务也要取消
			if (t.isWithTask(task)) {
				if (task.isReject()) {
					process.addCommitNodes(task, t.getNode().getId());
				}
				cancels.add(t);
			}
		}
		Task n = newActiveTask(task.getNode(), task);
		if (n == null)
			return false;
		
		// 取消所有之后的任务
		while (cancels.size()>0) {
			Task t = cancels.remove(0);
			if (!__cancel(t)) {
				return false;
			}
		}
		
		// 任务未结束时，取消下属的活动任务
		if (task.size()>0 && task.getEndTime() == 0) {
			task.setTake(true);
			if (!cancelActiveBelongs(task)) {
				return false;
			}
		}
		
		return task.setStatus("take");
	}
	
	@Override
	public boolean cancel(Task task) throws Exception {
		List<Task> actives = getModelService().listProcessTasks(process.getId(), "active");
		// With no active task left, the process exits and the task is left with status cancel.
		if (actives.size() == 0) {
			return exit(task, "cancel");
		}
		return cancelActiveBelongs(task) && task.setStatus("cancel");
	}

}
