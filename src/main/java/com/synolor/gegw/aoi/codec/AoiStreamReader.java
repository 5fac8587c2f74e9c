/*
 * Decodes a byte stream step by step: feed appends bytes to a StreamBuffer, and nextMessage
 * returns a message only once its full header and, for NOTI, POST and LOG, its body are buffered,
 * returning null otherwise. A header whose body is still arriving is held in pending, so later
 * calls resume without parsing it again. Each returned message is validated first.
 */
package com.synolor.gegw.aoi.codec;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.LogMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.NotiPostBase;

public class AoiStreamReader extends CodecBase {
	
	static byte LF = 0X0A; 
	static byte CR = 0X0D;
	
	/**
	 * A parsed header already removed from the buffer whose body has not fully arrived.
	 */
	private Message2 pending;
	StreamBuffer buffer = new StreamBuffer();
	
	
	
	private Message2 readMessage() throws AoiProtocolException, AoiException{
		// Rescans from three bytes before the last end so a terminator split across two feeds is
		// still found; scanPos 10 restarts at 7.
		int startIndex = buffer.scanPos < 3 ? 0 : buffer.scanPos-3;
		int len = buffer.size;
		
		// end of the header (LF LF or CR LF CR LF), -1 while not found
		int currentIndex = -1;
		boolean crlf4 = false;
		for(int i=startIndex;i<len;i++){
			if(buffer.data[i] == LF && i+1<=len-1 && buffer.data[i+1] == LF){
				currentIndex = i+2;
				break;
			}
			else if(buffer.data[i] == CR && i+3<=len-1 && buffer.data[i+1] == LF && buffer.data[i+2] == CR && buffer.data[i+3] == LF){
				crlf4 = true;
				currentIndex = i+4;
				break;
			}
		}
		
		if(currentIndex > 0){
			// extract removes the header bytes, so the buffer now starts at the body.
			byte[] frame = buffer.extract(0, currentIndex);
			// The buffer has shifted, so the next header scan starts from the beginning.
			buffer.scanPos = 0;
			if(crlf4){
				frame = unstuffBytes(frame);
			}
			return AoiMessageParser.parseMessage(frame);
		}else{
			if(buffer.byteArray().length > 0){
				// The next scan resumes near the end instead of rereading the whole buffer.
				buffer.scanPos = buffer.byteArray().length - 1;
			}
			return null;
		}
	}

	/**
	 * Compacts in place, turning each CR LF into LF and keeping a lone CR, so CR LF CR LF becomes
	 * LF LF; the input array is overwritten and a shorter copy is returned.
	 */
	public static byte[] unstuffBytes(byte[] data) {
		// unstuffing
		int i = 0;
		int j = 0;
		int count = data.length;
		while (i < count) {
			if (data[i] == 0X0D && i + 1 <= count - 1 && data[i + 1] == 0X0A)
			// replace CR LF by LF
			{
				data[j] = data[i + 1];
				j++;
				i++;
			} else
			// copy it
			{
				data[j] = data[i];
				j++;
			}
			i++;
		}

		byte[] destData = new byte[j];
		System.arraycopy(data, 0, destData, 0, j);

		return destData;
	}

	public Message2 nextMessage() throws AoiProtocolException, AoiException {
		Message2 msg = null;

		if (pending == null) {
			msg = readMessage();
			if (msg == null) {
				return null;
			}
		} else {
			msg = pending;
			pending = null;
		}

		if (msg.getMethod() == AoiMethod.NOTI || msg.getMethod() == AoiMethod.POST || msg.getMethod() == AoiMethod.LOG) {
			int conLen = (msg.getMethod() == AoiMethod.NOTI || msg.getMethod() == AoiMethod.POST) ? ((NotiPostBase) msg).getContentLength()
					: ((LogMessage) msg).getContentLength();

			// A length of zero or less means no body is read.
			if (conLen > 0) {
				if (buffer.size() < conLen) {
					// Not enough bytes yet; after the next feed, a call resumes here with the
					// stored header.
					pending = msg;
					return null;
				} else {
					if (msg.getMethod() == AoiMethod.NOTI || msg.getMethod() == AoiMethod.POST) {
						((NotiPostBase) msg).setContent(buffer.extract(0, conLen));
					} else {
						((LogMessage) msg).setContent(buffer.extract(0, conLen));
					}
					// 兼容 换行
					if(buffer.size >= 1 && buffer.data[0] == LF){
						// Drops one LF after the body so the next header scan starts at the
						// header's first byte.
						buffer.extract(0, 1);
					}
					// This runs even after the LF check, so an LF followed by CR LF removes three
					// bytes.
					if(buffer.size >= 2 && buffer.data[0] == CR && buffer.data[1] == LF){
						buffer.extract(0, 2);
					}
				}

			}
		}

		try {
			msg.validate();
			return msg;
		} catch (AoiException e) {
			e.printStackTrace();
			// The failure is rethrown with the message and its status code; the body is already
			// consumed from the buffer.
			throw new AoiProtocolException(msg, e.getStatusCode());
		}

	}

	public void feed(byte[] binaryData) {
		buffer.append(binaryData);
	}
}
