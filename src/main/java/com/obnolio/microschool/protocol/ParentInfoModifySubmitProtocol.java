/*
 * Submits a parent info change as a type byte followed by a relation int. serverUnpackImpl reads
 * them back in the order clientPackImpl writes them.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ParentInfoModifySubmitProtocol extends DefaultProtocol {
  
  private static final long serialVersionUID = 1L;
  
  public byte type;

  public int relation;

  @Override
  protected void clientPackImpl(DataOutputStream out) throws IOException {
    out.writeByte(type);
    out.writeInt(relation);
  }

  @Override
  protected void serverUnpackImpl(DataInputStream in) throws IOException {
    type = in.readByte();
    relation = in.readInt();
  }

}
