/*
 * Logs page loads and errors, blocks network images while a page loads, and decides SSL errors by
 * certificate pinning. On an SSL error, the server certificate's bytes are read from its saved
 * state and parsed as X.509. They are then hashed with SHA-256 and compared byte for byte with a
 * fixed 32-byte digest. A match proceeds with the load; a mismatch or an unreadable certificate
 * cancels it.
 */
package com.talnonia.android.util.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnonia.android.util.L;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public class LBWebViewClient extends WebViewClient {

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Images from the network are held back until onPageFinished unblocks them, so page text
        // and layout load first.
        view.getSettings().setBlockNetworkImage(true);
        log("onPageStarted: " + url);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        view.getSettings().setBlockNetworkImage(false);
        log("onPageFinished: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        log("onReceivedError: " + errorCode + "   " + description
                + "   " + failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // The method is annotated for API 23; this check also keeps older versions from running
        // the request and error calls below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Errors for subresources such as images or scripts are not logged; only main-frame
        // failures are.
        if (request.isForMainFrame()) {

            String url = null;
            if(request!=null && request.getUrl()!=null){
                url = request.getUrl().toString();
            }

            String description = null;
            if(error!=null && error.getDescription()!=null){
                description = error.getDescription().toString();
            }

            // A missing error is logged with code 0.
            log("onReceivedError: " + (error!=null ? error.getErrorCode() : 0) + "   " + description
                    + "   " + url);
        }
    }

    private void log(String str) {
        WebViewManager.log(str);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // With no error object it returns without calling proceed or cancel on the handler.
        if (error == null) {
            return;
        }

        if (isPinnedCertificate(error.getCertificate())) {
            log("ssl check ok");
            handler.proceed();
            return;
        } else {
            handler.cancel();
            log("ssl check not ok");
            return;
        }

    }



    private boolean isPinnedCertificate(SslCertificate sslCert) {
        if (sslCert == null) {
            return false;
        }

        // SHA-256 digest of the pinned certificate
        final byte[] truePin   =
            new byte[] { 41, -125, -116, 67, -85, -72, 111, 7, -6, -122, 123, -65, 14, -7, 77, 95, 77, -122, 64, -70, 121, 25, 0, 40, 55, 42, 53, -65, -77, 103, 109, -105 };

        // The DER-encoded certificate is read from the bundle that saveState builds. A null result
        // means nothing can be checked, and the load is cancelled.
        byte[]              x509Cert    = SslCertificate.saveState(sslCert).getByteArray("x509-certificate");
        byte[]              certHash    = null;
        if (x509Cert != null) {
            try {

                final CertificateFactory certificateFactory    = CertificateFactory.getInstance("X.509");
                final InputStream        inputStream           = new ByteArrayInputStream(x509Cert);
                final Certificate        cert                  = certificateFactory.generateCertificate(inputStream);
                final MessageDigest      digest                = MessageDigest.getInstance("SHA-256");
                final byte[]             certDigest            = digest.digest(cert.getEncoded());
                // The digest is logged as signed decimal bytes each followed by a comma, for
                // example 41 and -125 give "41,-125,", the same form as the array above.
                final StringBuilder stringBuilder       = new StringBuilder();
                for (int i = 0; i < certDigest.length; i++) {
                    stringBuilder.append(certDigest[i]);
                    stringBuilder.append(",");
                }

                L.v("encodedKey:" + stringBuilder.toString());
                certHash = certDigest;

            } catch (Exception ex) {
                // Any parse or digest failure counts as a mismatch.
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }

        // Signature match
        return Arrays.equals(certHash, truePin);

    }

}
