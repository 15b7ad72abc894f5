/** Stand-in for the maker's component framework, written from this project's callers: builds a tree from rows that carry a path. */
package com.ml.comp.utils.data;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class DataUtils {

	/**
	 * Each row gets one leaf (onMetEmptyNode) under the group nodes of its path; rows with the same path element under
	 * the same parent share one group node (onCreateNode once). Answers the root nodes.
	 */
	public static <T> List buildTree(List<T> rows, BuildTreeByPathCallback<T> callback) throws Exception {
		Node root = new Node();
		Map<Node, Map<String, Node>> groups = new IdentityHashMap<Node, Map<String, Node>>();
		for (T row : rows) {
			T obj = (T) callback.init(row);
			String[] path = callback.getPath(obj);
			Node parent = root;
			String element = null;
			for (int i = 0; null != path && i < path.length; i++) {
				if (!callback.onParsePathElement(path[i], i, obj, parent))
					break;
				element = path[i];
				Map<String, Node> named = groups.computeIfAbsent(parent, k -> new HashMap<String, Node>());
				Node node = named.get(element);
				if (null == node) {
					node = new Node();
					callback.onCreateNode(element, node, obj);
					named.put(element, node);
					parent.getChildren().add(node);
				}
				parent = node;
			}
			Node leaf = new Node();
			callback.onMetEmptyNode(element, leaf, obj);
			parent.getChildren().add(leaf);
		}
		return root.getChildren();
	}
}
