package net.calrazo.android.ltcminingpoolmonitor.app;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager checking SSL certificates against the platform's default trust store
 * 
 */
class TrustAllManager implements X509TrustManager {

	/**
	 * Resolved once per instance. It is null when the platform offers no X509 trust manager.
	 */
	private final X509TrustManager defaultManager = defaultTrustManager() ;

	/** <li> Look up the platform's default trust manager </li> */
	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()) ;
			// A null KeyStore initializes the factory with the platform's default trust store.
			factory.init((KeyStore) null) ;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager ;
				}
			}
		} catch (GeneralSecurityException e) {
			// no default trust manager available
		}
		return null ;
	}

	/** <li> Check client certificate with the default trust manager </li> */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Without a default manager, every client chain is rejected rather than accepted.
		if (defaultManager == null) {
			throw new CertificateException("No default trust manager") ;
		}
		defaultManager.checkClientTrusted(chain, authType) ;
	}

	/** <li> Accepted issuers of the default trust manager </li> */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		if (defaultManager == null) {
			// Returns an empty array, not null, when no default manager exists.
			return new X509Certificate[0] ;
		}
		return defaultManager.getAcceptedIssuers() ;
	}

	/** <li> Check server certificate with the default trust manager </li> */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Same rule for server chains: without a default manager nothing is trusted.
		if (defaultManager == null) {
			throw new CertificateException("No default trust manager") ;
		}
		defaultManager.checkServerTrusted(chain, authType) ;
	}

}
