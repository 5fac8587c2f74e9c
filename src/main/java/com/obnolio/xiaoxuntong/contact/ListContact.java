/*
 * Contact of type 1 carrying a list name, a marked flag and a Vector of item strings.
 */
package com.obnolio.xiaoxuntong.contact;

import java.util.Vector;

public class ListContact extends Contact
{
	String listName;

	boolean marked;
	
	public Vector<String> items = new Vector<String>();
	
	public ListContact()
	{
		super((byte) 1);
	}
}
