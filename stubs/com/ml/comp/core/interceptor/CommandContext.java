package com.ml.comp.core.interceptor;

/**
 * Stand-in for the maker's component framework, written from this project's callers: the context
 * of one service call; opaque, only passed along.
 */
public class CommandContext {
}
