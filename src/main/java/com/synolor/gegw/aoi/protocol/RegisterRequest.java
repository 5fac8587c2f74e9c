/*
 * Models the REG registration request, in which an ID or LID identifies the client, with optional
 * IMSI, mobile key, ACC, APN, ACCEPTED, TIMESTAMP, UA, OPENID and TPINFO values. The two filled
 * constructors derive the user type from the IMSI. parse reads the same headers from a map with
 * range and format checks, and toBytes and toText write them in one fixed order, with toText
 * masking IMSI and UA. Both writers run validate first, so a request without ID or LID, or with an
 * over-long LID, never produces output.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.codec2.DateFormats;
import com.synolor.gegw.aoi.codec2.NumberChecks;
import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.protocol.factory.ClientInfo;
import java.util.Date;
import java.util.Map;

/**
 * 触发注册请求，必须填ID值或LID值
 *
 */
public class RegisterRequest extends BaseMessage{

	private String id;
	private String lid;
	private AoiMethod method = AoiMethod.REG;
	/**
	 * Mobile makes the writers emit TYPE=1 plus an IMSI header, NoneNumber emits TYPE=0, and null
	 * emits neither.
	 */
	private UserType userType;
	private String imsi;
	
	private String mobileKey;
	
	private String account;
	
	//optional
	private String tpInfo;
	
	//optional
	private String apn;
	
	//optional
	private String accepted;
	
	//optional
	private long timestamp = -1;
	
	private ClientInfo userAgent;
	
	//optional
	private String openId;
	
	public RegisterRequest(String lid,int seq,String imsi){
		this.lid = lid;
		setSeq(seq);
		// A non-empty IMSI marks the user as Mobile and is stored; null or "" leaves imsi unset
		// and selects NoneNumber.
		if(imsi != null && imsi.length() > 0){
			this.userType = UserType.Mobile;
			this.imsi = imsi;
		}else 
			this.userType = UserType.NoneNumber;
	}
	
	public RegisterRequest(String id,int seq,String imsi,ClientInfo clientInfo){
		this.id = id;
		setSeq(seq);
		this.userAgent = clientInfo;
		if(imsi != null && imsi.length() > 0){
			this.userType = UserType.Mobile;
			this.imsi = imsi;
		}else 
			this.userType = UserType.NoneNumber;
	}
	
	public RegisterRequest(){
		
	}
	
	@Override
	public AoiMethod getMethod() {
		return method;
	}
	
	public void setUserType(UserType userType) {
		this.userType = userType;
	}
	
