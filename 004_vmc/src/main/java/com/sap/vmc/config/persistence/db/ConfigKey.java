/*
 * Identifies one stored configuration, or one node of it when a primary key is set, by
 * application, logical name, version and base flag, and converts that identity to and from a URI
 * whose query carries these fields. parseURI reads back the query names that toURI writes, so the
 * two round-trip. Equality and hashing cover all five fields, so keys that differ only in primary
 * key are distinct map keys; the tree reader relies on this to tell nodes of one configuration
 * apart.
 */
package com.sap.vmc.config.persistence.db;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

public class ConfigKey {
	/**
	 * -1 means no node id; toURI then omits the id parameter, and parseURI yields -1 when the
	 * query has none.
	 */
	private int primaryKey = -1;
	private String application;
	private String logical;
	private boolean base;
	private int version;

	public ConfigKey(int primaryKey, String application, String logical, int version, boolean base) {
        this.primaryKey = primaryKey;
		this.application = application;
		this.logical = logical;
		this.base = base;
		this.version = version;
	}

	public ConfigKey(String application, String logical, boolean base, int version) {
        this(-1, application, logical, version, base);
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public boolean isBase() {
		return base;
	}

	public void setBase(boolean base) {
		this.base = base;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getLogical() {
		return logical;
	}

	public void setLogical(String logical) {
		this.logical = logical;
	}

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public URI toURI(String protocolType, String table) throws URISyntaxException {
		return toURI(primaryKey, application, logical, base, version, protocolType, table);
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
        
		if (o == this) {
			return true;
		}
        
		if (o instanceof ConfigKey) {
			ConfigKey k = (ConfigKey) o;
            
			// application and logical are dereferenced directly, so a key with a null application
			// or logical throws here rather than comparing unequal.
			return application.equals(k.application) && logical.equals(k.logical) && version == k.version && base == k.base && primaryKey == k.primaryKey;
		}
        
		return false;
	}

	public int hashCode() {
		// Built only from the fields that equals compares, so equal keys hash alike; a false base
		// contributes 1 and a true one 0.
		return application.hashCode() ^ logical.hashCode() ^ version ^ (base ? 0 : 1) ^ primaryKey;
	}

	public String toString() {
        return "ConfigKey [primaryKey=<" + primaryKey + ">, application=<" + application + ">, logical=<" + logical + ">, version=<" + version + ">, base=<" + base + ">]";
	}

	public static URI toURI(String application, String logical, boolean base, int version, String protocolType, String table) throws URISyntaxException {
			return toURI(-1, application, logical, base, version, protocolType, table);
	}

	public static URI toURI(int primaryKey, String application, String logical, boolean base, int version, String protocolType, String table) throws URISyntaxException {
		String query = "";
        // Zero and negative ids are left out, so after a round trip both come back as -1.
        if (primaryKey > 0) {	
            query += "id="+primaryKey+"&";
        }
        // For primary key 7, application app, logical cfg, version 3 and base true, the query is
        // id=7&application=app&logical=cfg&version=3&base=1.
        query += "application="+application+"&"+
			"logical"+"="+logical+"&"+
			"version"+"="+version+"&"+
			"base"+"="+(base ? 1 : 0);
		URI location = new URI(protocolType, "", "/"+table, query, null);
		return location;
	}

	public static ConfigKey parseURI(URI uri) {
		String query = uri.getQuery();
		// Tokens are split on & and then at the first =, so a value may itself contain =; tokens
		// without = and unknown names are ignored.
		StringTokenizer st = new StringTokenizer(query, "&");

		String application = null;
		String logical = null;
		int version = -1;
		int base = -1;
		int primaryKey = -1;
        while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String name = null;
			String value = null;
			int posEquals = token.indexOf("=");
            if (posEquals >= 0) {
				name = token.substring(0,posEquals);
				value = token.substring(posEquals+1);
			}
			if ("application".equals(name)) {
				application = value;
            } else if ("logical".equals(name)) {
				logical = value;
            } else if ("version".equals(name)) {
				version = Integer.parseInt(value);
            } else if ("base".equals(name)) {
				base = Integer.parseInt(value);
            } else if ("id".equals(name)) {
                primaryKey = Integer.parseInt(value);
            }
		}
        // version and base stay -1 unless the query sets them, so a missing field, or an explicit
        // version=-1, ends in IllegalArgumentException; a non-numeric version, base or id has
        // already thrown NumberFormatException.
        if (application != null && logical != null && version != -1 && base != -1) {
			return new ConfigKey(primaryKey, application, logical, version, (base == 0 ? false : true));
        } else {
			throw new IllegalArgumentException("Cannot parse URI");
		}
	}
}
