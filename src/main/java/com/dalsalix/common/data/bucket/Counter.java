/*
 * Serializable holder of three public int counters and a long time.
 */
package com.dalsalix.common.data.bucket;

import java.io.Serializable;

public class Counter implements Serializable{
	public int cache1;
	public int cache2;
	public int db;
	public long time;
	
	public Counter() {

	}

}
