/*
 * Collects raw bytes, cuts complete binary frames out of them by the type byte, and turns each
 * frame into AOP message bytes. Callers feed bytes, take frames from readNextMessage and pass each
 * one to processMessage. A frame is a 3-byte base header, a type byte at index 3, then sections in
 * a fixed order per type. The sections are a type-one header (marker 1, flag, length up to 100,
 * payload), a long header (one byte, length, payload), a five-byte trailer (marker 2, 4-byte
 * sequence number) and a body section (marker 4, length up to 4096, body). All multi-byte fields
 * are big-endian. Body-carrying types are rebuilt as header text plus a body that is decrypted
 * when a key is given; the others become protocol message objects.
 */
package com.synolor.gegw.aoi.codec;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.log.Logger;
import com.synolor.gegw.aoi.protocol.ActMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.ByeMessage;
import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.codec2.AoiMessageEncoder;
import com.synolor.gegw.aoi.codec2.DesCipher;

public class AoiMessageCodec
{
  /**
   * Every offset below is built from these. The type byte sits at baseHeaderLength +
   * typeFieldLength - 1 = 3, and sections are measured from index 4. They are static but not
   * final, so changing one affects every instance.
   */
  private static int baseHeaderLength = 3;
  private static int typeFieldLength = 1;
  private static int shortHeaderLength = 4;
  private static int longHeaderLength = 3;
  private static int trailerLength = 5;

  private static int bodyHeaderLength = 3;

  /**
   * Holds fed bytes not yet returned as a frame; readNextMessage always parses from offset 0 of
   * it.
   */
  StreamBuffer buffer = new StreamBuffer();

  /**
   * Masks to 0..255 before shifting, so 0x80 contributes 128 rather than -128; callers OR the
   * results into big-endian integers.
   */
  private int unsignedByteShift(byte b, int displacement)
  {
    return (b & 0xFF) << displacement;
  }

  /**
   * Checks marker byte 1, a flag byte of 0 or 1, and a length of at most 100 (402 otherwise), then
   * returns the offset past the payload. Example: start_pos 4 and length bytes 0x00 0x0A end at 4
   * + 4 + 10 = 18.
   */
  private int findTypeOneFrameEnd(int start_pos)
    throws AoiException
  {
    int pos = start_pos;

    pos += shortHeaderLength;

    if (this.buffer.size() >= pos) {
      if (this.buffer.get(pos - 4) != 1) {
        throw new AoiException(StatusCode._405);
      }

      if ((this.buffer.get(pos - 3) != 1) && (this.buffer.get(pos - 3) != 0)) {
        throw new AoiException(StatusCode._405);
      }

      int payload_length = unsignedByteShift(this.buffer.get(pos - 2), 8) | unsignedByteShift(this.buffer.get(pos - 1), 0);

      if ((payload_length < 0) || (payload_length > 100)) {
        throw new AoiException(StatusCode._402);
      }

      // -1 here means wait for more data; only a bad marker or length throws.
      if (this.buffer.size() >= pos + payload_length) {
        pos += payload_length;
        return pos;
      }

      return -1;
    }

    return -1;
  }

  /**
   * The first byte is not checked and the length has no upper limit; returns the offset past the
   * payload or -1 while incomplete.
   */
  private int findTypeTwoFrameEnd(int start_pos)
  {
    int pos = start_pos;
    pos += longHeaderLength;

    if (this.buffer.size() >= pos) {
      int payload_length = unsignedByteShift(this.buffer.get(pos - 2), 8) | unsignedByteShift(this.buffer.get(pos - 1), 0);

      if (this.buffer.size() >= pos + payload_length) {
        pos += payload_length;
        return pos;
      }

      return -1;
    }

    return -1;
  }

  /**
   * Only the marker byte 2 is checked; the four sequence bytes after it are read later by
   * readTrailingInt. Returns start_pos + 5, or -1 while fewer than five bytes are present.
   */
  private int findTypeThreeFrameEnd(int start_pos)
    throws AoiException
  {
    int pos = start_pos;

    int end_pos = -1;
    if (this.buffer.size() >= pos + trailerLength)
    {
      if (this.buffer.get(pos) != 2) {
        throw new AoiException(StatusCode._405);
      }

      end_pos = pos + trailerLength;

      int tid = 0;
      tid = unsignedByteShift(this.buffer.get(pos - 4), 24);
      tid |= unsignedByteShift(this.buffer.get(pos - 3), 16);
      tid |= unsignedByteShift(this.buffer.get(pos - 2), 8);
      tid |= unsignedByteShift(this.buffer.get(pos - 1), 0);
    }

    return end_pos;
  }

