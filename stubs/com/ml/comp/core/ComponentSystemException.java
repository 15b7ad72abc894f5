package com.ml.comp.core;

/**
 * Stand-in for the maker's component framework, written from this project's callers: the
 * framework's unchecked error.
 */
public class ComponentSystemException extends RuntimeException {

	public ComponentSystemException() {
		super();
	}

	public ComponentSystemException(String message) {
		super(message);
	}

	public ComponentSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentSystemException(Throwable cause) {
		super(cause);
	}
}
