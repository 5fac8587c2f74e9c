/*
 * Models a NOTI notification that adds source service-provider, caching, timing, push and client
 * message headers to the shared fields of NotiPostBase. parse strips "KEY=" prefixes from SrcSP,
 * SPName and TaskId, and demands NeedACK and NeedCache only in transMode 1. appendHeaders writes
 * the fields back, and it too writes the cache and timing headers only in transMode 1. validate
 * requires the sender to be an APPID and the receiver not to be one, and copy or clone build a new
 * NotiPost from the current values.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.protocol.ClientNumber.ClientNumberType;
import java.io.Serializable;
import java.util.Map;

/**
 * 通知的发送方必须为AppID，接收方不能为AppID。
 *
 */
public class NotiPost extends NotiPostBase implements Serializable{
	private static final long serialVersionUID = 1156916745279314621L;
	
	/**
	 * SrcSP
	 * mandatory
	 */
	private String srcSpId;
	
	/**
	 * SPName
	 * optional
	 */
	private String spName;
	
	/**
	 * TaskId
	 * optional
	 */
	private String taskId;
	
	/**
	 * NeedCache
	 * mandatory
	 */
	protected boolean needCache;
	
	/**
	 * 0 means no push type; appendHeaders writes PushType only when it is nonzero.
	 */
	private int pushType;
	private String pushProperty;
	
	/**
	 * ClientMSGID
	 * optional
	 */
	private String clientMsgId;
	
	
	public void setClientMsgId(String clientMsgId) {
		this.clientMsgId = clientMsgId;
	}

	/**
	 * Timing
	 * optional
	 */
	protected int timing = -1;
	
	/**
	 * ExpireTime
	 * optional
	 */
	protected long expireTime = -1;
	
	/**
	 * Raw SubmitTime header text, stored as received and written back unchanged.
	 */
	private String submitTime;

	
	private  AoiMethod method = AoiMethod.NOTI;
	
	
	@Override
	public AoiMethod getMethod() {
		return method;
	}
	

