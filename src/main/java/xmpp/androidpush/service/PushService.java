/*
 * Abstract Android service that keeps an XMPP push connection alive through a Smackable and relays
 * its traffic to bound clients. Callers start or stop it with the static helpers, which also
 * persist the config and the start-up flag; each command then arrives as an intent action in
 * onStartCommand. Connection callbacks from SmackImpListener update mIsConnected, let the subclass
 * flush queued messages once online, schedule reconnect alarms with a doubling delay, and fan
 * events out to the listeners registered through the AIDL binder. Subclasses decide which incoming
 * messages get broadcast (receiveMessage) and what to send when the connection comes up
 * (sendOfflineMessage).
 */
package xmpp.androidpush.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import xmpp.androidpush.aidl.IPushBinder;
import xmpp.androidpush.aidl.IPushListener;
import xmpp.androidpush.aidl.PushListener;
import xmpp.androidpush.aidl.PushMessage;
import xmpp.androidpush.service.Smackable.ConnectionState;
import xmpp.androidpush.util.XmppHelper;

public abstract class PushService extends Service {
	
	/**
	 * Sent only by the reconnect alarm; when not connected, onStartCommand falls through to
	 * doConnect without resetting the delay.
	 */
	private final static String ACTION_RECONNECT_ALARM = "xmpp.androidpush.service.RECONNECT_ALARM";
	static final String ACTION_START = "xmpp.androidpush.service.start";
	static final String ACTION_DISCONNECT = "xmpp.androidpush.service.disconnect";
	static final String ACTION_PING = "xmpp.androidpush.service.ping";
	static final String ACTION_RECONNECT = "xmpp.androidpush.service.reconnect";
	static final String ACTION_CHECK_ALARM = "xmpp.androidpush.service.CHECK_ALARM";
	static final String ACTION_STOP_XMPP = "ACTION_STOP_XMPP";
	
	private static final String EXTRA_XMPP_CONFIG = "xmpp_config";
	private static final String EXTRA_CREATE_ACCOUNT = "create_account";

	/**
	 * 延时重练
	 */
	private static final int ALARM_CODE = 124;
	private static final int ALARM_CHECK = 125;
	private static final int RECONNECT_MAXIMUM = 600;
	private static final int RECONNECT_AFTER = 5;
	
	private Smackable mSmackable;
	private PushConfig mConfig;
	
	private IPushBinder.Stub mPushBinder;
	/**
	 * Written by the connection callback and read by the alarm branches of onStartCommand to skip
	 * needless reconnects.
	 */
	private AtomicBoolean mIsConnected = new AtomicBoolean(false);
	/**
	 * Reconnect delay in seconds; onDisconnected doubles it up to 600, and ACTION_RECONNECT resets
	 * it to 5.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;
	/**
	 * Re-read from every start intent, so an intent without the extra sets it back to false.
	 */
	private boolean create_account=false;
	private RemoteCallbackList<IPushListener> mListeners = new RemoteCallbackList<IPushListener>();
	
	/**
	 * Persisting the config and flag before starting lets a restart with a null intent rebuild the
	 * same settings from preferences.
	 */
	public static <T extends PushService> void startService(Context ctx, Class<T> clazz, PushConfig config) {
		Intent intent = new Intent(ctx, clazz);
		intent.setAction(ACTION_START);
		intent.putExtra(EXTRA_XMPP_CONFIG, config);
		PushConfig.setStartUp(ctx, true);
		PushConfig.saveXmppConfig(ctx, config);
		ctx.startService(intent);
	}
	
	/**
	 * Delivered as a command so the running instance stops itself; the flag is cleared first so a
	 * disconnect during teardown stops the service instead of rescheduling.
	 */
	public static <T extends PushService> void stopService(Context ctx, Class<T> clazz) {
		PushConfig.setStartUp(ctx, false);
		Intent intent = new Intent(ctx, clazz);
		intent.setAction(ACTION_STOP_XMPP);
		ctx.startService(intent);
	}
	
	public class PushStubImpl extends IPushBinder.Stub {
		
		@Override
		public void sendMessage(PushMessage msg) throws RemoteException {
			PushService.this.sendMessage(msg);
		}

