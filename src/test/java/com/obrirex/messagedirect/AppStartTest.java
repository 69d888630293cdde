/*
 * Checks the app's first steps under Robolectric, using the preferences and main-looper helpers
 * from HostTest. A fresh MainActivity with no stored devices shows one row holding the no_devices
 * text, and after two seconds of idle main-looper time it has asked to start BGService. A stored
 * device's row opens DeviceActivity with its command rows, and BGService stops itself once
 * killService turns true. Each test builds its own activities or service, so the tests need no
 * order between them.
 */
package com.obrirex.messagedirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class AppStartTest extends HostTest {

	@Test
	public void mainActivityStartsWithNoDevicesRowAndStartsBGService() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout list = main.findViewById(R.id.DeviceList);
		// With DeviceCount unset the list holds exactly one child, and that child is a plain
		// TextView rather than a device row.
		assertEquals(1, list.getChildCount());
		assertEquals(main.getString(R.string.no_devices), ((TextView) list.getChildAt(0)).getText().toString());

		// The start request is only looked for after 2000 ms of looper time have passed.
		idle(2000);
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BGService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void deviceActivityShowsCommandRowsForStoredDevice() {
		storeDevice(0, "Car", "+491701234567", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout list = main.findViewById(R.id.DeviceList);
		// Row 0 is the device stored at slot 0, and the click records a started-activity intent
		// that is replayed below to build DeviceActivity with the same extras.
		list.getChildAt(0).performClick();

		Intent opened = shadowOf(main).getNextStartedActivity();
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
		LinearLayout commands = device.findViewById(R.id.CommandList);
		// Here only more than ten rows are required; DeviceActivityTest checks the exact headings
		// and button counts for each type.
		assertTrue(commands.getChildCount() > 10);
		assertEquals(device.getString(R.string.commands_headline1),
				((TextView) commands.getChildAt(0).findViewById(R.id.headlineLabel)).getText().toString());
	}

	@Test
	public void bgServiceStopsItselfWhenKillServiceIsRaised() {
		ServiceController<BGService> controller = Robolectric.buildService(BGService.class).create().startCommand(0, 1);
		// The service's listener acts only when killService reads true, so the false write leaves
		// it running and the true write stops it.
		prefs.edit().putBoolean("killService", false).commit();
		prefs.edit().putBoolean("killService", true).commit();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}
