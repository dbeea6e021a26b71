/*
 * Wraps the first X509TrustManager that a default-algorithm TrustManagerFactory builds from the
 * given key store, and forwards each check and the issuer list to it. Setup security errors, or a
 * factory that yields no X509 manager, become SslTrustInitialisationException.
 */
package com.renvaro.services;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class X509LocalStoreTrustManager implements X509TrustManager {

	private X509TrustManager _trustManager;

	public X509LocalStoreTrustManager(KeyStore trustStore)
			throws SslTrustInitialisationException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			// Only certificates in trustStore act as trust anchors here; the platform store is not
			// consulted.
			tmf.init(trustStore);

			_trustManager = X509Utility.findDefaultTrustManager(tmf);

			if (_trustManager == null) {
				throw new SslTrustInitialisationException(
						"The default X509TrustManager could not be found");
			}
		} catch (GeneralSecurityException e) {
			throw new SslTrustInitialisationException(
					"Error initialising the trust manager", e);
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		_trustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		_trustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return _trustManager.getAcceptedIssuers();
	}
}
