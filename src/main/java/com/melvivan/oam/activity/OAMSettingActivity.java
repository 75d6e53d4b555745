/*
 * Shows the settings screen and reacts to each change the user makes. onCreate loads the
 * preference layout, finds six preferences by key and makes the activity their change listener.
 * onPreferenceChange branches on the key. Some branches write the value to the default
 * SharedPreferences at once, and others tell the rest of the app through broadcast intents,
 * starting or stopping services where needed. Each branch returns true, so the framework also
 * keeps the new value.
 */
package com.melvivan.oam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.melvivan.android.common.Constants;
import com.melvivan.oam.R;
import com.melvivan.oam.service.AlarmReminderService;
import com.melvivan.oam.service.ThirdPartyPushService;

public class OAMSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private ListPreference intervalPreference; // 巡检间隔对象
	private EditTextPreference serverAddressPreference; // 服务器地址
	private CheckBoxPreference autoRemindedPreference; // 自动提醒开关
	private CheckBoxPreference memberMePreference; // 记住我
	private SharedPreferences pref;
	private CheckBoxPreference showAll;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.oam_preferences);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		serverAddressPreference = (EditTextPreference) findPreference(Constants.ITEM_KEY_SERVER_ADDRESS);
		// The field shows the address saved under this literal key, or an empty text when nothing
		// was saved yet.
		serverAddressPreference.setText(pref.getString(
				"preference_key_server_address", ""));
		serverAddressPreference.setOnPreferenceChangeListener(this);

		autoRemindedPreference = (CheckBoxPreference) findPreference(Constants.ITEM_KEY_AUTO_REMINDED);
		autoRemindedPreference.setOnPreferenceChangeListener(this);

		memberMePreference = (CheckBoxPreference) findPreference("remember_me");
		// The summary shows the user name that the sign-in screen saves after a successful login.
		memberMePreference.setSummary(pref.getString("preference_key_user_name",
				""));
		memberMePreference.setOnPreferenceChangeListener(this);
		findPreference(Constants.ITEM_KEY_THIRD_PARTY_PUSH).setOnPreferenceChangeListener(this);
		
		showAll=(CheckBoxPreference) findPreference("Item_SHOW_ALL");
		showAll.setOnPreferenceChangeListener(this);

		intervalPreference = (ListPreference) findPreference(Constants.ITEM_KEY_INSPECTION_INTERVAL);
		intervalPreference.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The address is committed before the relogin broadcast goes out, so receivers reading
		// preferences already see the new value. The screen then closes itself.
		if (preference.getKey().equals(Constants.ITEM_KEY_SERVER_ADDRESS)) {
			Toast.makeText(getApplicationContext(), "change", Toast.LENGTH_SHORT)
					.show();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("preference_key_server_address", (String) newValue);
			editor.commit();
			Intent intent = new Intent();
			intent.setAction("relogin_action");
			this.sendBroadcast(intent);
			finish();
		} else if (preference.getKey().equals(Constants.ITEM_KEY_AUTO_REMINDED)) {
			// A CheckBoxPreference delivers its new state as a Boolean.
			boolean newValueBool = (Boolean) newValue;
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(Constants.ITEM_KEY_AUTO_REMINDED, newValueBool);
			editor.commit();

			// The reminder service is started only when the switch turns on. Turning it off just
			// sends the broadcast with start_reminder false.
			if (newValueBool) {
				Intent intent = new Intent();
				intent.setClass(this, AlarmReminderService.class);
				startService(intent);
			}
			Intent intent = new Intent();
			intent.setAction("reminder_action");
			Bundle bundle = new Bundle();
			bundle.putBoolean("start_reminder", newValueBool);
			intent.putExtras(bundle);
			this.sendBroadcast(intent);
		} else if (preference.getKey().equals(Constants.ITEM_KEY_INSPECTION_INTERVAL)) {
			// This broadcast carries an empty bundle, so receivers learn only that the interval
			// changed.
			Intent intent = new Intent();
			intent.setAction("reminder_interval_action");
			Bundle bundle = new Bundle();
			
			intent.putExtras(bundle);
			this.sendBroadcast(intent);
		}
		else if(preference.getKey().equals(Constants.ITEM_KEY_THIRD_PARTY_PUSH)){
			boolean newValueBool = (Boolean) newValue;
			// The push service follows the switch: it is started when the switch turns on and
			// stopped when it turns off.
			Intent service = new Intent(this, ThirdPartyPushService.class);
			if (newValueBool) {
				startService(service);
			} else {
				stopService(service);
			}
			Intent intent = new Intent();
			intent.setAction("third_push_action");
			Bundle bundle = new Bundle();
			bundle.putBoolean("third_push", newValueBool);
			
			intent.putExtras(bundle);
			this.sendBroadcast(intent);
		}
		else if (preference.getKey().equals("remember_me")){
			// The remember_me and Item_SHOW_ALL branches only mirror the boolean into preferences
			// under the same key.
			boolean newValueBool = (Boolean) newValue;
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("remember_me", newValueBool);
			editor.commit();
		}else if(preference.getKey().equals("Item_SHOW_ALL")){
			boolean newValueBool = (Boolean) newValue;
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("Item_SHOW_ALL", newValueBool);
			editor.commit();
		}
		// Returning true accepts every change, so the widget updates and the framework stores the
		// value as well.
		return true;
	}
}
