package com.dalsalix.common.util.structure;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 넣은 순서를 기억하는 int 집합. setMax 로 크기를 제한하면 가장 먼저 넣은 값부터 버린다.
 */
public class IntLinkedSet {

	private LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
	private int max = 0;

	public IntLinkedSet setMax(int max) {
		this.max = max;
		return this;
	}

	public void put(int value) {
		set.add(value);
		if (max > 0 && set.size() > max) {
			Iterator<Integer> it = set.iterator();
			it.next();
			it.remove();
		}
	}

	public boolean contains(int value) {
		return set.contains(value);
	}
}
