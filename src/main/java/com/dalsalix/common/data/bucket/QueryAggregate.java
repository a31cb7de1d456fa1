/*
 * Adds totals, a service number and query and update counts to Counter's fields.
 */
package com.dalsalix.common.data.bucket;

public class QueryAggregate extends Counter{
	public int total;
	public int total_cache;
	public int service_no;
	public int query;
	public int update;
	
	public QueryAggregate(){
	}
}
