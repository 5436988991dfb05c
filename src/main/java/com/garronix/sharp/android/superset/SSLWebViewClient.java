/*
 * WebViewClient that answers TLS client-certificate requests with a private key and certificate
 * chain. These are loaded once, in the constructor, from the key store that CrashHandler supplies.
 * It refuses every page whose server certificate raises an SSL error. If loading fails or finds no
 * key, each client-certificate request is cancelled.
 */
package com.garronix.sharp.android.superset;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsafen.sdk.errors.CrashHandler;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class SSLWebViewClient extends WebViewClient{

    private PrivateKey mPrivateKey;
    private X509Certificate[] mX509Certificates;

    private void initPrivateKeyAndX509Certificate() throws Exception{
        KeyStore keyStore = CrashHandler.getKeyStore();
        String alias;
        Enumeration<String> enumeration =  keyStore.aliases();
        // Every alias holding a private key overwrites both fields, so with several such aliases
        // the last one enumerated wins. Aliases for which getKey returns null, such as
        // certificate-only entries, are skipped.
        while (enumeration.hasMoreElements()){
            alias = enumeration.nextElement();
            PrivateKey privateKey = (PrivateKey)keyStore.getKey(alias,"".toCharArray());
            if(privateKey == null){
                continue;
            }
            mPrivateKey = privateKey;
            Certificate[] chain = keyStore.getCertificateChain(alias);
            // The chain is copied into an X509Certificate array because ClientCertRequest.proceed
            // takes that type. A non-X.509 entry would throw ClassCastException.
            mX509Certificates = new X509Certificate[chain.length];
            for (int i=0;i<mX509Certificates.length;i++){
                mX509Certificates[i]  = (X509Certificate) chain[i];
            }
        }
    }

    public SSLWebViewClient(){
        super();
        try {
            // Failures are only printed. The fields stay null, so onReceivedClientCertRequest
            // cancels requests instead of proceeding.
            initPrivateKeyAndX509Certificate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if((mPrivateKey == null) || (mX509Certificates == null) || mX509Certificates.length == 0){
            // ClientCertRequest exists only from API 21 onward, hence the runtime check around
            // each call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                request.cancel();
            }
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            request.proceed(mPrivateKey,mX509Certificates);
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the load instead of proceeding with the rejected certificate.
        handler.cancel();
    }
}
