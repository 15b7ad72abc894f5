/** Stand-in for the maker's component framework, written from this project's callers: one intercepted call. */
package com.mw.proxy;

public interface Invocation {

	/** Runs the superclass's method with the original arguments. */
	Object invoke() throws Exception;

	/** The call's InterceptContext. */
	Object getContext();
}
