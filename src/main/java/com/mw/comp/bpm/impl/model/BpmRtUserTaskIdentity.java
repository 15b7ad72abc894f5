/*
 * Bean linking one user task, through taskId, to one candidate identity and its type code. It has
 * four String fields and no logic. The no-argument constructor leaves every field null.
 */
package com.mw.comp.bpm.impl.model;

import java.io.Serializable;

/** 用户任务的候选身份（BPM_RT_USER_TASK_IDENTITY），identityType："0" 用户，"1" 角色。 */
public class BpmRtUserTaskIdentity implements Serializable {
	private String id;
	private String taskId;
	private String identityId;
	/**
	 * A String code, so the values must be set as the text "0" or "1", not as numbers.
	 */
	private String identityType;

	public BpmRtUserTaskIdentity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getIdentityId() {
		return identityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}
}
