/*
 * Holds the XMPP connection settings (server, port, user, password, SSL requirement, connect
 * timeout) and moves them to and from the app's default SharedPreferences under the key constants
 * declared here. The class is Serializable so a whole instance can travel as an intent extra. A
 * separate start-up flag in the same preferences records whether the push connection should stay
 * running. getInstance rebuilds a config from stored values with its own defaults, and
 * saveXmppConfig writes one back.
 */
package xmpp.androidpush.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Serializable;

public class PushConfig implements Serializable {

	private static final long serialVersionUID = 7968513392311662784L;
	
	public static final String RESOURCE = "pushservice";
	public static final String CONN_STARTUP = "start_up";
	public static final String SERVER = "server";
	public static final String PORT = "port";
	public static final String USER = "user";
	public static final String PASS = "pass";
	public static final String REQUIRE_SSL = "require_ssl";
	public static final String CONNECT_TIMEOUT = "connect_timeout";
	
	String server;
	int port;
	String user;
	String pass;
	/**
	 * Only set through the constructor or setter; saveXmppConfig does not store it and getInstance
	 * leaves it false.
	 */
	boolean createAccount;

	boolean require_ssl;
	int connectTimeout;
	
	/**
	 * Returns false when the start-up key has never been written.
	 */
	public static boolean isSatrtUp(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(PushConfig.CONN_STARTUP, false);
	}

	static void setStartUp(Context ctx, boolean startUp) {
		// commit() writes synchronously, so a later read in the same process already sees the new
		// flag.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(PushConfig.CONN_STARTUP, startUp).commit();
	}

	/**
	 * Missing keys fall back to port 5222, a 15-second timeout and require_ssl false, unlike the
	 * public constructors, which default require_ssl to true.
	 */
	static PushConfig getInstance(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		PushConfig config = new PushConfig();
		config.server = prefs.getString(PushConfig.SERVER, "");
		config.port = prefs.getInt(PushConfig.PORT, 5222);
		config.user = prefs.getString(PushConfig.USER, "");
		config.pass = prefs.getString(PushConfig.PASS, "");
		config.require_ssl = prefs.getBoolean(PushConfig.REQUIRE_SSL, false);
		config.connectTimeout = prefs.getInt(PushConfig.CONNECT_TIMEOUT, 15);
		
		return config;
	}



	/**
	 * Overwrites each stored key with this config's values, then reads the user back from
	 * preferences only to log it.
	 */
	public static void saveXmppConfig(Context ctx, PushConfig config) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putString(PushConfig.SERVER, config.server);
		editor.putInt(PushConfig.PORT, config.port);
		editor.putString(PushConfig.USER, config.user);
		editor.putString(PushConfig.PASS, config.pass);
		editor.putBoolean(PushConfig.REQUIRE_SSL, config.require_ssl);
		editor.putInt(PushConfig.CONNECT_TIMEOUT, config.connectTimeout);
		editor.commit();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Log.d("***username***", prefs.getString(PushConfig.USER, ""));
	}
	
	/**
	 * Used only by getInstance, which fills every persisted field itself.
	 */
	private PushConfig() {
	}

	public PushConfig(String server, int port, String user, String pass) {
		this.server = server;
		this.port = port;
		this.user = user;
		this.pass = pass;
		connectTimeout = 15;
		require_ssl = true;
	}

	public PushConfig(String server, int port, String user, String pass, boolean createAccount) {
		this(server, port, user, pass);
		this.createAccount = createAccount;
	}

	public void setCreateAccount(boolean createAccount) {
		this.createAccount = createAccount;
	}

	public void setRequireSSL(boolean require_ssl) {
		this.require_ssl = require_ssl;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
}
