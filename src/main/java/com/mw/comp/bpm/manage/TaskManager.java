/*
 * Runs a multi-instance task: the owner task fans out into MultipleTask children, and this manager
 * creates those children and moves the owner's state as each child is committed, transferred,
 * taken back or cancelled. The owner keeps one belong id per index, a finish counter, a last
 * active id and its params, and the methods here read and write all four. Every child is built by
 * the four-argument newActiveTask, whose linking changes with the execution and action fields.
 * start creates the first children; commit, transfer, take and cancel are then called for each
 * child, and they advance or rewind the finish counter to decide when the owner itself commits or
 * cancels.
 */
package com.mw.comp.bpm.manage;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.chart.Connection;
import com.mw.comp.bpm.chart.Node;
import com.mw.comp.bpm.command.TaskCommand;
import com.mw.comp.bpm.event.EventObject;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleNode;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;

import java.util.List;

public class TaskManager extends Manager
{
	/**
	 * The multi-instance parent task; children are created under it, and its finish counter and
	 * belong ids are updated.
	 */
	private Task owner = null;

	public TaskManager(Task owner)
	{
		this.owner = owner;
	}

	/**
	 * Used when an operation acts on a child: execution is that child and action ("commit", "take"
	 * or "transfer") controls how newActiveTask links the new child.
	 */
	public TaskManager(Task owner, Task execution, String action)
	{
		this.owner = owner;
		this.execution = execution;
		this.action = action;
	}

	@Override
	public EventObject getManageObject()
	{
		return owner;
	}

	/**
	 * Copies process, flowchart, number and params from the parent, links identity or node,
	 * reverts and activates. Returns null if revert or activate fails, and every caller in this
	 * class then returns false.
	 */
	protected MultipleTask newActiveTask(Task task, Node node, Object object, Task back) throws Exception
	{

		MultipleTask t = new MultipleTask();
		t.setParentTask(task);
		t.setNode(node);
		t.setProcess(task.getProcess());
		t.setProcessId(task.getProcessId());
		t.setFlowchartId(task.getFlowchartId());
		t.setNumber(task.getNumber());
		// Example: a parent with level "" and multiple number 3 gives "3"; level "1" with number 2
		// gives "1-2".
		t.setMultipleLevel(("".equals(task.getMultipleLevel()) ? "" : task.getMultipleLevel() + "-") + task.getMultipleNumber());
		t.setMultipleNumber(task.getAndIncrement());
		t.setParams(task.getParams());

		if (execution != null)
		{
			t.setWithTaskId(execution.getId());
		}
		// A String becomes an identity and a MultipleNode becomes the node; other objects, such as
		// the null passed by transfer, set neither.
		if (object instanceof String)
		{

			t.addIdentities(object.toString());
		}
		if (object instanceof MultipleNode)
		{

			t.setMultipleNode((MultipleNode) object);
		}

		if (action != null)
		{

			if ("commit".equals(action) && execution.isReject())
			{
				back.setRejectTask(t);
			}
			if ("take".equals(action))
			{
				back.setTakeTask(t);
			}
			// The replacement takes the transferred child's index, belong slot, identities,
			// attributes, reach nodes and reach tasks, so it continues in the same place.
			if ("transfer".equals(action))
			{
				execution.setTransferTask(t);

				t.setIndex(execution.getIndex());

				task.setBelongId(t.getIndex(), t.getId());

				t.addIdentities(transferIdentities);

				t.setAttributes(execution.getAttributes());
				t.setReachNodes(execution.getReachNodes());

				t.setReachTasks(execution.getReachTasks());

			}
		}

		// When back is given, revert must succeed before its index is copied and the parent's
		// belong slot is pointed at the new child.
		if (back != null)
		{

			if (!revert(t, back))
			{
				return null;
			}
			t.setIndex(back.getIndex());

			task.setBelongId(t.getIndex(), t.getId());
		}

		// Activation comes after all linking, and only an activated child is recorded as the
		// parent's last active one.
		if (!activate(t))
		{
			return null;
		}
		task.setLastActiveId(t.getId());
		return t;
	}

	public MultipleTask newActiveTask(Task task, Object object) throws Exception
	{
		return newActiveTask(task, task.getNode(), object, null);
	}

	public MultipleTask newActiveTask(Task task, Object object, Task back) throws Exception
	{
		return newActiveTask(task, task.getNode(), object, back);
	}

	public MultipleTask newActiveTask(Task task, String nodeId, Object object) throws Exception
	{
		return newActiveTask(task, nodeId, false, object);
	}

