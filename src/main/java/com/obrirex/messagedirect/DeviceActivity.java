/*
 * Shows the command screen for one saved device and sends its commands by SMS to the phone number
 * stored for that device. onStart picks the device from the preferences, and refreshCommandList
 * builds a scrolling list from a fixed table of categories, subcategories and buttons, filtered by
 * the device type and followed by the user's own saved commands. A tap leads through dialogs: an
 * input button opens a value dialog that stores the value and appends it to a base code, while a
 * fixed button goes straight to the send confirmation. The confirmation checks the number, the
 * permission and the SIM, sends the text and shows a timed progress dialog. All state lives in one
 * SharedPreferences file, under per-device keys that embed currentDevPos as onStart set it.
 */
package com.obrirex.messagedirect;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no device data of its own beyond currentDevPos. Every dialog reads and writes the shared
 * preferences directly. The phone dialog and the custom-command dialogs also call
 * refreshCommandList after writing, so the rebuilt rows and their captured indices match the
 * stored slots.
 */
public class DeviceActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView backButton, infoButton, deviceIcon;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Gives the 30 ms tap feedback that each click handler on this screen fires before it does its
     * work.
     */
    private Vibrator vib;
    /**
     * Set by showProgress and read by hideProgress and onDestroy. At most one progress dialog is
     * referenced at a time, and a new showProgress call dismisses a dialog that is still showing
     * before it replaces the reference.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the timer that closes the progress dialog. hideProgress sets it to null, so a second
     * hideProgress skips removeCallbacks, and showProgress creates a fresh handler on each call.
     */
    public Handler progressHandler;
    public Runnable progressRunnable;
    /**
     * Request code that checkDefaultPermissions hands to requestPermissions along with the missing
     * permissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Type codes as stored under "DeviceType<pos>"; a missing key reads as DEVICE_TYPE_1. The code
     * picks the icon, the visible rows in hasDeviceCategory and hasDeviceSubCategory, the portal
     * entry, one info text and whether the phone dialog shows the SIM choice.
     */
    private static final int DEVICE_TYPE_1 = 0;
    private static final int DEVICE_TYPE_2 = 1;
    private static final int DEVICE_TYPE_3 = 2;
    private static final int DEVICE_TYPE_4 = 3;
    /**
     * Number of built-in categories that refreshCommandList walks, indices 0 to 3. Each of the
     * four counts below gives the subcategories of one category through getSubcategoriesCount. A
     * new subcategory needs its count raised and a case in every table getter. Otherwise its row
     * shows an empty headline and, with a button count of 0, no buttons.
     */
    private final int COMMAND_CATEGORIES_COUNT = 4;
    private final int COMMAND_CATEGORY1_COUNT = 2;
    private final int COMMAND_CATEGORY2_COUNT = 1;
    private final int COMMAND_CATEGORY3_COUNT = 3;
    private final int COMMAND_CATEGORY4_COUNT = 12;
    /**
     * Fixed command sent by the first portal option and, 2500 ms after a reset command, by
     * showAskExecuteDialog.
     */
    private final String COMMAND_RECONFIG = "IP1,tracking.example,5050";
    /**
     * Fixed command sent by the second portal option; like the first, it takes no value from the
     * user.
     */
    private final String COMMAND_RECONFIG2 = "IP1,203.0.113.17,5050";
    /**
     * Taken from the application context. checkSIM reads its SIM state before each send.
     */
    private TelephonyManager phoneManager;
    /**
     * Container that refreshCommandList empties and refills each time it runs.
     */
    private LinearLayout commandList;
    /**
     * Position of the shown device, the number embedded in every per-device preference key.
     * onStart sets it, so a dialog opened later reads and writes the keys of the device shown at
     * that moment.
     */
    private int currentDevPos = 0;

    /**
     * Only binds views, click handlers and system services. The device shown and the list of rows
     * are filled in onStart, so both are rebuilt each time the screen comes back into view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.backButton);
        deviceIcon = findViewById(R.id.deviceIcon);
        infoButton = findViewById(R.id.infoButton);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Every key read or written on this screen lives in this one private file, including
        // DeviceCount, LastDeviceOpen and all keys that carry a device position.
        prefs = getSharedPreferences("MessageDirect_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        phoneManager = (TelephonyManager) getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        // Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. When that activity already sits
        // lower in the task, the activities above it, this one included, are removed instead of a
        // new copy being stacked on top.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
            }
        });

        // The info icon in the toolbar opens the general help text for this screen.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                showInfoCommands();
            }
        });

        // The floating button opens the custom command dialog in create mode. The -1 passed as
        // slot is not read when newCommand is true.
        FloatingActionButton fab = findViewById(R.id.fab);
        commandList = findViewById(R.id.CommandList);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(30);
                showCommandDialog(true, -1);
            }
        });

        // Held in a field so that the same instance is registered in onStart and removed in
        // onStop. SharedPreferences keeps listeners only through weak references, so the field
        // also keeps this one alive.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals("")) {
                }
            }
        };
    }

    /**
     * Shows only the add-number item. Selecting it opens the phone number dialog through
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_add_number).setVisible(true);
        menu.findItem(R.id.action_edit_number).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_number) {
            vib.vibrate(30);
            showTargetPhoneDialog();
            return true;
        }else if (id == R.id.action_edit_number) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to the screen. It asks for missing permissions, picks the device, sets
     * the icon and title, rebuilds the list and starts listening to preference changes, which
     * onStop undoes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkDefaultPermissions();
        //show parameters of last viewed device
        int deviceCount = prefs.getInt("DeviceCount", 0);
        // The stored position is used only if it is below DeviceCount.
        currentDevPos = prefs.getInt("LastDeviceOpen", 0);
        // A stale position falls back to the first device. With DeviceCount 2 and LastDeviceOpen
        // 5, device 0 is shown. With no devices stored both reads give 0, and device 0's keys are
        // read, each returning its default.
        if (currentDevPos >= deviceCount) {
            currentDevPos = 0;
        }
       // With no stored type the device is handled as DEVICE_TYPE_1, and with no caption the title
       // stays empty.
       int deviceType = prefs.getInt("DeviceType"+currentDevPos,DEVICE_TYPE_1);
       String deviceCaption = prefs.getString("DeviceCaption"+currentDevPos,"");
       deviceIcon.setImageResource(getDeviceIconRes(deviceType));
       toolbar.setTitle(deviceCaption);
       // Any exception from the platform action bar is printed and passed over, so start-up still
       // reaches refreshCommandList. The toolbar title has already been set by then either way.
       try {
           getActionBar().setTitle(deviceCaption);
       }catch(Exception e){
           e.printStackTrace();
       }
        refreshCommandList();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, matching the registration at the end of onStart.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing is closed with its window; its timer then only shows the
        // toast.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the whole list from the preferences in a fixed order. For each category the device
     * type has, it adds a headline, then each visible subcategory with its info button and command
     * rows, then the portal entry after category 0, and finally the user's own commands. Rows are
     * inflated without a parent and appended, so the order of the addView calls is the order on
     * screen.
     */
    private void refreshCommandList() {
        if(commandList != null) {
            commandList.removeAllViews();
        }
        LayoutInflater inflater = getLayoutInflater();
        // The type is read here rather than passed in, so a call from any dialog uses the type now
        // stored for currentDevPos.
        int deviceType = prefs.getInt("DeviceType"+currentDevPos,DEVICE_TYPE_1);
        // For a DEVICE_TYPE_2 device, category 1 fails hasDeviceCategory, so only categories 0, 2
        // and 3 get headlines.
        for (int i = 0; i < COMMAND_CATEGORIES_COUNT; i++) {
            if (hasDeviceCategory(deviceType, i)) {
                //add a headline   layout
                View addView = inflater.inflate(R.layout.command_headline, null);
                // A headline is added whenever hasDeviceCategory allows the category, even if none
                // of its subcategories passes hasDeviceSubCategory. For a type code outside the
                // four constants, category 2 gets a headline with no rows beneath it.
                TextView headlineLabel = addView.findViewById(R.id.headlineLabel);
                headlineLabel.setText(getCategoryHeadline(i));
                commandList.addView(addView);
                //add subheadlines(subcategories) and buttons
                int subcategories = getSubcategoriesCount(i);
                // Subcategories are visited in index order. For DEVICE_TYPE_3 only subcategory 1
                // of category 0 and subcategory 2 of category 2 pass.
                for (int k = 0; k < subcategories; k++) {
                    if (hasDeviceSubCategory(deviceType,i, k)) {
                        addView = inflater.inflate(R.layout.command_subheadline, null);
                        TextView subheadlineLabel = addView.findViewById(R.id.subheadlineLabel);
                        ImageView subheadlineInfoButton = addView.findViewById(R.id.infoButton);
                        final String subheadlineText = getCategorySubHeadline(i,k);
                        subheadlineLabel.setText(subheadlineText);
                        // Only category 2, subcategory 2 uses deviceType here; every other row has
                        // one info text for all types.
                        final String infoText = getCategorySubHeadlineInfo(i,k,deviceType);
                        // subheadlineText and infoText are final copies made in each pass, so each
                        // info button shows the text of its own row.
                        subheadlineInfoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                vib.vibrate(30);
                                showInfoBox(subheadlineText, infoText);
                            }
                        });
                        commandList.addView(addView);

                        // add a list of buttons
                        int subcategoryButtonsCount = getSubcategoryButtonsCount(i, k);
                        // Buttons are visited in position order, and the same three indices i, k
                        // and p look up label, base code, default value and prompt in the parallel
                        // tables.
                        for(int p = 0; p < subcategoryButtonsCount; p++) {
                            // A separator goes before a button, not after it. In category 1,
                            // subcategory 0, the gap before button 3 puts A1, B1 and C1 above it
                            // and A0, B0 and C0 below. In category 3, subcategory 11, the gap
                            // falls before button 2, between beep1 and LED0.
                            if (i == 1 && k == 0) {
                                switch (p) {
                                    case 3: { // item separator
                                        addView = inflater.inflate(R.layout.command_placeholder, null);
                                        commandList.addView(addView);
                                    }
                                }
                            }
                            else
                            if (i == 3 && k == 11) {
                                switch (p) {
                                    case 2: { // item separator
                                        addView = inflater.inflate(R.layout.command_placeholder, null);
                                        commandList.addView(addView);
                                    }
                                }
                            }
                            // Each button becomes one command_line row labelled from
                            // getSubcategoryButtonsText at the same indices.
                            addView = inflater.inflate(R.layout.command_line, null);
                            TextView commandLabel = addView.findViewById(R.id.commandLabel);
                            final String buttonLabel = getSubcategoryButtonsText(i, k, p);
                            commandLabel.setText(buttonLabel);

                            // Used only as a fallback: the tap handler reads the stored value
                            // under commandKey and takes this default when that key is absent.
                            final String commandValueDefault = getSubcategoryButtonsDefaultValues(i, k, p);
                            // Stored values are keyed per device and per button, as
                            // "Device<pos>Command<category>-<subcategory>-<button>". For example,
                            // device 2, category 3, subcategory 4, button 0 gives
                            // "Device2Command3-4-0". The built-in default applies only while no
                            // value has been saved under that key. The value is read on each tap,
                            // so a value sent from this screen is offered the next time.
                            final String commandKey = "Device" + currentDevPos + "Command" + i + "-" + k + "-" + p;
                            // The base code must not be empty, since substring on an empty string
                            // would throw. Every button counted by getSubcategoryButtonsCount
                            // therefore needs an entry in getSubcategoryButtonsBaseCommands.
                            final String baseSMSCode = getSubcategoryButtonsBaseCommands(i, k, p);
                            boolean isInput = false;
                            // A button asks for a value when its base code ends in a comma, or
                            // when the code is exactly "TZ". For example "A1," opens the value
                            // dialog, while "A0" and "Mode4" are sent as written.
                            if (baseSMSCode.substring(baseSMSCode.length() - 1, baseSMSCode.length()).equals(",") || baseSMSCode.equals("TZ")) {
                                isInput = true;
                            }
                            // The prompt is fetched for every button but shown only by the value
                            // dialog of an input button.
                            final String dialogText = getSubcategoryButtonsDialogText(i, k, p);
                            // Final copies of the loop indices and the input flag, so the click
                            // handler of each row keeps the values of its own button.
                            final int CATEGORY = i;
                            final int SUBCATEGORY = k;
                            final int BUTTONPOS = p;
                            final boolean ISINPUT = isInput;
                            // A row tap either opens the value dialog, which ends in the send
                            // confirmation, or opens the confirmation directly. Nothing is sent
                            // without passing showAskExecuteDialog.
                            addView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    vib.vibrate(30);
                                    // Input buttons open the value dialog prefilled with the
                                    // stored value. Fixed commands go straight to the
                                    // confirmation.
                                    if (ISINPUT) {
                                        showCommandInput(buttonLabel, baseSMSCode, dialogText, prefs.getString(commandKey, commandValueDefault), CATEGORY, SUBCATEGORY, BUTTONPOS);
                                    } else {
                                        showAskExecuteDialog(buttonLabel, baseSMSCode);
                                    }
                                }
                            });
                            // The row is added after any separator from the switch above, so the
                            // gap stays in front of it.
                            commandList.addView(addView);
                        }
                        //add connection portal subheadline and button after the second subcategory of the first category
                        if (i==0 && k==1) {
                            // DEVICE_TYPE_3 gets no portal entry.
                            if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                                addView = inflater.inflate(R.layout.command_subheadline, null);
                                TextView portalSubheadlineLabel = addView.findViewById(R.id.subheadlineLabel);
                                ImageView portalInfoButton = addView.findViewById(R.id.infoButton);
                                // The headline text is resolved once into a final string, so the
                                // info dialog can use it as its title.
                                final String subText = getString(R.string.commands_subheadline_portal);
                                portalSubheadlineLabel.setText(R.string.commands_subheadline_portal);
                                portalInfoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        vib.vibrate(30);
                                        showInfoBox(subText, getString(R.string.subheadline_portal_info));
                                    }
                                });
                                commandList.addView(addView);
                                //add a portal command button too
                                addView = inflater.inflate(R.layout.command_line, null);
                                // The portal row has no stored value and no base code. Its tap
                                // opens showPortalOptions, which sends one of two fixed commands.
                                TextView portalCommandLabel = addView.findViewById(R.id.commandLabel);
                                final String buttonLabel = getString(R.string.command_button_connection_portal);
                                portalCommandLabel.setText(buttonLabel);
                                addView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        vib.vibrate(30);
                                        showPortalOptions(buttonLabel);
                                    }
                                });
                                commandList.addView(addView);
                            }
                        }
                    }
                }
            }
        }
        //show individual commands
        int individualComCount = prefs.getInt("Device" + currentDevPos + "IndividualComCount", 0);
        // Custom commands live in slots 0 to count-1 under "Device<pos>IndividualComCaption<i>"
        // and "Device<pos>IndividualCom<i>". removeCommand and showCommandDialog keep the slots
        // dense, so this loop reaches every one. With a count of 0 no headline is added.
        if (individualComCount > 0) {
            //add a headline   layout
            View addView = inflater.inflate(R.layout.command_headline, null);
            // The custom section always comes after all built-in categories, whatever the device
            // type.
            TextView headlineLabel = addView.findViewById(R.id.headlineLabel);
            headlineLabel.setText(R.string.commands_headline5);
            commandList.addView(addView);
            //add a placeholder
            addView = inflater.inflate(R.layout.command_placeholder, null);
            // A spacer row separates the custom headline from the first custom command.
            commandList.addView(addView);
            //add all individual commands
            for (int i = 0; i < individualComCount; i++) {
                // One row per slot, in slot order; a slot missing from the preferences shows an
                // empty caption and sends an empty text.
                addView = inflater.inflate(R.layout.command_line, null);
                TextView commandLabel = addView.findViewById(R.id.commandLabel);
                // Caption and command are read while the list is built. An edit or delete rebuilds
                // the list, so the text these handlers hold stays in step with the stored slot.
                final String caption = prefs.getString("Device" + currentDevPos + "IndividualComCaption" + i, "");
                final String command = prefs.getString("Device" + currentDevPos + "IndividualCom" + i, "");
                commandLabel.setText(caption);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vib.vibrate(30);
                        showAskExecuteDialog(caption, command);
                    }
                });
                // Final copy of the slot index for the long-press handler, matching the keys read
                // just above.
                final int commandIndex = i;
                addView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        vib.vibrate(30);
                        // The index passed on is the stored slot, which edit and delete use as
                        // their key. Returning true consumes the press, so no click follows.
                        showCommandOptions(commandIndex, caption, command);
                        return true;
                    }
                });
                commandList.addView(addView);
            }
        }
    }

    /**
     * Deletes one custom command and closes the gap by copying later slots down one place. pos
     * must be a stored slot from 0 to count-1, as the long-press handler passes. The buffers hold
     * count-1 entries and have no room if no slot is skipped. With three commands and pos 1, slots
     * 0 and 2 are written to 0 and 1, slot 2 is removed and the count becomes 2.
     */
    private void removeCommand(int pos) {
        int comCount = prefs.getInt("Device" + currentDevPos + "IndividualComCount", 0);
        // maxComs is both the new count and the old highest slot, the one that becomes free once
        // the rest have moved down.
        int maxComs = comCount - 1;
        // The floor only matters when the count is 0, and then the block below is skipped, so
        // nothing is changed.
        if (maxComs < 0) {
            maxComs = 0;
        }
        // Each edit below is committed on its own, so the preferences are written to disk step by
        // step rather than in one batch.
        if (comCount > 0) {
            String[] tmpComCaptions = new String[maxComs];
            String[] tmpCommands = new String[maxComs];
            int index = 0;
            // The loop walks the old slots 0 to count-1 and copies all but pos, in order, to the
            // front of the buffers.
            for (int i = 0; i < comCount; i++) {
                if (i == pos) {
                    //skip this command it will deleted
                    continue;
                } else {
                    tmpComCaptions[index] = prefs.getString("Device" + currentDevPos + "IndividualComCaption" + i, "");
                    tmpCommands[index] = prefs.getString("Device" + currentDevPos + "IndividualCom" + i, "");
                    index += 1;
                }
            }
            //save the remaining commands back to the preferences
            if (index > 0) {
                // Rewrites slots 0 to index-1 with the compacted list. Deleting the only command
                // skips this loop, and the removal that follows clears slot 0 and sets the count
                // to 0.
                for (int i = 0; i < index; i++) {
                    prefs.edit().putString("Device" + currentDevPos + "IndividualComCaption" + i, tmpComCaptions[i]).commit();
                    prefs.edit().putString("Device" + currentDevPos + "IndividualCom" + i, tmpCommands[i]).commit();
                }
            }
            //delete the maximum

            prefs.edit().remove("Device" + currentDevPos + "IndividualComCaption" + maxComs).commit();
            // Only the single slot maxComs is deleted, because exactly one slot was freed by the
            // shift.
            prefs.edit().remove("Device" + currentDevPos + "IndividualCom" + maxComs).commit();
            prefs.edit().putInt("Device" + currentDevPos + "IndividualComCount", maxComs).commit();
        }
    }

    /**
     * Edits the SMS number of the current device and, for DEVICE_TYPE_1 only, a yes/no SIM choice.
     * The save button gets a null listener in the builder and its real handler in onShow, so a
     * failed check leaves the dialog open. setCancelable(false) means only the two buttons close
     * it.
     */
    private void showTargetPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The device caption is quoted in the title and in the message, so the user sees which
        // device the number belongs to.
        String title = getString(R.string.phone_number) + " \"" + prefs.getString("DeviceCaption" + currentDevPos, "") + "\"";
        String text = "\n" + getString(R.string.target_phone_info2) + " \"" + prefs.getString("DeviceCaption" + currentDevPos, "") + "\" (" + getString(R.string.including_country_code) + "):";
        builder.setTitle(title);
        builder.setMessage(text);
        LayoutInflater inflater = getLayoutInflater();
        final View content = inflater.inflate(R.layout.input_phone, null);
        final EditText input = content.findViewById(R.id.textInput);
        final TextView radioTitle = content.findViewById(R.id.radioTitle);
        final RadioGroup radioGroup = content.findViewById(R.id.radioGroup);
        final RadioButton radioYes = content.findViewById(R.id.sim_yes);
        final RadioButton radioNo = content.findViewById(R.id.sim_no);
        // The field is prefilled with the stored number, and the cursor is put after its last
        // character.
        String phone = prefs.getString("DevicePhone" + currentDevPos, "");
        int deviceType = prefs.getInt("DeviceType"+currentDevPos,DEVICE_TYPE_1);
        input.setText(phone);
        input.setSelection(phone.length());

        // With nothing stored, the SIM flag defaults to true for DEVICE_TYPE_1 and to false for
        // other types. Other types never see the radio group, yet its checked state is still saved
        // on each successful save.
        boolean isWorldSIM;
        if(deviceType == DEVICE_TYPE_1){
            isWorldSIM = prefs.getBoolean("DeviceWorldSIM" + currentDevPos, true);
            radioGroup.setVisibility(View.VISIBLE);
            radioTitle.setVisibility(View.VISIBLE);
        }else{
            isWorldSIM = prefs.getBoolean("DeviceWorldSIM" + currentDevPos, false);
            radioGroup.setVisibility(View.GONE);
            radioTitle.setVisibility(View.GONE);
        }
        if (isWorldSIM) {
            radioNo.setChecked(false);
            radioYes.setChecked(true);
        } else {
            radioYes.setChecked(false);
            radioNo.setChecked(true);
        }
        builder.setView(content);
        // The null listener only creates the button; the handler added in onShow replaces the
        // builder's click handling, so the dialog closes only when dismiss is called.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(30);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        // Back and outside taps are ignored, so the dialog ends through Save or Cancel.
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        boolean dismiss = false;
                        // Spaces are removed before the checks and before saving. For example "+1
                        // 555 0100" becomes "+15550100", nine characters, and is accepted, while
                        // "12 34 5" becomes "12345", five characters, and is refused.
                        String phone = input.getText().toString().replaceAll(" ", "");
                        if (!phone.equals("")) {
                            // Only the length is tested, and the plus sign counts as a character;
                            // no other format rule applies.
                            if (phone.length() >= 7) {
                                prefs.edit().putString("DevicePhone" + currentDevPos, phone).commit();
                                if (radioYes.isChecked()) {
                                    prefs.edit().putBoolean("DeviceWorldSIM" + currentDevPos, true).commit();
                                } else {
                                    prefs.edit().putBoolean("DeviceWorldSIM" + currentDevPos, false).commit();
                                }
                                // The list is rebuilt and the success toast shown before the
                                // dialog closes.
                                refreshCommandList();
                                Toast.makeText(getApplicationContext(), getString(R.string.success_number_saved), Toast.LENGTH_LONG).show();
                                dismiss = true;
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_wrong_number), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_empty_number), Toast.LENGTH_LONG).show();
                        }
                        if (dismiss) {
                            alert.dismiss();
                        }
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Asks for the value of an input button, stores it under the button's key, and hands base code
     * plus value to showAskExecuteDialog. The value is stored before the user confirms, so
     * cancelling the confirmation still keeps it as the next prefill.
     */
    private void showCommandInput(String title, String basecommand, String dialogText, String valueDefault, int category, int subcategory, int buttonpos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View content = inflater.inflate(R.layout.input_command_value, null);
        builder.setTitle(title);
        builder.setMessage("\n" + dialogText);
        final EditText input = content.findViewById(R.id.textInput);
        // Buttons that isSubcategoryButtonsNumber marks get the phone keypad. The rest get a text
        // keyboard without suggestions.
        boolean isNumber = isSubcategoryButtonsNumber(category, subcategory, buttonpos);
        if (isNumber) {
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        // valueDefault is the stored value or the table default, both non-null strings, so the
        // cursor can be placed after its last character.
        input.setText(valueDefault);
        input.setSelection(valueDefault.length());
        builder.setView(content);
        builder.setPositiveButton(R.string.send, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(30);
                dialogInterface.dismiss();
            }
        });
        // Same pattern as the phone dialog: the Send handler is attached in onShow, so an empty or
        // refused value keeps the dialog open.
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        boolean dismiss = false;
                        // The value is taken as typed: spaces are not stripped, unlike in the
                        // phone dialog.
                        String value = input.getText().toString();
                        if (!value.equals("")) {
                            // Only category 1 values get the number checks. "110" and "911" are
                            // refused with their own message, and anything under 7 characters gets
                            // the general one. Each refusal returns early, so nothing is stored
                            // and the dialog stays open. A category 3 speed value of "50" is
                            // numeric but not checked.
                            if (isNumber && category == 1) {
                                if (!value.equals("110") && !value.equals("911")) {
                                    if (value.length() >= 7) {
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_wrong_number), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_wrong_number_emergency), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            //save value to prefs
                            prefs.edit().putString("Device" + currentDevPos + "Command" + category + "-" + subcategory + "-" + buttonpos, value).commit();
                            // The value is appended without a separator; the comma, if any, is
                            // part of the base code. "Speed1," with the default "50" gives
                            // "Speed1,50", and "TZ" with "+02" gives "TZ+02".
                            final String command = basecommand + value;
                            // The confirmation opens 50 ms later on the main thread, after this
                            // dialog has been dismissed later in the same click.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    showAskExecuteDialog(title, command);
                                }
                            }, 50);
                            dismiss = true;
                        } else {
                            if (value.equals("")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_empty_command_value_text), Toast.LENGTH_LONG).show();
                            }
                        }
                        if (dismiss) {
                            alert.dismiss();
                        }
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Creates or edits a custom command made of a caption and a free SMS text. In create mode the
     * command is appended at the end; in edit mode slot number is overwritten in place and the
     * count stays the same.
     */
    private void showCommandDialog(boolean newCommand, int number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (newCommand) {
            builder.setTitle(getString(R.string.new_command));
        } else {
            builder.setTitle(getString(R.string.command_edit));
        }
        LayoutInflater inflater = getLayoutInflater();
        final View content = inflater.inflate(R.layout.input_command, null);
        final EditText input = content.findViewById(R.id.textInput);
        final EditText input2 = content.findViewById(R.id.textInput2);
        // Edit mode prefills both fields from slot number, and the cursors go after the last
        // character of each.
        if (!newCommand) {
            String caption = prefs.getString("Device" + currentDevPos + "IndividualComCaption" + number, "");
            String command = prefs.getString("Device" + currentDevPos + "IndividualCom" + number, "");
            input.setText(caption);
            input2.setText(command);
            input.setSelection(caption.length());
            input2.setSelection(command.length());
        }
        builder.setView(content);
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(30);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        boolean dismiss = false;
                        String caption = input.getText().toString();
                        String command = input2.getText().toString();
                        // Both fields must be non-empty. The caption is checked first, so with
                        // both empty only the caption message appears.
                        if (!caption.equals("") && !command.equals("")) {
                            int index;
                            if (newCommand) {
                                // With two stored commands, a new one goes to slot 2 and the count
                                // becomes 3. The count is raised before the text is written.
                                index = prefs.getInt("Device" + currentDevPos + "IndividualComCount", 0);
                                prefs.edit().putInt("Device" + currentDevPos + "IndividualComCount", index + 1).commit();
                            } else {
                                index = number;
                            }
                            // Caption and text share the slot index, the key pair that
                            // refreshCommandList, removeCommand and the edit prefill read.
                            prefs.edit().putString("Device" + currentDevPos + "IndividualComCaption" + index, caption).commit();
                            prefs.edit().putString("Device" + currentDevPos + "IndividualCom" + index, command).commit();
                            Toast.makeText(getApplicationContext(), getString(R.string.success_command_saved), Toast.LENGTH_LONG).show();
                            dismiss = true;
                            // The rebuild runs after the success toast, so the new or changed row
                            // is visible once the dialog closes.
                            refreshCommandList();
                        } else {
                            if (caption.equals("")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_empty_command_caption), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_empty_command_text), Toast.LENGTH_LONG).show();
                            }
                        }
                        if (dismiss) {
                            alert.dismiss();
                        }
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Long-press menu for a custom command, with send, edit and delete. Each choice closes this
     * menu before it opens the next dialog, passing on the same slot number. Unlike the other
     * dialogs this one keeps the default cancelable behaviour, so back or an outside tap also
     * closes it.
     */
    private void showCommandOptions(int number, String caption, String command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View content = inflater.inflate(R.layout.command_menu, null);
        builder.setTitle(getString(R.string.command) + " \"" + caption + "\"");
        final TextView commandExecute = content.findViewById(R.id.commandLabel);
        final TextView commandEdit = content.findViewById(R.id.commandLabel2);
        final TextView commandDelete = content.findViewById(R.id.commandLabel3);
        builder.setView(content);
        // The dialog is created before the handlers are attached, since each handler dismisses it.
        final AlertDialog alert = builder.create();
        commandExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                alert.dismiss();
                showAskExecuteDialog(caption, command);
            }
        });
        commandEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                alert.dismiss();
                showCommandDialog(false, number);
            }
        });
        commandDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                alert.dismiss();
                showAskDeleteDialog(number, caption);
            }
        });
        alert.show();
    }

    /**
     * Offers two fixed reconfiguration commands. Each goes through the normal confirmation with
     * the portal button's caption as title, and no value is asked for.
     */
    private void showPortalOptions(String caption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View content = inflater.inflate(R.layout.portal_options, null);
        builder.setTitle(getString(R.string.commands_subheadline_portal));
        final TextView commandConnect = content.findViewById(R.id.commandLabel);
        final TextView commandIP = content.findViewById(R.id.commandLabel2);
        builder.setView(content);
        final AlertDialog alert = builder.create();
        commandConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                alert.dismiss();
                // The first option sends COMMAND_RECONFIG, the same text that follows a reset
                // command.
                showAskExecuteDialog(caption, COMMAND_RECONFIG);
            }
        });
        commandIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vib.vibrate(30);
                alert.dismiss();
                showAskExecuteDialog(caption, COMMAND_RECONFIG2);
            }
        });
        alert.show();
    }

    /**
     * Final step for every command, whether built-in, custom or portal: it confirms, then sends
     * text to the number stored for the current device. The Send handler is set in onShow, and
     * each of its branches ends by dismissing the dialog, so a failed check does not leave it
     * open.
     */
    private void showAskExecuteDialog(final String title, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.execute_command_title) + " \"" + title + "\"");
        builder.setMessage(getString(R.string.execute_command_info));
        builder.setPositiveButton(R.string.send, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(30);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        // An empty string is read when no phone number has been saved for this
                        // device. Then, or without the SMS permission, nothing is sent: a toast asks
                        // for the number, or the permissions are requested again. checkSIM is
                        // tested here and again inside sendSMSSingle. When it fails, nothing is
                        // sent and the no-SIM dialog is shown instead of the progress dialog.
                        final String receiverNo = prefs.getString("DevicePhone" + currentDevPos, "");
                        if (receiverNo.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_empty_device_phone), Toast.LENGTH_LONG).show();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                            checkDefaultPermissions();
                        } else if (checkSIM()) {
                            // The whole text goes to sendSMSSingle, which checks the SIM a second
                            // time before handing it to SmsManager.
                            sendSMSSingle(receiverNo, text);
                            // A command equal to "RESET!", ignoring case, is followed 2500 ms
                            // later by COMMAND_RECONFIG to the same number. That is after the 2000
                            // ms progress timer, so the success toast appears before the second
                            // SMS goes out. A custom command typed as "reset!" triggers the same
                            // follow-up.
                            if (text.toUpperCase().equals("RESET!")) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        sendSMSSingle(receiverNo, COMMAND_RECONFIG);
                                    }
                                }, 2500);
                            }
                            // The progress dialog opens right after the send call returns and
                            // follows only its own timer, not any delivery report.
                            showProgress(getString(R.string.command_sending));
                        } else {
                            noSIMDialog();
                        }
                        // Runs after every branch, including the empty-number toast and the
                        // permission request, so the user has to start again from the list.
                        alert.dismiss();
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Confirms deletion of custom slot pos. removeCommand runs before refreshCommandList, so the
     * rebuilt rows and their long-press indices match the compacted slots.
     */
    private void showAskDeleteDialog(final int pos, String caption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_command_title) + " \"" + caption + "\"");
        builder.setMessage(getString(R.string.delete_command_text));
        builder.setPositiveButton(R.string.delete, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(30);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        // pos is the slot captured when the list was last built, still valid
                        // because each change to the slots rebuilds the list.
                        removeCommand(pos);
                        refreshCommandList();
                        alert.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.success_command_deleted), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Plain help dialog with one OK button. setCancelable(false) means only that button closes it.
     */
    private void showInfoCommands() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.info));
        builder.setMessage(getString(R.string.commands_info_text));
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        alert.dismiss();
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Shows the info text of one subheadline, with the subheadline itself as title. Only the OK
     * button closes it.
     */
    private void showInfoBox(String title, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(info);
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        alert.dismiss();
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Shown instead of the progress dialog when checkSIM fails at the confirmation step. Only its
     * OK button closes it.
     */
    private void noSIMDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.no_sim_title));
        builder.setMessage(getString(R.string.no_sim_text));
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vib.vibrate(30);
                        alert.dismiss();
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as not ready. Any other state, a locked
     * SIM included, returns true and lets sending go ahead.
     */
    public boolean checkSIM() {
        int simState = phoneManager.getSimState();
        boolean ready = false;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT: // = 1
                Log.e("SIM STATE", "absent");
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN: // = 0
                Log.e("SIM STATE", "unknown");
                break;
            // Every state other than the two above falls through to here.
            default:
                ready = true;
        }
        return ready;
    }

    /**
     * Splits msg with divideMessage, so a long text goes out as a multipart message and a short
     * one as a single part. The sent and delivery intents are null, so nothing reports whether the
     * SMS left the phone or arrived.
     */
    public void sendSMSSingle(String phoneNo, String msg) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(msg);
        // The SIM is checked again here, so a direct call, such as the delayed reconfiguration
        // after a reset, is skipped as well when no usable SIM is found.
        if (checkSIM()) {
            smsManager.sendMultipartTextMessage(phoneNo, null, parts, null, null);
            Log.e("Single SMS", "send");
        }
    }

    /**
     * Shows a non-cancelable progress dialog for 2000 ms. The timer then closes it through
     * hideProgress and shows the success toast.
     */
    public void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // From API 21 on, the dialog is built with the app's dialog style; older versions use the
        // default theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(DeviceActivity.this, R.style.MyDialogStyle);
        } else {
            progressDialog = new ProgressDialog(DeviceActivity.this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new handler and runnable are created on each call and stored in the fields, so
        // hideProgress cancels the timer of the latest call.
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(getApplicationContext(), R.string.command_successfully_sent, Toast.LENGTH_LONG).show();
            }
        };
        // The timer starts after show, so the dialog stays up for 2000 ms whether or not the
        // message was handed over.
        progressHandler.postDelayed(progressRunnable, 2000);
    }

    /**
     * Dismisses the dialog if it is still showing and cancels the pending timer. Clearing
     * progressHandler makes a second call skip the removal.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }
    }

    /**
     * On API 23 and above, collects whichever of the four SMS and phone-state permissions are not
     * granted and asks for them in one system prompt. It returns false when a request was made.
     * Below API 23 permissions are granted at install, so it returns true.
     */
    private boolean checkDefaultPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int sms = checkSelfPermission(Manifest.permission.SEND_SMS);
            int readSms = checkSelfPermission(Manifest.permission.READ_SMS);
            int receiveSms = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
            int readPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // Only the permissions still missing are listed. If only READ_PHONE_STATE is missing,
            // the prompt asks for that one alone.
            List<String> dangeriousPerm = new ArrayList<>();
            if (sms != PackageManager.PERMISSION_GRANTED) {
                dangeriousPerm.add(Manifest.permission.SEND_SMS);
            }
            if (readSms != PackageManager.PERMISSION_GRANTED) {
                dangeriousPerm.add(Manifest.permission.READ_SMS);
            }
            if (receiveSms != PackageManager.PERMISSION_GRANTED) {
                dangeriousPerm.add(Manifest.permission.RECEIVE_SMS);
            }
            if (readPhone != PackageManager.PERMISSION_GRANTED) {
                dangeriousPerm.add(Manifest.permission.READ_PHONE_STATE);
            }
            // An empty list means all four are granted and no prompt is shown.
            if (!dangeriousPerm.isEmpty()) {
                requestPermissions(dangeriousPerm.toArray(new String[dangeriousPerm.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * The system back key finishes the screen, then the same slide animation as the toolbar back
     * button is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
    }

    //GETTERS
    private String getCategoryHeadline(int category) {
        // Maps category 0 to 3 to its headline string. Any other number gives an empty string.
        String headline = "";
        switch (category) {
            case 0:
                headline = getString(R.string.commands_headline1);
                break;
            case 1:
                headline = getString(R.string.commands_headline2);
                break;
            case 2:
                headline = getString(R.string.commands_headline3);
                break;
            case 3:
                headline = getString(R.string.commands_headline4);
                break;
        }
        return headline;
    }

    private String getCategorySubHeadline(int category, int subcategory) {
        // Two-level table keyed by category and subcategory. Its cases must cover every pair that
        // getSubcategoriesCount allows, and a pair without a case yields an empty headline.
        String subheadline = "";
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0:
                        subheadline = getString(R.string.commands_subheadline1_1);
                        break;
                    case 1:
                        subheadline = getString(R.string.commands_subheadline1_2);
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        subheadline = getString(R.string.commands_subheadline2_1);
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        subheadline = getString(R.string.commands_subheadline3_1);
                        break;
                    case 1:
                        subheadline = getString(R.string.commands_subheadline3_2);
                        break;
                    case 2:
                        subheadline = getString(R.string.commands_subheadline3_3);
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        subheadline = getString(R.string.commands_subheadline4_1);
                        break;
                    case 1:
                        subheadline = getString(R.string.commands_subheadline4_2);
                        break;
                    case 2:
                        subheadline = getString(R.string.commands_subheadline4_3);
                        break;
                    case 3:
                        subheadline = getString(R.string.commands_subheadline4_4);
                        break;
                    case 4:
                        subheadline = getString(R.string.commands_subheadline4_5);
                        break;
                    case 5:
                        subheadline = getString(R.string.commands_subheadline4_6);
                        break;
                    case 6:
                        subheadline = getString(R.string.commands_subheadline4_7);
                        break;
                    case 7:
                        subheadline = getString(R.string.commands_subheadline4_8);
                        break;
                    case 8:
                        subheadline = getString(R.string.commands_subheadline4_9);
                        break;
                    case 9:
                        subheadline = getString(R.string.commands_subheadline4_10);
                        break;
                    case 10:
                        subheadline = getString(R.string.commands_subheadline4_11);
                        break;
                    case 11:
                        subheadline = getString(R.string.commands_subheadline4_12);
                        break;
                }
                break;
        }
        return subheadline;
    }

    private String getCategorySubHeadlineInfo(int category, int subcategory,int deviceType) {
        // Uses the same keys as getCategorySubHeadline. Only category 2, subcategory 2 depends on
        // the type: DEVICE_TYPE_1 gets the info2 string, and every other type the plain one.
        String subheadlinetext = "";
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0:
                        subheadlinetext = getString(R.string.subheadline1_1_info);
                        break;
                    case 1:
                        subheadlinetext = getString(R.string.subheadline1_2_info);
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        subheadlinetext = getString(R.string.subheadline2_1_info);
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        subheadlinetext = getString(R.string.subheadline3_1_info);
                        break;
                    case 1:
                        subheadlinetext = getString(R.string.subheadline3_2_info);
                        break;
                    case 2:
                        if (deviceType == DEVICE_TYPE_1) {
                            subheadlinetext = getString(R.string.subheadline3_3_info2);
                        }
                        else {
                            subheadlinetext = getString(R.string.subheadline3_3_info);
                        }
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        subheadlinetext = getString(R.string.subheadline4_1_info);
                        break;
                    case 1:
                        subheadlinetext = getString(R.string.subheadline4_2_info);
                        break;
                    case 2:
                        subheadlinetext = getString(R.string.subheadline4_3_info);
                        break;
                    case 3:
                        subheadlinetext = getString(R.string.subheadline4_4_info);
                        break;
                    case 4:
                        subheadlinetext = getString(R.string.subheadline4_5_info);
                        break;
                    case 5:
                        subheadlinetext = getString(R.string.subheadline4_6_info);
                        break;
                    case 6:
                        subheadlinetext = getString(R.string.subheadline4_7_info);
                        break;
                    case 7:
                        subheadlinetext = getString(R.string.subheadline4_8_info);
                        break;
                    case 8:
                        subheadlinetext = getString(R.string.subheadline4_9_info);
                        break;
                    case 9:
                        subheadlinetext = getString(R.string.subheadline4_10_info);
                        break;
                    case 10:
                        subheadlinetext = getString(R.string.subheadline4_11_info);
                        break;
                    case 11:
                        subheadlinetext = getString(R.string.subheadline4_12_info);
                        break;
                }
                break;
        }
        return subheadlinetext;
    }

    private String getSubcategoryButtonsText(int category, int subcategory, int buttonpos) {
        // Button labels keyed by category, subcategory and position. The positions must stay
        // aligned with getSubcategoryButtonsBaseCommands, getSubcategoryButtonsCount and the other
        // button tables, since refreshCommandList looks all of them up with the same three
        // indices.
        String buttontext = "";
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_1_1_1);
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_1_2_1);
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_2_1_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_2_1_2);
                                break;
                            case 2:
                                buttontext = getString(R.string.command_button_2_1_3);
                                break;
                            case 3:
                                buttontext = getString(R.string.command_button_2_1_4);
                                break;
                            case 4:
                                buttontext = getString(R.string.command_button_2_1_5);
                                break;
                            case 5:
                                buttontext = getString(R.string.command_button_2_1_6);
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_3_1_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_3_1_2);
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_3_2_1);
                                break;
                        }
                        break;
                    case 2:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_3_3_1);
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_1_1);
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_2_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_2_2);
                                break;
                        }
                        break;
                    case 2:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_3_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_3_2);
                                break;
                        }
                        break;
                    case 3:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_4_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_4_2);
                                break;
                        }
                        break;
                    case 4:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_5_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_5_2);
                                break;
                        }
                        break;
                    case 5:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_6_1);
                                break;
                        }
                        break;
                    case 6:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_7_1);
                                break;
                        }
                        break;
                    case 7:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_8_1);
                                break;
                        }
                        break;
                    case 8:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_9_1);
                                break;
                        }
                        break;
                    case 9:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_10_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_10_2);
                                break;
                            case 2:
                                buttontext = getString(R.string.command_button_4_10_3);
                                break;
                        }
                        break;
                    case 10:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_11_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_11_2);
                                break;
                            case 2:
                                buttontext = getString(R.string.command_button_4_11_3);
                                break;
                        }
                        break;
                    case 11:
                        switch (buttonpos) {
                            case 0:
                                buttontext = getString(R.string.command_button_4_12_1);
                                break;
                            case 1:
                                buttontext = getString(R.string.command_button_4_12_2);
                                break;
                            case 2:
                                buttontext = getString(R.string.command_button_4_12_3);
                                break;
                            case 3:
                                buttontext = getString(R.string.command_button_4_12_4);
                                break;
                        }
                        break;
                }
                break;
        }
        return buttontext;
    }

    private String getSubcategoryButtonsDialogText(int category, int subcategory, int buttonpos) {
        // Prompt shown in the value dialog. Every base code that ends in a comma, and "TZ", has a
        // prompt here. Positions with no case or an empty case yield an empty string, which
        // showCommandInput would show as a lone blank line.
        String tmpdialogtext = "";
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0: //APN-Data
                        switch (buttonpos) {
                            case 0:
                                tmpdialogtext = getString(R.string.enter_apn_text);
                                break;
                        }
                        break;
                    case 1: //TIMEZONE
                        switch (buttonpos) {
                            case 0:
                                tmpdialogtext = getString(R.string.enter_timezone_text);
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                tmpdialogtext = getString(R.string.enter_phone_number_text);
                                break;
                            case 1:
                                tmpdialogtext = getString(R.string.enter_phone_number_text);
                                break;
                            case 2:
                                tmpdialogtext = getString(R.string.enter_phone_number_text);
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0: //Sleepmode
                        switch (buttonpos) {
                            case 0:
                                tmpdialogtext = getString(R.string.enter_deep_sleep1_text);
                                break;
                            case 1:
                                tmpdialogtext = getString(R.string.enter_deep_sleep2_text);
                                break;
                        }
                        break;
                    case 1: //GPS time
                        switch (buttonpos) {
                            case 0:
                                tmpdialogtext = getString(R.string.enter_gps_time_text);
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                break;
                            case 1:
                                break;
                        }
                        break;
                    case 2:
                        switch (buttonpos) {
                            case 0:
                                break;
                            case 1:
                                break;
                        }
                        break;
                    case 3:
                        switch (buttonpos) {
                            case 0:
                                break;
                            case 1:
                                break;
                        }
                        break;
                    case 4: //Speed Alarm
                        switch (buttonpos) {
                            case 0:
                                tmpdialogtext = getString(R.string.enter_speed_alarm_text);
                                break;
                            case 1:
                                break;
                        }
                        break;
                    case 5:
                        switch (buttonpos) {
                            case 0:
                                break;
                        }
                        break;
                    case 6:
                        switch (buttonpos) {
                            case 0:
                                break;
                        }
                        break;
                    case 7: //Reboot
                        switch (buttonpos) {
                            case 0:
                                break;
                        }
                        break;
                    case 8: //Reset
                        switch (buttonpos) {
                            case 0:
                                break;
                            case 1:
                                break;
                        }
                        break;
                    case 9: //Fall Alarm
                        switch (buttonpos) {
                            case 0:
                                break;
                            case 1:
                                tmpdialogtext = getString(R.string.enter_fall_alarm_text);
                                break;
                            case 2:
                                tmpdialogtext = getString(R.string.enter_fall_alarm_text);
                                break;
                        }
                        break;
                    case 10:
                        switch (buttonpos) {
                            case 0:
                                break;
                        }
                        break;
                    case 11:
                        switch (buttonpos) {
                            case 0:
                                break;
                        }
                        break;
                }
                break;
        }
        return tmpdialogtext;
    }

    /**
     * Unknown types keep the initial icon, the same one DEVICE_TYPE_2 uses.
     */
    private int getDeviceIconRes(int deviceType){
        // Type codes map one to one to the four drawables, and the initial value covers any other
        // code.
        int iconRes = R.drawable.amgotrack;
        switch(deviceType){
            case DEVICE_TYPE_1:
                iconRes = R.drawable.carprotec;
                break;
            case DEVICE_TYPE_2:
                iconRes = R.drawable.amgotrack;
                break;
            case DEVICE_TYPE_3:
                iconRes = R.drawable.nr0203;
                break;
            case DEVICE_TYPE_4:
                iconRes = R.drawable.minorcam;
                break;
        }
        return iconRes;
    }

    private int getSubcategoriesCount(int category){
        // Reads the subcategory count from the constants and gives 0 for any category outside 0 to
        // 3.
        int count = 0;
        switch(category){
            case 0:
                count = COMMAND_CATEGORY1_COUNT;
                break;
            case 1:
                count = COMMAND_CATEGORY2_COUNT;
                break;
            case 2:
                count = COMMAND_CATEGORY3_COUNT;
                break;
            case 3:
                count = COMMAND_CATEGORY4_COUNT;
                break;
        }
        return count;
    }

    private String getSubcategoryButtonsBaseCommands(int category, int subcategory, int buttonpos){
        // SMS base codes per button, sent exactly as written here, case included. A trailing comma
        // marks a code that takes a value, which showCommandInput appends. "TZ" also takes one
        // without a comma. The reset entry must keep matching the "RESET!" test in
        // showAskExecuteDialog for the follow-up command to be sent.
        String basecommand = "";
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "S1,";
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "TZ";
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "A1,";
                                break;
                            case 1:
                                basecommand = "B1,";
                                break;
                            case 2:
                                basecommand = "C1,";
                                break;
                            case 3:
                                basecommand = "A0";
                                break;
                            case 4:
                                basecommand = "B0";
                                break;
                            case 5:
                                basecommand = "C0";
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "DS1,";
                                break;
                            case 1:
                                basecommand = "TI,";
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "Mode5,";
                                break;
                        }
                        break;
                    case 2:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "Mode4";
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "S2";
                                break;
                        }
                        break;
                    case 1: // Low Battery
                        switch (buttonpos) {
                            case 0:
                                basecommand = "Low1";
                                break;
                            case 1:
                                basecommand = "Low0";
                                break;
                        }
                        break;
                    case 2: //Call
                        switch (buttonpos) {
                            case 0:
                                basecommand = "Call1";
                                break;
                            case 1:
                                basecommand = "Call0";
                                break;
                        }
                        break;
                    case 3: //SMS
                        switch (buttonpos) {
                            case 0:
                                basecommand = "SMS1";
                                break;
                            case 1:
                                basecommand = "SMS0";
                                break;
                        }
                        break;
                    case 4: //Speed Alarm
                        switch (buttonpos) {
                            case 0:
                                basecommand = "Speed1,";
                                break;
                            case 1:
                                basecommand = "Speed0";
                                break;
                        }
                        break;
                    case 5: //Location
                        switch (buttonpos) {
                            case 0:
                                basecommand = "LOC";
                                break;
                        }
                        break;
                    case 6: //Status
                        switch (buttonpos) {
                            case 0:
                                basecommand = "status";
                                break;
                        }
                        break;
                    case 7: //Reboot
                        switch (buttonpos) {
                            case 0:
                                basecommand = "reboot";
                                break;
                        }
                        break;
                    case 8: //Reset
                        switch (buttonpos) {
                            case 0:
                                basecommand = "RESET!";
                                break;
                        }
                        break;
                    case 9: //Fall Alarm
                        switch (buttonpos) {
                            case 0:
                                basecommand = "FL0";
                                break;
                            case 1:
                                basecommand = "FL1,";
                                break;
                            case 2:
                                basecommand = "FL2,";
                                break;
                        }
                        break;
                    case 10:
                        switch (buttonpos) {
                            case 0:
                                basecommand = "X1";
                                break;
                            case 1:
                                basecommand = "X2";
                                break;
                            case 2:
                                basecommand = "X3";
                                break;
                        }
                        break;
                    case 11: //Beep and LED
                        switch (buttonpos) {
                            case 0:
                                basecommand = "beep0";
                                break;
                            case 1:
                                basecommand = "beep1";
                                break;
                            case 2:
                                basecommand = "LED0";
                                break;
                            case 3:
                                basecommand = "LED1";
                                break;
                        }
                        break;
                }
                break;
        }
        return basecommand;
    }

    private int getSubcategoryButtonsCount(int category, int subcategory){
        // Buttons per subcategory, before any type filtering: 2 in category 0, 6 in category 1, 4
        // in category 2 and 23 in category 3, 35 in all. Each count must not exceed the cases
        // filled in getSubcategoryButtonsBaseCommands, or refreshCommandList meets an empty base
        // code.
        int buttonscount = 0;
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0:
                        buttonscount = 1;
                        break;
                    case 1:
                        buttonscount = 1;
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        buttonscount = 6;
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        buttonscount = 2;
                        break;
                    case 1:
                        buttonscount = 1;
                        break;
                    case 2:
                        buttonscount = 1;
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        buttonscount = 1;
                        break;
                    case 1:
                        buttonscount = 2;
                        break;
                    case 2:
                        buttonscount = 2;
                        break;
                    case 3:
                        buttonscount = 2;
                        break;
                    case 4:
                        buttonscount = 2;
                        break;
                    case 5:
                        buttonscount = 1;
                        break;
                    case 6:
                        buttonscount = 1;
                        break;
                    case 7:
                        buttonscount = 1;
                        break;
                    case 8:
                        buttonscount = 1;
                        break;
                    case 9:
                        buttonscount = 3;
                        break;
                    case 10:
                        buttonscount = 3;
                        break;
                    case 11:
                        buttonscount = 4;
                        break;
                }
                break;
        }
        return buttonscount;
    }

    private String getSubcategoryButtonsDefaultValues(int category, int subcategory, int buttonpos){
        // Prefill for input buttons when nothing is stored under the button's key. All of category
        // 1 has no default, so the phone number fields start empty. Buttons that send a fixed code
        // never read this value.
        String defaultvalue = "";
        switch (category){
            case 0:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                defaultvalue = "LM";
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                defaultvalue = "+02";
                                break;
                        }
                        break;
                }
                break;
            case 1:
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0:
                                defaultvalue = "30M";
                                break;
                            case 1:
                                defaultvalue = "30M";
                                break;
                        }
                        break;
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                defaultvalue = "01H";
                                break;
                        }
                        break;
                }
                break;

            case 3:
                switch (subcategory) {
                    case 4:
                        switch (buttonpos) {
                            case 0:
                                defaultvalue = "50";
                                break;
                        }
                        break;
                    case 9:
                        switch (buttonpos) {
                            case 1:
                                defaultvalue = "5";
                                break;
                            case 2:
                                defaultvalue = "5";
                                break;
                        }
                        break;
                }
                break;
        }
        return defaultvalue;
    }

    private boolean hasDeviceCategory(int deviceType, int category){
        // Only category 1 depends on the type: DEVICE_TYPE_1 and DEVICE_TYPE_3 get it. Categories
        // 0, 2 and 3 are allowed for every type code, unknown ones included, and
        // hasDeviceSubCategory then decides their rows.
        boolean result = false;
        switch (category) {
            case 0:
                result = true;
                break;
            case 1:
                if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_3) {
                    result = true;
                }
                break;
            case 2:
                result = true;
                break;
            case 3:
                result = true;
                break;
        }
        return result;
    }

    private boolean hasDeviceSubCategory(int deviceType, int category, int subcategory){
        // Visibility of each row by type. For DEVICE_TYPE_3, category 0 shows only subcategory 1,
        // category 1 shows its single subcategory, category 2 shows subcategory 2, and category 3
        // shows subcategories 1, 2, 3, 5, 6, 8, 9, 10 and 11. A type code outside the four
        // constants passes only the rows with no type test: category 0 subcategory 1 and category
        // 3 subcategories 1 and 5.
        boolean result = false;
        switch (category) {
            case 0:
                switch (subcategory) {
                    case 0:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 1:
                        result = true;
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                }
                break;
            case 2:
                switch (subcategory) {
                    case 0:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 1:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 2:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                }
                break;
            case 3:
                switch (subcategory) {
                    case 0:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 1:
                        result = true;
                        break;
                    case 2:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                    case 3:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                    case 4:
                        if (deviceType == DEVICE_TYPE_1 || deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 5:
                        result = true;
                        break;
                    case 6:
                        if (deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_3 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 7:
                        if (deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 8:
                        if (deviceType == DEVICE_TYPE_2 || deviceType == DEVICE_TYPE_3 || deviceType == DEVICE_TYPE_4) {
                            result = true;
                        }
                        break;
                    case 9:
                        if (deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                    case 10:
                        if (deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                    case 11:
                        if (deviceType == DEVICE_TYPE_3) {
                            result = true;
                        }
                        break;
                }
                break;
        }
        return result;
    }

    private boolean isSubcategoryButtonsNumber(int category, int subcategory, int buttonpos){
        // Selects the phone keypad in showCommandInput, and for category 1 it also turns on the
        // length and emergency-number checks. Category 0 subcategory 1, category 3 subcategory 4
        // button 0 and category 3 subcategory 9 buttons 1 and 2 get the keypad without those
        // checks.
        boolean isnumber = false;
        switch (category){
            case 0:
                switch (subcategory) {
                    case 1:
                        switch (buttonpos) {
                            case 0:
                                isnumber = true;
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (subcategory) {
                    case 0:
                        switch (buttonpos) {
                            case 0: //phone number 1
                                isnumber = true;
                                break;
                            case 1: //phone number 2
                                isnumber = true;
                                break;
                            case 2: //phone number 3
                                isnumber = true;
                                break;
                        }
                        break;
                }
                break;
            case 2:
                break;
            case 3:
                switch (subcategory) {
                    case 4:
                        switch (buttonpos){
                            case 0:
                                isnumber = true;
                                break;
                        }
                        break;
                    case 9:
                        switch (buttonpos){
                            case 0:
                                break;
                            case 1:
                                isnumber = true;
                                break;
                            case 2:
                                isnumber = true;
                                break;
                        }
                        break;
                    case 10:
                        switch (buttonpos){
                            case 0:
                                isnumber = true;
                                break;
                            case 1:
                                isnumber = true;
                                break;
                            case 2:
                                isnumber = true;
                                break;
                        }
                        break;
                }
                break;
        }
        return isnumber;
    }

}
