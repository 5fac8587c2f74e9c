/*
 * Exercises the block-hash sync helpers end to end. gen_hashmap turns base bytes into a map of
 * per-block MD5 and rolling hashes under "md5", "r" and "bs". produce_asm turns new content plus
 * such a map into a delta, and generateNewFile applies that delta to the base bytes to rebuild the
 * new content. testGenerateNewFile takes its delta from testProduce_asm, so both must use the same
 * texts.
 */
package com.zendatro.oauth;

import java.util.HashMap;

import junit.framework.TestCase;

public class RsyncUtilsTest extends TestCase {
	protected static void setUpBeforeClass() throws Exception {
	}

	protected static void tearDownAfterClass() throws Exception {
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testGen_hashmap() {
		String id = "2014to2015";
		String contents = "You'll also learn some fundamentals of Android app design, including how to build a simple user interface and";
		byte[] content = contents.getBytes();
		int bs = 16, size = 0;

		HashMap<String, String> hmap = RsyncUtils.gen_hashmap(id, content, bs,
				size);
		System.out.print("Gen_hashmap MD5: " + hmap.get("md5")
				+ " \nROLLING HASH: " + hmap.get("r") + " \nblock_size: "
				+ hmap.get("bs") + " \n");
	}

	public final void testGenerateNewFile() {
		String txt = "You'll also learn some fundamentals of Android app";
		byte[] mini = txt.getBytes();
		// The old file is the one that testProduce_asm's hashes were made from.
		byte[] new_content = "You'll also learn some fundamentals of Android app design, including how to build a simple user interface and".getBytes();
		byte[] contents = RsyncUtils.generateNewFile(new_content,
				testProduce_asm(), 16);
		// Applying the delta to the longer base must give back exactly the 50-byte text that
		// testProduce_asm passed to produce_asm.
		assertEquals(new String(mini), new String(contents));
	}

	public final byte[] testProduce_asm() {
		String contents = "You'll also learn some fundamentals of Android app";
		byte[] content = contents.getBytes();
		HashMap<String, String> hmap = new HashMap<String, String>();
		// Each list has seven entries, which matches the 109-byte base text of testGenerateNewFile
		// cut into 16-byte blocks: six full blocks and one of 13 bytes.
		String md5 = "[\"107c0619d528f7689d99aeffba8470e0\"],[\"ff7036330d439079ade4c9ed5672d1db\"],[\"788ca9409f4d5f0409832d1b5530e565\"],[\"6b73c93351b37f8e0cae003b8c5212dc\"],[\"1116196e78387ce680a0e77e7a04b9a4\"],[\"25b3883d6abd3440e4edcad830404119\"],[\"6e5f6a2bdbd1139187d328eec8563011\"]";
		String r = "[\"30b105d0\"],[\"32200625\"],[\"2ff10598\"],[\"317905e2\"],[\"31be05e0\"],[\"2e62058f\"],[\"247f0505\"]";
		String bs = "16";
		hmap.put("md5", md5);
		hmap.put("r", r);
		hmap.put("bs", bs);
		byte[] diff = RsyncUtils.produce_asm(content, hmap);
		System.out.print(RsyncUtils.stringToByteArray(diff));
		return diff;
	}

	public final void testSyncFromAnEmptyFile() {
		byte[] content = "You'll also learn some fundamentals of Android app".getBytes();
		// An empty base yields no blocks to match, so the delta must carry all 50 bytes itself,
		// and rebuilding from an empty array must return them unchanged.
		HashMap<String, String> hmap = RsyncUtils.gen_hashmap("new", new byte[0], 16, 0);
		byte[] asm = RsyncUtils.produce_asm(content, hmap);
		assertEquals(new String(content), new String(RsyncUtils.generateNewFile(new byte[0], asm, 16)));
	}
}
