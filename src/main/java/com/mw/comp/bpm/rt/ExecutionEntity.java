/*
 * Base bean for the attributes that process and task entities share. It has plain getters and
 * setters over private fields and no other logic. Times are java.util.Date, while the table models
 * use java.sql.Timestamp.
 */
package com.mw.comp.bpm.rt;

import java.util.Date;

/**
 * 执行实体：流程或任务的公共属性。由 newInstance 生成代理子类，故构造函数为 protected，
 * 方法不可为 final，且每个单参数 setter 都有对应的 getter（代理通过它读取旧值）。
 */
public class ExecutionEntity extends BPMEntity {
	private String id;
	private String processDefId;
	private String activityId;
	private String activityName;
	private String status;
	private Date startTime;
	private Date endTime;

	/**
	 * Leaves every field null, so a new instance has no id and no times until they are set.
	 */
	protected ExecutionEntity() {
	}

	public String getId() {
		return id;
	}

	/**
	 * Any new single-argument setter added to this class needs a matching getter. That rule
	 * follows the class comment and holds for every pair here.
	 */
	public void setId(String id) {
		this.id = id;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
