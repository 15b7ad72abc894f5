/*
 * Starts the engine in a fixed order and returns the result of starting the service. First it
 * turns on automatic ThreadCache handling. Then it wires the persistence, task, process and
 * optional expression services into the BPMService, registers the definition interceptors, and
 * saves the bundled activity types. Every service is read from Context, so the host must have
 * registered them before calling start. Any exception escapes before startService is reached.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.ml.comp.engine.DefUtils;
import com.ml.comp.engine.DefinitionManager;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.contrib.impl.ProcessDefinitionSaveInterceptor;
import com.mw.comp.bpm.impl.ActivityTypeDeleteInterceptor;
import com.mw.comp.bpm.impl.ActivityTypeSaveInterceptor;
import com.mw.converter.JsonConverter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 引擎启动：宿主调用一次。
 * <p>
 * 设置自动缓存，装配模型服务、任务与流程事件扩展（及应用注册的表达式服务），注册定义拦截器，
 * 载入内置活动类型，最后启动服务。
 */
public class BPMStarter {

	public static boolean start() throws Exception {
		// Turned on first because the user-task commands check ThreadCache.isAuto() and, when it
		// is true, start, commit and destroy their own thread cache.
		ThreadCache.setAuto(true);
		BPMService bpm = Context.getService(BPMService.class);
		bpm.setModelService(Context.getService(BPMPersistenceService.class));
		bpm.setTaskExtension(Context.getService(BPMTaskExtension.class));
		bpm.setProcessExtension(Context.getService(BPMProcessExtension.class));
		// getRegistered is used here rather than getService because this service is optional. On
		// null, the BPMService's expression service is left unchanged.
		BPMExpressionService es = Context.getRegistered(BPMExpressionService.class);
		if (null != es)
			bpm.setExpressionService(es);

		DefinitionManager dm = Context.getService(DefinitionManager.class);
		// All three interceptors are registered before the built-in activity types are saved
		// below.
		dm.registerInterceptor(DefinitionManager.ACTIVITY_TYPE, new ActivityTypeSaveInterceptor());
		dm.registerInterceptor(DefinitionManager.ACTIVITY_TYPE, new ActivityTypeDeleteInterceptor());
		dm.registerInterceptor(DefinitionManager.PROCESS, new ProcessDefinitionSaveInterceptor());

		// 内置活动类型
		try (InputStream in = BPMStarter.class.getResourceAsStream("activity-types.json")) {
			// The resource is resolved relative to this class's package. Its "types" entry must be
			// a list of maps, and each map is decoded and saved in order. If the resource is
			// missing, in is null and readAllBytes throws NullPointerException.
			Map m = JsonConverter.jos2obj(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
			for (Object t : (List) m.get("types"))
				dm.saveComponent(DefUtils.decodeDefinition((Map) t));
		}
		return bpm.startService();
	}
}
