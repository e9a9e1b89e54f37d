package com.ixvano.device.felica;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * 
 * The OfflineParameters class is the abstract super class for classes that set parameters 
 * used for offline execution of FeliCa, such as the ReadParameters class, 
 * the WriteParameters class, and the PINParameters class. 
 *
 */

public abstract class OfflineParameters {
	
	/**
	 * Max count of blocks used for offline execution of FeliCa Card is 16. 
	 */
	private static final int MAX_SIZE = 16;

	/**
	 * Max count of services used for offline execution of FeliCa Card is 16.
	 */
	private static final int MAX_SERVICE = 16;
	
	/**
	 * Vector that manages the added services. 
	 */
	private Vector		services;			
	/**	 
	 * Vector that manages the added blocks. 
	 */
	private Vector		blocks;			
	
	/**
	 * Instantiates the OfflineParameters class. 
	 * @see #getMaxSize()
	 * @see #getServiceMaxSize()
	 */
	OfflineParameters() {
		// Capacities come from the overridable getters, so subclass limits apply; an override must
		// not depend on subclass fields, which are not yet set while this constructor runs.
		blocks 		= new Vector(getMaxSize());
		services	= new Vector(getServiceMaxSize());
	}

	/**
	 * Returns the number of added blocks. 
	 * @return The total number of added blocks. Ranges from 0 to the value returned 
	 * by getMaxSize(). 
	 */
	final public int getSize() {
		return blocks.size();
	}

	/**
	 * Returns the maximum number of blocks that can be added. 
	 * @return Maximum number of blocks.
	 * @see #getSize()
	 */
	public int getMaxSize() {
		return MAX_SIZE;
	}

	/**
	 * Returns the maximum number of services that can be added. 
	 * @return Maximum number of services that can be added. 
	 */
	int getServiceMaxSize() {
		return MAX_SERVICE;
	}

	/**
	 * Return the number of added services. 
	 * @return Number of added services.
	 */
	int getServiceSize() {
		return services.size();
	}

	/**
	 * Removes the specified block from read or write parameters.
	 * Its service is removed as well when no other block refers to it. 
	 * @param 
	 * index Block number to be removed. 
	 * @throws IllegalArgumentException If "index" is incorrect. 
	 * @see #getSize()
	 */
	public void remove(int index) {
		// Valid indexes run from 0 to getSize() - 1.
		if((index < 0) || (getSize() <= index)) {
			throw new IllegalArgumentException("Parameter not found");
		}
		Block b = (Block)blocks.elementAt(index);
		Service s = b.getService();
		// The block is detached from its service first, so the service is dropped only when it no
		// longer has any blocks.
		s.remove(b);
		if(s.getBlockSize() == 0) {
			services.removeElement(s);
		}
		// Later blocks move down one place, so earlier returned indexes above this one no longer
		// match.
		blocks.removeElementAt(index);
	}

	/**
	 * Removes all the added blocks or services for read or write parameters. 
	 */
	public void removeAll() {
		services.removeAllElements();
		blocks.removeAllElements();
	}

	/**
	 * Adds a block of the specified service code together with its data. 
	 * The service is registered if it was not added yet. 
	 * @param 
	 * code Service code to be added. 
	 * @param 
	 * blockNo Block number to be added. 
	 * @param 
	 * data Access mode information or data to be written. 
	 * @return Index of the added block. 
	 * @throws IllegalStateException If the maximum number of blocks is already reached. 
	 * @see #getSize()
	 * @see ReadParameters
	 * @see WriteParameters
	 */
	int add(int code, int blockNo, FelicaData data) {
		Service s = null;
		boolean found = false;
		// Finds an existing service with the same code so that blocks of one service share a
		// single Service entry.
		for(int j = 0; j < services.size(); j++) {
			s = (Service)services.elementAt(j);
			if(code == s.getServiceCode()) {
				found = true;
				break;
			}
		}
		// Only the block count is limited here; the service count is not checked against
		// getServiceMaxSize().
		if(getMaxSize() <= getSize()){
			throw new com.ixvano.lang.IllegalStateException("Too much parameters");
		}
		// Building the Block calls the subclass getAccessMode() before either list is changed.
		Block block = new Block(getAccessMode(data), blockNo, data);
		if(!found) {
			s = new Service(code);
			services.addElement(s);
		}
		blocks.addElement(block);
		s.add(block);
		// The index of the new block, which is always the last one.
		return getSize() - 1;
	}

