/** Stand-in for the maker's component framework, written from this project's callers: a tree node built by DataUtils.buildTree. */
package com.ml.comp.utils.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Node extends HashMap<String, Object> {

	private final List<Node> children = new ArrayList<Node>();

	public List getChildren() {
		return children;
	}
}