	public void setTiming(int timing) {
		this.timing = timing;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	
	@Override
	public void appendHeaders(StringBuilder sb){
		// SrcSP is always written with an "SPID=" prefix, which matches the prefix that parse
		// strips off.
		appendHeader(sb,"SrcSP","SPID=" + srcSpId);
		
		if(spName != null)
			appendHeader(sb,"SPName","SPName=" + this.spName);
		
		// TaskId is written only when the destination is a Batch or Group number; for other
		// destination types a stored task id is not written.
		if(taskId != null && (dst.getType() == ClientNumberType.Batch || dst.getType() == ClientNumberType.Group))
			appendHeader(sb,"TaskId","TASKID=" + taskId);
		
		// NeedCache, ExpireTime and Timing are written only for transMode 1. ExpireTime also needs
		// caching on and a positive value, so the -1 default or a 0 is left out.
		if(transMode == 1){
			appendHeader(sb,"NeedCache",needCache?"YES":"NO");
			if(needCache && expireTime > 0)
				appendHeader(sb,"ExpireTime",String.valueOf(this.expireTime));
			
			if(timing != -1)
				appendHeader(sb,"Timing",timing);
		}
		
		if(clientMsgId != null)
            appendHeader(sb, "ClientMSGID", clientMsgId);
		
		if(pushType != 0)
			appendHeader(sb,"PushType",pushType);
		
		if(pushProperty != null)
			appendHeader(sb,"PushProperty",pushProperty);
		
		
		if(submitTime != null)
            appendHeader(sb, "SubmitTime", submitTime);
	}

	@Override
	public void parse(Map<String, String> fields)
			throws AoiProtocolException,AoiException {
		super.parse(fields);
		
		String value = fields.get("SrcSP");
        if (value != null) {
        	// Keeps the text after the first '=' when '=' is past index 0, so "SPID=123" becomes
        	// "123", while "123" or "=5" are kept whole.
        	this.srcSpId = value.indexOf("=") > 0 ? value
					.substring(value.indexOf("=") + 1) : value;
        }
        
       value = fields.get("SPName");
       if(value != null){
    	   this.spName = value.indexOf("=") > 0?value.substring(value.indexOf("=") +1):value;
       }
        
       // In transMode 1 both NeedACK and NeedCache must be present, else status _401. ExpireTime
       // is read only in this mode, and a non-numeric value throws NumberFormatException.
       if(transMode == 1) {//需通知
	       if( fields.get("NeedACK") == null)
	    	   throw new AoiProtocolException(this, StatusCode._401);
	       
	       value = fields.get("NeedCache");
		   if(value == null)
			   throw new AoiProtocolException(this, StatusCode._401);
		   else
			   this.needCache = parseYesNo(value);

		   value = fields.get("ExpireTime");
		   if(value != null)
			   this.expireTime = Long.parseLong(value);
       }
       
       value = fields.get("TaskId");
       if(value != null)
    	   this.taskId = value.indexOf("=") > 0?value.substring(value.indexOf("=")+1):value;
       
       // Timing and PushType are parsed in every mode with Integer.parseInt, although Timing is
       // written back only for transMode 1.
       value = fields.get("Timing");
       if(value != null)
    	   timing = Integer.parseInt(value);
       
       value = fields.get("PushType");
       if( value != null)
    	   pushType = Integer.parseInt(value);
       
       value = fields.get("PushProperty");
       if(value != null)
    	   this.pushProperty = value;

       value = fields.get("ClientMSGID");
       if (value != null) {
           this.clientMsgId = value;
       }
       
       value = fields.get("SubmitTime");
       if (value != null) {
    	   this.submitTime = value;
       }
	}
	

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}


	
	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
	
	
	@Override
	public void validate() throws AoiException{
		super.validate();
		// After the base rules, SrcSP must be set (_401). Status _405 follows when the destination
		// is an APPID, the source is not, or transMode is outside 0..1.
		if(srcSpId == null)
			throw new AoiException(StatusCode._401);
		if( dst.getType() == ClientNumberType.APPID || src.getType() != ClientNumberType.APPID ||
				(transMode < 0 || transMode > 1))
			throw new AoiException(StatusCode._405);
	}
	
	/**
	 * 复制一个通知，用于需要根据同一个通知内容生成不同的通知，这个方法需要用户显式调用。
	 */
	@Override
	public Object clone(){
		// Delegates to copy, so clone returns a NotiPost built through setters rather than through
		// Object.clone.
		return copy();
	}

	public String getClientMsgId() {
		return clientMsgId;
	}
	
	
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSrcSpId() {
		return srcSpId;
	}

	public void setSrcSpId(String srcSpId) {
		this.srcSpId = srcSpId;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public void setPushProperty(String pushProperty) {
		this.pushProperty = pushProperty;
	}

	public boolean isNeedCache() {
		return needCache;
	}

	public int getTiming() {
		return timing;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public int getPushType() {
		return pushType;
	}

	public String getPushProperty() {
		return pushProperty;
	}

	public NotiPost copy() {
		// Builds a fresh NotiPost and passes each listed field value through the matching setter.
		NotiPost copy = new NotiPost();
		copy.setContent(getContent());
		copy.setContentEncoding(getContentEncoding());
		copy.setContentLength(getContentLength());
		copy.setDst(getDst());
		copy.setDstAppId(getDstAppId());
		copy.setExpireTime(getExpireTime());
		copy.setSeq(getSeq());
		copy.setMsgId(getMsgId());
		copy.setNeedAck(getNeedAck());
		copy.setNeedCache(isNeedCache());
		copy.setSpName(getSpName());
		copy.setSrc(getSrc());
		copy.setSrcSpId(srcSpId);
		copy.setTaskId(getTaskId());
		copy.setTiming(getTiming());
		copy.setTransMode(getTransMode());
		copy.setPushType(getPushType());
		copy.setPushProperty(getPushProperty());
		copy.setClientMsgId(clientMsgId);
		return copy;
	}
	
	
}
