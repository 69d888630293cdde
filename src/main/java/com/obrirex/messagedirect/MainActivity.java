/*
 * Keeps a list of SMS-controlled devices as numbered keys in one private SharedPreferences file
 * and lets the user add, edit, delete and open them, or send a stored command text by SMS. Device
 * i lives under keys such as "DeviceCaption"+i and "DeviceType"+i, with "DeviceCount" telling how
 * many indices from 0 up are in use. refreshDeviceList builds one row per index from those keys,
 * and the add, edit and delete dialogs rewrite the keys and then call it again. The lifecycle
 * callbacks request SMS and phone-state permissions, start a background service after a delay when
 * it is not running, and stop it when the screen stops. Turning off writes flag keys and then
 * finishes the activity.
 */
package com.obrirex.messagedirect;

import android.Manifest;
import android.app.ActivityManager;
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
import androidx.lifecycle.Lifecycle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

	/**
	 * Type codes stored under "DeviceType"+i. They pick the label and icon, and only type 1 shows
	 * the SIM choice in the edit dialog and the SMS counter in the list.
	 */
	private static final int DEVICE_TYPE_1 = 0;
	private static final int DEVICE_TYPE_2 = 1;
	private static final int DEVICE_TYPE_3 = 2;
	private static final int DEVICE_TYPE_4 = 3;
	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private ImageView infoButton;
	private LinearLayout devicesList;
	/**
	 * Width of the per-device commands table in removeDevice; it must match the number of fixed
	 * command keys copied there.
	 */
	private int allCommandsCount = 35;
	/**
	 * Gives a short buzz of 10 to 30 ms on nearly every tap in this screen.
	 */
	private Vibrator vib;
	private TelephonyManager phoneManager;
	/**
	 * Non-null once this screen has started the service or found it running. stopBGService uses it
	 * and sets it back to null, so onStop and onDestroy stop the service at most once between
	 * starts.
	 */
	private Intent mServiceIntent;
	/**
	 * Request code passed to requestPermissions in checkDefaultPermissions.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	/**
	 * Shared by showProgress and hideProgress: the dialog, the handler that hides it later, and
	 * the pending task that does so. onDestroy dismisses a dialog that is still showing.
	 */
	public ProgressDialog progressDialog;
	public Handler progressHandler;
	public Runnable progressRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Device records, command texts, the target number and the turn-off flags all live in this
		// one file, and every method in this class reads and writes it through prefs.
		prefs = getSharedPreferences("MessageDirect_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Read only by checkSIM, which asks it for the current SIM state.
		phoneManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		FloatingActionButton fab = findViewById(R.id.fab);
		devicesList = findViewById(R.id.DeviceList);
		infoButton = findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vib.vibrate(30);
				showInfoDevices();
			}
		});

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vib.vibrate(30);
				showDeviceListDialog();

			}
		});

		// Registered in onStart and unregistered in onStop, so it only receives changes while the
		// screen is visible.
		prefsListener = (SharedPreferences preferences, String key) -> {
			if (key.equals("")) {
				};
		};
		
		// onResume calls this again, so the service check runs each time the screen comes back to
		// the front.
		startServiceIfOff();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main2, menu);
		
		// The turn-off item is made visible in code, whatever the menu resource says.
		MenuItem item=menu.findItem(R.id.action_turnoff);
		item.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_turnoff) {
			vib.vibrate(10);
			showAskTurnOff();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Permissions are checked on every start. The list is rebuilt from the stored keys each
		// time, so it is current after returning from another screen.
		checkDefaultPermissions();
		refreshDeviceList();
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	protected void onStop() {
		// The listener is removed before the service is stopped. The service is stopped every time
		// the screen stops, and startServiceIfOff in onResume starts it again.
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		if (mServiceIntent != null) stopBGService();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// After onStop has run, mServiceIntent is already null and this does nothing. Dismissing
		// the progress dialog here keeps its window from outliving the activity.
		if (mServiceIntent != null) stopBGService();
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startServiceIfOff();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Confirmation dialog for the turn-off menu item. It cannot be cancelled with back or an
	 * outside tap, so the user has to pick yes or no. Yes dismisses the dialog and runs turnOffApp
	 * 50 ms later.
	 */
	public void showAskTurnOff(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.turn_off));
        builder.setMessage("\n" + getString(R.string.turn_off_ask_text));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
				// Posting the task means dismiss() below runs first, so the dialog is gone before
				// the activity is finished.
				new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							turnOffApp();
						}
					}, 50);
		        arg0.dismiss();
            }
        });	
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
		        arg0.dismiss();
            }
        });	
		AlertDialog alertDialog=builder.create();	
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	/**
	 * Stores the current time under "manualOffTime", writes the two kill flags and closes the
	 * activity 100 ms later. Each commit() writes synchronously, so the writes reach storage in
	 * the order shown.
	 */
	private void turnOffApp(){
		long time=System.currentTimeMillis();
		prefs.edit().putLong("manualOffTime", time).commit();
			// Flags are reset first so that preference listeners always see a change
			prefs.edit().putBoolean("killApp", false).commit();
			prefs.edit().putBoolean("killApp", true).commit();
			prefs.edit().putBoolean("killService", false).commit();
			prefs.edit().putBoolean("killService", true).commit();
		// finish() is posted rather than called directly, so the committed flag changes are made
		// before the activity starts closing.
		new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 100);
	}

	/**
	 * Resets the remaining-SMS counter of device no to 10 once a new calendar month has begun. If
	 * the stored stamp is 0 (never set) nothing happens, because this method only updates a stamp
	 * that already exists. Example: the stamp falls in month 11 and now is month 0 of the next
	 * year, so the months differ; the stamp becomes now and the counter becomes 10. Same month in
	 * a different year also resets, through the year test.
	 */
	public void checkDeviceSMS(int no){
		long nowtime=System.currentTimeMillis();
		long smslastcount=prefs.getLong("DeviceLastSMSCount" + no, 0);
		if(smslastcount>0){
			Calendar nowcalendar=Calendar.getInstance();
			      // Both calendars use the default time zone, so the month boundary is local time.
			      nowcalendar.setTimeZone(TimeZone.getDefault());
            int nowMonth=nowcalendar.get(Calendar.MONTH);

			Calendar lastcalendar=Calendar.getInstance();
					lastcalendar.setTimeInMillis(smslastcount);
			int lastMonth=lastcalendar.get(Calendar.MONTH);

			// A reset rewrites both the stamp and the counter, so a second call in the same month
			// finds equal months and leaves the counter alone.
			if(nowMonth!=lastMonth || nowcalendar.get(Calendar.YEAR)!=lastcalendar.get(Calendar.YEAR)){
				prefs.edit().putLong("DeviceLastSMSCount" + no, nowtime).commit();
				prefs.edit().putInt("DeviceSendSMSCount" + no, 10).commit();
		    }
		} 
	}	
	
	/**
	 * Clears the container and inflates one row per index from 0 to DeviceCount-1, or a single
	 * placeholder view when the count is 0. checkDeviceSMS runs first for each row, so the counter
	 * shown already includes any monthly reset.
	 */
	private void refreshDeviceList() {
		
		int devcount = prefs.getInt("DeviceCount", 0);

		devicesList.removeAllViews();
		
		if (devcount > 0) {

			LayoutInflater layoutInflater = getLayoutInflater();
			for (int i = 0; i < devcount; i++) {
				
				checkDeviceSMS(i);
				// Inflated with a null parent and then added to devicesList below, so each row is
				// a new view with its own listeners.
				View view  = layoutInflater.inflate(R.layout.device_item, null);
				ImageView devIcon=view.findViewById(R.id.deviceIcon);
				TextView devCap=view.findViewById(R.id.deviceLabel);
				TextView devType=view.findViewById(R.id.deviceType);
				TextView smsCount=view.findViewById(R.id.smsCount);

				// Missing keys fall back to type 1 and a counter of 10, the same defaults that
				// removeDevice uses.
				int type = prefs.getInt("DeviceType" + i, DEVICE_TYPE_1);
				int sendsmscount = prefs.getInt("DeviceSendSMSCount" + i, 10);

				// The counter shows only when the SIM flag is true (true if the key is missing)
				// and the type is 1; every other case hides it.
				boolean worldSim=prefs.getBoolean("DeviceWorldSIM" + i, true);
				    if(!worldSim) smsCount.setVisibility(View.GONE);
					else{
						if(type == DEVICE_TYPE_1) smsCount.setVisibility(View.VISIBLE);
						else smsCount.setVisibility(View.GONE);
					}
				
				devCap.setText(prefs.getString("DeviceCaption" + i, ""));
				devType.setText(getDeviceTypeText(type));
				devIcon.setImageResource(getDeviceIconRes(type));
				// Turned into a String first, because setText(int) would treat the number as a
				// string resource id.
				smsCount.setText(""+sendsmscount);
					
				// Each row's listeners capture their own final copy of the index.
				final int pos = i;
				view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							vib.vibrate(30);
							// The index is committed under "LastDeviceOpen" before DeviceActivity
							// is started.
							prefs.edit().putInt("LastDeviceOpen", pos).commit();
							Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_left_out_fast);
						}
					});	
				view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							vib.vibrate(30);
							showDeviceOptions(pos);
							// true consumes the press, so the click does not open the device too.
							return true;
						}
					});		
				devicesList.addView(view);
			}
		}
		else {
				View view = getLayoutInflater().inflate(R.layout.no_devices_text, null);
				devicesList.addView(view);
		}
	}

	/**
	 * Deletes record index and closes the gap. Every other record is read into arrays at packed
	 * positions c, written back to keys 0 to c-1, and then the keys at the old last index are
	 * removed and the count is lowered. Example: with 3 devices, removing 1 moves record 0 to 0
	 * and record 2 to 1, removes the keys ending in 2, and stores DeviceCount 2. With a count of 0
	 * nothing is read or written.
	 */
	private void removeDevice(int index) {
		int devcount = prefs.getInt("DeviceCount", 0);
		int devicecount = devcount - 1;
		// Keeps the new count at 0 or above, since it is used as an array size and as the key
		// index of the last slot.
		if (devicecount < 0) devicecount = 0;

		if (devcount > 0) {

			String[] DeviceCaption=new String[devicecount];
			String[] DevicePhone=new String[devicecount];
			
			int[] DeviceSendSMSCount=new int[devicecount];
			long[] DeviceLastSMSCount=new long[devicecount];		
            boolean[] DeviceWorldSIM=new boolean[devicecount];	
			
			// One column for each fixed command key read below, 35 in all (indices 0 to 34).
			// Individual commands and their captions have a fixed 10 slots each; the rest move
			// down in the loop.
			String [][] commands=new String[devicecount][allCommandsCount];
			
			// Each record keeps its own-command count plus 10 fixed slots for own commands and 10
			// for their captions.
			int[] individualcommandscount=new int[devicecount];			
			String [][] individualcommands=new String[devicecount][10];
			String [][] individualcomcaptions=new String[devicecount][10];
			
			int[] DeviceType=new int[devicecount];

			int c=0;

			// Every surviving record is read into the arrays before any of those slots is written, so
			// no record is read after it has been overwritten.
			for (int i = 0; i < devcount; i++) {
				// c counts the records kept so far and is the new index of the current one. It
				// never exceeds i, so a record only moves to the same or a lower index.
				if(i!=index){
					DeviceCaption[c] = prefs.getString("DeviceCaption" + i, "");
					DevicePhone[c] = prefs.getString("DevicePhone" + i, "");
					DeviceType[c]= prefs.getInt("DeviceType" + i, DEVICE_TYPE_1);
					DeviceSendSMSCount[c] = prefs.getInt("DeviceSendSMSCount" + i, 10);

					DeviceLastSMSCount[c] = prefs.getLong("DeviceLastSMSCount" + i, 0);
                    DeviceWorldSIM[c] = prefs.getBoolean("DeviceWorldSIM" + i, true);
					
					individualcommandscount[c] = prefs.getInt("Device"+ i +"IndividualComCount", 0);

					commands[c][0] = prefs.getString("Device" + i + "Command0-0-0", "");
					commands[c][1] = prefs.getString("Device" + i + "Command0-1-0", "");

					commands[c][2] = prefs.getString("Device" + i + "Command1-0-0", ""); 
					commands[c][3] = prefs.getString("Device" + i + "Command1-0-1", ""); 
					commands[c][4] = prefs.getString("Device" + i + "Command1-0-2", ""); 
					commands[c][5] = prefs.getString("Device" + i + "Command1-0-3", ""); 
					commands[c][6] = prefs.getString("Device" + i + "Command1-0-4", ""); 
					commands[c][7] = prefs.getString("Device" + i + "Command1-0-5", ""); 

					commands[c][8] = prefs.getString("Device" + i + "Command2-0-0", ""); 
					commands[c][9] = prefs.getString("Device" + i + "Command2-0-1", ""); 
					commands[c][10] = prefs.getString("Device" + i + "Command2-1-0", ""); 
					commands[c][11] = prefs.getString("Device" + i + "Command2-2-0", "");

					commands[c][12] = prefs.getString("Device" + i + "Command3-0-0", ""); 
					commands[c][13] = prefs.getString("Device" + i + "Command3-1-0", ""); 
					commands[c][14] = prefs.getString("Device" + i + "Command3-1-1", ""); 
					commands[c][15] = prefs.getString("Device" + i + "Command3-2-0", ""); 							
					commands[c][16] = prefs.getString("Device" + i + "Command3-2-1", "");							
					commands[c][17] = prefs.getString("Device" + i + "Command3-3-0", "");							
					commands[c][18] = prefs.getString("Device" + i + "Command3-3-1", "");							
					commands[c][19] = prefs.getString("Device" + i + "Command3-4-0", "");
					commands[c][20] = prefs.getString("Device" + i + "Command3-4-1", "");				
					commands[c][21] = prefs.getString("Device" + i + "Command3-5-0", "");						
				    commands[c][22] = prefs.getString("Device" + i + "Command3-6-0", "");							
				    commands[c][23] = prefs.getString("Device" + i + "Command3-7-0", "");							
					commands[c][24] = prefs.getString("Device" + i + "Command3-8-0", "");						
					commands[c][25] = prefs.getString("Device" + i + "Command3-9-0", "");							
					commands[c][26] = prefs.getString("Device" + i + "Command3-9-1", "");							
					commands[c][27] = prefs.getString("Device" + i + "Command3-9-2", "");							
					commands[c][28] = prefs.getString("Device" + i + "Command3-10-0", "");
					commands[c][29] = prefs.getString("Device" + i + "Command3-10-1", "");			
					commands[c][30] = prefs.getString("Device" + i + "Command3-10-2", "");					
				    commands[c][31] = prefs.getString("Device" + i + "Command3-11-0", "");						
					commands[c][32] = prefs.getString("Device" + i + "Command3-11-1", "");						
					commands[c][33] = prefs.getString("Device" + i + "Command3-11-2", "");						
					commands[c][34] = prefs.getString("Device" + i + "Command3-11-3", "");
					
					individualcommands[c][0] = prefs.getString("Device" + i + "IndividualCom0", "");
					individualcommands[c][1] = prefs.getString("Device" + i + "IndividualCom1", "");
					individualcommands[c][2] = prefs.getString("Device" + i + "IndividualCom2", "");
					individualcommands[c][3] = prefs.getString("Device" + i + "IndividualCom3", "");
					individualcommands[c][4] = prefs.getString("Device" + i + "IndividualCom4", "");
					individualcommands[c][5] = prefs.getString("Device" + i + "IndividualCom5", "");
					individualcommands[c][6] = prefs.getString("Device" + i + "IndividualCom6", "");
					individualcommands[c][7] = prefs.getString("Device" + i + "IndividualCom7", "");
					individualcommands[c][8] = prefs.getString("Device" + i + "IndividualCom8", "");
					individualcommands[c][9] = prefs.getString("Device" + i + "IndividualCom9", "");
					
					individualcomcaptions[c][0] = prefs.getString("Device" + i + "IndividualComCaption0", "");
					individualcomcaptions[c][1] = prefs.getString("Device" + i + "IndividualComCaption1", "");
					individualcomcaptions[c][2] = prefs.getString("Device" + i + "IndividualComCaption2", "");
					individualcomcaptions[c][3] = prefs.getString("Device" + i + "IndividualComCaption3", "");
					individualcomcaptions[c][4] = prefs.getString("Device" + i + "IndividualComCaption4", "");
					individualcomcaptions[c][5] = prefs.getString("Device" + i + "IndividualComCaption5", "");
					individualcomcaptions[c][6] = prefs.getString("Device" + i + "IndividualComCaption6", "");
					individualcomcaptions[c][7] = prefs.getString("Device" + i + "IndividualComCaption7", "");
					individualcomcaptions[c][8] = prefs.getString("Device" + i + "IndividualComCaption8", "");
					individualcomcaptions[c][9] = prefs.getString("Device" + i + "IndividualComCaption9", "");
					// Own commands past these 10 slots move down key by key. Records are read in
					// ascending order, so each slot is read before a later record overwrites it.
					for (int k = 10; k < individualcommandscount[c]; k++) {
						// Unlike the fixed fields, these extra keys are written straight away
						// instead of after the loop. Example: removing device 0 of 2 copies
						// "Device1IndividualCom12" to "Device0IndividualCom12".
						prefs.edit().putString("Device" + c + "IndividualCom" + k, prefs.getString("Device" + i + "IndividualCom" + k, ""))
								.putString("Device" + c + "IndividualComCaption" + k, prefs.getString("Device" + i + "IndividualComCaption" + k, "")).commit();
					}
					
					c += 1;
				}
			}
			// c is 0 only when the single stored device is removed. Then nothing is written back
			// and the removals below delete index 0.
			if(c > 0){
				for (int i = 0; i < c; i++) {
					// Keys 0 to c-1 are overwritten in the same order the records were read, using
					// values copied before any write.
					prefs.edit().putString("DeviceCaption" + i, DeviceCaption[i]).commit();
					prefs.edit().putString("DevicePhone" + i, DevicePhone[i]).commit();
					prefs.edit().putInt("DeviceType" + i, DeviceType[i]).commit();

					prefs.edit().putInt("DeviceSendSMSCount" + i, DeviceSendSMSCount[i]).commit();
					prefs.edit().putLong("DeviceLastSMSCount" + i, DeviceLastSMSCount[i]).commit();
					prefs.edit().putBoolean("DeviceWorldSIM" + i, DeviceWorldSIM[i]).commit();
					
					prefs.edit().putInt("Device"+ i +"IndividualComCount", individualcommandscount[i]).commit();

					prefs.edit().putString("Device" + i + "Command0-0-0", commands[i][0]).commit();
					prefs.edit().putString("Device" + i + "Command0-1-0", commands[i][1]).commit();

					prefs.edit().putString("Device" + i + "Command1-0-0", commands[i][2]).commit();
					prefs.edit().putString("Device" + i + "Command1-0-1", commands[i][3]).commit();
					prefs.edit().putString("Device" + i + "Command1-0-2", commands[i][4]).commit();
					prefs.edit().putString("Device" + i + "Command1-0-3", commands[i][5]).commit();
					prefs.edit().putString("Device" + i + "Command1-0-4", commands[i][6]).commit();
					prefs.edit().putString("Device" + i + "Command1-0-5", commands[i][7]).commit();

					prefs.edit().putString("Device" + i + "Command2-0-0", commands[i][8]).commit();
					prefs.edit().putString("Device" + i + "Command2-0-1", commands[i][9]).commit();
					prefs.edit().putString("Device" + i + "Command2-1-0", commands[i][10]).commit();
					prefs.edit().putString("Device" + i + "Command2-2-0", commands[i][11]).commit();

					prefs.edit().putString("Device" + i + "Command3-0-0", commands[i][12]).commit();
					prefs.edit().putString("Device" + i + "Command3-1-0", commands[i][13]).commit();
					prefs.edit().putString("Device" + i + "Command3-1-1", commands[i][14]).commit();
					prefs.edit().putString("Device" + i + "Command3-2-0", commands[i][15]).commit();
					prefs.edit().putString("Device" + i + "Command3-2-1", commands[i][16]).commit();
					prefs.edit().putString("Device" + i + "Command3-3-0", commands[i][17]).commit();
					prefs.edit().putString("Device" + i + "Command3-3-1", commands[i][18]).commit();
					prefs.edit().putString("Device" + i + "Command3-4-0", commands[i][19]).commit();

					prefs.edit().putString("Device" + i + "Command3-4-1", commands[i][20]).commit();					
					prefs.edit().putString("Device" + i + "Command3-5-0", commands[i][21]).commit();				
					prefs.edit().putString("Device" + i + "Command3-6-0", commands[i][22]).commit();					
				    prefs.edit().putString("Device" + i + "Command3-7-0", commands[i][23]).commit();					
					prefs.edit().putString("Device" + i + "Command3-8-0", commands[i][24]).commit();				
					prefs.edit().putString("Device" + i + "Command3-9-0", commands[i][25]).commit();					
					prefs.edit().putString("Device" + i + "Command3-9-1", commands[i][26]).commit();					
				    prefs.edit().putString("Device" + i + "Command3-9-2", commands[i][27]).commit();				
					prefs.edit().putString("Device" + i + "Command3-10-0", commands[i][28]).commit();
					prefs.edit().putString("Device" + i + "Command3-10-1", commands[i][29]).commit();					
					prefs.edit().putString("Device" + i + "Command3-10-2", commands[i][30]).commit();				
				    prefs.edit().putString("Device" + i + "Command3-11-0", commands[i][31]).commit();					
					prefs.edit().putString("Device" + i + "Command3-11-1", commands[i][32]).commit();					
					prefs.edit().putString("Device" + i + "Command3-11-2", commands[i][33]).commit();					
					prefs.edit().putString("Device" + i + "Command3-11-3", commands[i][34]).commit();
					
			prefs.edit().putString("Device" + i + "IndividualCom0", individualcommands[i][0]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom1", individualcommands[i][1]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom2", individualcommands[i][2]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom3", individualcommands[i][3]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom4", individualcommands[i][4]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom5", individualcommands[i][5]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom6", individualcommands[i][6]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom7", individualcommands[i][7]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom8", individualcommands[i][8]).commit();
			prefs.edit().putString("Device" + i + "IndividualCom9", individualcommands[i][9]).commit();
				
			prefs.edit().putString("Device" + i + "IndividualComCaption0", individualcomcaptions[i][0]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption1", individualcomcaptions[i][1]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption2", individualcomcaptions[i][2]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption3", individualcomcaptions[i][3]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption4", individualcomcaptions[i][4]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption5", individualcomcaptions[i][5]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption6", individualcomcaptions[i][6]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption7", individualcomcaptions[i][7]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption8", individualcomcaptions[i][8]).commit();
			prefs.edit().putString("Device" + i + "IndividualComCaption9", individualcomcaptions[i][9]).commit();
				}
			}
			// The old last index now either repeats the record below it or held the removed
			// device, so all of its keys are deleted.
			prefs.edit().remove("DeviceCaption" + devicecount).commit();
			prefs.edit().remove("DevicePhone" + devicecount).commit();
			prefs.edit().remove("DeviceType" + devicecount).commit();
			
			prefs.edit().remove("DeviceSendSMSCount" + devicecount).commit();
			prefs.edit().remove("DeviceLastSMSCount" + devicecount).commit();
			prefs.edit().remove("DeviceWorldSIM" + devicecount).commit();
			
			// Own commands past slot 9 were moved down key by key above; the count still stored
			// here tells how far they reach.
			for (int k = 10; k < prefs.getInt("Device"+ devicecount +"IndividualComCount", 0); k++) {
				prefs.edit().remove("Device" + devicecount + "IndividualCom" + k).remove("Device" + devicecount + "IndividualComCaption" + k).commit();
			}
			prefs.edit().remove("Device"+ devicecount +"IndividualComCount").commit();
			
			prefs.edit().remove("Device" + devicecount + "Command0-0-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command0-1-0").commit();

			prefs.edit().remove("Device" + devicecount + "Command1-0-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command1-0-1").commit();
			prefs.edit().remove("Device" + devicecount + "Command1-0-2").commit();
			prefs.edit().remove("Device" + devicecount + "Command1-0-3").commit();
			prefs.edit().remove("Device" + devicecount + "Command1-0-4").commit();
			prefs.edit().remove("Device" + devicecount + "Command1-0-5").commit();

			prefs.edit().remove("Device" + devicecount + "Command2-0-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command2-0-1").commit();
			prefs.edit().remove("Device" + devicecount + "Command2-1-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command2-2-0").commit();

			prefs.edit().remove("Device" + devicecount + "Command3-0-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-1-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-1-1").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-2-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-2-1").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-3-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-3-1").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-4-0").commit();

			prefs.edit().remove("Device" + devicecount + "Command3-4-1").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-5-0").commit();		
			prefs.edit().remove("Device" + devicecount + "Command3-6-0").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-7-0").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-8-0").commit();		
			prefs.edit().remove("Device" + devicecount + "Command3-9-0").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-9-1").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-9-2").commit();				
			prefs.edit().remove("Device" + devicecount + "Command3-10-0").commit();
			prefs.edit().remove("Device" + devicecount + "Command3-10-1").commit();		
			prefs.edit().remove("Device" + devicecount + "Command3-10-2").commit();				
			prefs.edit().remove("Device" + devicecount + "Command3-11-0").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-11-1").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-11-2").commit();						
			prefs.edit().remove("Device" + devicecount + "Command3-11-3").commit();
			
			prefs.edit().remove("Device" + devicecount + "IndividualCom0").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom1").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom2").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom3").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom4").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom5").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom6").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom7").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom8").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualCom9").commit();
			
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption0").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption1").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption2").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption3").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption4").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption5").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption6").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption7").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption8").commit();
			prefs.edit().remove("Device" + devicecount + "IndividualComCaption9").commit();
			
			// The count is written last, so any list built before this point still sees the old
			// count.
			prefs.edit().putInt("DeviceCount", devicecount).commit();
		}

	}

	/**
	 * Menu of the four device types. Each row closes the menu and opens the add dialog with
	 * newdevice true, no -1 and that row's type code.
	 */
	private void showDeviceListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_device));
		View view  = getLayoutInflater().inflate(R.layout.device_list_menu, null);

		LinearLayout deviceline1=view.findViewById(R.id.deviceLine1);
		LinearLayout deviceline2=view.findViewById(R.id.deviceLine2);
		LinearLayout deviceline3=view.findViewById(R.id.deviceLine3);
		LinearLayout deviceline4=view.findViewById(R.id.deviceLine4);

		builder.setView(view);
		final AlertDialog alert = builder.create();

		deviceline1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(30);
					alert.dismiss();
					showDeviceInputDialog(true, -1, DEVICE_TYPE_1);
				}
		});
		deviceline2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(30);
					alert.dismiss();
					showDeviceInputDialog(true, -1, DEVICE_TYPE_2);
				}
		});	
		deviceline3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(30);
					alert.dismiss();
					showDeviceInputDialog(true, -1, DEVICE_TYPE_3);
				}
		});		
		deviceline4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(30);
					alert.dismiss();
					showDeviceInputDialog(true, -1, DEVICE_TYPE_4);
				}
		});
		alert.show();
	}
	
	/**
	 * Maps a type code to its label string. Codes outside the four known ones get the type 1
	 * label.
	 */
	private String getDeviceTypeText(int type){
		String res=getString(R.string.device_type1);
		switch(type){
			case DEVICE_TYPE_1:
				return getString(R.string.device_type1);
			case DEVICE_TYPE_2:
				return getString(R.string.device_type2);
			case DEVICE_TYPE_3:
				return getString(R.string.device_type3);
			case DEVICE_TYPE_4:
				return getString(R.string.device_type4);
		}
		return res;
	}


	/**
	 * Used both to add a device (newdevice true: no is ignored and type is used) and to edit one
	 * (newdevice false: type is ignored and the stored type of index no is used). The fields are
	 * filled in, and the save button is wired in onShowListener so a failed check keeps the dialog
	 * open.
	 */
	private void showDeviceInputDialog(final boolean newdevice, final int no, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (newdevice) { 
			builder.setTitle(getString(R.string.new_device));
		}
		else {
			builder.setTitle(getString(R.string.device_edit));
		}
		View view = getLayoutInflater().inflate(R.layout.input_device, null);

		TextView typetext=view.findViewById(R.id.typeText);
		final EditText input=view.findViewById(R.id.textInput);
		final EditText input2=view.findViewById(R.id.textInput2);

		final TextView radioTitle=view.findViewById(R.id.radioTitle);
		final RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
		final RadioButton radioYes = view.findViewById(R.id.sim_yes);
		final RadioButton radioNo  = view.findViewById(R.id.sim_no);

		int devicetype = type;

	if (!newdevice) {
		devicetype = prefs.getInt("DeviceType" + no, DEVICE_TYPE_1);
		typetext.setText(getDeviceTypeText(devicetype));
		input.setText(prefs.getString("DeviceCaption" + no, ""));
		input2.setText(prefs.getString("DevicePhone" + no, ""));
		// Puts the cursor at the end of the text already loaded.
		input.setSelection(prefs.getString("DeviceCaption" + no, "").length());
		input2.setSelection(prefs.getString("DevicePhone" + no, "").length());

		boolean simworld=true;
		// When the SIM key is missing the default depends on the type: true for type 1 and false
		// for the others. Only type 1 shows the radio group.
		if(devicetype == DEVICE_TYPE_1){
			 
			simworld = prefs.getBoolean("DeviceWorldSIM" + no, true);
			radioGroup.setVisibility(View.VISIBLE);	 
			radioTitle.setVisibility(View.VISIBLE);
			
		} else {
 
			simworld = prefs.getBoolean("DeviceWorldSIM" + no, false);
			radioGroup.setVisibility(View.GONE);	
			radioTitle.setVisibility(View.GONE);
		}
			
		if(simworld){
				radioNo.setChecked(false);
				radioYes.setChecked(true);
			} else {
				radioYes.setChecked(false);
				radioNo.setChecked(true);
			}
			
	} else {
			typetext.setText(getDeviceTypeText(devicetype));

			// A new device's caption starts as the type label with the registered sign (U+00AE)
			// removed.
			String deviceNameNoTM=getDeviceTypeText(devicetype).replace("\u00ae", "");
			input.setText(deviceNameNoTM);
			input.setSelection(deviceNameNoTM.length());
			
			if(devicetype == DEVICE_TYPE_1){
				 radioGroup.setVisibility(View.VISIBLE);
				 radioTitle.setVisibility(View.VISIBLE);
				 radioNo.setChecked(false);
			     radioYes.setChecked(true);
			} else {
				 radioGroup.setVisibility(View.GONE);	
				 radioTitle.setVisibility(View.GONE);
				 radioYes.setChecked(false);
			     radioNo.setChecked(true);
			}
				 
	     }	 
			builder.setView(view);
			// A null listener here stops the button from closing the dialog on its own; the real
			// handler is set in onShowListener below.
			builder.setPositiveButton(R.string.save,  null);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						vib.vibrate(30);
						dialog.dismiss();
					}
				});
			final AlertDialog alert = builder.create();

			alert.setCancelable(false);
			
			// Final copy so the inner listener can use the type chosen or loaded above.
			final int deviceType = devicetype;

			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							vib.vibrate(30);
							
							boolean close = false;
							int devcount = 0;

							String caption = input.getText().toString();
							String phone = input2.getText().toString();
							
							// Both fields must be non-empty, and an empty caption is reported
							// before an empty phone. Text is not trimmed, so a value of only
							// spaces passes.
							if (caption.equals("") || phone.equals("")) {

								if (caption.equals("")) {
									Toast.makeText(getApplicationContext(), getString(R.string.error_empty_device_caption), Toast.LENGTH_LONG).show();
								}
								else {
									Toast.makeText(getApplicationContext(), getString(R.string.error_empty_device_phone), Toast.LENGTH_LONG).show();
								}

							}
							else {
								int devcountedit = devcount;
								if (newdevice) {
									// A new device goes to the index equal to the old count, and
									// the count is raised before the fields are written. Example:
									// with 2 devices the new one becomes index 2 and DeviceCount
									// becomes 3.
									devcount = prefs.getInt("DeviceCount", 0);
									devcountedit = devcount;
									devcount = devcount + 1;
									
									prefs.edit().putInt("DeviceCount", devcount).commit();
								}
								
								else devcountedit = no;
								
							prefs.edit().putString("DeviceCaption" + devcountedit, caption).commit();
							prefs.edit().putString("DevicePhone" + devcountedit, phone).commit();
							prefs.edit().putInt("DeviceType" + devcountedit, deviceType).commit();
							// The flag is saved from the radio buttons even when they are hidden.
							// A new device of any type other than 1 has No checked, so it stores
							// false.
							if (radioYes.isChecked()) prefs.edit().putBoolean("DeviceWorldSIM" + devcountedit, true).commit();
						    else prefs.edit().putBoolean("DeviceWorldSIM" + devcountedit, false).commit();	
								
								close = true;

									Toast.makeText(getApplicationContext(), getString(R.string.success_device_saved), Toast.LENGTH_LONG).show();
									
								// The list is rebuilt before the dialog closes, so the new or
								// changed row is already in place.
								refreshDeviceList();
							}
							if (close) alert.dismiss();
						}
					});
				}
			});

			alert.show();
			
	}

	/**
	 * Long-press menu for device no: the first label opens the edit dialog and the second asks
	 * before deleting. Each closes this menu first.
	 */
	private void showDeviceOptions(final int no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view  = getLayoutInflater().inflate(R.layout.device_menu, null);
		builder.setTitle(getString(R.string.device)+" \"" + prefs.getString("DeviceCaption" + no, "")+"\"");

		TextView label=view.findViewById(R.id.deviceLabel);
		TextView label2=view.findViewById(R.id.deviceLabel2);

		builder.setView(view);

		final AlertDialog alert = builder.create();

		label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(30);
					alert.dismiss();
					showDeviceInputDialog(false, no, -1);
				}
		});
		label2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vib.vibrate(30);
					alert.dismiss();
					showAskDeleteDialog(no);
				}
		});
		alert.show();
	}

	/**
	 * Sends the text stored under "CommandText"+no to "TargetPhoneNumber". The checks run in
	 * order: empty number, then missing SEND_SMS permission on API 23 and up, then no SIM. The
	 * dialog is dismissed in every branch.
	 */
	private void showAskExecuteDialog(final int no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.execute_command_title)+" \"" + prefs.getString("CommandCaption" + no, "")+"\"");
		
		builder.setMessage(getString(R.string.execute_command_info));
		builder.setPositiveButton(R.string.send,  null);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					vib.vibrate(30);
					dialog.dismiss();
				}
			});
		final AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								vib.vibrate(30);
								
								// Nothing is sent to an empty number or without the SMS permission.
								String phoneNumber=prefs.getString("TargetPhoneNumber", "");
								if(phoneNumber.equals("")){
									Toast.makeText(getApplicationContext(), getString(R.string.error_empty_number), Toast.LENGTH_LONG).show();
								} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
									// Asks for the missing permissions instead of sending; the
									// user has to press send again.
									checkDefaultPermissions();
								} else if(checkSIM()){
									String commandText=prefs.getString("CommandText" + no, "");
									sendSMSSingle(phoneNumber, commandText);
									// Because sendSMSSingle passes no sent or delivery intents,
									// this progress dialog and its success toast are driven by a
									// timer, not by the result of the send.
									showProgress(getString(R.string.command_sending));
								} else noSIMDialog();
								
								alert.dismiss();
								
							}
						});
				}
			});
		alert.show();
	}
	
	/**
	 * Confirm dialog for deletion. Delete runs removeDevice(no), rebuilds the list and then
	 * closes.
	 */
	private void showAskDeleteDialog(final int no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_device_title)+" \"" + prefs.getString("DeviceCaption" + no, "")+"\"");

		builder.setMessage(getString(R.string.delete_device_text));

        builder.setPositiveButton(R.string.delete,  null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					vib.vibrate(30);
					dialog.dismiss();
				}
			});
        final AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								vib.vibrate(30);
								
								removeDevice(no);
								refreshDeviceList();
								alert.dismiss();

								Toast.makeText(getApplicationContext(), getString(R.string.success_device_deleted), Toast.LENGTH_LONG).show();
							}
				 });
			  }
		});
        alert.show();
	}
	
	/**
	 * Info dialog for the device list. It closes only through its OK button, which also buzzes.
	 */
	private void showInfoDevices() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.info));
		
		builder.setMessage(getString(R.string.devices_info_text));
        builder.setPositiveButton(R.string.ok,  null);
        
        final AlertDialog alert = builder.create();

		alert.setCancelable(false);

		alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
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
	 * Shown when checkSIM reports no usable SIM. It closes only through OK.
	 */
	private void noSIMDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.no_sim_title));
		
		builder.setMessage(getString(R.string.no_sim_text));
        builder.setPositiveButton(R.string.ok,  null);
        
        final AlertDialog alert = builder.create();

		alert.setCancelable(false);

		alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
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
	 * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as having no SIM. Every other state, such
	 * as locked or ready, returns true.
	 */
	public boolean checkSIM(){
		boolean simstatus=false;
		
		int simState = phoneManager.getSimState();
	
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                Log.e("SIM STATE", "absent");
                simstatus=false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Log.e("SIM STATE", "unknown");
                simstatus=false;
                break;
            default:
                simstatus=true;
        }
		return simstatus;
	}
	
	/**
	 * divideMessage splits the text into parts that each fit one SMS, and sendMultipartTextMessage
	 * sends them as one message to phone. Both status intent lists are null, so no sent or
	 * delivery result comes back. Without a SIM nothing is sent and nothing is reported.
	 */
	public void sendSMSSingle(String phone, String text){
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(text);
		
		if(checkSIM()){
		    smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
			Log.e("Single SMS", "send");
		}
	}
	
	/**
	 * Replaces any progress dialog that is showing with a new one that cannot be cancelled. After
	 * 2000 ms it hides the dialog and shows the success toast. The custom style is used from API
	 * 21 on.
	 */
	public void showProgress(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressDialog = new ProgressDialog(this, R.style.MyDialogStyle);
		} else {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();

		progressHandler = new Handler();
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				hideProgress();
				Toast.makeText(getApplicationContext(),R.string.command_successfully_sent,Toast.LENGTH_LONG).show();
			}
		};
		progressHandler.postDelayed(progressRunnable, 2000);
	}
	/**
	 * Dismisses the dialog and cancels the pending hide task, so no success toast appears if the
	 * dialog was hidden early. Once progressHandler is null, a later call only checks the dialog.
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
	 * From API 23 on, collects whichever of the four permissions are not granted and requests them
	 * in a single call. It returns false when a request was made, and true when all are held or
	 * the API is below 23, where permissions are granted at install time.
	 */
	private boolean checkDefaultPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        
		int sendsms = checkSelfPermission(Manifest.permission.SEND_SMS);
		int readsms = checkSelfPermission(Manifest.permission.READ_SMS);
		int receivesms=checkSelfPermission(Manifest.permission.RECEIVE_SMS);
		
        int readphonestate=checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
		
		List<String> listPermissionsNeeded = new ArrayList<>();

        if (sendsms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (readsms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (receivesms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
		
        if (readphonestate != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
		
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
		}
        
        return true;
		
	}	
	
	/**
	 * Creates mServiceIntent and starts the service. Any exception from startService is caught and
	 * printed, for example the IllegalStateException that API 26 and later throw for a start from
	 * the background, and mServiceIntent then stays set.
	 */
	private void startBGService() {
		mServiceIntent = new Intent(getApplicationContext(), BGService.class);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startService(mServiceIntent);
			} else {
				startService(mServiceIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the service is not running, the check is repeated 2000 ms later, and the service is
	 * started only if it is still not running and the activity is at least STARTED. If it is
	 * already running, only mServiceIntent is set, so onStop can stop it.
	 */
	public void startServiceIfOff() {
		if (!isRunning("com.obrirex.messagedirect.BGService")) {
			final Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Skipped once the screen has stopped; onResume posts the check again.
						if (!isRunning("com.obrirex.messagedirect.BGService") && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
							startBGService();
						}
					}
				}, 2000);
		} else mServiceIntent = new Intent(getApplicationContext(), BGService.class);
	}

	/**
	 * Stops the service only if mServiceIntent is set and then clears it, so repeated calls do
	 * nothing. An exception from stopService is printed and the intent is still cleared.
	 */
	private void stopBGService() {
		if (mServiceIntent != null) {
			try {
				stopService(mServiceIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mServiceIntent = null;
		}
	}
	/**
	 * Matches the fully qualified class name against the running services. On API 26 and later
	 * getRunningServices reports only the caller's own services, which is enough to find this
	 * app's service.
	 */
	private boolean isRunning(String serviceName) {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service:activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
	


	/**
	 * Unknown values get the same icon as DEVICE_TYPE_2.
	 */
	private int getDeviceIconRes(int devicetype){
		int res=R.drawable.amgotrack;
		switch(devicetype)
		{
			case DEVICE_TYPE_1:
				return R.drawable.carprotec;
			case DEVICE_TYPE_2:
				return R.drawable.amgotrack;
			case DEVICE_TYPE_3:
				return R.drawable.nr0203;
			case DEVICE_TYPE_4:
				return R.drawable.minorcam;
		}
		return res;
	}
}
