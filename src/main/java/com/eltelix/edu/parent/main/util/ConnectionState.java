package com.eltelix.edu.parent.main.util;

/**
 * Connection lifecycle. The last two states separate network-triggered and delayed reconnects.
 */
public enum ConnectionState
{
    // 离线
    OFFLINE,

    // 正在连接
    CONNECTING,

    // 连接成功状态
    ONLINE,

    // 正在断开状态
    DISCONNECTING,

    // 已经断开
    DISCONNECTED,

    // 收到断开网络的消息，用来重连
    RECONNECT_NETWORK,

    // 延迟后重连
    RECONNECT_DELAYED
}
