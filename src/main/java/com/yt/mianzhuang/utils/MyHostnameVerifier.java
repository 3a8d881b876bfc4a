/*
 * Hostname verifier that hands every check to the platform's default HTTPS verifier, so it accepts
 * exactly what the default accepts.
 */
package com.yt.mianzhuang.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
	
}
