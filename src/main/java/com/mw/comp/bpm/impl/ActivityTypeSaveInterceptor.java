/*
 * Mirrors the delete interceptor for saves: after the wrapped save runs, a concrete definition's
 * id is handed to updateCachedActivityType, and abstract definitions are skipped.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.core.Context;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.engine.impl.def.SaveComponentInterceptor;
import com.ml.comp.utils.interceptor.Invocation;
import com.mw.comp.bpm.BPMManager;

/**
 * 活动类型保存拦截器
 * <p>
 * 更新缓存的活动类型
 */
public class ActivityTypeSaveInterceptor implements SaveComponentInterceptor {

	public Object intercept(Invocation invocation) throws Exception {
		// The save must complete before the cache refresh, so the manager sees the stored
		// definition.
		Object r = invocation.invoke();
		ComponentDefinition def = ((InterceptContext) invocation.getContext())
				.getDefinition();
		if (def.isAbstract())
			return r;
		BPMManager mgr = Context.getService(BPMManager.class);
		mgr.updateCachedActivityType(def.getId());
		return r;
	}

}
