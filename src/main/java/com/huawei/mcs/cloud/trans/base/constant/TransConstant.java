package com.huawei.mcs.cloud.trans.base.constant;

/**
 * 传输常量
 */
public interface TransConstant {
	/** 请求的画质 */
	public enum Quality {
		/** 缺省 */
		def,
		/** 原图 */
		original,
		/** 高清 */
		high,
		/** 低画质 */
		low
	}
}
