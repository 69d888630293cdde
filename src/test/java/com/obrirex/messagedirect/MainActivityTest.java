/*
 * Exercises MainActivity's device list against the stored preferences under Robolectric. Devices
 * are records keyed by slot number, such as DeviceCaption, DevicePhone and DeviceType, and
 * DeviceCount holds how many there are. Each test stores records through storeDevice, calls start
 * to build the activity, and then acts through the floating button, long-press menus, the options
 * menu and looper time. It checks both the preferences and the rows the list shows. Further tests
 * cover turning the app off, when BGService is started and stopped, and the monthly reset of the
 * SMS counter.
 */
package com.obrirex.messagedirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

public class MainActivityTest extends HostTest {
	/**
	 * Kept in a field so that a test can later drive the same activity through pause and stop.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private LinearLayout list;

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		list = main.findViewById(R.id.DeviceList);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The floating button opens a chooser of device types, and the line clicked there decides the
	 * type. deviceLine3 stores type 2 and deviceLine1 stores type 0.
	 */
	private AlertDialog openAddDialog(int line) {
		main.findViewById(R.id.fab).performClick();
		dialog().findViewById(line).performClick();
		return dialog();
	}

	@Test
	public void listShowsOneRowPerDeviceWithIconCaptionAndType() {
		// Rows follow slot order: slot 1 is the second child and, for stored type 2, shows
		// device_type3 and the nr0203 icon.
		storeDevice(0, "Car", "+4911111111", 0);
		storeDevice(1, "Bag", "+4922222222", 2);
		start();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Bag", text(row, R.id.deviceLabel));
		assertEquals(main.getString(R.string.device_type3), text(row, R.id.deviceType));
		ImageView icon = row.findViewById(R.id.deviceIcon);
		assertEquals(R.drawable.nr0203, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void smsCounterShowsOnlyForType1WithWorldSimFlagSetOrMissing() {
		// Only type 0 rows show the counter, and only when DeviceWorldSIM is true or absent. Slot
		// 0 has no flag and shows 10, slot 1 has the flag false, and slot 2 is type 1 despite its
		// flag being true.
		storeDevice(0, "Flag missing", "+4911111111", 0);
		storeDevice(1, "Flag off", "+4922222222", 0);
		storeDevice(2, "Type 2", "+4933333333", 1);
		prefs.edit().putBoolean("DeviceWorldSIM1", false).putBoolean("DeviceWorldSIM2", true).commit();
		start();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.smsCount).getVisibility());
		assertEquals("10", text(list.getChildAt(0), R.id.smsCount));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.smsCount).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.smsCount).getVisibility());
	}

	@Test
	public void addStoresTheDeviceAtDeviceCountAndShowsItsRow() {
		// A new device goes to index DeviceCount, here 1, and DeviceCount rises to 2. The caption
		// field is prefilled with the type's name, and for type 2 the SIM radios are hidden and
		// DeviceWorldSIM1 is stored false.
		storeDevice(0, "Car", "+4911111111", 0);
		start();
		AlertDialog input = openAddDialog(R.id.deviceLine3);
		assertEquals(main.getString(R.string.device_type3), ((EditText) input.findViewById(R.id.textInput)).getText().toString());
		assertEquals(View.GONE, input.findViewById(R.id.radioGroup).getVisibility());
		save(input, "Grandpa", "+4933333333");
		assertEquals(2, prefs.getInt("DeviceCount", 0));
		assertEquals("Grandpa", prefs.getString("DeviceCaption1", ""));
		assertEquals("+4933333333", prefs.getString("DevicePhone1", ""));
		assertEquals(2, prefs.getInt("DeviceType1", -1));
		assertFalse(prefs.getBoolean("DeviceWorldSIM1", true));
		assertEquals(main.getString(R.string.success_device_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(input.isShowing());
		assertEquals("Grandpa", text(list.getChildAt(1), R.id.deviceLabel));
	}

	@Test
	public void addType1PrefillsCaptionWithoutRegisteredSignAndOffersWorldSim() {
		start();
		AlertDialog input = openAddDialog(R.id.deviceLine1);
		assertEquals(main.getString(R.string.device_type1).replace("\u00ae", ""),
				((EditText) input.findViewById(R.id.textInput)).getText().toString());
		assertEquals(View.VISIBLE, input.findViewById(R.id.radioGroup).getVisibility());
		input.findViewById(R.id.sim_no).performClick();
		save(input, "Car", "+4911111111");
		assertEquals(0, prefs.getInt("DeviceType0", -1));
		assertFalse(prefs.getBoolean("DeviceWorldSIM0", true));
	}

	@Test
	public void addRefusesEmptyCaptionBeforeEmptyNumberAndKeepsTheDialogOpen() {
		// The caption is checked first: with both fields empty only the caption error appears, and
		// the number error shows once a caption is given. Nothing is stored and DeviceCount stays
		// 0.
		start();
		AlertDialog input = openAddDialog(R.id.deviceLine2);
		save(input, "", "");
		assertEquals(main.getString(R.string.error_empty_device_caption), ShadowToast.getTextOfLatestToast());
		save(input, "Box", "");
		assertEquals(main.getString(R.string.error_empty_device_phone), ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());
		assertEquals(0, prefs.getInt("DeviceCount", 0));
		assertNull(prefs.getString("DeviceCaption0", null));
	}

	@Test
	public void editRewritesOnlyThatRecord() {
		storeDevice(0, "Car", "+4911111111", 0);
		storeDevice(1, "Van", "+4922222222", 0);
		prefs.edit().putBoolean("DeviceWorldSIM1", false).commit();
		start();
		// Cleared so that the null check below sees only activities started by the long press.
		shadowOf(main).clearNextStartedActivities();
		// A long press opens the row menu instead of DeviceActivity, and deviceLabel in that menu
		// opens the edit dialog.
		longPress(list.getChildAt(1));
		assertNull(shadowOf(main).getNextStartedActivity());
		dialog().findViewById(R.id.deviceLabel).performClick();
		AlertDialog input = dialog();
		assertEquals("Van", ((EditText) input.findViewById(R.id.textInput)).getText().toString());
		assertEquals("+4922222222", ((EditText) input.findViewById(R.id.textInput2)).getText().toString());
		// sim_no is checked because DeviceWorldSIM1 was stored false.
		assertTrue(((android.widget.RadioButton) input.findViewById(R.id.sim_no)).isChecked());
		// Saving rewrites slot 1 only: DeviceCount and slot 0 are unchanged.
		save(input, "Truck", "+4944444444");
		assertEquals(2, prefs.getInt("DeviceCount", 0));
		assertEquals("Truck", prefs.getString("DeviceCaption1", ""));
		assertEquals("+4944444444", prefs.getString("DevicePhone1", ""));
		assertEquals("Car", prefs.getString("DeviceCaption0", ""));
		assertEquals("Truck", text(list.getChildAt(1), R.id.deviceLabel));
	}

	@Test
	public void deleteMiddleDeviceMovesTheLastRecordDown() {
		// Slot i gets type i, so the three devices are types 0, 1 and 2.
		for (int i = 0; i < 3; i++) storeDevice(i, "Dev" + i, "+49" + i + "1111111", i);
		// Slot 2 holds a value in each key family, including command 3-11-3 and own command index
		// 10, and each value is expected to reach slot 1.
		prefs.edit().putInt("DeviceSendSMSCount2", 4).putLong("DeviceLastSMSCount2", 0).putBoolean("DeviceWorldSIM2", false)
				.putString("Device2Command0-0-0", "internet").putString("Device2Command3-11-3", "last")
				.putInt("Device2IndividualComCount", 11).putString("Device2IndividualCom0", "GPS").putString("Device2IndividualCom10", "SOS")
				.putString("Device2IndividualComCaption0", "Where").commit();
		start();
		list.getChildAt(1).performLongClick();
		// deviceLabel2 is the delete entry, and the positive button of the dialog that follows
		// confirms it.
		dialog().findViewById(R.id.deviceLabel2).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Deleting slot 1 of 3 copies the last slot's keys into slot 1, removes slot 2's keys and
		// lowers DeviceCount to 2. Dev2 therefore now sits where Dev1 was, so list order is not
		// kept.
		assertEquals(2, prefs.getInt("DeviceCount", 0));
		assertEquals("Dev2", prefs.getString("DeviceCaption1", ""));
		assertEquals("+4921111111", prefs.getString("DevicePhone1", ""));
		assertEquals(2, prefs.getInt("DeviceType1", -1));
		assertEquals(4, prefs.getInt("DeviceSendSMSCount1", 0));
		assertFalse(prefs.getBoolean("DeviceWorldSIM1", true));
		assertEquals("internet", prefs.getString("Device1Command0-0-0", ""));
		assertEquals("last", prefs.getString("Device1Command3-11-3", ""));
		assertEquals(11, prefs.getInt("Device1IndividualComCount", 0));
		assertEquals("GPS", prefs.getString("Device1IndividualCom0", ""));
		assertEquals("SOS", prefs.getString("Device1IndividualCom10", ""));
		assertEquals("Where", prefs.getString("Device1IndividualComCaption0", ""));
		assertFalse(prefs.contains("DeviceCaption2"));
		assertFalse(prefs.contains("Device2Command3-11-3"));
		assertFalse(prefs.contains("Device2IndividualComCaption0"));
		assertFalse(prefs.contains("Device2IndividualCom10"));
		assertEquals(main.getString(R.string.success_device_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void deletingTheOnlyDeviceLeavesTheNoDevicesRow() {
		storeDevice(0, "Car", "+4911111111", 0);
		start();
		list.getChildAt(0).performLongClick();
		dialog().findViewById(R.id.deviceLabel2).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the only device sets DeviceCount to 0 and brings back the no_devices row.
		assertEquals(0, prefs.getInt("DeviceCount", -1));
		assertFalse(prefs.contains("DeviceCaption0"));
		assertEquals(main.getString(R.string.no_devices), ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void infoButtonOpensTheDevicesInfo() {
		start();
		main.findViewById(R.id.infoButton).performClick();
		assertEquals(main.getString(R.string.devices_info_text), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void turnOffRaisesTheKillFlagsFinishesAndStopsARunningBGService() {
		// A BGService is already running when the app is turned off. Confirming sets
		// manualOffTime, killApp and killService and finishes the activity, and the killService
		// change stops the service within 200 ms of looper time.
		ServiceController<BGService> service = Robolectric.buildService(BGService.class).create().startCommand(0, 1);
		start();
		shadowOf(main).clickMenuItem(R.id.action_turnoff);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(200);
		assertTrue(prefs.getLong("manualOffTime", 0) > 0);
		assertTrue(prefs.getBoolean("killApp", false));
		assertTrue(prefs.getBoolean("killService", false));
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void turnOffAnsweredNoChangesNothing() {
		start();
		shadowOf(main).clickMenuItem(R.id.action_turnoff);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(200);
		// Answering no writes nothing: killService never appears in the preferences, and the
		// activity keeps running.
		assertFalse(prefs.contains("killService"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void bgServiceIsStartedAfterTheRecheckAndStoppedInOnStop() {
		Application app = RuntimeEnvironment.getApplication();
		start();
		// No start request exists right after setup, one exists after 2000 ms, and pausing and
		// stopping the activity asks to stop BGService.
		assertNull(shadowOf(app).getNextStartedService());
		idle(2000);
		assertEquals(BGService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		controller.pause().stop();
		assertEquals(BGService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aRunningBGServiceIsNotStartedAgainButStillStoppedInOnStop() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BGService.class);
		// With BGService listed as running by the ActivityManager shadow, no start request
		// follows, but stopping the activity still asks to stop it.
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		start();
		idle(2000);
		assertNull(shadowOf(app).getNextStartedService());
		controller.pause().stop();
		assertEquals(BGService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void smsCounterIsResetWhenItsStampLiesInAnotherMonth() {
		// A counter is reset to 10 and stamped with the current time when its stamp falls in
		// another month. A stamp from last month and one from the same month a year ago both
		// reset, so the year is compared as well as the month. Slot 2 has no stamp, so it keeps
		// its count of 3 and gets no stamp.
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		storeDevice(0, "Last month", "+4911111111", 0);
		storeDevice(1, "Same month last year", "+4922222222", 0);
		storeDevice(2, "No stamp", "+4933333333", 0);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		prefs.edit().putInt("DeviceSendSMSCount0", 3).putLong("DeviceLastSMSCount0", lastMonth.getTimeInMillis())
				.putInt("DeviceSendSMSCount1", 3).putLong("DeviceLastSMSCount1", lastYear.getTimeInMillis())
				.putInt("DeviceSendSMSCount2", 3).commit();
		// Taken before start, so that the new stamp can be checked as no earlier than this.
		long before = System.currentTimeMillis();
		start();
		assertEquals(10, prefs.getInt("DeviceSendSMSCount0", 0));
		assertTrue(prefs.getLong("DeviceLastSMSCount0", 0) >= before);
		assertEquals("10", text(list.getChildAt(0), R.id.smsCount));
		assertEquals(10, prefs.getInt("DeviceSendSMSCount1", 0));
		assertEquals(3, prefs.getInt("DeviceSendSMSCount2", 0));
		assertEquals(0, prefs.getLong("DeviceLastSMSCount2", 0));
	}

	@Test
	public void tappingARowOpensDeviceActivityForThatDevice() {
		storeDevice(0, "Car", "+4911111111", 0);
		storeDevice(1, "Bag", "+4922222222", 2);
		start();
		// The tap stores the slot in LastDeviceOpen and opens DeviceActivity with the
		// push_right_in_fast and push_left_out_fast animations.
		list.getChildAt(1).performClick();
		assertEquals(1, prefs.getInt("LastDeviceOpen", -1));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(R.anim.push_right_in_fast, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_left_out_fast, shadowOf(main).getPendingTransitionExitAnimationResourceId());
	}
}
