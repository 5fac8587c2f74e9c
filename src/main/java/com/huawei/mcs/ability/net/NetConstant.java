/*
 * Constant sets for the network layer: type, subtype, signal, quality, state and dither enums,
 * plus package-private report, action and probe-model enums and defaults.
 */
package com.huawei.mcs.ability.net;

public final class NetConstant {
	enum NetReport {
		Default, 
		Basic,
		Any
		}

	enum NetAction {
		Success,
		Cancel,
		Progress,
		Fail
		}
	
	public enum NetType {
		WIFI,
		Mobile,
		Bluetooth,
		Ether,
		Virtual,
		Other,
		None,
		Unknow
		}
	
	public enum NetSubType {
		GPRS,
		EDGE,
		HSDPA,
		HSPA,
		HSUPA,
		CDMA,
		EVDO,
		UMTS,
		Unknow
		}

	public enum NetSignal {
		None,
		Poor,
		Normal,
		Strong,
		Unknow
		}
	
	public enum NetQuality {
		Lost,
		Bad,
		Low,
		Busy3,
		Busy2,
		Busy1,
		Normal,
		Good,
		Fine,
		Unknow
		}
    
	/**
	 * NetConnectManager resumes work only on Stable, hangs up on Disconnected and ignores Unstable
	 * and Unknow.
	 */
	public enum NetState {
		Disconnected,
		Unstable,
		Stable,
		Unknow
		}
	
	public enum NetDither {
		None,
		Some,
		Part,
		Many,
		Unknow
		}

	enum NetModel {
		Tcp,
		Icmp,
		Http,
		System,
		Dummy
		}

	/**
	 * Eight ascending interval values.
	 */
	static final int[] retryIntervals = new int[] { 500, 2000, 5000, 30000, 60000, 120000, 300000, 600000 };

	/**
	 * The probe model that applies when no other is chosen.
	 */
	static final NetModel defaultModel = NetModel.Tcp;
	}
