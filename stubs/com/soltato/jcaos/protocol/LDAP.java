// Stand-in for the missing library class com.soltato.jcaos.protocol.LDAP: fetches binary attributes
// (certificates, CRLs) from a directory through the JDK's JNDI (written for this project from its callers).
package com.soltato.jcaos.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

public class LDAP {

	public static final String ATTR_CRL = "certificateRevocationList;binary";
	public static final String ATTR_ARL = "authorityRevocationList;binary";

	private final InitialDirContext ctx;
	private ArrayList objects = new ArrayList();

	/** Opens an anonymous connection; a directory that does not answer is an IOException, as the callers catch it. */
	public LDAP(String host, int port) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		env.put("com.sun.jndi.ldap.read.timeout", "30000");
		try {
			ctx = new InitialDirContext(env);
		} catch (CommunicationException e) {
			throw sneakyThrow(new IOException("LDAP directory not reachable: " + host + ":" + port, e));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** Base-object search for one attribute; its values (byte[]) go to getObject(). */
	public void search(String baseDN, String attribute) {
		objects = new ArrayList();
		try {
			ctx.addToEnvironment("java.naming.ldap.attributes.binary", attribute);
			SearchControls sc = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 30000, new String[] { attribute }, false, false);
			NamingEnumeration<SearchResult> results = ctx.search(new LdapName(baseDN), "(objectClass=*)", sc);
			while (results.hasMore()) {
				NamingEnumeration<? extends Attribute> attrs = results.next().getAttributes().getAll();
				while (attrs.hasMore()) {
					NamingEnumeration<?> values = attrs.next().getAll();
					while (values.hasMore()) {
						Object v = values.next();
						if (v instanceof byte[])
							objects.add(v);
					}
				}
			}
		} catch (NameNotFoundException e) {
			// no such entry: no values
		} catch (CommunicationException e) {
			throw sneakyThrow(new IOException("LDAP directory not reachable", e));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** byte[] values of the last search, empty when none. */
	public ArrayList getObject() {
		return objects;
	}

	public void close() {
		try {
			ctx.close();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