	/**
	 * Needs a MULTIPLE connection from the parent's node to nodeId; with none, nothing is created.
	 * If several match, the last one wins. With newProcess, a second manager that has the new
	 * child as execution starts a process from the same flowchart.
	 */
	public MultipleTask newActiveTask(Task task, String nodeId, boolean newProcess, Object object) throws Exception
	{
		Connection connection = null;
		List<Connection> connections = task.getNode().getConnections(Connection.MULTIPLE);
		for (Connection c : connections)
		{
			if (c.getTarget().equals(nodeId))
			{
				connection = c;
			}
		}
		if (connection == null)
		{
			return null;
		}
		Node node = task.getProcess().getFlowchart().getNode(nodeId);
		MultipleTask to = newActiveTask(task, node, object, null);

		if (newProcess)
		{

			TaskManager taskManager = new TaskManager(task, to, null);
			taskManager.createProcess(task.getProcess().getFlowchartId(), true);
		}
		return to;
	}

	/**
	 * An empty owner succeeds at once, and an owner that is neither parallel nor serial fails.
	 * Parallel creates and saves one child per entry at index i. Serial creates only entry 0, and
	 * commit creates each later one.
	 */
	public boolean start() throws Exception
	{
		if (owner.size() == 0)
		{
			return true;
		}
		if (!owner.isParallel() && !owner.isSerial())
		{
			return false;
		}

		if (owner.isParallel())
		{
			for (int i = 0; i < owner.size(); i++)
			{
				Object object = owner.get(i);
				Task t = newActiveTask(owner, object);
				if (t == null)
				{
					return false;
				}
				t.setIndex(i);
				if (!t.save())
				{
					return false;
				}
				owner.setBelongId(i, t.getId());
			}
		}
		if (owner.isSerial())
		{
			Object object = owner.get(0);
			Task t = newActiveTask(owner, object);
			if (t == null)
			{
				return false;
			}
			owner.setBelongId(0, t.getId());
		}
		return true;
	}

	/**
	 * Example with size 3: finish 0 gives 0+1<3, so the child is not the last; finish 2 gives 3<3,
	 * which is false, so the merge path below runs.
	 */
	@Override
	public boolean commit(Task task) throws Exception
	{

		if (task.isReject() || owner.getFinish() + 1 < owner.size())
		{

			if (owner.isSerial())
			{

				if (task.isReject())
				{
					// The explicit reject target is used first; without it there must be exactly
					// one reached task to return to.
					String rejectTo = task.getReject2TaskIds();
					if (rejectTo == null || "".equals(rejectTo.trim()))
					{
						if (task.getReachTasks().size() != 1)
						{
							return false;
						}
						rejectTo = task.getReachTasks().get(0);
					}

					Task rejectTask = ThreadCache.getExecution(rejectTo);
					// A target with no parent id is top-level, so the top task is committed toward
					// it. Otherwise the target is rejected and a child is recreated at its index,
					// and finish is rewound to that index.
					if (rejectTask.getPid() == null)
					{
						Task top = task.getTopTask();
						top.setReject2TaskIds(rejectTask.getId());
						TaskCommand taskCommand = new TaskCommand(top);
						if (!taskCommand.commit())
						{
							return false;
						}
					}
					if (rejectTask.getPid() != null)
					{
						TaskCommand taskCommand = new TaskCommand(rejectTask);
						if (!taskCommand.reject())
						{
							return false;
						}
						// 生成任务驳回的任务


						MultipleTask t = newActiveTask(owner, rejectTask.getMultipleNode(), rejectTask);
						if (t == null)
						{
							return false;
						}
						owner.setFinish(t.getIndex());
					}
				}
				// 生成新的任务,驳回与串行不同时生成
				if (!task.isReject())
				{
					// The committing child's params replace the owner's, so the next serial child
					// at index+1 inherits them.
					owner.removeParams();
					owner.setParams(task.getParams());

					Object config = owner.get(task.getIndex() + 1);
					MultipleTask t = newActiveTask(owner, config);
					if (t == null)
					{
						return false;
					}
					t.setIndex(task.getIndex() + 1);
					owner.setBelongId(task.getIndex() + 1, t.getId());
					t.addReachTask(task);
					if (!t.save())
					{
						return false;
					}
				}
			}

			// 取消其它激活任务
			if (task.isCancelBelong() && !cancelActiveBelongs(task, true))
			{
				return false;
			}
			if (!task.setStatus("commit"))
			{
				return false;
			}
			// 添加任务完成
			if (!task.isReject())
			{
				// A rejection does not count toward finish.
				owner.addFinish();
			}
			return true;
		}

		if (task.isCancelBelong() && !cancelActiveBelongs(task, true))
		{
			return false;
		}

		if (!task.setStatus("commit"))
		{
			return false;
		}
		// 所有user任务完成,设置committed
		if ((owner.getIdentities().size() == 0 || owner.userTaskFinished()) && "active".equals(owner.getStatus()))
		{
			TaskCommand action = new TaskCommand(owner);
			if (!action.commit())
			{
				return false;
			}
		}
		owner.setFinish(owner.size()); // 任务合并

		return owner.fireEvent("complete", task);
	}

	@Override
	public boolean transfer(Task task) throws Exception
	{
		// The replacement gets its index and data only if this manager was built with action
		// "transfer" and the transferred task as execution.
		MultipleTask t = newActiveTask(owner, null);
		if (t == null)
		{
			return false;
		}
		// 取消过渡任务
		if (!cancelActiveBelongs(task))
		{
			return false;
		}
		return task.setStatus("transfer");
	}

