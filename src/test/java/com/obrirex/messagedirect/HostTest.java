/*
 * Host set-up of every test, standing in for the phone's SMS service: Robolectric has no "isms"
 * service, so SmsManager.divideMessage throws "Sms is not supported". A delegating proxy of ISms
 * (default answers, asBinder() a Binder) is registered under that name; ShadowSmsManager then
 * records what the app sends. Robolectric's shadows stand in for the SIM and the vibrator.
 */
package com.obrirex.messagedirect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
/** Base of the tests: the host set-up above, the stored preferences and small helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected SharedPreferences prefs;

	public static class SmsService {
		public IBinder asBinder() {
			return new Binder();
		}
	}

	@Before
	public void setUpHost() {
		ShadowServiceManager.addBinderService("isms", ISms.class,
				ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
		// SmsManager.getDefault() is one instance for all tests, and so is what its shadow recorded.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("MessageDirect_Prefs", Context.MODE_PRIVATE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
	}

	protected void storeDevice(int pos, String caption, String phone, int type) {
		prefs.edit().putString("DeviceCaption" + pos, caption).putString("DevicePhone" + pos, phone)
				.putInt("DeviceType" + pos, type).putInt("DeviceCount", Math.max(pos + 1, prefs.getInt("DeviceCount", 0)))
				.commit();
	}

	/** Fills a dialog's two text fields (caption, then number or command text) and presses Save. */
	protected static void save(AlertDialog input, String caption, String second) {
		((EditText) input.findViewById(R.id.textInput)).setText(caption);
		((EditText) input.findViewById(R.id.textInput2)).setText(second);
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger held on the view past the long-press timeout, then lifted. */
	protected static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle(0);
	}

	protected static AlertDialog dialog() {
		idle(0);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
}