	public void setUserAgent(ClientInfo userAgent) {
		this.userAgent = userAgent;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void parse(Map<String, String> fields) throws AoiProtocolException,AoiException {
		super.parse(fields);
		String value = fields.get("ID");
		if(value != null)
			setId(value);
		
		value = fields.get("LID");
		if(value != null){
			// LID must be 1 to 100 characters long, else status _402; validate checks only the
			// upper bound again.
			if(value.length() == 0 || value.length() > 100)
				throw new AoiProtocolException(this,StatusCode._402);
			setLid(value);
		}
		
		value = fields.get("TYPE");
		 if(value != null){
			// Accepts either "TYPE=1" or a bare "1" by keeping the text after the first '='. Then
			// 1 maps to Mobile and 0 to NoneNumber, any other integer gives _401, and non-numeric
			// text throws NumberFormatException.
			if(value.indexOf("TYPE=") >= 0)
				value = value.substring(value.indexOf("=") + 1);
			
		   UserType userType;
		   if(Integer.parseInt(value) == 1)
			   userType = UserType.Mobile;
		   else if(Integer.parseInt(value) == 0)
			   userType = UserType.NoneNumber;
		   else
			   throw new AoiProtocolException(this, StatusCode._401);
		   this.userType = userType;
		  }
		
		value = fields.get("IMSI");
		if(value != null){
			setImsi(value);
		}
		
		value = fields.get("MOBILEKEY");
		if(value != null){
			mobileKey = value;
		}
		
		value = fields.get("ACC");
		if( value != null)
			 this.account = value;
		 
		 value = fields.get("APN");
		 if( value != null)
			 this.apn = value;
		 
		 value = fields.get("TIMESTAMP");
		 if(value != null){
			   // The value must pass the dotted-timestamp check and then parse; a failure in
			   // either step is reported as status _407.
			   if(!NumberChecks.isDottedTimestamp(value))
				   throw new AoiProtocolException(this, StatusCode._407);
			   else{
				   try {
					  this.timestamp = DateFormats.parseTimestamp(value);
				  } catch (Exception e) {
					  throw new AoiProtocolException(this, StatusCode._407);
				  }
			   };
		  }
		 
		 // The UA text is turned into a ClientInfo by ClientInfo.parse and is written back with
		 // its toString.
		 value = fields.get("UA");
		 if( value != null)
			 userAgent = ClientInfo.parse(value);
		 
		 value = fields.get("ACCEPTED");
		 if(value != null){
			 this.accepted = value;
		 }
		 
		 value = fields.get("OPENID");
		 if(value != null){
			 this.openId = value;
		 }
		 
		 value = fields.get("TPINFO");
		 if(value != null){
			 this.tpInfo= value;
		 }
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		
		StringBuilder sb = newStartLine();
		if(id != null)
			appendHeader(sb,"ID",id);
		
		if(lid != null)
			appendHeader(sb,"LID",lid);
		
		appendHeader(sb,"MSEQ",getSeqText());
		// For Mobile the TYPE header is appended inside the branch and IMSI by the shared call
		// below. Otherwise the shared call writes TYPE=0, so exactly one TYPE header goes out
		// either way.
		if(userType != null){
			String name;
			String value;
			if(userType == UserType.Mobile) {
				appendHeader(sb, "TYPE", "TYPE=1");
				name = "IMSI";
				value = "IMSI=" + imsi;
			}else {
				name = "TYPE";
				value = "TYPE=0";
			}
			appendHeader(sb, name, value);
		}
		
		if(mobileKey != null)
			appendHeader(sb,"MOBILEKEY",mobileKey);
		
		if(account != null)
			appendHeader(sb,"ACC",account);
		
		if(apn != null)
			appendHeader(sb,"APN",apn);
		
		if(accepted != null)
			appendHeader(sb, "ACCEPTED", accepted);
		 
		if(timestamp != -1)
			appendHeader(sb,"TIMESTAMP",DateFormats.formatTimestamp(new Date(timestamp)));
		
		if(userAgent != null)
			appendHeader(sb,"UA",userAgent.toString());
		
		if(this.openId != null)
			appendHeader(sb,"OPENID",openId);
		
		if(tpInfo != null)
			appendHeader(sb,"TPINFO", tpInfo);
		
		return sb.append("\r\n").toString().getBytes();
	}
	
	
	@Override
	public void validate() throws AoiException{
		// At least one of ID and LID is required (_401), and a LID longer than 100 characters
		// gives _402.
		if(id == null && lid == null)
			throw new AoiException(StatusCode._401);
		if(lid != null && lid.length() > 100)
			throw new AoiException(StatusCode._402);
	}

	public ClientInfo getUserAgent() {
		return userAgent;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getAccount() {
		return account;
	}

	public void setAccepted(String accepted) {
		this.accepted = accepted;
	}

	public String getApn() {
		return apn;
	}

	public void setMobileKey(String mobileKey) {
		this.mobileKey = mobileKey;
	}

	public String getAccepted() {
		return accepted;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
		// Strips a leading "IMSI=", so "IMSI=4600" is stored as "4600". The argument must not be
		// null, because startsWith is called on it.
		if(this.imsi.startsWith("IMSI=")){
			this.imsi = this.imsi.substring("IMSI=".length());
		}
	}

	public UserType getUserType() {
		return userType;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}
	
	public void setOpenId(String openId){
		this.openId = openId;
	}

	/**
	 * 与toBytes相同，但IMSI和UA以***代替。
	 */
	@Override
	public String toText() throws AoiException {
		// Must stay in step with toBytes header by header. Only the IMSI value and the whole UA
		// value are replaced by "***", and the result is returned as a String instead of bytes.
		validate();
		
		StringBuilder sb = newStartLine();
		if(id != null)
			appendHeader(sb,"ID",id);
		
		if(lid != null)
			appendHeader(sb,"LID",lid);
		
		appendHeader(sb,"MSEQ",getSeqText());
		if(userType != null){
			String name;
			String value;
			if(userType == UserType.Mobile) {
				appendHeader(sb, "TYPE", "TYPE=1");
				name = "IMSI";
				value = "IMSI=" + "***";
			}else {
				name = "TYPE";
				value = "TYPE=0";
			}
			appendHeader(sb, name, value);
		}
		
		if(mobileKey != null)
			appendHeader(sb,"MOBILEKEY",mobileKey);
		
		if(account != null)
			appendHeader(sb,"ACC",account);
		
		if(apn != null)
			appendHeader(sb,"APN",apn);
		
		if(accepted != null)
			appendHeader(sb, "ACCEPTED", accepted);
		 
		if(timestamp != -1)
			appendHeader(sb,"TIMESTAMP",DateFormats.formatTimestamp(new Date(timestamp)));
		
		if(userAgent != null)
			appendHeader(sb,"UA","***");
		
		if(this.openId != null)
			appendHeader(sb,"OPENID",openId);
		
		if(tpInfo != null)
			appendHeader(sb,"TPINFO", tpInfo);
		
		return sb.append("\r\n").toString();
	}

	public String getMobileKey() {
		return mobileKey;
	}

	public String getImsi() {
		return imsi;
	}

	public String getOpenId() {
		return openId;
	}
	

	public String getTpInfo() {
		return tpInfo;
	}
}
