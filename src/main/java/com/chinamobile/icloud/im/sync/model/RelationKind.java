package com.chinamobile.icloud.im.sync.model;

/**
 * the contact's relation
 */
public class RelationKind extends DataKind {
	String label; // the relation label

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof RelationKind) {
			RelationKind r = (RelationKind) o;
			if (this.label != null) {
				if (r.label == null) {
					return false;
				}
				if (!this.label.equals(r.label)) {
					return false;
				}
				return super.equals(r);
			}
			if (r.label != null) {
				return false;
			}
			return super.equals(r);
		}
		return false;
	}

	/**
	 * @return label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the relation contact's name
	 */
	public String getName() {
		return value;
	}

	public int hashCode() {
		int code = super.hashCode();
		if (label != null) {
			code += this.label.hashCode() * 31;
		}
		return code;
	}

	/**
	 * set the label of relation
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * set the relation contact's name
	 * 
	 * @param relationName
	 */
	public void setName(String relationName) {
		this.value = relationName;
	}
}
