/*
 * Android resource ids for the device list dialog and its rows. Each must equal the id of the
 * packaged resource, or inflation fails or findViewById returns null.
 */
package com.valnerel.valneRelDriver;

public final class ResourceIds {

	public static final class LayoutIds {
		public static final int dialog_devicelist = 2131493106;

		public static final int item_devicelist = 2131493253;
	}

	public static final class ViewIds {

		public static final int bt1 = 2131296460;

		public static final int bt2 = 2131296461;

		public static final int bt3 = 2131296462;

		public static final int bt3_text = 2131296463;

		public static final int lv = 2131297597;

		public static final int rb = 2131298025;

		public static final int textView1 = 2131298529;

		public static final int tv = 2131298661;
	}

}
