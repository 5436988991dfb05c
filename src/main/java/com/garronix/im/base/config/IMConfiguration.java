/*
 * Contract for the settings the client reads: the server host and ports, timeouts, the debug flag
 * and the service URLs, plus a setter for the HTTPS key.
 */
package com.garronix.im.base.config;

public interface IMConfiguration {

    String getHost();

    int getPort();

    int TIMEOUT();

    boolean isDebug();

    String getHttpUrl();

    String getSmsSendUrl();

    String getSmsVerifyUrl();

    String getResource();

    String getDomain();

    void setHttpsKey(String httpsKey);

    String getOpsUrl();

    int xmppConnectionTimeout();

    int getHttpPort();
}
