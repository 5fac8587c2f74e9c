/*
 * Describes an available app upgrade and converts it to and from a single delimited string. encode
 * writes the eight fields in a fixed order and decode reads them back by index in that same order,
 * so the two must keep matching field orders. isForceVersion and equalsByVersionCode answer checks
 * on a record.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import java.io.Serializable;

public class UpgradeVersion implements Serializable {
	private static final long serialVersionUID = 2122263867375508306L;
	
	public String name;
	public String version; // 最新版本号
	public String description; // 版本更新描述
	public String url; // 更新版本下载路径
	public String size; // 更新版本大小
	public String md5; // 更新版本文件MD5值
	public String forceupdate; // 是否强制版本更新(forceupdate=1 强制更新)
	public String updateMode; // 更新方式标示

	/**
	 * Fields are joined with "#@#". encode adds a trailing delimiter, and decode keeps empty parts,
	 * reading the first eight.
	 */
	private static final String Delimiter = "#@#";

	/**
	 * 解析字符串到实体, 如果 Str 是 null 返回 null
	 */
	public static UpgradeVersion decode(String Str) {
		if (Str != null && Str.length() > 0) {
			try {
				// A string with fewer than eight parts makes an index read throw, and the catch
				// turns that into null; for example "a#@#b" yields null. An empty string also
				// yields null.
				String[] split = Str.split(Delimiter, -1);
				if (split != null) {
					UpgradeVersion upgradeInfo = new UpgradeVersion();
					upgradeInfo.name = split[0];
					upgradeInfo.version = split[1];
					upgradeInfo.description = split[2];
					upgradeInfo.url = split[3];
					upgradeInfo.size = split[4];
					upgradeInfo.md5 = split[5];
					upgradeInfo.forceupdate = split[6];
					upgradeInfo.updateMode = split[7];
					return upgradeInfo;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 编码实体到字符串, 如果实体是 null 返回 null
	 */
	public static String encode(UpgradeVersion upgradeInfo) {
		if (upgradeInfo != null) {
			// A null field is written as the text "null", and decode reads it back as that string
			// rather than as null.
			return upgradeInfo.name + Delimiter + upgradeInfo.version + Delimiter + upgradeInfo.description + Delimiter
					+ (upgradeInfo.url) + Delimiter + upgradeInfo.size + Delimiter + upgradeInfo.md5 + Delimiter
					+ upgradeInfo.forceupdate + Delimiter + upgradeInfo.updateMode + Delimiter;
		}
		return null;
	}

	/**
	 * 是否强制更新
	 */
	public static boolean isForceVersion(UpgradeVersion upgradeInfo) {
		if (upgradeInfo != null && upgradeInfo.forceupdate != null) {
			// Only the exact string "1" counts as forced; null and every other value give false.
			return upgradeInfo.forceupdate.equals("1");
		} else {
			return false;
		}
	}

	/**
	 * 比较版本号是否相同
	 */
	public boolean equalsByVersionCode(UpgradeVersion other) {
		if (other != null) {
			// Compares the two versions ignoring case. This record's version must be non-null,
			// while a null other gives false.
			return version.equalsIgnoreCase(other.version);
		}
		return false;
	}

	@Override
	public String toString() {
		return "UpgradeVersion{" + "name='" + name + '\'' + ", version='" + version + '\'' + ", description='"
				+ description + '\'' + ", url='" + (url) + '\'' + ", size='" + size + '\'' + ", md5='" + md5 + '\''
				+ ", forceupdate='" + forceupdate + '\'' + ", updateMode='" + updateMode + '\'' + '}';
	}
}
