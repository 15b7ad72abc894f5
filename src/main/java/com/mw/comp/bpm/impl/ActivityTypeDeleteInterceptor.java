/*
 * Refreshes the BPM manager's activity-type cache on component deletion: the wrapped delete runs
 * first, then a concrete definition's id is passed to deleteCachedActivityType, while abstract
 * definitions leave the cache untouched.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.core.Context;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.impl.def.DeleteComponentInterceptor;
import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.utils.interceptor.Invocation;
import com.mw.comp.bpm.BPMManager;

/**
 * 活动类型删除拦截器
 * <p>
 * 删除缓存的活动类型
 */
public class ActivityTypeDeleteInterceptor implements
		DeleteComponentInterceptor {

	public Object intercept(Invocation invocation) throws Exception {
		// The delete runs before the cache is touched, so an exception here propagates with the
		// cache unchanged.
		Object r = invocation.invoke();
		ComponentDefinition def = ((InterceptContext) invocation.getContext())
				.getDefinition();
		if (def.isAbstract())
			return r;
		BPMManager mgr = Context.getService(BPMManager.class);
		mgr.deleteCachedActivityType(def.getId());
		return r;
	}
}
