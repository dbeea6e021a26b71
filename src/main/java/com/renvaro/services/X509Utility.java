/*
 * Sets process-wide HTTPS defaults for HttpsURLConnection. initialiseTrustManager loads a BKS key
 * store from a raw resource and pairs it with the platform store in an X509DynamicTrustManager. It
 * then updates the security provider through Google Play Services. Finally it installs a TLSv1.2
 * SSLContext socket factory and a browser-compatible hostname verifier as the defaults for later
 * connections. Failures in loading, provider installation and context setup are rethrown as
 * SslTrustInitialisationException.
 */
package com.renvaro.services;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public final class X509Utility {

	private static final String TAG = "X509Utility";

	private static final String _sslProtocol = "TLSv1.2";

	private final static String _trustStoreType = "BKS";

	private X509Utility() {
	}

	/**
	 * Returns the first X509TrustManager in the factory's order, or null if there is none; the
	 * factory must already be initialised, or getTrustManagers throws IllegalStateException.
	 */
	public static X509TrustManager findDefaultTrustManager(
			TrustManagerFactory trustManagerFactory) {
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

		for (int i = 0; i < trustManagers.length; ++i) {
			if (!(trustManagers[i] instanceof X509TrustManager)) {
				continue;
			}

			return (X509TrustManager) trustManagers[i];
		}

		return null;
	}

	public static void initialiseTrustManager(Context context)
			throws SslTrustInitialisationException {
		// The store is loaded and the trust manager built before Play Services is touched, so a
		// bad store fails first.
		final KeyStore trustStore = loadTrustStore(context);

		final TrustManager[] trustManagers = new TrustManager[] { new X509DynamicTrustManager(
				trustStore) };

		try {

			// Installs an up-to-date security provider through Google Play Services
			ProviderInstaller.installIfNeeded(context);
			
			SSLContext sc = SSLContext.getInstance(_sslProtocol);

			// Null key managers mean no client certificate is offered; a null SecureRandom lets
			// the context pick its default source.
			sc.init(null, trustManagers, null);

			// These defaults apply only to HttpsURLConnection instances created after this call.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
		} catch (GeneralSecurityException e) {
			throw new SslTrustInitialisationException(
					"An error occurred initialising the trust manager", e);
		} catch (GooglePlayServicesRepairableException e) {
			throw new SslTrustInitialisationException(
					"An error occurred with Google Play Services", e);
		} catch (GooglePlayServicesNotAvailableException e) {
			throw new SslTrustInitialisationException(
					"An error occurred with Google Play Services", e);			
		}
	}
	
	private static KeyStore loadTrustStore(Context context)
    		throws SslTrustInitialisationException {
		try {
	        KeyStore trustStore = KeyStore.getInstance(_trustStoreType);

	        // Because Throwable is caught, a missing resource or wrong password is also wrapped;
	        // the finally block closes the stream whether load succeeds or not.
	        @SuppressWarnings("resource")
	        InputStream stream = context.getResources().openRawResource(
	        		R.raw.firsttouchkeystore);
	
	        try {
	        	trustStore.load(stream,
	        			context.getString(R.string._keystorekey).toCharArray());
	        } finally {
	            stream.close();
	        }
	        
	        return trustStore;
    	} catch (Throwable e) {
    		throw new SslTrustInitialisationException(
    				"An error occurred while loading the trust store", e);
    	}            
    }

}
