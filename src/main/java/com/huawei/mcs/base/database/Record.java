/*
 * Plain holder for one record: an integer code plus a label string and a value string, each with a
 * getter and setter and no checks.
 */
package com.huawei.mcs.base.database;

/**
 * 功能描述：数据记录.
 * 
 */
public class Record {
private int code;
private String label;
private String value;
public int getCode() {
	return code;
}
public void setCode(int code) {
	this.code = code;
}

public void setLabel(String label)
{
    this.label = label;
}

public String getLabel()
{
    return label;
}

public void setValue(String value)
{
    this.value = value;
}

public String getValue()
{
    return value;
}

/**
 * Returns Object's default class-name-and-hash text, so none of the fields appear in it.
 */
@Override
public String toString() {
	return super.toString();
}

}
