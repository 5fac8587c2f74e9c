/*
 * Checks whether the client needs an upgrade. The client sends its int update version and its
 * version string. The server answers with an upgrade flag, optional upgrade details and two URLs.
 * Each pack method has a matching unpack on the other side that reads the same fields in the same
 * order, so changing one means changing its partner.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 验证客户端版本更新协议
 *
 */
public class ClientUpgradeCheckProtocol extends AbstractProtocol {

    private static final long serialVersionUID = -506356159896810559L;

    /**
     * 客户端当前自动更新版本号
     */
    public int version;

    /**
     * 客户端当前版本号
     */
    public String vesionNum;

    /**
     * 是否需要升级
     */
    public boolean bUpgrade;

    /**
     * 升级类型
     */
    public byte upgradeType;

    /**
     * 升级包最新版本号
     */
    public String lastVesionNum;

    /**
     * 升级说明文字
     */
    public String upgradeText;

    /**
     * 升级包下载地址
     */
    public String upgradeURL;

    /**
     * 应用下载地址
     */
    public String appURL;

    /**
     * px 下载地址
     */
    public String pxURL;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeInt(version);
        // vesionNum has no null guard here, so it must be set before packing, because writeUTF
        // rejects null.
        os.writeUTF(vesionNum);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        version = is.readInt();
        vesionNum = is.readUTF();
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        os.writeBoolean(bUpgrade);
        // The upgrade type, latest version, text and URL are written only when the flag is true.
        // The client unpack tests the same flag before reading them, so the flag must be written
        // first.
        if (bUpgrade) {
            os.writeByte(upgradeType);
            os.writeUTF(lastVesionNum);
            os.writeUTF(upgradeText);
            os.writeUTF(upgradeURL);
        }
        // Both URLs are always sent whatever the flag is, with a null written as an empty string.
        os.writeUTF(appURL == null ? "" : appURL);
        os.writeUTF(pxURL == null ? "" : pxURL);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        bUpgrade = is.readBoolean();
        // When the flag is false, the four upgrade fields are not read and keep the values this
        // object already held.
        if (bUpgrade) {
            upgradeType = is.readByte();
            lastVesionNum = is.readUTF();
            upgradeText = is.readUTF();
            upgradeURL = is.readUTF();
        }
        appURL = is.readUTF();
        pxURL = is.readUTF();
    }
}
