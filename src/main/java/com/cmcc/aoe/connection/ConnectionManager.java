/*
 * Owns at most one AoiConnection at a time and picks its class and address from a protocol code:
 * DNS, PASS or LONG. switchProtocol is the entry point. A new code closes the current connection
 * and resets retries first, while the same code reuses the existing object for another connect.
 * Addresses come from ServerConfig for DNS and from the gateway info stored in PushSettings for
 * PASS and LONG. All connections share the one SocketEventHandler created in the constructor.
 */
package com.cmcc.aoe.connection;

import android.content.Context;

import com.cmcc.aoe.config.Params;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.DnsInfo;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.socket.SocketEventHandler;
import com.cmcc.aoe.socket.SocketEventListener;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.ServerConfig;

import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionManager {

    private Context context;

    // 事件监听
    private SocketEventListener settings = null;

    // 当前连接
    private AoiConnection connection = null;

    // 重试次数
    private AtomicInteger retryCount = null;

    // Protocol type
    private int protocolType;

    /**
     * 构造函数
     */
    public ConnectionManager(Context context) {
        this.context = context;
        this.settings = new SocketEventHandler(context);
        this.retryCount = new AtomicInteger(0);
    }

    /**
     * 根据协议类型, 切换相应的链接
     */
    private AoiConnection createConnection(int type) {
        AoiConnection con = null;
        switch (Params.ParamType.fromCode(type)) {
            case DNS:
                con = new AoiGwInfoGetter(this.settings, context);
                break;
            case PASS:
                // 向passSSl接口请求passkey
                con = new AoiGwPasskeyGetter(this.settings, context);
                break;
            case LONG:
                con = new AoiGwConnection(this.settings, context);
                break;
            default:
                break;
        }
        return con;
    }

    /**
     * 根据协议类型创建对应类型的地址信息
     */
    private AddressInfo buildAddress(int type) {
        // Starts as an empty ip with port 6500, and that default is what a code outside the three
        // cases returns.
        AddressInfo ipInfo = new AddressInfo();
        switch (Params.ParamType.fromCode(type)) {
            case DNS: {
                // 通过DNS服务器请求
                ipInfo.ip = ServerConfig.getServerHost();
                ipInfo.port = ServerConfig.getServerPort();
                AoeLogger.writeLog("AOEConnetionManager", "DNS is:" + ipInfo.toString());
                break;
            }
            case PASS: {
                // 向长链接请求密钥
                DnsInfo dnsInfo = PushSettings.getGwInfo(context);
                ipInfo.ip = dnsInfo.getIp();
                ipInfo.port = dnsInfo.getPort();
                AoeLogger.writeLog("AOEConnetionManager", "SSL is:" + ipInfo.toString());
                break;

            }
            // Uses the same stored gateway ip as PASS, but with getLongPort rather than getPort.
            case LONG: {
                DnsInfo dnsInfo = PushSettings.getGwInfo(context);
                ipInfo.ip = dnsInfo.getIp();
                ipInfo.port = dnsInfo.getLongPort();
                AoeLogger.writeLog("AOEConnetionManager", "PUSHLONG is:" + ipInfo.toString());
                break;
            }
        }
        return ipInfo;
    }

    /**
     * 创建链接
     */
    private void connectCurrent() {
        // An existing connection is reused even if protocolType changed after it was made;
        // switchProtocol prevents that by calling shutdown first, which nulls the field.
        if (connection == null) {
            connection = createConnection(this.protocolType);
        }
        AddressInfo address = buildAddress(this.protocolType);
        if (null != address) {
            // connect returns false and does nothing when this connection is already connecting or
            // connected.
            connection.connect(address.ip, address.port);
        } else {
            AoeGlobals.stateMachine.setServiceState(AoeState.AOI_DNS_REGING);
        }
    }

    /**
     * 获取当前的重试次数
     */
    public int nextRetry() {
        if (connection == null) {
            return 0;
        }
        // Returns the count before incrementing: with a connection present, successive calls give
        // 0, 1, 2. Without one it returns 0 and does not count.
        return retryCount.getAndIncrement();
    }

    /**
     * 切换到新的类型链接, 并创建
     */
    public void switchProtocol(int type) {
        // Same type: there is no teardown, so a connection that is still active turns the
        // following connect into a no-op.
        if (this.protocolType == type) {
            // 重试
            AoeLogger.writeLog("AOEConnetionManager", "retry");

        } else {
            // 切换协议，需要关闭原连接
            shutdown();
        }
        this.protocolType = type;
        connectCurrent();
    }

    /**
     * 获取当前连接，没有时按当前协议类型新建
     */
    public AoiConnection getConnection() {
        AoiConnection con = null;
        if (connection != null) {
            con = connection;
        } else {
            // The new object is not stored, so each call while no connection exists returns a
            // different, never-connected instance.
            con = createConnection(this.protocolType);
        }
        return con;
    }

    /**
     * 关闭链接
     */
    public void closeConnection() {
        AoeLogger.writeLog("AOEConnetionManager", "closecon");
        if (connection != null) {
            // close acts only when connected or connecting, but the reference is dropped either
            // way.
            connection.close();
            connection = null;
        } else {
            AoeLogger.writeLog("AOEConnetionManager", "cosecon===con isnull");

        }
    }

    /**
     * 关闭
     */
    public void shutdown() {
        AoeLogger.writeLog("AOEConnetionManager", "====close122");
        // Retries are reset while the connection still exists, so its retry policy is reset too
        // before closeConnection drops it.
        resetRetries();
        closeConnection();
    }

    /**
     * 重置重试次数
     *
     */
    public void resetRetries() {
        AoeLogger.writeLog("AOEConnetionManager", "==clean123");
        retryCount.set(0);
        if (connection != null) {
            connection.initConnection().reset();
        }
    }

    private class AddressInfo {
        String ip = "";
        int port = 0;

        AddressInfo() {
            ip = "";
            port = 6500;
        }

        @Override
        public String toString() {
            return "IPInfo [ip=" + ip + ", port=" + port + "]";
        }

    }
}
