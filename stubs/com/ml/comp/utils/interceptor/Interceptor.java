/** Stand-in for the maker's component framework, written from this project's callers: the common shape of the save/delete interceptors. */
package com.ml.comp.utils.interceptor;

public interface Interceptor {

	Object intercept(Invocation invocation) throws Exception;
}