	@Override
	public boolean take(Task task) throws Exception
	{

		MultipleTask lastActive = null;
		// 任务处于提交状态时,不需要取消运行任务
		if (!"commit".equals(owner.getStatus()))
		{

			// The running child to cancel is the serial owner's last active child, or a parallel
			// active child linked to the taken task.
			if (owner.isSerial())
			{

				lastActive = owner.getLastActiveTask();
			}
			if (owner.isParallel())
			{

				List<MultipleTask> actives = owner.getMultipleTasks("active");
				for (MultipleTask k : actives)
				{
					if (k.isWithTask(task))
					{
						// TODO 取消known节点与本节点之间的任务
						lastActive = k;
					}
				}
			}
		}

		// Passing the taken task as back gives the new child that task's index.
		MultipleTask t = newActiveTask(owner, new MultipleNode(), task);
		if (t == null)
		{
			return false;
		}
		// If the owner was already committed, it is reopened, except under a serial parent. At top
		// level, every active process task after the owner or linked to it is cancelled, and the
		// process is saved if anything changed.
		if ("commit".equals(owner.getStatus()))
		{
			if (owner.getPid() != null)
			{
				Task pp = owner.getParentTask();
				if (pp.isSerial())
				{
					return false;
				}
				owner.setStatus("active");
			}
			if (owner.getPid() == null)
			{
				// 所有激活任务-节点必须在了解节点之后
				owner.setStatus("active");
				boolean b = false;
				List<Task> actives = getModelService().listProcessTasks(task.getProcess().getId(), "active");
				for (Task k : actives)
				{
					if (k.after(owner))
					{
						b = true;
						owner.getProcess().removeCommitNodes(k, owner.getNodeId());
						if (!__cancel(k))
						{
							return false;
						}
						continue;
					}
					if (k.isWithTask(owner))
					{
						b = true;
						if (owner.isReject())
						{
							owner.getProcess().addCommitNodes(owner, k.getNode().getId());
						}
						if (!__cancel(k))
						{
							return false;
						}
					}
				}
				if (b)
				{
					owner.getProcess().save();
				}
			}
		}
		if (task.isReject())
		{
			Task top = task.getTopTask();
			if (!top.setReject(false))
			{
				return false;
			}
			if (!top.save())
			{
				return false;
			}
		}
		// 取消运行的任务
		if (lastActive != null && !__cancel(lastActive))
		{
			return false;
		}
		// Serial: finish is rewound to the new child's index. Parallel: a taken task that had
		// ended and was not transferred stops counting.
		if (owner.isSerial())
		{

			// 任务提取
			owner.setFinish(t.getIndex());
		}
		if (owner.isParallel() && task.getEndTime() != 0 && task.getTransferTask() == null)
		{

			owner.setFinish(owner.getFinish() - 1);
		}

		// 取消允许激活的任务-任务结束
		if (task.size() > 0 && task.getEndTime() == 0 && !cancelActiveBelongs(task))
		{
			return false;
		}
		return task.setStatus("take");
	}

	@Override
	public boolean cancel(Task task) throws Exception
	{

		// Cancelling the last active child clears that id; a serial, non-dynamic owner is then
		// cancelled as well.
		if (task.getId().equals(owner.getLastActiveId()))
		{
			owner.setLastActiveId(null);
			if (owner.isSerial() && !owner.isDynamic())
			{
				TaskCommand taskCommand = new TaskCommand(owner);
				if (!taskCommand.cancel())
				{
					return false;
				}
			}
		}
		if (!owner.isSerial())
		{

			// The cancelled task counts as finished only if it still holds its index's belong
			// slot.
			if (task.getId().equals(owner.getBelongId(task.getIndex())))
			{
				owner.addFinish();
			}

			// 当所有的任务完成时,设置任务运行或者取消状态
			if (owner.getFinish() == owner.size() && !owner.isDynamic() && owner.getIdentities().size() == 0 && "active".equals(owner.getStatus()))
			{
				List<MultipleTask> list = owner.getMultipleTasks();
				boolean cancelAll = true;
				boolean hasActive = false;
				// Each child still active takes one back off finish. If none are active, the owner
				// is cancelled when every child is cancel or cancelling, and committed otherwise.
				for (MultipleTask s : list)
				{
					if ("active".equals(s.getStatus()))
					{
						hasActive = true;
						owner.setFinish(owner.getFinish() - 1);
					}
					if (!"cancel".equals(s.getStatus()) && !"cancelling".equals(s.getStatus()))
					{
						cancelAll = false;
					}
				}
				if (!hasActive)
				{
					TaskCommand action = new TaskCommand(owner);
					if (!cancelAll && !action.commit())
					{
						return false;
					}
					if (cancelAll && !action.cancel())
					{
						return false;
					}
				}
			}
		}
		// 取消允许激活的任务
		return cancelActiveBelongs(task) && task.setStatus("cancel");
	}
}
