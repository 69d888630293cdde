package com.obrirex.messagedirect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Background service that MainActivity keeps running while its screen is visible. It stops itself
 * when MainActivity's turnOffApp raises "killService" in the preferences.
 */
public class BGService extends Service {
	private SharedPreferences prefs;
	// Kept in a field: the preferences hold their listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("MessageDirect_Prefs", Context.MODE_PRIVATE);
		prefsListener = (SharedPreferences preferences, String key) -> {
			if ("killService".equals(key) && preferences.getBoolean("killService", false)) {
				stopSelf();
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
