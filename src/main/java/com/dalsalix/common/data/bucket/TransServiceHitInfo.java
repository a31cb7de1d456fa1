/*
 * Moves one record (a time, a service number, an int key, a parent cache key, map and SQL ids, an
 * int type and query text) to and from a byte stream. writeStream appends the type byte and then
 * the fields to the caller's buffer. readStream fills the same fields in the same order, but only
 * after the caller has already taken the type byte and chosen this class. print writes the fields
 * to standard output, leaving out time and dataType.
 */
package com.dalsalix.common.data.bucket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class TransServiceHitInfo {
	public byte dataType;
	public long time;
	public String service_no;
	public String parentCacheKey;
	public String mapId;
	public String sqlId;
	public String queryString;
	public int type;
	public int cahceKey;
	
	public TransServiceHitInfo() {
	}
	
	public void setDataType(byte type){
		dataType = type;
	}
	
	public byte getDataType(){
		return this.dataType;
	}
	
	/**
	 * The field order here must match readStream exactly. Longs and ints are fixed width; each
	 * string is a two-byte length followed by modified UTF-8.
	 */
	public ByteArrayOutputStream writeStream(ByteArrayOutputStream baos) {
        DataOutputStream dop = new DataOutputStream(baos);        
        try {  
        	dop.writeByte( this.getDataType() );
        	dop.writeLong( this.time );
        	dop.writeUTF( this.service_no );
        	dop.writeInt( this.cahceKey ); 
        	dop.writeUTF( this.parentCacheKey );
        	dop.writeUTF( this.mapId );
        	dop.writeUTF( this.sqlId );  
        	dop.writeInt( this.type ); 
        	dop.writeUTF( this.queryString ); 
        } catch ( IOException e ) {
        	e.printStackTrace();
        }
        return baos;
	}
	
	public TransServiceHitInfo readStream(DataInputStream dip){
		try {        	
			// Starts after the type byte, which the caller must have already consumed. A truncated
			// or broken stream throws.
			this.time = dip.readLong();
			this.service_no = dip.readUTF();        	
			this.cahceKey = dip.readInt();
			this.parentCacheKey = dip.readUTF();
			this.mapId = dip.readUTF();
			this.sqlId = dip.readUTF();
			this.type = dip.readInt();
			this.queryString = dip.readUTF();
        } catch ( IOException e ) {
        	throw new UncheckedIOException(e);
        }
		return this;
	}

	public void print(){
		System.out.println("######################################");
		System.out.println("service_no: "+this.service_no);
		System.out.println("cahceKey: "+this.cahceKey);
		System.out.println("parentCacheKey: "+this.parentCacheKey);
		System.out.println("mapId: "+this.mapId);
		System.out.println("sqlId: "+this.sqlId);
		System.out.println("type: "+this.type);
		System.out.println("queryString: "+this.queryString);
		System.out.println("######################################");
	}
}
