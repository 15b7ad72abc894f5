package com.mw.comp.bpm.contrib.impl;

import com.ml.comp.core.Context;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.engine.impl.def.SaveComponentInterceptor;
import com.ml.comp.utils.interceptor.Invocation;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.contrib.BPMPersistenceService;

public class ProcessDefinitionSaveInterceptor implements SaveComponentInterceptor {

	@Override
	public Object intercept(Invocation invocation) throws Exception {
		// Runs after a component definition is saved. The save happens first, so the refreshes
		// read the new definition, and a failing save skips them. For a non-abstract definition,
		// the cached process definition is updated and its runtime flowchart rebuilt, discarding
		// that result. The save's result is returned unchanged.
		Object r = invocation.invoke();
		ComponentDefinition ad = ((InterceptContext) invocation.getContext()).getDefinition();
		if (ad.isAbstract()) {
			// do nothing when save abstract definition
			return r;
		}
		// 更新缓存
		Context.getService(BPMManager.class).updateCachedProcessDefinition(ad.getId());
		// refresh the runtime flowchart of the saved definition
		Context.getService(BPMPersistenceService.class).listRuntimeFlowChart(ad.getId());
		return r;
	}

}
