/*
 * An X509 trust manager for HTTPS servers that first checks the leaf certificate's validity dates
 * and then hands the whole chain to the platform's default trust manager.
 */
package com.dralerio.base.volley;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * http证书验证管理器
 */
public class CertValidityTrustManager implements X509TrustManager{

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) {
		
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		try {
			// Only the first (leaf) certificate's dates are checked here. An empty or null array
			// also ends up in the catch and is reported as a CertificateException.
			X509Certificate certificate = certificates[0];
			certificate.checkValidity();
        } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
		// The chain must also be trusted by the platform's trust store
		platformTrustManager().checkServerTrusted(certificates, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			// The factory is rebuilt on every call. Initialising it with a null KeyStore makes it
			// use the platform's default trust store.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				// The first X509TrustManager the factory returns is used. If there is none, the
				// exception below is thrown.
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No platform trust manager available.");
	}

}
