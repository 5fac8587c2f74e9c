/*
 * Parses one complete text frame held in a byte array into a Message2. It finds the header end,
 * unstuffs a CR LF header, parses the header with AoiMessageParser, and then attaches a body for
 * NOTI and POST (by declared content length) or LOG (all remaining bytes). Other methods return
 * the header alone.
 */
package com.synolor.gegw.aoi.codec;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.LogMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.StatusCode;

public class AoiFrameSplitter {
	
	public static Message2 parseFrame(byte[] frame) throws AoiProtocolException, AoiException{
		boolean crlf4 = false;
		int currentIndex = 0;
		// find the end of the header: LF LF or CR LF CR LF
		for(int i=currentIndex;i<frame.length;i++){
			if(frame[i] == 0X0A && i+1<=frame.length-1 && frame[i+1] == 0X0A){
				currentIndex = i+2;
				break;
			}
			else if(frame[i] == 0X0D && i+3<=frame.length-1 && frame[i+1] == 0X0A && frame[i+2] == 0X0D && frame[i+3] == 0X0A){
				crlf4 = true;
				currentIndex = i+4;
				break;
			}
		}
		
		// currentIndex stays 0 when no terminator is found, which is reported as status 402.
		if(currentIndex == 0) throw new AoiException(StatusCode._402);
		
		byte[] head = new byte[currentIndex];
		System.arraycopy(frame, 0, head, 0, currentIndex);
		
		if(crlf4){
			// Only the header is unstuffed; the body is later copied raw from the original frame.
			head = AoiStreamReader.unstuffBytes(head);
		}
		
		Message2 msg = AoiMessageParser.parseMessage(head);
		
		if((msg.getMethod() != AoiMethod.NOTI && msg.getMethod() != AoiMethod.POST && msg.getMethod() != AoiMethod.LOG)){
			return msg;
		}
		
		if(msg.getMethod() == AoiMethod.NOTI || msg.getMethod() == AoiMethod.POST) {
			NotiPostBase tmp = (NotiPostBase)msg;
			// A declared length beyond the remaining bytes gives 402, while any extra trailing
			// bytes are ignored.
			if(tmp.getContentLength() > frame.length-currentIndex) throw new AoiException(StatusCode._402);
			byte[] tmpContent = new byte[tmp.getContentLength()];
			System.arraycopy(frame, currentIndex, tmpContent, 0, tmpContent.length);
			tmp.setContent(tmpContent);
		}else if(msg.getMethod() == AoiMethod.LOG){
			LogMessage tmp = (LogMessage)msg;
			// LOG ignores any declared length and takes everything after the header.
			byte[] tmpContent = new byte[frame.length-currentIndex];
			System.arraycopy(frame, currentIndex, tmpContent, 0, frame.length-currentIndex);
			tmp.setContent(tmpContent);
		}
		
		return msg;
	}
}