		@Override
		public boolean isConnected() throws RemoteException {
			// Queries the Smackable's live state rather than mIsConnected.
			return getConnectState() == ConnectionState.ONLINE;
		}

		@Override
		public void registerPushListener(IPushListener listener) throws RemoteException {
			if(listener!=null)
				mListeners.register(listener);
		}

		@Override
		public void unregisterPushListener(IPushListener listener) throws RemoteException {
			if(listener!=null)
				mListeners.unregister(listener);
		}
		
	}
	
	public class SmackImpListener implements PushListener.PushCallback{

		@Override
		public void receivedMessage(PushMessage msg) {
			// Messages with neither text nor properties are dropped, and a false return from the
			// subclass keeps a message from reaching listeners.
			if(!XmppHelper.isEmpty(msg.getMsg()) || !msg.getPropertyNames().isEmpty()) {
				if(PushService.this.receiveMessage(msg)) {
					broadcastMessage(msg);
				}
			}
		}

		@Override
		public void connectionChanged(ConnectionState state, String msg) {
			mIsConnected.set(state == ConnectionState.ONLINE);
			
			// Going online lets the subclass send its queued messages; any other state goes to
			// onDisconnected, which picks the retry strategy.
			if(state == ConnectionState.ONLINE) {
				sendOfflineMessage();
			} else {
				onDisconnected(msg);
			}
			
			broadcastState(state, msg);
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		PushReceiver.initNetworkStatus(getApplicationContext());
		mPushBinder = new PushStubImpl();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending reconnect alarm before dropping the Smackable, so a later alarm does
		// not restart the connection.
		updateReconnectAlarm(false);
		performDisconnect();
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			create_account = intent.getBooleanExtra(EXTRA_CREATE_ACCOUNT, false);
			
			// Treated as a disconnect with a fixed reason; no connect attempt follows.
			if(ACTION_DISCONNECT.equals(intent.getAction())) {
				onDisconnected("Network is unreachable");
				return START_STICKY;
			} else if(ACTION_RECONNECT.equals(intent.getAction())) {
				// An explicit reconnect restarts the backoff at 5 seconds.
				mReconnectTimeout = RECONNECT_AFTER;
				doConnect();
				return START_STICKY;
			} else if(ACTION_PING.equals(intent.getAction())) {
				// Pings are sent only on an authenticated connection, so a ping that arrives
				// mid-login is ignored.
				if(mSmackable != null && mSmackable.isAuthenticated()) {
					mSmackable.sendServerPing();
				}
				return START_STICKY;
			} else if(ACTION_RECONNECT_ALARM.equals(intent.getAction())) {
				if(mIsConnected.get()) {
					return START_STICKY;
				}
			} else if(ACTION_START.equals(intent.getAction())) {
				// A config in the intent replaces the cached one; otherwise the cached config or,
				// failing that, the stored one is used.
				if(intent.hasExtra(EXTRA_XMPP_CONFIG)) {
					mConfig = (PushConfig)intent.getSerializableExtra(EXTRA_XMPP_CONFIG);
				}
				doConnect();
				return START_STICKY;
			} else if(ACTION_CHECK_ALARM.equals(intent.getAction())) {
				// Re-arms the hourly check each time it fires, then reconnects only if offline.
				updateCheckAlarm();
				if(mIsConnected.get()) {
					return START_STICKY;
				}
			} else if(ACTION_STOP_XMPP.equals(intent.getAction())) {
				PushConfig.setStartUp(this, false);
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		
		// Reached for a null intent from a sticky restart, for unknown actions, and for alarm
		// branches while offline; stickiness follows the stored start-up flag.
		doConnect();
		return (PushConfig.isSatrtUp(this) ? START_STICKY : START_NOT_STICKY);
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return mPushBinder;
	}

	private void checkXmppConfig() {
		if(mConfig == null) {
			mConfig = PushConfig.getInstance(this);
		}
	}
	
	private void doConnect() {
		checkXmppConfig();
		
		// One Smackable is reused until performDisconnect clears it; the next doConnect then
		// builds a new one from mConfig.
		if(mSmackable == null) {
			mSmackable = new SmackableImp(this, mConfig);
			mSmackable.registerCallback(new SmackImpListener());
		}
		
		if(!mSmackable.isAuthenticated()) {
			mSmackable.requestConnectionState(ConnectionState.ONLINE, create_account);
		}
	}
	
	private NetworkInfo getNetworkInfo() {
		ConnectivityManager connMgr = 
		     (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		return connMgr.getActiveNetworkInfo();
	}
	
	private boolean networkConnected() {
		NetworkInfo info = getNetworkInfo();
		return (info != null && info.isConnected());
	}
	
	private void performDisconnect() {
		if(mSmackable != null) {
			mSmackable.unregisterCallback();
			mSmackable = null;
		}
	}
	
	private void onDisconnected(String msg) {
		boolean connstartup = PushConfig.isSatrtUp(this);
		
		// With no network, an existing Smackable and start-up on, the pending alarm is cancelled
		// rather than retried; with start-up on otherwise, an alarm is set; with start-up off, the
		// service stops.
		if (!networkConnected() && mSmackable != null && connstartup) {
			updateReconnectAlarm(false);
		} else if (connstartup) {
			updateReconnectAlarm(true);
			// The alarm uses the delay before doubling: successive delays run 5, 10, 20, 40, 80,
			// 160, 320 seconds, then 640 is capped to 600 and stays there.
			mReconnectTimeout *= 2;
			if (mReconnectTimeout > RECONNECT_MAXIMUM) {
				mReconnectTimeout = RECONNECT_MAXIMUM;
			}
		} else {
			updateReconnectAlarm(false);
			stopSelf();
		}
	}
	
	private void updateReconnectAlarm(boolean isNew) {
		// The intent targets the concrete subclass, and the fixed request code ALARM_CODE keeps at
		// most one pending reconnect alarm, which FLAG_UPDATE_CURRENT replaces.
		Intent intent = new Intent(this, getClass());
		intent.setAction(ACTION_RECONNECT_ALARM);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if(isNew) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			long time = mReconnectTimeout * 1000;
			Log.i("PushService", "ReconnectAlarm, Delay:" + time);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
					pendingIntent);
		} else {
			// Cancelling needs a PendingIntent with the same component, action and request code as
			// the one that was scheduled.
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(pendingIntent);
		}
		
	}
	
