/*
 * Contact of type 0 with a read-only rank; its protected constructor limits creation to subclasses
 * and same-package code.
 */
package com.obnolio.xiaoxuntong.contact;

public class RankedContact extends Contact {
	
	private int rank;
	
	protected RankedContact() {
		super((byte)0);
	}
	
	public int getRank() {
		return this.rank;
	}

	
	
}
