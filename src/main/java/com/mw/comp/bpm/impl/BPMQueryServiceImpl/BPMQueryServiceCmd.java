/*
 * Base for commands on BPMQueryService: the final execute calls the subclass's run and rethrows
 * anything it throws unchanged.
 */
package com.mw.comp.bpm.impl.BPMQueryServiceImpl;

import com.mw.comp.bpm.BPMQueryService;
import com.mw.comp.bpm.impl.BPMCmd;

public abstract class BPMQueryServiceCmd extends BPMCmd<BPMQueryService> {

	@Override
	public final Object execute() throws Exception {
		try {
			return run();
		} catch (Throwable e) {
			throw e;
		}
	}

	protected abstract Object run() throws Exception;

}
