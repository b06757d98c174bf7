/*
 * Holds a version, a record size, a declared record count and a list of DeviceRecord objects;
 * setters store values as given, so numOfDeviceRecords is not kept equal to the list's size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class HdmxTable {
	int sizeOfDeviceRecord;
	short numOfDeviceRecords;
	int version;

	List<DeviceRecord> deviceRecords;

	/**
	 * Starts with an empty list, so getDeviceRecords is non-null until setDeviceRecords replaces
	 * it.
	 */
	public HdmxTable() {
		deviceRecords = new LinkedList<DeviceRecord>();
	}

	public void setNumOfDeviceRecords(short numOfDevRec) {
		numOfDeviceRecords = numOfDevRec;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setDeviceRecords(List<DeviceRecord> devRec) {
		deviceRecords = devRec;
	}

	public short getNumOfDeviceRecords() {
		return numOfDeviceRecords;
	}

	public List<DeviceRecord> getDeviceRecords() {
		return deviceRecords;
	}

	public void setSizeOfDeviceRecord(int sizeofDeviceRecord) {
		sizeOfDeviceRecord = sizeofDeviceRecord;
	}

	public int getSizeOfDeviceRecord() {
		return sizeOfDeviceRecord;
	}

	public int getVersion() {
		return version;
	}
}
