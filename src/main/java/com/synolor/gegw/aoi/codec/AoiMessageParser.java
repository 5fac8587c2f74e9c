/*
 * Parses AOP text messages. The first non-blank line is the start line, which picks the message
 * class and sets its version or status. Every later non-blank line is a "Name: value" header
 * collected into a map that the message's parse method receives. parseMessage drives
 * parseStartLine, which uses createMessage and parseMethod to turn method names into AoiMethod
 * values and concrete classes. Failures surface as AoiException or AoiProtocolException carrying a
 * status code.
 */
package com.synolor.gegw.aoi.codec;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.protocol.AckMessage;
import com.synolor.gegw.aoi.protocol.ActMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.AoiStatMessage;
import com.synolor.gegw.aoi.protocol.AccountQueryRequest;
import com.synolor.gegw.aoi.protocol.BaseMessage;
import com.synolor.gegw.aoi.protocol.ByeMessage;
import com.synolor.gegw.aoi.protocol.InfoMessage;
import com.synolor.gegw.aoi.protocol.InfoResponse;
import com.synolor.gegw.aoi.protocol.LogMessage;
import com.synolor.gegw.aoi.protocol.NotiPost;
import com.synolor.gegw.aoi.protocol.NotiResponse;
import com.synolor.gegw.aoi.protocol.NumberQueryRequest;
import com.synolor.gegw.aoi.protocol.PassRequest;
import com.synolor.gegw.aoi.protocol.PostRequest;
import com.synolor.gegw.aoi.protocol.PostResponse;
import com.synolor.gegw.aoi.protocol.PresenceRequest;
import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.SpQueryRequest;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.protocol.StatusMessage;

import java.util.HashMap;

public class AoiMessageParser
{
  /**
   * Lines split on "\n" and are trimmed, so "\r\n" endings also work; a null message or one with
   * fewer than two lines gets 402.
   */
  public static Message2 parseMessage(String message)
    throws AoiProtocolException, AoiException
  {
    if (message == null) {
      throw new AoiException(StatusCode._402);
    }

    String[] msgLines = message.split("\n");
    if (msgLines.length <= 1) {
      throw new AoiException(StatusCode._402);
    }

    // Skip leading blank lines; lineIndex ends one past the start line.
    int lineIndex = 0;
    for (lineIndex = 0; lineIndex < msgLines.length; )
    {
      lineIndex++;
      if (msgLines[lineIndex - 1]
        .trim().length() != 0) {
        break;
      }
    }

    // If every line is blank, lineIndex stops at the last line, which is blank and fails in
    // parseStartLine with 401.
    Message2 msg = parseStartLine(msgLines[
      lineIndex - 1]);
    HashMap<String, String> headers = new HashMap<>();
    for (; lineIndex < msgLines.length; lineIndex++) {
      String line = msgLines[lineIndex].trim();
      if (line.length() > 0) {
        // Every non-blank line after the start line must split into exactly two parts. A value
        // containing ": ", or a line without it, throws 401. A repeated name keeps its last value.
        String[] nameValue = line.split(": ");
        if ((nameValue == null) || (nameValue.length != 2)) {
          throw new AoiProtocolException(msg, StatusCode._401);
        }

        headers.put(nameValue[0], nameValue[1].trim());
      }
    }

    msg.parse(headers);
    return msg;
  }

  public static Message2 parseMessage(byte[] message)
    throws AoiProtocolException, AoiException
  {
    // Decoded with the platform default charset.
    return parseMessage(new String(message));
  }

  /**
   * Tokens split on single spaces. The second must be "AOP/" plus dot-separated digits and at
   * least 7 characters long, e.g. "AOP/1.0". Responses and status messages need a third token, the
   * status number, looked up as the constant "_" + number, e.g. "200" gives _200.
   */
  static Message2 parseStartLine(String startLine)
    throws AoiProtocolException, AoiException
  {
    String[] paras = startLine.split(" ");
    if (paras.length <= 1) {
      throw new AoiException(StatusCode._401);
    }

    paras[0] = paras[0].toUpperCase();

    Message2 msg = createMessage(paras[0]);

    if ((paras[1] != null) && (paras[1].startsWith("AOP/")))
    {
      if (paras[1].length() < 7) {
        throw new AoiProtocolException(msg, StatusCode._403);
      }

      String version = paras[1].substring(4);
      if (!isNumericVersion(version)) {
        throw new AoiProtocolException(msg, StatusCode._403);
      }

      if (msg.getMethod() == AoiMethod.RSP) {
        if (paras.length < 3) {
          throw new AoiProtocolException(msg, StatusCode._401);
        }

        ((AoiResponse)msg).setRequestMethod(
          parseMethod(paras[0].substring(0, paras[0]
          .length() - 3)));

        ((AoiResponse)msg).setVersion2(paras[1]);
        try
        {
          ((AoiResponse)msg).setStatus(
            StatusCode.valueOf("_" + paras[2]));
        }
        catch (IllegalArgumentException ex) {
          throw new AoiProtocolException(msg, StatusCode._401);
        }

        // Only the fourth token is kept; any further words are dropped.
        if (paras.length > 3)
          ((AoiResponse)msg).setNote(paras[3]);
      }
      else if ((msg instanceof StatusMessage))
      {
        if (paras.length < 3) {
          throw new AoiProtocolException(msg, StatusCode._401);
        }
        try {
          ((StatusMessage)msg).setStatus(StatusCode.valueOf("_" + paras[2]));
        } catch (IllegalArgumentException ex) {
          throw new AoiProtocolException(msg, StatusCode._401);
        }
      }
      else
      {
        msg.setVersion(paras[1]);
      }
    } else {
      throw new AoiProtocolException(msg, StatusCode._405);
    }
    return msg;
  }