	private void updateCheckAlarm() {
		Intent intent = new Intent(ACTION_CHECK_ALARM);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), ALARM_CHECK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 60 * 1000 * 60 = 3,600,000 ms, one hour; the check is delivered as a broadcast, not
		// straight to this service.
		long time = 60 * 1000 * 60;
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
	}
	
	protected abstract boolean receiveMessage(PushMessage msg);
	
	protected abstract void sendOfflineMessage();
	
	protected final ConnectionState getConnectState() {
		ConnectionState ret = ConnectionState.OFFLINE;
		if (mSmackable != null) {
			ret = mSmackable.getConnectionState();
		}

		return ret;
	}
	
	private void broadcastMessage(PushMessage msg) {
		// beginBroadcast and finishBroadcast must pair; a listener that throws is logged and the
		// rest still receive the message.
		final int n = mListeners.beginBroadcast();
		for (int i=0; i < n; i++) {
			try {
				mListeners.getBroadcastItem(i).receivedMessage(msg);
			} catch (Exception e) {
				Log.e("PushService:broadcastMessage", "caught RemoteException", e);
			}
		}
		mListeners.finishBroadcast();
	}
	
	private void broadcastState(final ConnectionState state, String msg) {
		final int n = mListeners.beginBroadcast();
		for (int i=0; i < n; i++) {
			try {
				// The state crosses AIDL as its ordinal, so reordering ConnectionState changes
				// what clients receive.
				mListeners.getBroadcastItem(i).connectionChanged(state.ordinal(), msg);
			} catch (Exception e) {
				Log.e("PushService:broadcastState", "caught RemoteException", e);
			}
		}
		mListeners.finishBroadcast();
	}

	/**
	 * 发送上行消息
	 */
	protected final void sendMessage(PushMessage msg) {
		// Dropped without error when no Smackable exists.
		if(mSmackable != null)
			mSmackable.sendMessage(msg.toMessage());
	}
}
