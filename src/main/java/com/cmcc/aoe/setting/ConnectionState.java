/*
 * Holds one connection snapshot: the service state, the socket state, an event listener, two flags
 * and a channel type, with every accessor synchronized on the instance. Setting the service status
 * marks the channel type EBusiness, and setting the socket state marks it ESocket. The type
 * therefore reports whichever was set last, unless setChannelType overrides it. toCode maps
 * service states to numeric status codes.
 */
package com.cmcc.aoe.setting;

public class ConnectionState {
    private AoeState serviceStatus;
    private SocketState channel;
    private EventListener listener;
    private boolean businessFlag;
    private boolean socketFlag;
    private ChannelType channelType= ChannelType.ENone;

    public enum ChannelType{
        ENone, EBusiness, ESocket;
    }
    public ConnectionState(AoeState state, SocketState socketState, EventListener listener, boolean bisnessFlag, boolean socketFlag,
            ChannelType type) {
        this.serviceStatus = state;
        this.channel = socketState;
        this.listener = listener;
        this.businessFlag = bisnessFlag;
        this.socketFlag = socketFlag;
        this.channelType  = type;
    }
    
    /**
     * Copies field references, so the new holder shares the same state, socket and listener
     * objects with the source.
     */
    public ConnectionState(ConnectionState state){
        this.serviceStatus = state.serviceStatus;
        this.channel  = state.channel;
        this.listener = state.listener;
        this.businessFlag = state.businessFlag;
        this.socketFlag = state.socketFlag;
        this.channelType = state.channelType;
    }
    
    /**
     * Codes group by phase: 1000/1001 for service running or not, 2010–2013 for DNS registration,
     * 2020–2023 for passkey and 2030–2033 for the gateway. Within a phase the last digit is 0 for
     * succeeded or open, 1 for in progress, 2 for failed and 3 for timeout; e.g.
     * AOI_PASSKEY_GET_TIMEOUT gives 2023. Both network states give 3001 and unlisted states give
     * 0. A null state throws NullPointerException at the switch.
     */
    public static int toCode(AoeState state) {
        int code = 0;
        switch (state) {
        case AOE_SERVICE_RUNNED:
            code = 1000;
            break;
        case AOE_SERVICE_NOT_RUNNED:
            code = 1001;
            break;
        case AOI_DNS_REGING:
            code = 2011;
            break;
        case AOI_DNS_REG_SUCC:
            code = 2010;
            break;
        case AOI_DNS_REG_FAILED:
            code = 2012;
            break;
        case AOI_DNS_REG_TIMEOUT:
            code = 2013;
            break;
        case AOI_PASSKEY_GETTING: // 获取passkey;

            code = 2021;
            break;
        case AOI_PASSKEY_GET_SUCC:
            code = 2020;
            break;
        case AOI_PASSKEY_GET_FAILED:
            code = 2022;
            break;
        case AOI_PASSKEY_GET_TIMEOUT:
            code = 2023;
            break;
        case AOI_GW_DATA_CONNECTION_OPEN: // 已经建立数据链接，单未向服务器注册;
            code = 2030;
            break;
        case AOI_GW_REGING: // 正在向服务器注册;
            code = 2031;
            break;
        case AOI_GW_REG_TIMEOUT:
            code = 2033;
            break;
        case NETWORK_AVAILABLE:
        case NETWORK_NOT_AVAILABLE:
            code = 3001;
            break;
        default:
            code = 0;
            break;
        }
        return code;
    }
    
    public synchronized ChannelType getChannelType() {
        return channelType;
    }

    public synchronized void setServiceStatus(AoeState serviceStatus){
        this.serviceStatus = serviceStatus;
        this.channelType = ChannelType.EBusiness;
    }
    
    public synchronized void setListener(EventListener listener){
        this.listener = listener;
    }
    public synchronized void setChannel(SocketState channel) {
        this.channel = channel;
        this.channelType = ChannelType.ESocket;
    }
    public synchronized void setChannelType(ChannelType channelType){
        this.channelType = channelType;
    }
    
    public synchronized void setBusinessFlag(boolean businessFlag){
        this.businessFlag = businessFlag;
    }
    public synchronized AoeState getServiceStatus() {
        return serviceStatus;
    }

    public synchronized void setSocketFlag(boolean  socketFlag) {
        this.socketFlag = socketFlag;
    }
    public synchronized SocketState getChannel() {
        return channel;
    }

    public synchronized EventListener getListener() {
        return listener;
    }


    /**
     * Alias of getServiceStatus.
     */
    public synchronized AoeState getState() {
        return getServiceStatus();
    }
}
