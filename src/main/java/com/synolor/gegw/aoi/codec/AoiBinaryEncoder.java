/*
 * Turns a Message2 into a compact binary frame made of version bytes, one method-code byte, and
 * then tagged fields chosen by that code. encodeText builds the text form with AoiMessageEncoder,
 * DES-encrypts it when a key is given, strips any prefix up to "=" from the identity string and
 * passes both to encode. encodeFrame first parses a raw text frame with AoiFrameSplitter. Each
 * field is a tag byte (1 user auth, 2 sequence, 3 status, 4 content) followed by a big-endian
 * length or value, all written into one ByteArrayOutputStream that encode returns.
 */
package com.synolor.gegw.aoi.codec;

import com.synolor.gegw.aoi.codec2.AoiMessageEncoder;
import com.synolor.gegw.aoi.codec2.DesCipher;
import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.log.Logger2;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.protocol.UserType;

import java.io.ByteArrayOutputStream;

public class AoiBinaryEncoder {
	
	/**
	 * Requests map to odd codes and responses to the even code one above their request (REG 1, its
	 * response 2); an UNKNOWN request gives 99, a response to UNKNOWN gives 100, and unmatched
	 * methods give 99.
	 */
	private static int methodCode(Message2 msg){
		AoiMethod method = msg.getMethod();
		switch (method) {
		case REG:
			return 1;
		case ACT:
			return 3;
		case NOTI:
			return 5;
		case POST:
			return 7;
		case BYE:
			return 9;
		case PSTA:
			return 11;
		case LOG:
			return 13;
		case ACK:
			return 15;
		case INFO:
			return 17;
		case QSP:
			return 19;
		case UNKNOWN:
			return 99;
		case RSP:
			// An RSP message must be an AoiResponse here, or the cast throws ClassCastException.
			AoiResponse rsp = (AoiResponse)msg;
			method = rsp.getRequestMethod();
			switch (method) {
			case REG:
				return 2;
			case ACT:
				return 4;
			case NOTI:
				return 6;
			case POST:
				return 8;
			case BYE:
				return 10;
			case PSTA:
				return 12;
			case LOG:
				return 14;
			case ACK:
				return 16;
			case INFO:
				return 18;
			case QSP:
				return 20;
			case UNKNOWN:
				return 100;
			default:
				return 99;
			}
		default:
			return 99;
		}
	}
	
	private static void writeVersion(ByteArrayOutputStream baos, Message2 msg){
		String version = msg.getVersion();
		// Keeps the text after the first "/", or the whole string when there is none, because
		// indexOf returns -1 and substring(0) follows; "AOI/1.2" gives "1.2", written as bytes 1,
		// 2 and then 0.
		String valuestr = version.substring(version.indexOf("/")+1);
		String[] nums = valuestr.split("\\.");
		for (int i = 0; i < nums.length; i++) {
			String numstr = nums[i].trim();
			// Each part is cast to one byte, so values above 255 wrap, and a non-numeric part
			// throws NumberFormatException.
			byte value = (byte)Integer.parseInt(numstr);
			baos.write(value);
		}
		// Pads a two-part version to three bytes; any other part count is written as it is.
		if(nums.length == 2) baos.write(0x00);
	}
	
	private static void writeContent(ByteArrayOutputStream baos, byte[] content){
		// A null content writes nothing at all, while an empty array still writes the tag and a
		// zero length.
		if(content != null){
			baos.write(4);
			// The length takes two bytes, so a longer content has only its low 16 length bits
			// written.
			write(baos, toBytes(content.length, 2));
			write(baos, content);
		}
	}
	
	private static void writeUserAuth(ByteArrayOutputStream baos, byte[] auth, UserType authType){
		baos.write(1);
		// The type byte is 0 for mobile users and 1 for every other user type.
		if(authType == UserType.Mobile){
			baos.write(0x0);
		}else{
			baos.write(0x01);
		}
		write(baos, toBytes(auth.length, 2));
		write(baos, auth);
	}
	
	private static byte[] toBytes(int value, int len){
		byte[] b = new byte[len];
		for(int i=0;i<len;i++){
			// Big-endian, with the high byte first; value 300 with len 2 gives 0x01, 0x2C, and
			// bits above len bytes are dropped.
			b[i] = (byte)(value >>> (len - i - 1)*8);
		}
		return b;
	}
	