  /**
   * Same pattern as the type-one header, with marker 4 and a length limit of 4096.
   */
  private int findTypeFourFrameEnd(int start_pos)
    throws AoiException
  {
    int pos = start_pos;

    pos += bodyHeaderLength;
    if (this.buffer.size() >= pos) {
      if (this.buffer.get(pos - 3) != 4) {
        throw new AoiException(StatusCode._405);
      }

      int payload_length = unsignedByteShift(this.buffer.get(pos - 2), 8) | unsignedByteShift(this.buffer.get(pos - 1), 0);

      if ((payload_length < 0) || (payload_length > 4096)) {
        throw new AoiException(StatusCode._402);
      }

      if (this.buffer.size() >= pos + payload_length) {
        pos += payload_length;
        return pos;
      }

      return -1;
    }

    return -1;
  }

  /**
   * Bytes may arrive split anywhere; readNextMessage returns null until a whole frame is present.
   */
  public void feed(byte[] data)
  {
    this.buffer.append(data);
  }

  // Returns the next complete frame from the buffer, or null while more data is needed.
  public byte[] readNextMessage()
    throws UnknownMessageException
  {
    int read_pos = 0;
    int end_pos = -1;

    read_pos = baseHeaderLength + typeFieldLength;

    // The three header bytes plus the type byte are needed before the type can be read.
    if (this.buffer.size() < read_pos) {
      return null;
    }

    int message_type = this.buffer.get(read_pos - 1);

    // Each branch chains the section scanners in the type's fixed order, each starting where the
    // previous ended; the first -1 returns null and nothing is read out of the buffer.
    if (message_type == 1)
    {
      end_pos = findTypeOneFrameEnd(read_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeThreeFrameEnd(end_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeFourFrameEnd(end_pos);

      if (end_pos == -1)
        return null;
    }
    else if (message_type == 2)
    {
      end_pos = findTypeTwoFrameEnd(read_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeThreeFrameEnd(end_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeFourFrameEnd(end_pos);

      if (end_pos == -1)
        return null;
    }
    else if ((message_type == 3) || (message_type == 9))
    {
      end_pos = findTypeThreeFrameEnd(read_pos);

      if (end_pos == -1)
        return null;
    }
    else if ((message_type == 4) || (message_type == 6) || (message_type == 8) || (message_type == 10) || (message_type == 12))
    {
      end_pos = findTypeTwoFrameEnd(read_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeThreeFrameEnd(end_pos);

      if (end_pos == -1)
        return null;
    }
    else if ((message_type == 5) || (message_type == 7) || (message_type == 11) || (message_type == 13))
    {
      // Example for type 5 with a 10-byte body: trailer at 4..8, body marker at 9, length at
      // 10-11, body at 12..21, so end_pos is 22.
      end_pos = findTypeThreeFrameEnd(read_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeFourFrameEnd(end_pos);

      if (end_pos == -1)
        return null;
    }
    else if (message_type == 14)
    {
      end_pos = findTypeTwoFrameEnd(read_pos);

      if (end_pos == -1) {
        return null;
      }

      end_pos = findTypeThreeFrameEnd(end_pos);

      if (end_pos == -1)
        return null;
    }
    else {
      // Types 99 and 100 get a distinct exception so callers can tell them apart from any other
      // unrecognised type, which gets 405.
      if ((message_type == 99) || (message_type == 100)) {
        throw new UnknownMessageException("message is UNKNOWN");
      }

      throw new AoiException(StatusCode._405);
    }

    byte[] messageBytes = this.buffer.read(0, end_pos);
    return messageBytes;
  }

  /**
   * The byte is sign-extended, so type values above 127 come back negative.
   */
  public int readMessageType(byte[] message_buf)
  {
    return message_buf[(baseHeaderLength + typeFieldLength - 1)];
  }

  /**
   * Finds the end of the trailer for the type and reads its last four bytes as a big-endian int.
   * Odd types 3-13 have the trailer right after the type byte (bytes 5..8). Type 1 and the even
   * types must first skip a variable header. Example: type 2 with header length 6 gives len 7 + 6
   * = 13 and pos 18, reading bytes 14..17. Any type outside 1-14 gives -1.
   */
  private int readTrailingInt(byte[] message_buf, int type)
  {
    int len = 0;
    int pos = 0;

    if (type == 1)
    {
      len = baseHeaderLength + typeFieldLength + shortHeaderLength;

      len += unsignedByteShift(message_buf[(len - 2)], 8) | unsignedByteShift(message_buf[(len - 1)], 0);

      pos = len + trailerLength;
    }
    else if ((type == 3) || (type == 5) || (type == 7) || (type == 9) || (type == 11) || (type == 13))
    {
      pos = baseHeaderLength + typeFieldLength + trailerLength;
    }
    else if ((type == 2) || (type == 4) || (type == 6) || (type == 8) || (type == 10) || (type == 12) || (type == 14))
    {
      len = baseHeaderLength + typeFieldLength + longHeaderLength;

      len += unsignedByteShift(message_buf[(len - 2)], 8) | unsignedByteShift(message_buf[(len - 1)], 0);

      pos = len + trailerLength;
    }

    if (pos != 0) {
      int value = unsignedByteShift(message_buf[(pos - 4)], 24);
      value |= unsignedByteShift(message_buf[(pos - 3)], 16);
      value |= unsignedByteShift(message_buf[(pos - 2)], 8);
      value |= unsignedByteShift(message_buf[(pos - 1)], 0);
      return value;
    }
    return -1;
  }

  /**
   * Only type 1 yields text: it copies the payload from index 8 for the length in bytes 6-7 and
   * decodes it with the platform default charset. Every other type gives null.
   */
  public String extractPayloadText(byte[] message_buf, int type)
  {
    byte[] buf = null;

    if (type == 1)
    {
      int pos = baseHeaderLength + typeFieldLength + shortHeaderLength;
      int length = 0;

      length = unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);

      buf = new byte[length];
      for (int i = 0; i < length; i++) {
        buf[i] = message_buf[(i + pos)];
      }

      String msgstr = new String(buf);
      return msgstr;
    }
    return null;
  }

  /**
   * For even types, decodes the long-header payload from index 7 and takes the number before the
   * first space, e.g. "200 OK" gives StatusCode.fromValue(200). Other types or an empty payload
   * give null; a non-numeric first token makes Integer.parseInt throw.
   */
  private StatusCode parseStatusCode(byte[] message_buf, int type)
  {
    int len = 0;
    int pos = 0;

    if ((type == 2) || (type == 4) || (type == 6) || (type == 8) || (type == 10) || (type == 12) || (type == 14))
    {
      pos = baseHeaderLength + typeFieldLength + longHeaderLength;

      len = unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);
    }

    if (len != 0) {
      byte[] buf = new byte[len];
      for (int i = 0; i < len; i++) {
        buf[i] = message_buf[(i + pos)];
      }

      String msgstr = new String(buf);
      String[] statusStrs = msgstr.split(" ");
      return StatusCode.fromValue(Integer.parseInt(statusStrs[0]));
    }
    return null;
  }

  /**
   * Index 5 is the type-one flag byte, already limited to 0 or 1 by findTypeOneFrameEnd.
   */
  private byte readFlagByte(byte[] message_buf)
  {
    return message_buf[5];
  }

  /**
   * Prints the first two bytes as signed decimals, e.g. bytes 1 and 0 give "AOP/1.0".
   */
  private String buildVersionTag(byte[] message_buf)
  {
    String versionString = "AOP/";
    versionString = versionString + message_buf[0];
    versionString = versionString + ".";
    versionString = versionString + message_buf[1];
    return versionString;
  }

  /**
   * Counts the bytes after the first "\n\n" or "\r\n\r\n"; with neither present, the whole array
   * counts. Example: "A: b\r\n\r\nhello" finds the separator at index 4, so the body starts at 8
   * and the result is 13 - 8 = 5.
   */
  public int bodyLength(byte[] message_buf)
  {
    int msg_len = 0;
    int body_start_pos = 0;
    int body_end_pos = message_buf.length;
    for (int i = 0; i < body_end_pos; i++) {
      if ((message_buf[i] == 10) && 
        (i + 1 <= body_end_pos - 1) && (message_buf[(i + 1)] == 10)) {
        body_start_pos = i + 2;
        break;
      }

      if ((message_buf[i] != 13) || (i + 3 > body_end_pos - 1) || (message_buf[(i + 1)] != 10) || (message_buf[(i + 2)] != 13) || (message_buf[(i + 3)] != 10))
      {
        continue;
      }

      body_start_pos = i + 4;
      break;
    }

    msg_len = body_end_pos - body_start_pos;

    return msg_len;
  }

  /**
   * Types 1, 2, 6 and 8 skip their variable header using its length field; types 5, 7, 11 and 13
   * have the body at index 12. Any other type, or a zero length, gives an empty array.
   */
  public byte[] extractBody(byte[] message_buf, int type)
  {
    int pos = 0;
    int len = 0;

    if (type == 1)
    {
      pos = baseHeaderLength + typeFieldLength + shortHeaderLength;

      pos += unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);

      // Skips the five-byte trailer and three-byte body header, so pos points at the body and its
      // length is in the two bytes before it.
      pos += trailerLength + bodyHeaderLength;

      len = unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);
    }
    else if ((type == 2) || (type == 6) || (type == 8))
    {
      pos = baseHeaderLength + typeFieldLength + longHeaderLength;

      pos += unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);

      pos += trailerLength + bodyHeaderLength;

      len = unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);
    }
    else if ((type == 5) || (type == 7) || (type == 11) || (type == 13))
    {
      pos = baseHeaderLength + typeFieldLength + trailerLength + bodyHeaderLength;

      len = unsignedByteShift(message_buf[(pos - 2)], 8) | unsignedByteShift(message_buf[(pos - 1)], 0);
    }

    byte[] buf = null;
    if (len > 0)
    {
      buf = new byte[len];
      System.arraycopy(message_buf, pos, buf, 0, len);
    }
    else {
      buf = new byte[0];
    }
    return buf;
  }

