/** Stand-in for the maker's component framework, written from this project's callers: receives every call on a CGLibProxy instance. */
package com.mw.proxy;

public interface IMethodInterceptor {

	Object intercept(Invocation invocation) throws Exception;
}
