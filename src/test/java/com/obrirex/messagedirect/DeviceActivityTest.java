/*
 * Drives DeviceActivity through its command list with Robolectric, against the SMS, SIM and
 * permission state that HostTest sets up. Each test calls start, which stores two devices, marks
 * the SIM ready, builds MainActivity and clicks the second row, so the activity shows slot 1 and
 * the preference keys checked carry index 1. Rows are read back as text by label, and row looks
 * one up by that text. The dialog, enter and confirmSend helpers walk the input and confirmation
 * dialogs. What the app sent is read from the shadow of the default SmsManager and must be one
 * part addressed to PHONE.
 */
package com.obrirex.messagedirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceActivityTest extends HostTest {
	/**
	 * Number of the device under test: every message assertSent checks must go to it, and the
	 * number dialog is expected to be prefilled with it.
	 */
	private static final String PHONE = "+491701234567";
	private DeviceActivity device;
	private LinearLayout list;

	/** Starts the app and opens the device stored at slot 1 from its list row. */
	private void start(int type) {
		// Slot 0 is filled too, so the device opened is the second row and its preference keys use
		// index 1, not 0.
		storeDevice(0, "Other", "+490000000000", 0);
		storeDevice(1, "Tracker", PHONE, type);
		// Without a ready SIM the activity shows the no-SIM dialog instead of sending, so every
		// test starts from a ready state.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.DeviceList)).getChildAt(1).performClick();
		// The intent MainActivity started is passed on, so DeviceActivity receives the same extras
		// a real tap would give it.
		device = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list = device.findViewById(R.id.CommandList);
	}

	/**
	 * Tells row kinds apart by which label view the row holds, checking the headline first:
	 * headlines read "# text", subheadlines "## text", command buttons read as their caption, and
	 * a row with none of the three, such as a separator, reads "---".
	 */
	private String label(View row) {
		TextView head = row.findViewById(R.id.headlineLabel);
		TextView sub = row.findViewById(R.id.subheadlineLabel);
		TextView command = row.findViewById(R.id.commandLabel);
		if (head != null) return "# " + head.getText();
		if (sub != null) return "## " + sub.getText();
		return command != null ? command.getText().toString() : "---";
	}

	private List<String> labels() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) out.add(label(list.getChildAt(i)));
		return out;
	}

	/**
	 * Matches either a command caption or a subheadline, so info buttons on subheadline rows can
	 * be reached; the first match in list order wins, and an absent row fails the test at once.
	 */
	private View row(int labelId) {
		String wanted = device.getString(labelId);
		for (int i = 0; i < list.getChildCount(); i++) {
			String label = label(list.getChildAt(i));
			if (label.equals(wanted) || label.equals("## " + wanted)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + wanted);
	}

	/**
	 * Builds the expected heading labels from resource ids, choosing the prefix from the
	 * resource's entry name. Names starting with commands_headline get "# " and all others get "##
	 * ", which matches what label writes. commands_subheadline1_1 does not start with
	 * commands_headline, so it gets "## ".
	 */
	private List<String> headings(int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) {
			String name = device.getResources().getResourceEntryName(id);
			out.add((name.startsWith("commands_headline") ? "# " : "## ") + device.getString(id));
		}
		return out;
	}

	/**
	 * Presses the positive button of the latest alert dialog, which at each call site is the send
	 * confirmation.
	 */
	private void confirmSend() {
		AlertDialog confirm = dialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The short idle after pressing lets any dialog or toast posted in response appear before the
	 * next lookup.
	 */
	private void enter(AlertDialog input, String value) {
		((EditText) input.findViewById(R.id.textInput)).setText(value);
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	/**
	 * Only the multipart send record of this shadow is read, so sends are checked as the last
	 * multipart message.
	 */
	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/**
	 * Only the last send is compared, so a test that sends twice checks each send right after it
	 * happens.
	 */
	private void assertSent(String text) {
		assertEquals(PHONE, sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(Arrays.asList(text), sms().getLastSentMultipartTextMessageParams().getParts());
	}

	/**
	 * Message text of the latest alert dialog, used for the info and no-SIM dialogs.
	 */
	private String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void commandScreenShowsWhatEachTypeHas() {
		// Types 1 and 3 share this heading list, so the same array fills two slots of expected.
		int[] type2 = {R.string.commands_headline1, R.string.commands_subheadline1_1, R.string.commands_subheadline1_2,
				R.string.commands_subheadline_portal, R.string.commands_headline3, R.string.commands_subheadline3_1,
				R.string.commands_subheadline3_2, R.string.commands_headline4, R.string.commands_subheadline4_1,
				R.string.commands_subheadline4_2, R.string.commands_subheadline4_5, R.string.commands_subheadline4_6,
				R.string.commands_subheadline4_7, R.string.commands_subheadline4_8, R.string.commands_subheadline4_9};
		// Indexed by device type 0 to 3, each entry lists the headings in screen order, and the
		// comparison below is on the whole ordered list.
		int[][] expected = {
			{R.string.commands_headline1, R.string.commands_subheadline1_1, R.string.commands_subheadline1_2,
				R.string.commands_subheadline_portal, R.string.commands_headline2, R.string.commands_subheadline2_1,
				R.string.commands_headline3, R.string.commands_subheadline3_1, R.string.commands_subheadline3_2,
				R.string.commands_subheadline3_3, R.string.commands_headline4, R.string.commands_subheadline4_1,
				R.string.commands_subheadline4_2, R.string.commands_subheadline4_3, R.string.commands_subheadline4_4,
				R.string.commands_subheadline4_5, R.string.commands_subheadline4_6},
			type2,
			{R.string.commands_headline1, R.string.commands_subheadline1_2, R.string.commands_headline2,
				R.string.commands_subheadline2_1, R.string.commands_headline3, R.string.commands_subheadline3_3,
				R.string.commands_headline4, R.string.commands_subheadline4_2, R.string.commands_subheadline4_3,
				R.string.commands_subheadline4_4, R.string.commands_subheadline4_6, R.string.commands_subheadline4_7,
				R.string.commands_subheadline4_9, R.string.commands_subheadline4_10, R.string.commands_subheadline4_11,
				R.string.commands_subheadline4_12},
			type2,
		};
		// Command buttons per type, counted as the labels that are neither headings nor
		// separators. For type 0 the 17 heading labels and any "---" rows are taken from the
		// total, which must leave 23.
		int[] buttons = {23, 15, 27, 15};
		int[] icons = {R.drawable.carprotec, R.drawable.amgotrack, R.drawable.nr0203, R.drawable.minorcam};
		for (int type = 0; type < 4; type++) {
			// start runs once per type in the same test, rewriting slot 1 with the new type and
			// building fresh activities each round.
			start(type);
			List<String> labels = labels();
			List<String> headings = new ArrayList<>();
			// Subheadings pass this test too, because "## " also starts with "#".
			for (String label : labels) if (label.startsWith("#")) headings.add(label);
			assertEquals("type " + type, headings(expected[type]), headings);
			// Separators are subtracted on their own, since label turns them into "---" and not
			// into a heading.
			assertEquals("type " + type, buttons[type], labels.size() - headings.size() - labels.stream().filter("---"::equals).count());
			assertEquals("Tracker", ((Toolbar) device.findViewById(R.id.toolbar)).getTitle().toString());
			// The icon is identified by the drawable resource it was created from.
			assertEquals(icons[type], shadowOf(((ImageView) device.findViewById(R.id.deviceIcon)).getDrawable()).getCreatedFromResId());
			// Only type 2 is checked for separators, at two fixed places in its list.
			if (type == 2) {
				// Separators before the fourth phone-number button and the third beep/LED button.
				assertEquals("---", labels.get(labels.indexOf(device.getString(R.string.command_button_2_1_4)) - 1));
				assertEquals("---", labels.get(labels.indexOf(device.getString(R.string.command_button_4_12_3)) - 1));
			}
		}
	}

	@Test
	public void subheadlineInfoButtonsOpenTheirOwnTexts() {
		// The subheadline3_3 info text depends on the type: type 0 opens subheadline3_3_info2,
		// while type 2 opens subheadline3_3_info.
		start(0);
		row(R.string.commands_subheadline3_3).findViewById(R.id.infoButton).performClick();
		assertEquals(device.getString(R.string.subheadline3_3_info2), message());
		row(R.string.commands_subheadline_portal).findViewById(R.id.infoButton).performClick();
		assertEquals(device.getString(R.string.subheadline_portal_info), message());
		start(2);
		row(R.string.commands_subheadline3_3).findViewById(R.id.infoButton).performClick();
		assertEquals(device.getString(R.string.subheadline3_3_info), message());
	}

	@Test
	public void fixedCommandIsSentAfterConfirmationThenReportedAfterTwoSeconds() {
		start(0);
		// A fixed command asks first, with a title made of execute_command_title, a space and the
		// caption in double quotes.
		row(R.string.command_button_4_6_1).performClick();
		assertEquals(device.getString(R.string.execute_command_title) + " \"" + device.getString(R.string.command_button_4_6_1) + "\"",
				shadowOf(dialog()).getTitle().toString());
		// LOC goes out only after the positive press.
		confirmSend();
		assertSent("LOC");
		// The progress dialog is the latest dialog right after the send; it is still showing until
		// 2000 ms of looper time pass, then it closes and the success toast appears.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idle(2000);
		assertFalse(progress.isShowing());
		assertEquals(device.getString(R.string.command_successfully_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutSimNothingIsSentAndTheNoSimDialogShows() {
		start(0);
		TelephonyManager telephony = (TelephonyManager) device.getSystemService(Context.TELEPHONY_SERVICE);
		// Absent and unknown SIM states both block sending. The null check holds in the second
		// round only because the first round sent nothing either.
		for (int state : new int[] {TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_UNKNOWN}) {
			shadowOf(telephony).setSimState(state);
			row(R.string.command_button_4_6_1).performClick();
			confirmSend();
			assertNull(sms().getLastSentMultipartTextMessageParams());
			assertEquals(device.getString(R.string.no_sim_text), message());
		}
	}

	@Test
	public void withoutNumberOrSmsPermissionNothingIsSent() {
		start(0);
		// An empty stored number for slot 1 stops the send with the error_empty_device_phone
		// toast.
		prefs.edit().putString("DevicePhone1", "").commit();
		row(R.string.command_button_4_6_1).performClick();
		confirmSend();
		assertEquals(device.getString(R.string.error_empty_device_phone), ShadowToast.getTextOfLatestToast());
		prefs.edit().putString("DevicePhone1", PHONE).commit();
		// With SEND_SMS denied, nothing is sent, a permission request for SEND_SMS is made
		// instead, and no progress dialog appears.
		shadowOf(device.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
		row(R.string.command_button_4_6_1).performClick();
		confirmSend();
		assertNull(sms().getLastSentMultipartTextMessageParams());
		assertTrue(Arrays.asList(shadowOf(device).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.SEND_SMS));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void valueCommandStoresTheValueAndSendsBasePlusValue() {
		// A value command opens an input titled with its caption and prefilled with "5" when
		// nothing is stored. The entered value is then appended to FL2 after a comma, giving
		// FL2,7.
		start(2);
		row(R.string.command_button_4_10_3).performClick();
		AlertDialog input = dialog();
		assertEquals(device.getString(R.string.command_button_4_10_3), shadowOf(input).getTitle().toString());
		assertEquals("5", ((EditText) input.findViewById(R.id.textInput)).getText().toString());
		enter(input, "7");
		// The value is stored before the confirmation is answered.
		assertEquals("7", prefs.getString("Device1Command3-9-2", ""));
		confirmSend();
		assertSent("FL2,7");

		// Reopening the dialog shows the stored 7 instead of the default 5.
		row(R.string.command_button_4_10_3).performClick();
		assertEquals("7", ((EditText) dialog().findViewById(R.id.textInput)).getText().toString());
	}

	@Test
	public void timeZoneValueIsAppendedWithoutSeparator() {
		// A stored value prefills the dialog. Unlike FL2 above, TZ is joined to its value with no
		// comma, so +01 gives TZ+01.
		prefs.edit().putString("Device1Command0-1-0", "+05").commit();
		start(2);
		row(R.string.command_button_1_2_1).performClick();
		AlertDialog input = dialog();
		assertEquals("+05", ((EditText) input.findViewById(R.id.textInput)).getText().toString());
		enter(input, "+01");
		confirmSend();
		assertSent("TZ+01");
	}

	@Test
	public void valueDialogRefusesEmptyValuesEmergencyAndShortNumbers() {
		start(0);
		row(R.string.command_button_2_1_1).performClick();
		AlertDialog input = dialog();
		// An empty value and the emergency numbers 110 and 911 each get their own message, and six
		// digits are refused as a wrong number while seven digits are accepted below.
		String[][] cases = {{"", "error_empty_command_value_text"}, {"110", "error_wrong_number_emergency"},
				{"911", "error_wrong_number_emergency"}, {"123456", "error_wrong_number"}};
		for (String[] refused : cases) {
			// Each refused value shows a toast and keeps the same dialog open, so the loop reuses
			// input.
			enter(input, refused[0]);
			// The message id is looked up by resource name, which lets the cases table hold names
			// instead of ids.
			int message = device.getResources().getIdentifier(refused[1], "string", device.getPackageName());
			assertEquals(device.getString(message), ShadowToast.getTextOfLatestToast());
			assertTrue(input.isShowing());
		}
		// Nothing is stored for this command until a value is accepted.
		assertFalse(prefs.contains("Device1Command1-0-0"));
		enter(input, "1234567");
		confirmSend();
		assertSent("A1,1234567");
	}

	@Test
	public void resetIsFollowedByThePortalTextAfterTwoAndAHalfSeconds() {
		start(1);
		// After RESET! the portal text follows on its own. At 2400 ms the last send is still
		// RESET!, and by 2500 ms it is the IP1 text.
		row(R.string.command_button_4_9_1).performClick();
		confirmSend();
		assertSent("RESET!");
		idle(2400);
		assertSent("RESET!");
		idle(100);
		assertSent("IP1,tracking.example,5050");
	}

	@Test
	public void portalOffersTwoReconfigurationTexts() {
		start(3);
		// The two choices in the portal dialog send the host-name text and the numeric-address
		// text, in that order.
		String[] texts = {"IP1,tracking.example,5050", "IP1,203.0.113.17,5050"};
		int[] choices = {R.id.commandLabel, R.id.commandLabel2};
		for (int i = 0; i < 2; i++) {
			row(R.string.command_button_connection_portal).performClick();
			dialog().findViewById(choices[i]).performClick();
			confirmSend();
			assertSent(texts[i]);
		}
	}

	@Test
	public void ownCommandIsAddedListedAndSent() {
		start(0);
		// The caption is checked before the command text: an empty caption gives
		// error_empty_command_caption even with text filled in, and the dialog stays open through
		// both errors.
		device.findViewById(R.id.fab).performClick();
		AlertDialog input = dialog();
		save(input, "", "X");
		assertEquals(device.getString(R.string.error_empty_command_caption), ShadowToast.getTextOfLatestToast());
		save(input, "Where", "");
		assertEquals(device.getString(R.string.error_empty_command_text), ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());
		save(input, "Where", "WHERE#");
		// The first saved command sets Device1IndividualComCount to 1 and appends three rows at
		// the end of the list: a headline5 heading, a separator and the caption.
		assertEquals(1, prefs.getInt("Device1IndividualComCount", 0));
		List<String> labels = labels();
		assertEquals(Arrays.asList("# " + device.getString(R.string.commands_headline5), "---", "Where"),
				labels.subList(labels.size() - 3, labels.size()));
		list.getChildAt(list.getChildCount() - 1).performClick();
		confirmSend();
		assertSent("WHERE#");
	}

	@Test
	public void ownCommandMenuExecutesEditsAndDeletes() {
		// Three own commands are stored as caption and text pairs at indices 0 to 2 with their
		// count, so the last three rows are A, B and C, and first is the index of A.
		prefs.edit().putInt("Device1IndividualComCount", 3)
				.putString("Device1IndividualComCaption0", "A").putString("Device1IndividualCom0", "a")
				.putString("Device1IndividualComCaption1", "B").putString("Device1IndividualCom1", "b")
				.putString("Device1IndividualComCaption2", "C").putString("Device1IndividualCom2", "c").commit();
		start(0);
		int first = list.getChildCount() - 3;
		// The long press opens a menu: commandLabel sends the command, commandLabel2 edits it, and
		// commandLabel3 deletes it after a confirmation.
		longPress(list.getChildAt(first + 1));
		dialog().findViewById(R.id.commandLabel).performClick();
		confirmSend();
		assertSent("b");

		list.getChildAt(first + 1).performLongClick();
		dialog().findViewById(R.id.commandLabel2).performClick();
		AlertDialog edit = dialog();
		assertEquals("b", ((EditText) edit.findViewById(R.id.textInput2)).getText().toString());
		// Editing rewrites index 1 in place and keeps the count at 3.
		save(edit, "B2", "b2");
		assertEquals(3, prefs.getInt("Device1IndividualComCount", 0));
		assertEquals("B2", prefs.getString("Device1IndividualComCaption1", ""));
		assertEquals("b2", prefs.getString("Device1IndividualCom1", ""));

		// Deleting index 0 moves later entries down one place: B2 becomes index 0, c becomes index
		// 1, and the keys at index 2 are removed.
		list.getChildAt(first).performLongClick();
		dialog().findViewById(R.id.commandLabel3).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(2, prefs.getInt("Device1IndividualComCount", 0));
		assertEquals("B2", prefs.getString("Device1IndividualComCaption0", ""));
		assertEquals("c", prefs.getString("Device1IndividualCom1", ""));
		assertFalse(prefs.contains("Device1IndividualCom2"));
		assertEquals(device.getString(R.string.success_command_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals("C", label(list.getChildAt(list.getChildCount() - 1)));
	}

	@Test
	public void deviceNumberIsStoredWithoutSpacesWithTheWorldSimFlag() {
		start(0);
		shadowOf(device).clickMenuItem(R.id.action_add_number);
		AlertDialog input = dialog();
		assertEquals(PHONE, ((EditText) input.findViewById(R.id.textInput)).getText().toString());
		assertEquals(View.VISIBLE, input.findViewById(R.id.radioGroup).getVisibility());
		input.findViewById(R.id.sim_no).performClick();
		((EditText) input.findViewById(R.id.textInput)).setText("+49 171 7654321");
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("+491717654321", prefs.getString("DevicePhone1", ""));
		assertFalse(prefs.getBoolean("DeviceWorldSIM1", true));
		assertEquals(device.getString(R.string.success_number_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(input.isShowing());
	}

	@Test
	public void deviceNumberRefusesEmptyAndShortNumbersAndHidesRadiosForOtherTypes() {
		start(1);
		shadowOf(device).clickMenuItem(R.id.action_add_number);
		AlertDialog input = dialog();
		assertEquals(View.GONE, input.findViewById(R.id.radioGroup).getVisibility());
		String[][] cases = {{" ", "error_empty_number"}, {"12 34 5", "error_wrong_number"}};
		for (String[] refused : cases) {
			((EditText) input.findViewById(R.id.textInput)).setText(refused[0]);
			input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			int message = device.getResources().getIdentifier(refused[1], "string", device.getPackageName());
			assertEquals(device.getString(message), ShadowToast.getTextOfLatestToast());
			assertTrue(input.isShowing());
		}
		assertEquals(PHONE, prefs.getString("DevicePhone1", ""));
	}

	@Test
	public void infoButtonOpensTheCommandsInfo() {
		start(0);
		device.findViewById(R.id.infoButton).performClick();
		assertEquals(device.getString(R.string.commands_info_text), message());
	}

	@Test
	public void backButtonBringsTheListToTheFrontAndBackKeyFinishes() {
		start(0);
		// The toolbar back button starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and the
		// push_left_in_fast / push_right_out_fast pair.
		device.findViewById(R.id.backButton).performClick();
		Intent back = shadowOf(device).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(R.anim.push_left_in_fast, shadowOf(device).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_right_out_fast, shadowOf(device).getPendingTransitionExitAnimationResourceId());

		// start builds a fresh DeviceActivity, so the back key is tried on one that has not used
		// the back button; it finishes the activity with the same enter animation.
		start(0);
		device.onBackPressed();
		assertTrue(device.isFinishing());
		assertEquals(R.anim.push_left_in_fast, shadowOf(device).getPendingTransitionEnterAnimationResourceId());
	}
}