  /**
   * The body is decrypted first, then a start line and headers are chosen by type, and an MSEQ
   * header carries the sequence number. The body bytes are appended after the header text.
   */
  private byte[] buildMessageBytes(byte[] message_buf, byte[] body, byte[] des_pwd, int type, int tid)
    throws AoiException
  {
    // An empty body is replaced by "\r\n" and never decrypted; any decryption failure becomes 195.
    if (body.length > 0) {
      if (des_pwd != null)
        try {
          byte[] body2 = body;
          body = DesCipher.decryptDes(body2, des_pwd);
          String bodyText = new String(body);
          Logger.log("DecryptBinaryToText: \n" + bodyText);
        } catch (Exception ex) {
          throw new AoiException(StatusCode._195);
        }
    }
    else {
      body = "\r\n".getBytes();
    }

    StringBuilder sb = new StringBuilder();

    // Only the type 1 branch uses this version.
    String versionstring = buildVersionTag(message_buf);

    if (type == 5)
    {
      AoiMessageEncoder.appendRequestLine(sb, AoiMethod.NOTI);
      AoiMessageEncoder.appendHeader(sb, "TRANSMOD", "0");
      // This is the length after any blank-line separator inside the decrypted body, not
      // necessarily the full body length.
      AoiMessageEncoder.appendHeader(sb, "Content-Length", bodyLength(body));
      String DST = "defaultDst";

      ClientNumber c = new ClientNumber(ClientNumber.ClientNumberType.LID, DST);

      AoiMessageEncoder.appendHeader(sb, "DST", c.toString());
    }
    else if (type == 7) {
      AoiMessageEncoder.appendRequestLine(sb, AoiMethod.POST);

      AoiMessageEncoder.appendHeader(sb, "Content-Length", bodyLength(body));
    }
    else if (type == 11) {
      AoiMessageEncoder.appendRequestLine(sb, AoiMethod.PSTA);
    } else if (type == 13) {
      AoiMessageEncoder.appendRequestLine(sb, AoiMethod.LOG);
    } else if (type == 2) {
      AoiMessageEncoder.appendResponseLine(sb, AoiMethod.REG, parseStatusCode(
        message_buf, type));
    } else if (type == 6) {
      AoiMessageEncoder.appendResponseLine(sb, AoiMethod.NOTI, parseStatusCode(
        message_buf, type));
    } else if (type == 8) {
      AoiMessageEncoder.appendResponseLine(sb, AoiMethod.POST, parseStatusCode(
        message_buf, type));
    } else if (type == 1) {
      // The type-one payload text becomes the LID, and the flag maps inversely: 0 gives "TYPE=1"
      // and any other value gives "TYPE=0".
      AoiMessageEncoder.appendMethodLine(sb, AoiMethod.REG, versionstring);

      byte flag = readFlagByte(message_buf);

      String LID = extractPayloadText(message_buf, type);
      AoiMessageEncoder.appendHeader(sb, "ID", "LID=" + LID);
      String headerType = null;
      if (flag == 0) {
        headerType = "TYPE=1";
      } else {
        headerType = "TYPE=0";
      }

      AoiMessageEncoder.appendHeader(sb, "TYPE", headerType);
    }

    // Hex without leading zeros, e.g. tid 26 gives "1a", then padded to eight characters.
    String tidstring = AoiMessageEncoder.padLeft(Integer.toHexString(tid), 8);
    AoiMessageEncoder.appendHeader(sb, "MSEQ", tidstring);

    // The header text is encoded with the platform default charset and placed before the body.
    byte[] a = sb.toString().getBytes();
    byte[] b = new byte[a.length + body.length];

    System.arraycopy(a, 0, b, 0, a.length);
    System.arraycopy(body, 0, b, a.length, body.length);

    return b;
  }

