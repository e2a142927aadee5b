// Stand-in for the missing library class com.soltato.jcaos.protocol.URLParser: splits an LDAP/HTTP
// URL into protocol, host, port, DN and attribute (written for this project from its callers).
package com.soltato.jcaos.protocol;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class URLParser {

	private final int protocol;
	private final String host;
	private final int port;
	private final String uri;
	private final String attribute;

	/** e.g. ldap://host:389/ou=dp1,o=ca,c=kr?certificateRevocationList */
	public URLParser(String url) {
		int i = url.indexOf("://");
		String scheme = i < 0 ? "" : url.substring(0, i).toLowerCase();
		protocol = scheme.equals("ldap") ? 1 : scheme.startsWith("http") ? 2 : 0;
		String rest = url.substring(i < 0 ? 0 : i + 3);
		int s = rest.indexOf('/');
		String hostPort = s < 0 ? rest : rest.substring(0, s);
		String path = s < 0 ? "" : rest.substring(s + 1);
		int c = hostPort.lastIndexOf(':');
		host = c < 0 ? hostPort : hostPort.substring(0, c);
		port = c < 0 ? (protocol == 2 ? 80 : 389) : Integer.parseInt(hostPort.substring(c + 1));
		int q = path.indexOf('?');
		// '+' separates RDN values in a DN, so it is kept rather than decoded to a space
		uri = URLDecoder.decode((q < 0 ? path : path.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
		String attrs = q < 0 ? "" : path.substring(q + 1);
		int q2 = attrs.indexOf('?');
		attribute = q2 < 0 ? attrs : attrs.substring(0, q2);
	}

	/** 1 = LDAP, 2 = HTTP(S), 0 = anything else. */
	public int getProtocol() {
		return protocol;
	}

	public String getIP() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** The URL-decoded DN. */
	public String getURI() {
		return uri;
	}

	/** The first attribute after '?', "" when absent. */
	public String getAttribute() {
		return attribute;
	}
}
