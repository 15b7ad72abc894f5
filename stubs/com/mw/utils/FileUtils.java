/** Stand-in for the maker's component framework, written from this project's callers: path helpers. */
package com.mw.utils;

import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/** "a/b/c" gives [a, b, c]; empty elements are dropped. */
	public static String[] pathElements(String path) {
		List<String> l = new ArrayList<String>();
		for (String e : path.split("/"))
			if (e.length() > 0)
				l.add(e);
		return l.toArray(new String[0]);
	}
}
