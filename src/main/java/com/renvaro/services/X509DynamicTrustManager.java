/*
 * Accepts a certificate chain if either the platform's default trust store or the supplied key
 * store trusts it. The constructor builds both delegates, the default one first, and merges their
 * issuer lists once into a fixed array. Each check tries the default manager first. Only on
 * CertificateException does it consult the local one, whose own exception then reaches the caller.
 */
package com.renvaro.services;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class X509DynamicTrustManager implements X509TrustManager {

	private static final boolean DEBUG_PERFORMANCE_ENHANCE = false;

	private X509Certificate[] _acceptedIssuers;

	private X509TrustManager _defaultTrustManager;

	private X509TrustManager _localTrustManager;

	public X509DynamicTrustManager(KeyStore trustStore)
			throws SslTrustInitialisationException {
		loadDefaultTrustManager();
		createLocalTrustManager(trustStore);

		// getAcceptedIssuers returns this array as built: default issuers first, then local ones,
		// with duplicates kept.
		ArrayList<X509Certificate> acceptedIssuers = new ArrayList<X509Certificate>();

		loadAcceptedIssuers(acceptedIssuers, _defaultTrustManager);
		loadAcceptedIssuers(acceptedIssuers, _localTrustManager);

		_acceptedIssuers = acceptedIssuers.toArray(new X509Certificate[acceptedIssuers
				.size()]);
	}

	private void createLocalTrustManager(KeyStore trustStore)
			throws SslTrustInitialisationException {
		_localTrustManager = new X509LocalStoreTrustManager(trustStore);
	}

	private void loadAcceptedIssuers(List<X509Certificate> acceptedIssuers,
			X509TrustManager trustManager) {
		for (X509Certificate trustManagerIssuer : trustManager
				.getAcceptedIssuers()) {
			acceptedIssuers.add(trustManagerIssuer);
		}
	}

	private void loadDefaultTrustManager() throws SslTrustInitialisationException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			
			_defaultTrustManager = X509Utility.findDefaultTrustManager(tmf);

			if (_defaultTrustManager == null) {
				throw new SslTrustInitialisationException(
						"The default X509TrustManager could not be found");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new SslTrustInitialisationException(
					"Error initialising the trust manager", e);
		} catch (KeyStoreException e) {
			throw new SslTrustInitialisationException(
					"Error initialising the trust manager", e);
		}
	}

	/**
	 * The default manager's exception is discarded; if the local store also rejects the chain,
	 * only its CertificateException propagates.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			_defaultTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			_localTrustManager.checkClientTrusted(chain, authType);
		}
	}

	/**
	 * Same fallback as for clients: a server chain passes if either store validates it.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			_defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			_localTrustManager.checkServerTrusted(chain, authType);
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return _acceptedIssuers;
	}
}
