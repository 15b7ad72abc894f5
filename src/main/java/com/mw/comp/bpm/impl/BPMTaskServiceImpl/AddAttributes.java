/*
 * Sets a whole map of attributes on the loaded execution in one call, then saves it. A false
 * result from either step returns false.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import java.io.Serializable;
import java.util.Map;

public class AddAttributes extends BPMTaskServiceCmd{
	private Map attributes;
	public AddAttributes(String executionId, Map<String, Serializable> attributes){
		this.executionId = executionId;
		this.attributes = attributes;
	}
	
	public Object run() throws Exception {
		return execution.setAttributes(attributes) && execution.save();
	}
}
