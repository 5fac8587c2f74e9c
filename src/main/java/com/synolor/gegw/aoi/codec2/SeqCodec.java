package com.synolor.gegw.aoi.codec2;

/**
 * MSEQ text: a 32-bit sequence number written as 8 hex digits.
 */
public class SeqCodec {

	public static int parse(String hex) {
		return (int) Long.parseLong(hex, 16);
	}

	public static String format(int seq) {
		return AoiMessageEncoder.padLeft(Integer.toHexString(seq), 8);
	}
}