  /**
   * Types 1, 2, 5, 7, 11 and 13 are rebuilt as text through buildMessageBytes using the optional
   * DES key. The rest become message objects serialised with toBytes.
   */
  public byte[] processMessage(byte[] message_buf, byte[] des_pwd)
    throws AoiException
  {
    byte[] buf = null;

    int type = readMessageType(message_buf);

    int tid = readTrailingInt(message_buf, type);

    // readTrailingInt has a layout for every type 1-14, so a -1 result mainly flags a type outside
    // that range.
    if (tid == -1) {
      throw new AoiException(StatusCode._401);
    }

    if ((type == 1) || (type == 2) || (type == 5) || (type == 7) || (type == 11) || (type == 13))
    {
      byte[] body = extractBody(message_buf, type);

      buf = buildMessageBytes(message_buf, body, des_pwd, type, tid);

      return buf;
    }

    // The types that remain are 3, 4, 6, 8, 9, 10, 12 and 14, and each has a branch below, so msg
    // is set before setSeq.
    Message2 msg = null;

    if (type == 3) {
      msg = new ActMessage();
    } else if (type == 4) {
      msg = new AoiResponse();
      ((AoiResponse)msg).setRequestMethod(AoiMethod.ACT);

      // This is null when the header payload is empty.
      StatusCode sc = parseStatusCode(message_buf, type);
      ((AoiResponse)msg).setStatus(sc);
    } else if (type == 6) {
      msg = new AoiResponse();
      ((AoiResponse)msg).setRequestMethod(AoiMethod.NOTI);

      StatusCode sc = parseStatusCode(message_buf, type);
      ((AoiResponse)msg).setStatus(sc);
    } else if (type == 8) {
      msg = new AoiResponse();
      ((AoiResponse)msg).setRequestMethod(AoiMethod.POST);

      StatusCode sc = parseStatusCode(message_buf, type);
      ((AoiResponse)msg).setStatus(sc);
    } else if (type == 9) {
      msg = new ByeMessage();
    } else if (type == 10) {
      msg = new AoiResponse();
      ((AoiResponse)msg).setRequestMethod(AoiMethod.BYE);

      StatusCode sc = parseStatusCode(message_buf, type);
      ((AoiResponse)msg).setStatus(sc);
    } else if (type == 12) {
      msg = new AoiResponse();
      ((AoiResponse)msg).setRequestMethod(AoiMethod.PSTA);

      StatusCode sc = parseStatusCode(message_buf, type);
      ((AoiResponse)msg).setStatus(sc);
    } else if (type == 14) {
      msg = new AoiResponse();
      ((AoiResponse)msg).setRequestMethod(AoiMethod.LOG);

      StatusCode sc = parseStatusCode(message_buf, type);
      ((AoiResponse)msg).setStatus(sc);
    }

    msg.setSeq(tid);
    buf = msg.toBytes();

    return buf;
  }
}
