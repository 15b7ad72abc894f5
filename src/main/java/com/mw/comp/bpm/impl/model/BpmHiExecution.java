/*
 * Bean for one history execution row, with a getter and setter per column and no logic. Its eleven
 * fields have the same names and types as BpmRtExecution. That lets a runtime execution be copied
 * into history one field at a time, and a column added to one class needs adding to the other. The
 * no-argument constructor leaves every field null.
 */
package com.mw.comp.bpm.impl.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** 历史执行实例（BPM_HI_EXECUTION），由 rt.execution.backup 写入。 */
public class BpmHiExecution implements Serializable {
	private String id;
	private String parentId;
	private String processId;
	private String processDefId;
	private String activityId;
	private String activityName;
	/**
	 * type and status are free Strings; no values are fixed here.
	 */
	private String type;
	private String status;
	/**
	 * Same name and type as the data column of BpmRtExecution, so the text can move across
	 * unchanged.
	 */
	private String data;
	private Timestamp createTime;
	private Timestamp finishTime;

	public BpmHiExecution() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Timestamp finishTime) {
		this.finishTime = finishTime;
	}
}
