package com.aldelin.juguang.msgpush.sdk;

import com.aldelin.juguang.msgpush.sdk.bean.ClientConfigBean;

/**
 * Where the message push is: the app gives the client-config URL; the server's client config
 * (ClientConfigHelper) then gives the socket, send and bind URLs.
 */
public class MsgConfig {

    private final String configUrl;
    private final String namespace = "com.aldelin.message.user";
    private ClientConfigBean clientConfig;

    public MsgConfig(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Client ids on the push socket are namespace + "__namespace__" + user id.
     */
    public String getNamespace() {
        return namespace;
    }

    public ClientConfigBean getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(ClientConfigBean clientConfig) {
        this.clientConfig = clientConfig;
    }

    /**
     * Null until the client config has been loaded.
     */
    public String getSendUrl() {
        return clientConfig == null ? null : clientConfig.sendMessageUrl;
    }
}
