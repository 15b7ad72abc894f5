package com.mw.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's component framework, written from this project's callers: one page of
 * query rows. It is itself the list of its rows.
 */
public class Paging extends ArrayList<Object> {

	private int start;
	private int limit;
	private int total;

	public Paging(List<?> rows, int start, int limit, int total) {
		super(rows);
		this.start = start;
		this.limit = limit;
		this.total = total;
	}

	/** The rows of this page (this list itself). */
	public List getData() {
		return this;
	}

	/** Replaces the rows, keeping start, limit and total. */
	public void setData(List data) {
		if (data != this) {
			clear();
			addAll(data);
		}
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotal() {
		return total;
	}
}
