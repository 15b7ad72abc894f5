/** Stand-in for the maker's component framework, written from this project's callers: the method and arguments of an intercepted call. */
package com.mw.proxy;

import java.lang.reflect.Method;

public class MethodProxy {

	private final Method method;
	private final Object[] args;
	private final Object owner;

	public MethodProxy(Method method, Object[] args, Object owner) {
		this.method = method;
		this.args = args;
		this.owner = owner;
	}

	public String getName() {
		return method.getName();
	}

	/** The arguments, boxed. */
	public Object[] getArgs() {
		return args;
	}

	/** The proxy instance the call was made on. */
	public Object getOwner() {
		return owner;
	}

	/** The superclass's method. */
	public Method getOriginalMethod() {
		return method;
	}
}
