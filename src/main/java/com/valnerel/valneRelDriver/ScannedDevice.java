package com.valnerel.valneRelDriver;

/**
 * A lamp found by a scan: its Bluetooth name and address.
 */
public class ScannedDevice {
	private final String name;
	private final String address;

	public ScannedDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
