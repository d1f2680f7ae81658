/*
 * Wraps a given TrustManager as an X509TrustManager and passes every check and the issuer list
 * straight to it.
 */
package com.galvito.mqttlib.manager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 信任管理器：证书的检查交给由 asset 中证书库建立的默认信任管理器
 */
public class IotsTrustManager implements X509TrustManager {

    private final X509TrustManager trustManager;

    public IotsTrustManager(TrustManager trustManager) {
        // The cast throws ClassCastException at construction when the argument is not an
        // X509TrustManager, not at the first check.
        this.trustManager = (X509TrustManager) trustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
