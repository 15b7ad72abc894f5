package com.mw;

/**
 * Stand-in for the maker's component framework, written from this project's callers: a
 * user-facing error.
 */
public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}
}
