package com.dalsalix.common.data.bucket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class TransCmd{
	public byte dataType;
	public String service_no;
	public String eviction_field_nm;
	/**
	 * Written as "D" unless set otherwise.
	 */
	public String cud="D";
	public String data;
	public TransCmd(){
	
	}
	
	public void setDataType(byte type){
		dataType = type;
	}
	
	public byte getDataType(){
		return this.dataType;
	}
	
	public ByteArrayOutputStream writeStream(ByteArrayOutputStream baos) {       
        DataOutputStream dop = new DataOutputStream(baos);        
        try {  
        	// Field order: type byte, service_no, cud, eviction_field_nm, data. A null string
        	// throws NullPointerException, which is not caught. An IOException is only printed,
        	// leaving a partial record in baos.
        	dop.writeByte( this.getDataType() );
        	dop.writeUTF( this.service_no ); 
        	dop.writeUTF( this.cud ); 
        	dop.writeUTF( this.eviction_field_nm ); 
        	dop.writeUTF( this.data ); 
        } catch ( IOException e ) {
        	e.printStackTrace();
        }
        return baos;
	}
	
	public TransCmd readStream(DataInputStream dip){
		try {        	
        	// The type byte is not read here, so the caller must consume it first. The remaining
        	// fields are read in write order; a truncated or broken stream throws.
        	this.service_no = dip.readUTF();        	
        	this.cud = dip.readUTF();
        	this.eviction_field_nm = dip.readUTF();
        	this.data = dip.readUTF();		
        } catch ( IOException e ) {
        	throw new UncheckedIOException(e);
        }
		return this;
	}
}
