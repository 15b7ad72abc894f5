/** Stand-in for the maker's component framework, written from this project's callers: what the save/delete interceptors of a definition see. */
package com.ml.comp.engine.impl.def;

import com.ml.comp.core.interceptor.CommandContext;
import com.ml.comp.engine.ComponentDefinition;

import java.util.List;

public class InterceptContext {

	private ComponentDefinition definition;
	private CommandContext commandContext;
	private List interceptors;

	public ComponentDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(ComponentDefinition definition) {
		this.definition = definition;
	}

	public void setCommandContext(CommandContext commandContext) {
		this.commandContext = commandContext;
	}

	public List getInterceptors() {
		return interceptors;
	}

	public void setInterceptors(List interceptors) {
		this.interceptors = interceptors;
	}
}
