/*
 * Returns the ProcessEntity for a process id, built from the process held in ThreadCache, or null
 * when the cache has none.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

public class GetProcessEntity extends BPMRuntimeManagerCmd {

	private String processId = null;

	public GetProcessEntity(String processId) {
		this.processId = processId;
	}

	public Object run() throws Exception {
		return this.getProcessEntity(processId);
	}

}
