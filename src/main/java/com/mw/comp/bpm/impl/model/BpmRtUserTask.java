/*
 * Bean for one runtime user-task row with the same fourteen fields as the history and query task
 * beans. It is the only one of them with a save method. Through save, a task goes into the
 * per-thread ThreadCache instead of being written at once. A write only follows when
 * ThreadCache.commit() runs. In BPMUserTaskManagerCmd under auto mode, that happens only after
 * run() returns normally.
 */
package com.mw.comp.bpm.impl.model;

import com.mw.comp.bpm.cache.ThreadCache;

import java.io.Serializable;
import java.sql.Timestamp;

/** 运行时用户任务（BPM_RT_USER_TASK）。 */
public class BpmRtUserTask implements Serializable {
	private String id;
	private String name;
	private String executionId;
	private String activityId;
	private String processId;
	private String processDefId;
	/**
	 * assignee and owner each have a separate id field, and nothing keeps the pairs consistent.
	 */
	private String assignee;
	private String assigneeId;
	private String owner;
	private String ownerId;
	private String status;
	private Timestamp createTime;
	private Timestamp claimTime;
	private Timestamp finishTime;

	public BpmRtUserTask() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getAssigneeId() {
		return assigneeId;
	}

	public void setAssigneeId(String assigneeId) {
		this.assigneeId = assigneeId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getClaimTime() {
		return claimTime;
	}

	public void setClaimTime(Timestamp claimTime) {
		this.claimTime = claimTime;
	}

	public Timestamp getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Timestamp finishTime) {
		this.finishTime = finishTime;
	}

	/** 如同 Task.save()：放入线程缓存并排队，待 ThreadCache.commit() 写入。 */
	public boolean save() {
		// The task is made readable from the thread cache before it is queued for saving.
		ThreadCache.setUserTask(this);
		ThreadCache.addToSaveUserTask(this);
		// Returns true whenever both calls return without throwing. The write itself has not
		// happened yet at this point.
		return true;
	}
}
