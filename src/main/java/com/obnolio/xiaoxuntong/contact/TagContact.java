/*
 * Contact of type 3 carrying a tag name, a checked flag and a Vector of tag strings.
 */
package com.obnolio.xiaoxuntong.contact;

import java.util.Vector;

public class TagContact extends Contact
{
	String tagName;

	boolean checked;
	
	public Vector<String> tags = new Vector<String>();
	
	public TagContact()
	{
		super((byte) 3);
	}
}
