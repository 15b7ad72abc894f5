/*
 * Forwards one process lifecycle event, named at construction, to the matching BPMProcessExtension
 * callback for the stored process. The callback's result is returned.
 */
package com.mw.comp.bpm.impl.BPMProcessExtensionImpl;

import com.ml.comp.core.Context;
import com.ml.comp.core.interceptor.CommandContext;

public class OnAll extends BPMProcessExtensionCmd {

	private com.mw.comp.bpm.runtime.process.Process process = null;
	private String eventName = null;
	private Object param = null;

	public OnAll(com.mw.comp.bpm.runtime.process.Process process,
			String eventName, Object param) {
		this.process = process;
		this.eventName = eventName;
		this.param = param;
	}

	@Override
	public Object execute() throws Exception {

		// Each name is matched case-sensitively against a fixed literal, so a null eventName
		// matches no branch. The matched branch returns whatever the extension callback returns.
		if ("start".equals(eventName))
			return start(Context.getCommandContext());
		else if ("exit".equals(eventName))
			return getBPMExtension().processExit(this.process);
		else if ("terminated".equals(eventName))
			return getBPMExtension().processTerminated(this.process);
		else if ("suspended".equals(eventName))
			return getBPMExtension().processSuspended(this.process);
		else if ("restored".equals(eventName))
			return getBPMExtension().processRestored(this.process);
		else if ("deleted".equals(eventName))
			return getBPMExtension().processDeleted(this.process);
		// Any other name, null included, is treated as handled and yields true.
		return true;
	}

	/**
	 * Reached for "start"; the result comes from processStart on the stored process, and the
	 * command context argument takes no part in it.
	 */
	public Object start(CommandContext commandContext) {
		return getBPMExtension().processStart(this.process);
	}
}
