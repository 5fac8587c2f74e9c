/*
 * Client description carried as semicolon-separated NAME=value pairs. parse fills fields from the
 * known names and ignores the rest, and toString writes them back in the same format. equals and
 * hashCode use the same version, screen, color, device and OS fields, so equal objects share a
 * hash.
 */
package com.synolor.gegw.aoi.protocol.factory;

import java.util.Objects;

public class ClientInfo {
	public static ClientInfo parse(String clientInfo) {
		String[] segs = clientInfo.split(";");
		ClientInfo ci = new ClientInfo();
		for (int i = 0; i < segs.length; i++) {
			String seg = segs[i];
			String[] namevalue = seg.split("=");
			if ("AOIP".equals(namevalue[0])) {
				// The version is hex. "1.2.3" sets major 1, minor 2 and patch 3, and "1a.2" gives
				// major 26 and minor 2. A single part such as "0102" is split by position into
				// major 0x01 and minor 0x02. With fewer than three parts the patch stays -1.
				String[] vers = namevalue[1].split("\\.");
				String min;
				if ((vers != null) && (vers.length >= 3)) {
					ci.aoipMajor = Integer.parseInt(vers[0], 16);
					ci.aoipMinor = Integer.parseInt(vers[1], 16);
					ci.aoipPatch = Integer.parseInt(vers[2], 16);
				} else {
					if ((vers != null) && (vers.length == 2)) {
						ci.aoipMajor = Integer.parseInt(vers[0], 16);
						min = vers[1];
					} else {
						ci.aoipMajor = Integer.parseInt(vers[0].substring(0, 2),
								16);
						min = vers[0].substring(2, 4);
					}
					ci.aoipMinor = Integer.parseInt(min, 16);
				}
			} else if ("OS".equals(namevalue[0])) {
				ci.os = namevalue[1];
			} else if ("DEV".equals(namevalue[0])) {
				ci.device = namevalue[1];
			} else if ("SCREEN".equals(namevalue[0])) {
				// SCREEN holds decimal width*height, e.g. "480*800" gives 480 and 800.
				String[] widthHeight = namevalue[1].split("\\*");
				ci.screenWidth = Integer.parseInt(widthHeight[0]);
				ci.screenHeight = Integer.parseInt(widthHeight[1]);
			} else if ("COLOR".equals(namevalue[0])) {
				ci.color = Integer.parseInt(namevalue[1]);
			} else if ("IMEI".equals(namevalue[0])) {
				ci.imei = namevalue[1];
			} else if ("UNI_TOKEN".equals(namevalue[0])) {
				ci.uniToken = namevalue[1];
			} else if ("INFO".equals(namevalue[0])) {
				ci.info = namevalue[1];
			}
		}
		return ci;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj instanceof ClientInfo)) {
			ClientInfo other = (ClientInfo) obj;
			// imei, uniToken and info do not affect equality. device and os may be null.
			if ((this.aoipMajor != other.aoipMajor)
					|| (this.aoipMinor != other.aoipMinor)
					|| (this.aoipPatch != other.aoipPatch)
					|| (this.color != other.color)
					|| (this.screenHeight != other.screenHeight)
					|| (this.screenWidth != other.screenWidth)
					|| (!Objects.equals(this.device, other.device))
					|| (!Objects.equals(this.os, other.os))) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.aoipMajor, this.aoipMinor, this.aoipPatch,
				this.color, this.screenHeight, this.screenWidth, this.device,
				this.os);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(64);
		sb.append("AOIP=").append(Integer.toHexString(this.aoipMajor));
		sb.append(".").append(Integer.toHexString(this.aoipMinor));
		// With no patch, the version prints as major.minor in hex, the form parse accepts back.
		if (-1 != this.aoipPatch) {
			sb.append(".").append(Integer.toHexString(this.aoipPatch));
		}
		// OS and DEV are always written, as "null" when unset. COLOR is written only when
		// positive, and the optional strings only when non-null.
		sb.append(";").append("OS=").append(this.os);
		sb.append(";").append("DEV=").append(this.device);
		sb.append(";").append("SCREEN=").append(this.screenWidth).append("*")
				.append(this.screenHeight);
		if (this.color > 0) {
			sb.append(";").append("COLOR=").append(this.color);
		}
		if (this.imei != null) {
			sb.append(";").append("IMEI=").append(this.imei);
		}
		if (this.uniToken != null) {
			sb.append(";").append("UNI_TOKEN=").append(this.uniToken);
		}
		if (this.info != null)
			sb.append(";").append("INFO=").append(this.info);
		return sb.toString();
	}

	int aoipMajor;
	int aoipMinor;
	/**
	 * -1 marks a version with no patch part.
	 */
	int aoipPatch = -1;
	String os;
	String device;
	int screenWidth;
	int screenHeight;
	int color;
	String imei;
	String uniToken;
	String info;
}
