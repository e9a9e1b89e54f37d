/*
 * Describes a device by a 16-bit ID, a type string and a name string, and serializes them into one
 * byte record.
 */
package com.ixvano.device.felica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Device{
	private int id;
	private String type;
	private String name;
	
	public Device(int id, String type, String name){
		setID(id);
		setType(type);
		setName(name);
	}
	
	int getID(){
		return id;
	}
	
	private void setID(int id){
		if((id < 0) || (id > 0xFFFF))
			throw new IllegalArgumentException("Invalid ID");
		this.id = id;
	}
	
	String getType(){
		return type;
	}
	
	private void setType(String type){
		this.type = type;
	}
	
	String getName(){
		return name;
	}
	
	private void setName(String name){
		this.name = name;
	}
	
	/**
	 * Layout is ID high byte, ID low byte, two zero bytes, then type and name, each preceded by
	 * one byte taken from String.length(). Example: ID 0x0102, type "AB", name "C" gives 01 02 00
	 * 00 02 'A' 'B' 01 'C'. Returns null if the stream throws.
	 */
	byte[] getBytes(){
		byte[] bytes = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try{
			os.write((byte)(id >>>8));
			os.write((byte)id);
			os.write(0);
			os.write(0);
			os.write((byte)type.length());
			os.write(type.getBytes());
			os.write((byte)name.length());
			os.write(name.getBytes());
			bytes = os.toByteArray();
			os.close();
		}catch(IOException ioe){
		}

		return bytes;
	}
}
