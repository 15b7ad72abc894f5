/** Stand-in for the maker's component framework, written from this project's callers: runs around deleting a definition. */
package com.ml.comp.engine.impl.def;

import com.ml.comp.utils.interceptor.Interceptor;

public interface DeleteComponentInterceptor extends Interceptor {
}
