/*
 * Per-thread holder of a cache-use flag: instance lazily creates and binds one object per thread,
 * useCache sets the flag fluently, and reset unbinds it so the next instance call on that thread
 * starts again with false.
 */
package com.dalsalix.agent.common;

public class DataContext {
	private static final ThreadLocal<DataContext> LOCAL = new ThreadLocal<DataContext>();

	Boolean useCache = false;

	private DataContext(){}
	/**
	 * 스래드 초기화 
	 * @return
	 */
	public DataContext reset(){
		this.useCache = null;
		LOCAL.remove();
		return this;
	}

	
	/**
	 * 쓰레드 인스턴스 가져오기 
	 * @return
	 */
	public static DataContext instance(){
		DataContext context = LOCAL.get();
		if(context == null){
			context = new DataContext();
			LOCAL.set(context);
		}
		return context;
	}

	public DataContext useCache(boolean useCache){
		this.useCache = useCache;
		return this;
	}
	public boolean getUseCache(){
		return this.useCache;
	}

}
