/*
 * Bean for one runtime process row, with a getter and setter per column and no logic. Its twelve
 * fields match BpmHiProcess by name and type, so a row can be copied into history field by field.
 * The query row BpmProcess has the same fields minus data. A column added here should be added to
 * both. The no-argument constructor leaves every field null.
 */
package com.mw.comp.bpm.impl.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** 运行时流程实例（BPM_RT_PROCESS）。 */
public class BpmRtProcess implements Serializable {
	private String id;
	private String parentId;
	/**
	 * The definition's id and name are stored separately, and nothing keeps them in step.
	 */
	private String definitionId;
	private String definitionName;
	private String businessId;
	private String businessName;
	private String status;
	/**
	 * creator and creatorId are a name and id pair set independently.
	 */
	private String creator;
	private String creatorId;
	/**
	 * Only the runtime and history process models carry this text; the query row does not.
	 */
	private String data;
	private Timestamp createTime;
	private Timestamp finishTime;

	public BpmRtProcess() {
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

	public String getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(String definitionId) {
		this.definitionId = definitionId;
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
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
