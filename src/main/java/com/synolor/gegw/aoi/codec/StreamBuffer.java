/*
 * Growable byte queue in which append adds at the end and extract removes a range, shifting later
 * bytes down. size counts valid bytes in data, and scanPos is left for callers such as
 * AoiStreamReader to track header scanning.
 */
package com.synolor.gegw.aoi.codec;

import java.util.Arrays;

public class StreamBuffer {
	 int size= 0;
	 /**
	  * Where the next header scan resumes; only package callers set it.
	  */
	 int scanPos = 0;
	 byte[] data;
	public StreamBuffer(){
		this(1024); 
	}
	public StreamBuffer(int initSize){
		this.data = new byte[initSize];
	}
	
	public byte byteAt(int pos){
		if(pos<0||pos>=size) throw new ArrayIndexOutOfBoundsException();
		return data[pos];
	}
	
	public int size(){
		return this.size;
	}
	
	public void append(byte[] dataToAppend){
		if(this.size+dataToAppend.length > this.data.length){
			int newCap = this.data.length;
			while(newCap < (this.size+dataToAppend.length))
				newCap <<= 1;
			byte[] newData = new byte[newCap];
			System.arraycopy(this.data, 0, newData, 0, this.size);
			this.data = newData;
		}
		System.arraycopy(dataToAppend, 0, this.data, this.size, dataToAppend.length);
		this.size += dataToAppend.length;
	}
	
	public byte[] extract(int start, int end){
		if(start<0||end<start||end>size) throw new ArrayIndexOutOfBoundsException();
		
		int length = (end - start);
		byte[] destData = new byte[length];
		System.arraycopy(data, start, destData, 0, length);
		
		// Bytes after the removed range move left to close the gap.
		if(end < size)
			System.arraycopy(data, end, data, start, size-end);
		size -= length;
		// Zeroes the freed tail so old bytes do not linger past size.
		Arrays.fill(data, size, size+length, (byte)0x0);
		return destData;
	}
	
	public byte[] byteArray(){
		byte[] str = new byte[size];
		System.arraycopy(data, 0, str, 0, size);
		return str;
	}
	
	public byte get(int pos){
		return byteAt(pos);
	}

	public byte[] read(int start, int end){
		return extract(start, end);
	}
}
