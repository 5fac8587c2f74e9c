package com.cmcc.aoe.setting;

/**
 * Service states of the push client: from service start through the directory (DNS) and passkey
 * phases to an open gateway connection.
 */
public enum AoeState {
    AOE_SERVICE_NOT_RUNNED, AOE_SERVICE_RUNNED,
    NETWORK_NOT_AVAILABLE, NETWORK_AVAILABLE,
    AOI_DNS_REGING, AOI_DNS_REG_SUCC, AOI_DNS_REG_FAILED, AOI_DNS_REG_TIMEOUT,
    AOI_PASSKEY_GETTING, AOI_PASSKEY_GET_SUCC, AOI_PASSKEY_GET_FAILED, AOI_PASSKEY_GET_TIMEOUT,
    AOI_GW_REGING, AOI_GW_REG_TIMEOUT, AOI_GW_DATA_CONNECTION_OPEN
}
