/*
 * Represents a typed client address written as "TYPE=value", parsed from header text and printed
 * back in the same form by toString.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.codec2.NumberChecks;
import com.synolor.gegw.aoi.exception.AoiException;

public class ClientNumber {

	public static enum ClientNumberType {
		LID, Number, TOKEN,APPID,Batch,Group,SMS,TAG 
	}
	private ClientNumberType type;

	private String value;

	public ClientNumber(ClientNumberType type,String value){
		this.type = type;
		this.value = value;
	}
	public static ClientNumber parse(String input) throws AoiException{
		// Returns null rather than failing when there is no '=', when '=' is the first character,
		// or when the value after it is empty. After trimming, the type name must match an enum
		// constant exactly: "LID=abc" parses, while "lid=abc" gives 401.
		if(input.indexOf("=")>0) {
			int pos = input.indexOf("=");
			ClientNumberType type = null;
			try {
				type = ClientNumberType.valueOf(input.substring(0,pos).trim());
			} catch (IllegalArgumentException e) {
				throw new AoiException(StatusCode._401);
			}
			String value = input.substring(pos+1).trim();
			if (value==null||value.equals("")){
				return null;
			}else{
				if(type == ClientNumberType.Number|| type == ClientNumberType.APPID)
					if(!NumberChecks.isDigits(value))
						throw new AoiException(StatusCode._406);
				return new ClientNumber(type,value);
			}
		}
		
		
		return null;
	}
	
	public ClientNumberType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type.toString() +"="+ value;
	}

	
}
