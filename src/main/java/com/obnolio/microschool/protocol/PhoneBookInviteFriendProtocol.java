/*
 * Sends an invitation request of friendId, mobile and type, which the server reads back in that
 * order. Neither reply direction carries any fields.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PhoneBookInviteFriendProtocol extends DefaultProtocol{
  
  private static final long serialVersionUID = 1L;
  
  /** 邀请的好友UserId */
  public long friendId;
  
  public String mobile;
  
  /** 1家长Gateway，2老师Gateway*/
  public byte type = 1;

  @Override
  protected void clientPackImpl(DataOutputStream out) throws IOException {
    out.writeLong(friendId);
    // writeUTF needs a non-null mobile.
    out.writeUTF(mobile);
    out.writeByte(type);
  }

  @Override
  protected void clientUnpackImpl(DataInputStream in) throws IOException {
  }

  @Override
  protected void serverPackImpl(DataOutputStream out) throws IOException {
  }

  @Override
  protected void serverUnpackImpl(DataInputStream in) throws IOException {
    friendId = in.readLong();
    mobile = in.readUTF();
    // The type read here replaces the default of 1.
    type = in.readByte();
  }

}
