/*
 * Unchecked BPM engine exception built on ComponentSystemException, with a throw_ helper that
 * rethrows an existing BPMEngineException as is or wraps any other Throwable.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.core.ComponentSystemException;

/**
 * BPM引擎异常
 * <p>
 * 继承ComponentSystemException,并新增一个简单的“应用特有的”方法throw_()静态语义方法
 * <p>
 * 如果e是BPMEngineException类型，则直接抛出
 */
@SuppressWarnings("serial")
public class BPMEngineException extends ComponentSystemException {

	/**
	 * Never returns normally: both branches throw, so an existing BPMEngineException is not
	 * wrapped twice, and callers may still need a return or throw after the call to satisfy the
	 * compiler.
	 */
	public static void throw_(Throwable e) {
		if (e instanceof BPMEngineException)
			throw (BPMEngineException) e;
		throw new BPMEngineException(e);
	}

	public BPMEngineException() {
		super();
	}

	public BPMEngineException(String pattern) {
		super(pattern);
	}

	public BPMEngineException(String pattern, Throwable rootCause) {
		super(pattern, rootCause);
	}

	public BPMEngineException(Throwable rootCause) {
		super(rootCause);
	}
}
