package net.calrazo.android.ltcminingpoolmonitor.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier using the platform's default hostname verification
 * 
 */
class TrustAllHostnameVerifier implements HostnameVerifier {

	private final HostnameVerifier defaultVerifier ;

	/** Constructor */
	TrustAllHostnameVerifier() {
		// Captured once at construction, so later changes to the default verifier are not seen.
		defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier() ;
	}

	/** <li> Verify hostname with the default verifier </li> */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// With no default verifier, every hostname fails.
		return defaultVerifier != null && defaultVerifier.verify(hostname, session) ;
	}

}
