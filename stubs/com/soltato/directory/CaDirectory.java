// Stand-in for a CA's LDAP directory, the server (not in this repository) from which CertPathVerifier,
// through the LDAP stand-in (com.soltato.jcaos.protocol.LDAP), fetches CA certificates and CRLs.
// Written for this project; it hands on to UnboundID's in-memory directory server.
package com.soltato.directory;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.soltato.jcaos.x509.X509Certificate;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

public class CaDirectory {
	/** The CA and root certificates of the project's data, each served at its subject DN. */
	static final String[] CERTS = { "/cert/NPKI/CA/testpki_ca.der", "/cert/NPKI/KISA/2070802D20D3CCA58C41BB9A946A2DFD78FAE47C_1.der",
			"/cert/GPKI/gpki_rootca.cer", "/cert/Private/testpki_private_root.der" };
	/** The entry that the test CA's certificates name as their CRL distribution point. */
	public static final String CRL_DN = "ou=dp1p1,ou=TestPKI,o=yessign,c=kr";
	/** Stored with the binary option; asking for the plain name (as CertPathVerifier and the CRL address do) returns them. */
	public static final String ATTR_CA = "cACertificate;binary", ATTR_CRL = "certificateRevocationList;binary";

	private final InMemoryDirectoryServer server;

	/** Listens on 127.0.0.1:port (0: a free port). */
	public CaDirectory(int port) throws Exception {
		Map<String, byte[]> certs = new HashMap<>();
		Set<String> bases = new LinkedHashSet<>();
		for (String path : CERTS)
			try (InputStream in = CaDirectory.class.getResourceAsStream(path)) {
				byte[] der = in.readAllBytes();
				DN dn = new DN(X509Certificate.getInstance(der).getSubjectDN().getName());
				certs.put(dn.toString(), der);
				while (dn.getParent() != null && !dn.getParent().isNullDN())
					dn = dn.getParent();
				bases.add(dn.toString());
			}
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(bases.toArray(new String[0]));
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		cfg.setSchema(null); // entries hold only objectClass "top" and the binary values
		server = new InMemoryDirectoryServer(cfg);
		server.startListening();
		for (Map.Entry<String, byte[]> c : certs.entrySet())
			put(c.getKey(), ATTR_CA, c.getValue());
	}

	public int getPort() {
		return server.getListenPort();
	}

	/** Sets attr of the entry dn to values (none: removes it), adding the entry and its parents where missing. */
	public void put(String dn, String attr, byte[]... values) throws Exception {
		List<DN> missing = new ArrayList<>();
		for (DN d = new DN(dn); d != null && !d.isNullDN() && server.getEntry(d.toString()) == null; d = d.getParent())
			missing.add(0, d);
		for (DN d : missing)
			server.add(new Entry(d, new com.unboundid.ldap.sdk.Attribute("objectClass", "top")));
		server.modify(dn, new Modification(ModificationType.REPLACE, attr, values));
	}

	public void close() {
		server.shutDown(true);
	}

	/** port=<port> (default 389, which needs root) [crl=<CRL file, served at CRL_DN>]; serves until stopped. */
	public static void main(String[] args) throws Exception {
		Map<String, String> a = new HashMap<>();
		for (String s : args)
			a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		CaDirectory d = new CaDirectory(Integer.parseInt(a.getOrDefault("port", "389")));
		if (a.containsKey("crl"))
			d.put(CRL_DN, ATTR_CRL, Files.readAllBytes(Paths.get(a.get("crl"))));
		System.out.println("CA directory: ldap://127.0.0.1:" + d.getPort() + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}
}
