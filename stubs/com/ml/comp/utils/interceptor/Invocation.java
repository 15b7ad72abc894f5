/** Stand-in for the maker's component framework, written from this project's callers: one step of an interceptor chain. */
package com.ml.comp.utils.interceptor;

public interface Invocation {

	/** Proceeds to the next interceptor, or to the command after the last one. */
	Object invoke() throws Exception;

	/** The engine.impl.def.InterceptContext of the chain. */
	Object getContext();
}
