/** Stand-in for the maker's component framework, written from this project's callers: how DataUtils.buildTree reads a row's path and fills its nodes. */
package com.ml.comp.utils.data;

public abstract class BuildTreeByPathCallback<T> {

	/** Called first for each row; the answer is the row the other calls get. */
	protected Object init(T obj) throws Exception {
		return obj;
	}

	/** The group names from the root down, e.g. [a, b] for category "a/b". */
	protected abstract String[] getPath(T obj) throws Exception;

	/** Called for each path element before it is walked; false stops the walk there. */
	protected boolean onParsePathElement(String pathElement, int index, T obj, Node parentNode) {
		return true;
	}

	/** Called when a group node is created for a path element. */
	protected void onCreateNode(String pathElement, Node node, T obj) throws Exception {
	}

	/** Called for the leaf node that stands for the row, under its last group node. */
	protected void onMetEmptyNode(String pathElement, Node node, T obj) throws Exception {
	}
}
