package com.cmcc.aoe.setting;

/**
 * Gateway address from the directory (DNS) phase: the passkey phase (TLS) uses the port, the long
 * connection the second (SSLPORT) port.
 */
public class DnsInfo {

    private final String ip;
    private final int port;
    private final int sslPort;
    private final String imsi;

    public DnsInfo(String ip, int port, int sslPort, String imsi) {
        this.ip = ip;
        this.port = port;
        this.sslPort = sslPort;
        this.imsi = imsi;
    }

    public String getIp() {
        return ip;
    }

    public String getAddress() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getSslPort() {
        return sslPort;
    }

    public int getLongPort() {
        return sslPort;
    }

    public String getImsi() {
        return imsi;
    }

    /** 1 when the directory gave both ports, else 0. */
    public int getFlag() {
        return port > 0 && sslPort > 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return "DnsInfo{" + ip + ":" + port + "/" + sslPort + ", imsi=" + imsi + "}";
    }
}
