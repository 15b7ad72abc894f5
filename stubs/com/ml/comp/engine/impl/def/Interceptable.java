/** Stand-in for the maker's component framework, written from this project's callers: a command the interceptors of getInterceptorType() wrap. */
package com.ml.comp.engine.impl.def;

public interface Interceptable {

	Class<? extends Object> getInterceptorType();

	Object execute(InterceptContext interceptContext) throws Exception;
}
