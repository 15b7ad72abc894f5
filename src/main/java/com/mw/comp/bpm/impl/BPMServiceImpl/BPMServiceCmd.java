/*
 * Base for service commands: execute is final and marked @Transaction, runs the subclass's run and
 * rethrows anything it throws unchanged, while requireTransaction always returns true.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.ml.comp.core.interceptor.Transaction;
import com.mw.comp.bpm.BPMEngine;
import com.mw.comp.bpm.BPMService;

public abstract class BPMServiceCmd extends BPMEngine<BPMService> {

    public boolean requireTransaction() {
        return true;
    }

	@Override
	@Transaction
	public final Object execute() throws Exception {
		try {
			return run();
		}catch(Throwable e){
			throw e;
		}
	}

	protected abstract Object run() throws Exception;
}