	public static byte[] encodeText(Message2 msg, byte[] key, String imeistr){
		byte[] content = AoiMessageEncoder.encode(msg);
		if(content != null){
			// Only non-empty content is logged, decoded with the platform default charset.
			if(content.length > 0){
				Logger2.log("EncryptTextToBinary: \n" + new String(content));
			}
			if(key != null){
				//加密消息内容
				content = DesCipher.encryptDes(content, key);
			}
		}else{
			content = null;
		}
		
		// A prefix is dropped only when "=" sits past index 0, so "imei=123" becomes "123" while
		// "=123" is kept whole.
		int idx = imeistr.indexOf("=");
		if(idx > 0) imeistr = imeistr.substring(idx+1);
		
		byte[] authData = imeistr.getBytes();
		return encode(msg, content, authData);
	}
	
	public static byte[] encode(Message2 msg, byte[] encodedText, byte[] userAuth){
		ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
		
		writeVersion(baos, msg);
		int methodCode = writeMethodCode(baos, msg);
		
		// The code picks the fields: REG gets auth, seq and content, responses get status and seq,
		// ACT and BYE get seq only, and NOTI, POST, PSTA and LOG get seq and content. Codes 15 to
		// 20 fall to default and end after the method byte.
		switch (methodCode) {
		case 1://REG:
		{
			// A REG message must be a RegisterRequest and userAuth must be non-null.
			writeUserAuth(baos, userAuth, ((RegisterRequest)msg).getUserType());
			writeSeq(baos, msg);
			writeContent(baos, encodedText);
		}
			break;
		case 2://RSP REG:
		{
			writeStatus(baos, msg);
			writeSeq(baos, msg);
			// Only a 200 status carries the content; other statuses still write a content field,
			// with zero length.
			if(((AoiResponse)msg).getStatusCode() == StatusCode._200){
				writeContent(baos, encodedText);
			}else{
				writeContent(baos, new byte[0]);
			}
			break;
		}
		case 3://ACT:
		case 9://BYE:
			writeSeq(baos, msg);
			break;
		case 4://RSP ACT:
		case 10://RSP BYE:
		case 12://RSP PSTA:
		case 14://RSP LOG:
		case 6://RSP NOTI:
		case 8://RSP POST:
			writeStatus(baos, msg);
			writeSeq(baos, msg);
			break;
		case 5://NOTI:
		case 7://POST:
		case 11://PSTA:
		case 13://LOG:
			writeSeq(baos, msg);
			writeContent(baos, encodedText);
			break;
			
		// writeStatus casts to AoiResponse, so this branch needs msg to be a response.
		case 99:
		case 100:
		{
			writeStatus(baos, msg);
			writeSeq(baos, msg);
		}
			break;
			
		default:
			break;
		}
		return baos.toByteArray();
	}
	
	public static byte[] encodeFrame(byte[] srcFrame, byte[] key, String imeistr) throws AoiProtocolException, AoiException{
		return encodeText(AoiFrameSplitter.parseFrame(srcFrame), key, imeistr);
	}
	
	private static int writeMethodCode(ByteArrayOutputStream baos, Message2 msg){
		int methodCode = methodCode(msg);
		baos.write((byte)methodCode);
		return methodCode;
	}

	private static void write(ByteArrayOutputStream baos, byte len[]){
		baos.write(len, 0, len.length);
	}
	private static void writeStatus(ByteArrayOutputStream baos, Message2 msg){
		baos.write(3);
		// The status text is the numeric value, one space, then the description.
		String statusStr = ((AoiResponse)msg).getStatusCode().value() + " " + ((AoiResponse)msg).getStatusCode().getDesc();
		byte[] bs = statusStr.getBytes();
		write(baos, toBytes(bs.length, 2));
		write(baos, bs);
	}
	
	private static void writeSeq(ByteArrayOutputStream baos, Message2 msg){
		baos.write(2);
		// The sequence number takes four big-endian bytes.
		write(baos, toBytes(msg.getSeq(), 4));
	}

}
