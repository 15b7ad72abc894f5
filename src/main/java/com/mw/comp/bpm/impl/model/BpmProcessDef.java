/*
 * Bean for one process definition row that also satisfies ProcessDefinitionModel through its
 * getters. It has a getter and setter per column and no logic. The definition body is kept as text
 * in data, while the other columns hold identity, classification, version and status. Three actor
 * fields each pair with a timestamp: creator with createTime, modifier with lastModifyTime and
 * publisher with lastPublishTime. The no-argument constructor leaves every field null.
 */
package com.mw.comp.bpm.impl.model;

import com.mw.comp.bpm.ProcessDefinitionModel;

import java.io.Serializable;
import java.sql.Timestamp;

/** 流程定义（BPM_PROCESS_DEF），status：正常、已发布、已卸载。 */
public class BpmProcessDef implements ProcessDefinitionModel, Serializable {
	private String id;
	private String name;
	private String type;
	private String category;
	/**
	 * Integer rather than int, so an unset version reads as null, not 0.
	 */
	private Integer version;
	/**
	 * Kept as a free String; the three states named above are not enforced here.
	 */
	private String status;
	private String data;
	/**
	 * Each actor is a single String, with no separate id field as the task beans have.
	 */
	private String creator;
	private Timestamp createTime;
	private String modifier;
	private Timestamp lastModifyTime;
	private String publisher;
	private Timestamp lastPublishTime;

	public BpmProcessDef() {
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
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

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public Timestamp getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Timestamp lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public Timestamp getLastPublishTime() {
		return lastPublishTime;
	}

	public void setLastPublishTime(Timestamp lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}
}
