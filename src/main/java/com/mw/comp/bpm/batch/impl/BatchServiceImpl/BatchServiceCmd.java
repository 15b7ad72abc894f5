/*
 * Base for batch commands: the framework's execute(CommandContext) ignores the context and runs
 * the subclass's no-argument execute, passing on anything it throws unchanged.
 */
package com.mw.comp.bpm.batch.impl.BatchServiceImpl;

import com.ml.comp.core.interceptor.CommandContext;
import com.ml.comp.core.interceptor.DatabaseBaseCommand;
import com.mw.comp.bpm.batch.BatchService;

public abstract class BatchServiceCmd extends
		DatabaseBaseCommand<BatchService> {
	@Override
	public final Object execute(CommandContext context) throws Exception {
		try {
			return execute();
		} catch (Throwable e) {
			throw e;
		}
	}

	protected abstract Object execute() throws Exception;
}
