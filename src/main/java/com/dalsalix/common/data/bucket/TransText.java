/*
 * Writes a type byte, an int service number, an int hash and a text string to a byte stream. It
 * reads the same fields back in that order once the caller has consumed the type byte.
 */
package com.dalsalix.common.data.bucket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TransText {
	public byte dataType;
	public int service_no;
	public String text;
	public int hash;
	
	public TransText() {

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
        	dop.writeByte( this.getDataType() );
        	dop.writeInt( this.service_no );
        	dop.writeInt( this.hash );
        	// A null text goes out as an empty string, so a reader gets "" back instead of null.
        	if(this.text!=null){
        		dop.writeUTF( this.text );          		
        	}else{
        		dop.writeUTF( "" );  
        	}
             
        } catch ( IOException e ) {
        	e.printStackTrace();
        }
        return baos;
	}
	
	public TransText readStream(DataInputStream dip){
		try {        	
			this.service_no = dip.readInt();
			this.hash = dip.readInt();
        	this.text = dip.readUTF();      	
		} catch ( IOException e ) {
        	// Read failures are only printed; fields not yet read keep their earlier values, and
        	// the object is still returned.
        	e.printStackTrace();        	
        }
		return this;
	}
}
