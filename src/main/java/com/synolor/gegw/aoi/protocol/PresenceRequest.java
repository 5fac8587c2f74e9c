/*
 * Models the PSTA presence request, which carries a map from number to a YES/NO status. parse
 * fills the map from a DST header of parenthesised pairs, and toBytes writes the map back as one
 * DST line after MSEQ.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.HashMap;
import java.util.Map;

public class PresenceRequest extends BaseMessage{
	
	
	ClientNumber clientNumber;
	//optional，key为号码，value为boolean值
	Map<String ,Boolean> statusMap = new HashMap<String ,Boolean>();
	
	private  AoiMethod method = AoiMethod.PSTA;
	
	@Override
	public AoiMethod getMethod() {
		return method;
	}
	
	
	public void setClientNumber(ClientNumber clientNumber) {
		this.clientNumber = clientNumber;
	}
	
	@Override
	public void parse(Map<String, String> fields) throws AoiProtocolException,AoiException {
		super.parse(fields);
		
		String value = fields.get("DST");
		if(value != null){
			// Splitting "(123,YES),(456,NO)" on "),(" gives "(123,YES" and "456,NO)". Stripping
			// the parentheses leaves number,flag pairs, and a repeated number keeps its last flag.
			String[] items = value.split("\\),\\(");
			for(String item : items){
				item = item.replace("(", "");
				item = item.replace(")", "");
				String[] itemValue = item.split(",");
				statusMap.put(itemValue[0], parseYesNo(itemValue[1]));
			}
		}
	}
	
	public void setStatusMap(Map<String ,Boolean> statusMap) {
		this.statusMap = statusMap;
	}
	
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		
		StringBuilder sb = newStartLine();
		appendHeader(sb,"MSEQ",getSeqText());
		// The DST line is built by hand and skipped when the map is empty. The pairs follow
		// HashMap iteration order, which need not match the order in which they were parsed.
		if(statusMap.size() > 0){
			sb.append("DST: ");
			String[] numbers = statusMap.keySet().toArray(new String[0]);
			for(int i = 0;i < numbers.length; i++){
				if(i != 0){
					sb.append(",");
				}
				sb.append("(");
				sb.append(numbers[i]);
				sb.append(",");
				sb.append(statusMap.get(numbers[i])?"YES":"NO");
				sb.append(")");
			}
			sb.append("\r\n");
		}
		return sb.append("\r\n").toString().getBytes();
	}
	
	
	@Override
	public void validate() throws AoiException{
		if(statusMap == null  || getSeq() == 0)
			throw new AoiException(StatusCode._401);
	}

	public Map<String ,Boolean> getStatusMap() {
		return statusMap;
	}

}
