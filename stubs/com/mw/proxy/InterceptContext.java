/** Stand-in for the maker's component framework, written from this project's callers: what an intercepted call carries. */
package com.mw.proxy;

public class InterceptContext {

	private final MethodProxy method;

	public InterceptContext(MethodProxy method) {
		this.method = method;
	}

	public MethodProxy getMethod() {
		return method;
	}
}
