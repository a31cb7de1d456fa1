package com.dalsalix.agent.meta;

/**
 * 
 * Meta Data를 저장하고 있는  Repository를 사용할 수 있게 함.
 *
 */

public class Meta {

	/**
	 * MetaDataRepository.load writes through this field, so a Meta must be constructed before
	 * loading.
	 */
	public static MetaDataRepository data;

	public Meta(MetaDataRepository metaDataRepository) {
		data = MetaDataRepository.getInstance();
	}
	
	

}