  /**
   * Names of up to four characters must match an AoiMethod constant exactly. Longer names ending
   * in "RSP" all map to RSP, and a fixed set of long names maps to the short form. So "NRSP"
   * yields NRSP but "NOTIRSP" yields RSP; anything else throws 405.
   */
  static AoiMethod parseMethod(String methodName)
    throws AoiException
  {
    AoiMethod method = null;
    if (methodName.length() <= 4) {
      try {
        method = AoiMethod.valueOf(methodName);
      } catch (Exception ex) {
        throw new AoiException(StatusCode._405);
      }

    }
    else if (methodName.endsWith("RSP")) {
      method = AoiMethod.RSP;
    } else if ("REGISTER".equals(methodName)) {
      method = AoiMethod.REG;
    }
    else if ("ACTIVATE".equals(methodName)) {
      method = AoiMethod.ACT;
    }
    else if ("QUERYNUM".equals(methodName)) {
      method = AoiMethod.QNUM;
    }
    else if ("NOTIFY".equals(methodName)) {
      method = AoiMethod.NOTI;
    }
    else if ("STATE".equals(methodName)) {
      method = AoiMethod.STAT;
    }
    else if ("INFORM".equals(methodName)) {
      method = AoiMethod.INFO;
    }
    else if ("BYE".equals(methodName)) {
      method = AoiMethod.BYE;
    }
    else if ("PUSHSTATE".equals(methodName)) {
      method = AoiMethod.PSTA;
    }
    else if ("POST".equals(methodName)) {
      method = AoiMethod.POST;
    }
    else if ("ACKNOWLEDGEMENT".equals(methodName)) {
      method = AoiMethod.ACK;
    }
    else if ("UNKNOWN".equals(methodName)) {
      method = AoiMethod.UNKNOWN;
    }
    else {
      throw new AoiException(StatusCode._405);
    }

    return method;
  }

  /**
   * Constants without a case, such as UNKNOWN, throw 405 even though parseMethod accepts the name
   * "UNKNOWN".
   */
  static Message2 createMessage(String methodName) throws AoiException
  {
    BaseMessage msg = null;
    AoiMethod method = parseMethod(methodName);

    switch (method)
    {
    case REG:
      msg = new RegisterRequest();
      break;
    case ACT:
      msg = new ActMessage();
      break;
    case QNUM:
      msg = new NumberQueryRequest();
      break;
    case QSP:
      msg = new SpQueryRequest();
      break;
    case QAOG:
      msg = new AccountQueryRequest();
      break;
    case NOTI:
      msg = new NotiPost();
      break;
    case POST:
      msg = new PostRequest();
      break;
    case STAT:
      msg = new AoiStatMessage();
      break;
    case INFO:
      msg = new InfoMessage();
      break;
    case BYE:
      msg = new ByeMessage();
      break;
    case PSTA:
      msg = new PresenceRequest();
      break;
    case RSP:
      msg = new AoiResponse();
      break;
    case ACK:
      msg = new AckMessage();
      break;
    case PASS:
      msg = new PassRequest();
      break;
    case NRSP:
      msg = new NotiResponse();
      break;
    case IRSP:
      msg = new InfoResponse();
      break;
    case PRSP:
      msg = new PostResponse();
      break;
    case LOG:
      msg = new LogMessage();
      break;
    default:
      throw new AoiException(StatusCode._405);
    }
    return msg;
  }

  /**
   * Each dot-separated piece must be one or more digits. "1.0" passes and "1..0" and "1.x" fail,
   * while "1.0." passes because split drops trailing empty pieces.
   */
  public static boolean isNumericVersion(String paraString) {
    String[] splits = paraString.split("\\.");
    boolean m = true;
    for (String elem : splits) {
      if (!elem.matches("\\d+")) {
        m = false;
        break;
      }
    }
    return m;
  }
}
