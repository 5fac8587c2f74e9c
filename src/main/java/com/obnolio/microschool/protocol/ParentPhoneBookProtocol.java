/*
 * Fetches a contact list from the server. The request side writes and reads no fields. The reply
 * is a count followed by that many ClassTeacherContact records, each encoding its role byte only
 * when the enclosing protocol's pv is above 1.0. The list is shared state: unpacking appends to it
 * and packing empties it.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 家长通讯录请求
 */
public class ParentPhoneBookProtocol extends DefaultProtocol {
  
  private static final long serialVersionUID = 1L;
  
  /** 家长通讯录 */
  public List<ClassTeacherContact> contactList;
  
  /**
   * Non-static inner class: read and write use the pv of the enclosing protocol instance, so each
   * contact must be created through one.
   */
  public class ClassTeacherContact implements java.io.Serializable, Comparable<ClassTeacherContact> {
    private static final long serialVersionUID = 1L;
    
    /** 班主任userId */
    public long userId;
    
    /** 班主任姓名 */
    public String username;
    
    /** 手机号 */
    public String mobile;
    
    /** 0未发送,1.发送成功,2.发送失败,3.已经注册, 4 短信邀请过-显示邀请字样,5.发送中... */
    public int flag;
    
    /** 最后一次请求时间 */
    public String lastInviteTime;
    
    /** 拼音 */
    public String pingyin;
    
    public String thumb;
    
    public byte role = 0;

    
    @Override
    public int compareTo(ClassTeacherContact other) {
      // Orders contacts by username; both usernames must be non-null, which read always ensures.
      return this.username.compareTo(other.username);
    }
    
    public void read(DataInputStream in) throws IOException {
      userId = in.readLong();
      username = in.readUTF();
      mobile = in.readUTF();
      flag = in.readInt();
      pingyin = in.readUTF();
      thumb = in.readUTF();
      // Strict test: pv 1.0 omits role and leaves it 0. write must see the same pv to stay in
      // step.
      if (pv > 1.0) {
        role = in.readByte();
      }
    }
    
    public void write(DataOutputStream out) throws IOException {
      out.writeLong(userId);
      out.writeUTF(username == null ? "" : username);
      out.writeUTF(mobile == null ? "" : mobile);
      out.writeInt(flag);
      out.writeUTF(pingyin == null ? "" : pingyin);
      out.writeUTF(thumb == null ? "" : thumb);
      if (pv > 1.0) {
        out.writeByte(role);
      }
    }
  }
  
  public ParentPhoneBookProtocol() {
    contactList = new ArrayList<ClassTeacherContact>();
  }
  
  @Override
  protected void clientUnpackImpl(DataInputStream in) throws IOException {
    int size = in.readInt();
    if (size > 0) {
      for (int i = 0; i < size; ++i) {
        ClassTeacherContact c = new ClassTeacherContact();
        c.read(in);
        contactList.add(c);
      }
    }
  }
  
  @Override
  protected void serverPackImpl(DataOutputStream out) throws IOException {
    int size = contactList.size();
    out.writeInt(size);
    if (size > 0) {
      for (ClassTeacherContact c : contactList) {
        c.write(out);
      }
      // The list is cleared after writing, so packing the same object again sends a count of 0.
      contactList.clear();
    }
  }
  
  @Override
  protected void serverUnpackImpl(DataInputStream in) throws IOException {
    
  }
  
  @Override
  protected void clientPackImpl(DataOutputStream out) throws IOException {
    
  }
  
}
