// Stand-in for the Baidu location SDK (a device service): the request options.
package com.baidu.location;

/**
 * LocationClient uses only the scan span and GPS flag from these options.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean openGps;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
