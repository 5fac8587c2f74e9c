package com.dallatro.Util;

public class GpsInfo 
{
	private String Time;
	
	private double lot;
	
	private double lat;
	
	private String addr;
	
	private int battery;
	
	public String getAddr() {
		return addr;
	}
	
	public int getBattery() {
		return battery;
	}
	
	public double getLat() {
		return lat;
	}
	
	public double getLot() {
		return lot;
	}
	
	public String getTime() {
		return Time;
	}
	
	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	public void setBattery(String battery) {
		this.battery = Integer.parseInt(battery);
	}
	
	public void setLat(String lat) {
		this.lat = Double.parseDouble(lat);
	}
	
	public void setLot(String lot) {
		this.lot = Double.parseDouble(lot);
	}
	
	public void setTime(String time)
	{
		this.Time = Util.changeTime(time);
	}
	
}
