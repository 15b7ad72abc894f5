/*
 * Marks stored process definitions as published and records the publishing user and the current
 * time, and it asks for a transaction.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.mw.comp.bpm.impl.BPMEngineException;
import com.mw.comp.bpm.impl.model.BpmProcessDef;
import com.mw.utils.xt;

import java.sql.Timestamp;

public class PublishProcessDefinition extends BPMManagerCmd{
	private String[] ids;
	private String userName;
	public PublishProcessDefinition(String[] ids,String userName){
		this.ids=ids;
		this.userName=userName;
	}
	public boolean requireTransaction() {
		return true;
	}
	public Object execute() throws Exception {
		// A null or empty id array does nothing and returns false. Otherwise the command returns
		// true after every id is processed.
		if(null==ids||ids.length<1){
			return false;
		}
		for(String id:ids){
			this.doPublish(id);
		}
		return true;
	}
	private void doPublish(String id){
		BpmProcessDef fc=this.$get(BpmProcessDef.class, id);
		// Unknown ids are skipped, while a definition with a blank type throws and stops the
		// remaining ids.
		if(null==fc){
			return;
		}
		if(xt.vs(fc.getType()).length()<1){
			throw new BPMEngineException("不能发布无类型流程");
		}
		String user=this.userName;
		Timestamp t=this.currentTime();
		this.$update(BpmProcessDef.class, id,
				"status", "已发布",
				"publisher",user,
				"lastPublishTime",t);
	}
}
