/*
 * Get and set of whole MetaData beans by key and of single properties by field name, which
 * MetaDataRepository implements with synchronized methods.
 */
package com.dalsalix.agent.meta;

import com.dalsalix.agent.exception.MetaDataException;

/**
 * 
 *  MetaData Manager 인터페이스
 *
 */
public interface MetaMgr {

	public MetaData getMetaData(String key) throws MetaDataException;
	
	public Object getFieldValue(String key, String fieldName) throws MetaDataException;
	
	public void setMetaData(String key, MetaData ti) throws MetaDataException;
	
	public void setFieldValue(String key, String fieldName, MetaData ti) throws MetaDataException;
}