	/**
	 * Obtains the value corresponding to the accessmode.
	 * @param data Write data (FelicaData).
	 * @return Access mode value. 
	 */
	abstract int getAccessMode(FelicaData data);

	/**
	 * Checks if the service can be added as service parameter.
	 * @param service_type Service type (bit).
	 * @throws IllegalStateException If the service type is illegal.
	 */
	abstract void checkServiceType(int service_type);
	
	/**
	 * Checks the validity of serviceCode of processing parameters. 
	 * @param service_code Service code to be checked 
	 * @throws IllegalArgumentException If the value of serviceCode specified is illegal 
	 * @throws IllegalStateException If the service type is not allowed for these parameters 
	 */
	void checkParameter(int service_code) {
		if((service_code < 0) || (0xffff < service_code)) {
			throw new IllegalArgumentException("Invalid service code");
		} 
		// The service type is carried in the low 6 bits of the code; for example 0x090f gives type
		// 0x0f.
		checkServiceType(service_code & 0x3f);
	}

	/**
	 * Checks validity of serviceCode and i of processing parameters.
	 * @param code Service code to be checked 
	 * @param blockNo Block number to be checked 
	 * @throws IllegalArgumentException If the service code or block number is illegal 
	 * @throws IllegalStateException If the service type is not allowed for these parameters 
	 */
	void checkParameter(int code, int blockNo) {
		checkParameter(code);
		// Block numbers are limited to 16 bits, 0 to 0xffff.
		if((blockNo < 0) || (0xffff < blockNo)) {
			throw new IllegalArgumentException("Invalid block number");
		}
	}
	
	/**
	 * Returns the blocks to be handled by read parameter and write parameter in byte array. 
	 * @return Byte array that consists of added blocks to be handled by processing parameter. 
	 */
	byte[] getBytes() {
		// Each count is written as a single byte; the limits of 16 keep both counts within that
		// range.
		if(getSize() == 0) {
			throw new IllegalArgumentException("Param is empty");
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// Order of the layout: service count, service codes, block count, block list, then block
		// data.
		bo.write(getServiceSize());
		byte[] data = getBytesOfServiceCodeList();
		bo.write(data, 0, data.length);
		bo.write(getSize());
		data = getBytesOfBlockList();
		bo.write(data, 0, data.length);
		data = getBytesOfBlockData();
		bo.write(data, 0, data.length);
		return bo.toByteArray();
	}

	/**
	 * Returns the service codes in order, numbering each service by its position.
	 * @return Byte array of the service code list.
	 */
	byte[] getBytesOfServiceCodeList() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		Service[] array = getServiceList();
		for(int i = 0; i < array.length; i++) {
			// Each service's position is set here before it is serialized, so every call renumbers
			// services to match their current order in the list.
			array[i].setOrder(i);
			byte[] data = array[i].getBytes();
			bo.write(data, 0, data.length);
		}
		return bo.toByteArray();
	}
	
	/**
	 * Returns the block list.
	 * @return Byte array of the block list.
	 */
	byte[] getBytesOfBlockList() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		Block[] array = getBlockList();
		for(int i = 0; i < array.length; i++) {
			byte[] data = array[i].getBytes();
			bo.write(data, 0, data.length);
		}
		return bo.toByteArray();
	}

	/**
	 * Returns the data of all blocks that carry data.
	 * @return Byte array of the block data.
	 */
	byte[] getBytesOfBlockData() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		Block[] array = getBlockList();
		for(int i = 0; i < array.length; i++) {
			FelicaData data = array[i].getData();
			// Blocks without data add nothing, so the data section can be shorter than 16 bytes
			// times the block count.
			if(data != null) {
				byte[] d = data.getBytes();
				bo.write(d, 0, d.length);
			}
		}
		return bo.toByteArray();
	}

	/** 
	 * Returns the added services.
	 * @return Array of the added services.
	 */
	Service[] getServiceList() {
		Service[] array = new Service[getServiceSize()];
		services.copyInto(array);
		return array;
	}
	
	/** 
	 * Returns the added blocks.
	 * @return Array of the added blocks.
	 */
	Block[] getBlockList() {
		Block[] array = new Block[getSize()];
		blocks.copyInto(array);
		return array;
	}
}
