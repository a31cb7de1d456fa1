package com.dalsalix.agent.meta;

/**
 * MetaData Loader 인터페이스
 * Meta 데이터를 로드하는 메소드를 제공한다.
 * 
 * 
 */

public interface MetaLoader {

	/**
	 * 배열로 Meta 데이터를 Load함.
	 * @param beans MetaData 객체의 배열
	 */
	public void load(MetaData[] beans);

	/**
	 * MetaData 한개의 단위로 로드함.
	 * @param bean MetaData 객체
	 */
	public void load(MetaData bean);

	/**
	 *  Meta 데이터를 로딩함.
	 */
	public void load();

}
