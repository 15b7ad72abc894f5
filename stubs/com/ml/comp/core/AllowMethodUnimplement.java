package com.ml.comp.core;

/**
 * Stand-in for the maker's component framework, written from this project's callers: marks a
 * service interface whose methods may have no command; such a method answers true (boolean),
 * 0 (numbers) or null (objects).
 */
public interface AllowMethodUnimplement {
}
