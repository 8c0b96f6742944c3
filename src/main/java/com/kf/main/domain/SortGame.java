/*
 * Pairs an object with a fixed long key; both are final, so sorting by getId never changes a pair.
 */
package com.kf.main.domain;

/**
 * An object with the number it is sorted by.
 */
public class SortGame {
	private final long id;
	private final Object obj;

	public SortGame(long id, Object obj) {
		this.id = id;
		this.obj = obj;
	}

	public long getId() {
		return id;
	}

	public Object getObj() {
		return obj;
	}
}
