package com.zendatro.oauth;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.zip.Adler32;

/**
 * rsync-style delta sync of a file between two sides. The side that holds the old file sends the
 * hashes of its blocks (gen_hashmap: "md5" and the rolling sum "r" of each block, as ["x"],["y"],
 * and the block size "bs"); the side that holds the new file answers an asm (produce_asm) that
 * names the blocks the other side has and carries the rest as literals; generateNewFile rebuilds
 * the new file from the old one and the asm. An asm is a JSON array in UTF-8: a number is the
 * index of a block of the old file, a string the base64 of new bytes.
 */
public class RsyncUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Hashes of the blocks of content's first size bytes (all of it when size is 0). */
	public static HashMap<String, String> gen_hashmap(String id, byte[] content, int bs, int size) {
		int length = size > 0 ? Math.min(size, content.length) : content.length;
		StringBuilder md5 = new StringBuilder();
		StringBuilder r = new StringBuilder();
		for (int off = 0; off < length; off += bs) {
			int len = Math.min(bs, length - off);
			String sep = off == 0 ? "" : ",";
			md5.append(sep).append("[\"").append(md5(content, off, len)).append("\"]");
			r.append(sep).append("[\"").append(Long.toHexString(weak(content, off, len))).append("\"]");
		}
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("id", id);
		hmap.put("md5", md5.toString());
		hmap.put("r", r.toString());
		hmap.put("bs", String.valueOf(bs));
		return hmap;
	}

	/** The asm that turns the file hashed in hmap into content. */
	public static byte[] produce_asm(byte[] content, HashMap<String, String> hmap) {
		int bs = Integer.parseInt(hmap.get("bs"));
		String[] md5 = values(hmap.get("md5"));
		String[] r = values(hmap.get("r"));
		HashMap<Long, Integer> byWeak = new HashMap<Long, Integer>();
		for (int i = r.length - 1; i >= 0; i--) {
			byWeak.put(Long.parseLong(r[i], 16), i);
		}
		JSONArray asm = new JSONArray();
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		int off = 0;
		while (off < content.length) {
			int len = Math.min(bs, content.length - off);
			Integer block = byWeak.get(weak(content, off, len));
			if (block != null && md5[block].equals(md5(content, off, len))) {
				flush(asm, literal);
				asm.put(block.intValue());
				off += len;
			} else {
				literal.write(content[off]);
				off++;
			}
		}
		flush(asm, literal);
		return asm.toString().getBytes(UTF8);
	}

	/** Rebuilds the new file from the old one (old_content) and the asm; bs is the block size of the hashes. */
	public static byte[] generateNewFile(byte[] old_content, byte[] asm, int bs) {
		try {
			JSONArray ops = new JSONArray(new String(asm, UTF8));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < ops.length(); i++) {
				Object op = ops.get(i);
				if (op instanceof String) {
					out.write(Base64.decode((String) op, Base64.NO_WRAP));
				} else {
					int off = ((Number) op).intValue() * bs;
					out.write(old_content, off, Math.min(bs, old_content.length - off));
				}
			}
			return out.toByteArray();
		} catch (JSONException | IOException e) {
			throw new IllegalArgumentException("not an asm", e);
		}
	}

	/** The asm as text. */
	public static String stringToByteArray(byte[] asm) {
		return new String(asm, UTF8);
	}

	private static void flush(JSONArray asm, ByteArrayOutputStream literal) {
		if (literal.size() > 0) {
			asm.put(Base64.encodeToString(literal.toByteArray(), Base64.NO_WRAP));
			literal.reset();
		}
	}

	private static String[] values(String list) {
		if (list.isEmpty()) {
			return new String[0];
		}
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].replace("[", "").replace("]", "").replace("\"", "").trim();
		}
		return parts;
	}

	private static long weak(byte[] b, int off, int len) {
		Adler32 sum = new Adler32();
		sum.update(b, off, len);
		return sum.getValue();
	}

	private static String md5(byte[] b, int off, int len) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(b, off, len);
			StringBuilder hex = new StringBuilder();
			for (byte x : digest.digest()) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
