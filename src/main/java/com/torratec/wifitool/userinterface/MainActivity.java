/*
 * Runs the main menu and shares its settings store with the rest of the app. Three tiles open
 * FieldToolActivity with a "screen" extra naming its mode, and a fourth opens
 * FacilityListActivity. A list built from MainActivityContent.ITEMS maps each tap to
 * selectActivity, and the logout icon clears stored preferences and returns to LoginActivity.
 * onCreate also sets the static s_sharedPreferences behind getSetting and saveSetting, which
 * MainSettings uses, so those calls work only after an instance has been created. onDestroy stops
 * audio recording through AudioRecordThread.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torratec.wifitool.R;
import com.torratec.wifitool.audio.AudioRecordThread;
import com.torratec.wifitool.services.SharedPreferenceManager;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private LinearLayout llConnectTempo, llViewBeacon, llDeleteWifiSsid, llInstallEditBeacon;
    private ImageView iVlogout;
    private Context ctx;
    ProgressDialog progressDialog;
    
	/**
	 * Row position drawn with the selected color. It starts at -1, which matches no position, so
	 * every row gets the deselected color while it keeps that value.
	 */
	private int								 mSelectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_options);

        ctx = this;

        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getText(R.string.lbl_version)+" 1.1");

        SharedPreferences mPrefs = getSharedPreferences("GENERIC_PREFERENCES",
                Context.MODE_PRIVATE);


        SharedPreferences.Editor edit = mPrefs.edit();
        // Each creation of this screen resets the stored last beacon values to an empty string;
        // apply() writes in the background.
        edit.putString("Last_5_beacon_values","");
        edit.apply();

		// Must be set before any getSetting or saveSetting call, because those static methods use
		// this field directly.
		s_sharedPreferences = getSharedPreferences("com.torratec.test.SETTINGS", Context.MODE_PRIVATE);

		llConnectTempo = findViewById(R.id.liner_layout_connect_tempo);
		llViewBeacon = findViewById(R.id.linear_layout_view_beacon);
		llDeleteWifiSsid = findViewById(R.id.linear_layout_delete_wifi_ssid);
		llInstallEditBeacon = findViewById(R.id.linear_layout_install_edit_beacon);
		iVlogout = findViewById(R.id.iv_logout);

		llConnectTempo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, FieldToolActivity.class);
				// SINGLE_TOP reuses a FieldToolActivity already on top of the stack, which then
				// gets the intent through onNewIntent instead of a new instance being made.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("screen", "CONNECT_TEMPO_TO_WIFI");
				startActivity(intent);
			}
		});

		llViewBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, FieldToolActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("screen", "VIEW_BEACON_INFO");
				startActivity(intent);
			}
		});

		llDeleteWifiSsid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, FieldToolActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("screen", "DELETE_SSID_FROM_TEMPO");
				startActivity(intent);
			}
		});

		// The other screens are listed below the tiles; a tap opens the item's screen, whose id
		// is one of the ACTIVITY_ values.
		ListView lvMainActivity = findViewById(R.id.main_activity_list);
		lvMainActivity.setAdapter(new MainActivityAdapter(ctx, R.layout.main_activity_list_item, MainActivityContent.ITEMS));
		lvMainActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list and ITEMS share positions, so the tapped position picks the item whose
				// id selects the screen; for example, position 0 is Call Tempo with id 1.
				selectActivity(MainActivityContent.ITEMS.get(position).id);
			}
		});

		llInstallEditBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, FacilityListActivity.class);
				startActivity(intent);
			}
		});

		iVlogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Preferences are cleared before LoginActivity starts, because LoginActivity skips
				// its form whenever SharedPreferenceManager still returns a non-empty auth token.
				SharedPreferenceManager.clearAllPreferences(ctx);

				Intent intent = new Intent(ctx, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();

			}
		});
	}

	/**
	 * Reuses the dialog when one is showing and only changes its message; otherwise it creates and
	 * shows a new one. Exceptions are printed and swallowed.
	 */
	public void showProgressDialogCustom(final String msg) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setMessage(msg);
				progressDialog.show();
			} else {
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		} catch (Exception e) {
			System.out.println("progressdialog exwception");
			e.printStackTrace();
		}
	}

	public class MainActivityAdapter extends ArrayAdapter<MainActivityContent.MainItem>
	{
		Context context;
		int layoutResourceId;   
		ArrayList<MainActivityContent.MainItem> data = new ArrayList<MainActivityContent.MainItem>();

		/**
		 * Copies the given items into its own list, which getView reads; the super call also
		 * receives the same list, from which the adapter takes its count.
		 */
		public MainActivityAdapter(Context context, int layoutResourceId, ArrayList<MainActivityContent.MainItem> data)
		{
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			if (this.data.size() > 0)
			{
				this.data.clear();
			}
			this.data.addAll(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			MainActivityRowHolder holder = null;
	       
			// Only a new row is inflated and given a holder with its two views. A recycled row
			// carries its holder in the tag, which saves the findViewById calls.
			if (row == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new MainActivityRowHolder();
				holder.imgIcon = (ImageView)row.findViewById(R.id.main_activity_icon);
				holder.txtTitle = (TextView)row.findViewById(R.id.main_activity_title);

				row.setTag(holder);
			}
			else
			{
				holder = (MainActivityRowHolder)row.getTag();
			}

			// The background is set on every call because a recycled row may still carry the color
			// of the position it showed before.
			if (position == mSelectedItem)
			{
				row.setBackgroundResource(R.color.background_row_selected);
			}
			else
			{
				row.setBackgroundResource(R.color.background_row_deselected);
			} 
			
			MainActivityContent.MainItem item = data.get(position);
			holder.txtTitle.setText(item.title);
			holder.imgIcon.setImageResource(item.image);

			return row;
		}

		class MainActivityRowHolder
		{
			TextView txtTitle;
			ImageView imgIcon;
		}
	}

		class DelayedActivitySelect extends Thread
		{
			private int m_activityID;
			private boolean m_deselectFirst;

			protected DelayedActivitySelect(int activityID, boolean deselectFirst)
			{
				m_activityID = activityID;
				m_deselectFirst = deselectFirst;

				start();
			}
		}

    /**
     * These IDs are the values selectActivity switches on; MainActivityContent gives its items the
     * same ids.
     */
    public static final int ACTIVITY_MAIN_MENU = 0;
    public static final int ACTIVITY_CALL_TEMPO = 1;
    public static final int ACTIVITY_CALL_MOBILE = 2;
    public static final int ACTIVITY_ANSWER_MOBILE = 3;
    public static final int ACTIVITY_STREAM_IMU = 4;
    public static final int ACTIVITY_BLE_INTERFACE = 5;
    public static final int ACTIVITY_FIELD_TOOL = 6;
    public static final int ACTIVITY_SETTINGS = 7;
	
		/**
		 * Maps an ACTIVITY_ id to the screen it opens and starts it with request code 0. An
		 * unknown id returns without doing anything, and ACTIVITY_MAIN_MENU leaves the intent
		 * null.
		 */
		public void selectActivity(int m_selectedItem)
		{
			Intent intent = null;

			switch (m_selectedItem)
			{
				case ACTIVITY_MAIN_MENU:
					break;

				case ACTIVITY_CALL_TEMPO:
					intent = new Intent(this, CallTempoActivity.class);
					break;

				case ACTIVITY_CALL_MOBILE:
					intent = new Intent(this, CallMobileActivity.class);
					break;

				case ACTIVITY_ANSWER_MOBILE:
					intent = new Intent(this, AnswerMobileActivity.class);
					break;

				case ACTIVITY_STREAM_IMU:
					intent = new Intent(this, StreamIMUActivity.class);
					break;

				case ACTIVITY_BLE_INTERFACE:
					intent = new Intent(this, WiFiHeatmapActivity.class);
					break;

				case ACTIVITY_FIELD_TOOL:
					intent = new Intent(this, FieldToolActivity.class);
					break;

				case ACTIVITY_SETTINGS:
					intent = new Intent(this, DefaultSettingsActivity.class);
					break;

				default:
					return;
			}

			// the main menu has no activity to start
			if (intent == null)
			{
				return;
			}

			startActivityForResult(intent, 0);
		}

		public static SharedPreferences		s_sharedPreferences;

		/**
		 * Reads an int from the settings file and returns def when the key is absent.
		 * s_sharedPreferences is null until onCreate has run.
		 */
		public static int getSetting(String key, int def)
		{
			return s_sharedPreferences.getInt(key, def);
		}

		public static void saveSetting(String key, int value)
		{
			// commit() writes synchronously, so the value is on disk when the method returns,
			// unlike the apply() used in onCreate.
			SharedPreferences.Editor edit = s_sharedPreferences.edit();
			edit.putInt(key, value);
			edit.commit();
		}

		public static String getSetting(String key, String def)
		{
			return s_sharedPreferences.getString(key, def);
		}

		public static void saveSetting(String key, String value)
		{
			SharedPreferences.Editor edit = s_sharedPreferences.edit();
			edit.putString(key, value);
			edit.commit();
		}

		public void onDestroy()
		{
			// Recording is stopped before the activity is torn down, so a recording started
			// elsewhere does not keep running after the menu is gone.
			AudioRecordThread.stopRecording();
	      super.onDestroy();
		}

		@Override
		public void onBackPressed()
		{

			super.onBackPressed();
		}


}
