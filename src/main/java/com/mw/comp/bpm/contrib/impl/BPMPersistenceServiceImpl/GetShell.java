/*
 * Builds a Shell for a node type from the component definition registered under the id, copying
 * only the id and script. It throws BPMEngineException when no definition exists.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.DefinitionManager;
import com.mw.comp.bpm.impl.BPMEngineException;
import com.mw.comp.bpm.shell.Shell;

public class GetShell extends BPMPersistenceServiceCmd {
	private String id;

	public GetShell(String id) {
		this.id = id;
	}

	@Override
	public Object execute() throws Exception {
		Shell activityType = new Shell();
		ComponentDefinition def = getService(DefinitionManager.class).getComponent(id, false);
		if (null == def)
			throw new BPMEngineException("节点类型不存在，ID：" + id);
		activityType.setId(def.getId());
		activityType.setScript(def.getScript());
		return activityType;
	}

}
