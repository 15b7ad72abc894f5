/** Stand-in for the maker's component framework, written from this project's callers: runs a command inside its interceptors. */
package com.ml.comp.utils.interceptor;

import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.engine.impl.def.Interceptable;

import java.util.ArrayList;
import java.util.List;

public class InterceptExecutor {

	/** Chains the context's interceptors of cmd.getInterceptorType(), in order; the last one reaches cmd.execute(ctx). */
	public Object execute(Interceptable cmd, InterceptContext ctx) throws Exception {
		List<Interceptor> chain = new ArrayList<Interceptor>();
		if (null != ctx.getInterceptors())
			for (Object o : ctx.getInterceptors())
				if (cmd.getInterceptorType().isInstance(o))
					chain.add((Interceptor) o);
		return new Step(chain, 0, cmd, ctx).invoke();
	}

	private static class Step implements Invocation {
		private final List<Interceptor> chain;
		private final int index;
		private final Interceptable cmd;
		private final InterceptContext ctx;

		Step(List<Interceptor> chain, int index, Interceptable cmd, InterceptContext ctx) {
			this.chain = chain;
			this.index = index;
			this.cmd = cmd;
			this.ctx = ctx;
		}

		public Object invoke() throws Exception {
			if (index < chain.size())
				return chain.get(index).intercept(new Step(chain, index + 1, cmd, ctx));
			return cmd.execute(ctx);
		}

		public Object getContext() {
			return ctx;
		}
	}
}
