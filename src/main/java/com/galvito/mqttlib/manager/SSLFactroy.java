/*
 * Sets up TLS for an MQTT client by building an SSLSocketFactory from a PKCS12 file in the app
 * assets and installing it on the connection options. initSslSocketFactory decides whether TLS
 * applies and then calls getSSLSocketFactory. That method loads the store through initKeyStore,
 * turns it into trust managers and initialises a TLS context around an IotsTrustManager built from
 * the first of them.
 */
package com.galvito.mqttlib.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

// SSl工厂类
public class SSLFactroy {
    private static final String password = "<PFX_PASSWORD>";

    /**
     * pfx文件名    放在asset文件夹下
     */
    private static final String pfxFileName = "galvito.com.pfx";

    /**
     * SSL 认证服务器URL数组
     */
    private static final String[] hosts = {"mqtt.example"};


    public static void initSslSocketFactory(Context context, MqttAndroidClient mClient, MqttConnectOptions mMqttConnectOptions) {
        if (mClient == null)
            return;
        if (mMqttConnectOptions == null){
            return;
        }
        String brokeUrl = mClient.getServerURI();
        String type = null;
        if (brokeUrl.startsWith("ssl:")||brokeUrl.startsWith("tls:")) {
            type = "ssl";
        }
        if (type == null){
            return;
        }

        //自签
        SSLSocketFactory factory=null;
       // Below API 24 the factory stays null, so any socket factory already set on the options is
       // kept.
       if (Build.VERSION.SDK_INT >=24){
            factory= SSLFactroy.getSSLSocketFactory(context, pfxFileName, password);
        }

        if (factory != null) {
            mMqttConnectOptions.setSocketFactory(factory);
        }
    }

    /**
     * 获取SSlSocket
     *
     * @param context
     * @param pfxFileName pfx公钥证书名称  放在asset文件夹下
     * @param password    密码
     * @return
     */
    private static SSLSocketFactory getSSLSocketFactory(Context context, String pfxFileName, String password) {
        // Checked exceptions, including GeneralSecurityException, are printed and become a null
        // return. An IOException from initKeyStore arrives as an AssertionError, which is an Error
        // and passes through this catch to the caller.
        try {
            //SSL单项认证
            KeyStore trustStore = initKeyStore(context, pfxFileName, password);
            //1.获取到sslcontext对象实例
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // The PFX contents become the trust anchors here. Because sslContext.init below gets
            // null key managers, the client offers no certificate of its own.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            //使用自定义的信任管理器TrustManager
            IotsTrustManager iotsTrustManager=new IotsTrustManager(trustManagerFactory.getTrustManagers()[0]);
            //为交给ssl安全上下文管理器去使用
            sslContext.init(null, new TrustManager[]{iotsTrustManager}, new SecureRandom());
            SSLSocketFactory sf = sslContext.getSocketFactory();
            return sf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 初始化KeyStore对象
     *
     * @param pwd     密码
     * @param pfxName pfx证书名称
     * @return
     * @throws GeneralSecurityException
     */
    private static KeyStore initKeyStore(Context context, String pfxName, String pwd) throws GeneralSecurityException {
        // Loads the PKCS12 store from the named asset using the password. If either string is
        // empty, it calls load(null, null) instead, which yields an empty store whose trust
        // managers have no anchors.
        try {
            KeyStore clientStore = null;
            clientStore = KeyStore.getInstance("PKCS12");

            if (!TextUtils.isEmpty(pfxName) && !TextUtils.isEmpty(pwd)) {
                InputStream inputStream = context.getAssets().open(pfxName);
                char[] password = pwd.toCharArray();
                clientStore.load(inputStream, password);
            } else {
                clientStore.load(null, null);
            }

            return clientStore;
        } catch (IOException e) {
            // IO failures, such as a missing asset, are rethrown unchecked as AssertionError
            // rather than declared.
            throw new AssertionError(e);
        }
    }

    /**
     * SSL认证服务器
     */
    private static HostnameVerifier getHostnameVerifier(final String[] hosts) {
        HostnameVerifier TRUSTED_VERIFIER = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean ret = false;
                if (hosts != null) {
                    for (String host : hosts) {
                        if (host.equalsIgnoreCase(hostname)) {
                            ret = true;
                        }
                    }
                }
                return ret;
            }
        };
        return TRUSTED_VERIFIER;
    }

}
