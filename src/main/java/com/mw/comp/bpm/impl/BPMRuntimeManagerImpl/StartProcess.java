/*
 * Starts a new process instance from a definition id and returns it as a ProcessEntity. The run
 * first puts the execution-scope parameters into the thread cache, fills in empty maps for missing
 * params or attributes, and adds the creator's name and id to the attributes. It then calls the
 * engine's start, which begins at the given activity when one is set.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StartProcess extends BPMRuntimeManagerCmd {	
	/**
	 * 流程定义id
	 */
	private String definitionId;
	private String startActivityId;
	private Map<String, Serializable> params;
	private Map<String, Serializable> attributes;	
	private String creator;
	private String creatorId;
	private Map executionScopeParams;
	
	/**
	 * Leaves startActivityId null, so run uses the engine's default start.
	 */
	public StartProcess(String definitionId, Map<String, Serializable> executionScopeParams, Map<String, Serializable> params,
			Map<String, Serializable> attributes,String creator, String creatorId) {
		this.definitionId = definitionId;
		this.params = params;
		this.attributes= attributes;
		this.creator = creator;
		this.creatorId= creatorId;
		this.executionScopeParams= executionScopeParams;
	}
	
	public StartProcess(String definitionId, String startActivityId, Map<String, Serializable> executionScopeParams,Map<String, Serializable> params,
			Map<String, Serializable> attributes,String creator, String creatorId) {
		this.definitionId= definitionId;
		this.startActivityId= startActivityId;
		this.params = params;
		this.attributes= attributes;
		this.creator = creator;
		this.creatorId= creatorId;
		this.executionScopeParams= executionScopeParams;
	}

	@Override
	public Object run() throws Exception {
		// Set before startProcess so the engine can read these variables from the thread cache
		// while the new process starts; it is passed even when null.
		ThreadCache.setVariables(executionScopeParams);
		if( null == params) params = new HashMap<String, Serializable>();
		if( null == attributes) attributes = new HashMap<String, Serializable>();
		// The caller's own attributes map is modified here, and any "$creator" or "$creatorId"
		// keys it already held are overwritten.
		attributes.put("$creator", this.creator);
		attributes.put("$creatorId", this.creatorId);
		if(startActivityId==null){
			return toProcessEntity(getBPMService().startProcess(this.definitionId, this.params, this.attributes));
		}else{
			return toProcessEntity(getBPMService().startProcess(this.definitionId, this.startActivityId,this.params, this.attributes));
		}
	}

}
