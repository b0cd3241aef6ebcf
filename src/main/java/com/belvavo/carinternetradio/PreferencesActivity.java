/*
 * Shows the app's settings screen from an XML preference resource inside a custom layout, and
 * keeps the summaries of three list settings (reliability filter, max bitrate filter, buffer time)
 * showing the label of the chosen value. init builds the view and wires a button that closes the
 * screen. It also attaches one shared change listener that passes each new value to
 * refreshPreferenceSummary. Two further entries open a support web page and a prefilled email
 * screen. The activity reports RESULT_OK to its caller however it is closed.
 */
package com.belvavo.carinternetradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.freecir.R;

public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		init(false);

		// Set up front, so the caller gets RESULT_OK whether the screen is left by the button or
		// by Back.
		setResult(RESULT_OK);

		return;
	}

	/**
	 * Builds and wires the screen; the flag only decides whether the XML preferences are added,
	 * and onCreate passes false so they are.
	 */
	private void init(boolean isSkipAddResource) {

		View content_view = getLayoutInflater().inflate(R.layout.settings_screen, null);
		// PreferenceActivity finds its list by the id android.R.id.list, so the layout's own list
		// is given that id before the view becomes the content.
		content_view.findViewById(R.id.settings_list).setId(android.R.id.list);
		setContentView(content_view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		if (! isSkipAddResource) {
			// The preferences must exist before the findPreference lookups below, which skip any
			// key they cannot find.
			addPreferencesFromResource(R.xml.preferences);
		}

		View.OnClickListener click_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(PreferencesActivity.this);
				finish();
			}
		};
		View btn = content_view.findViewById(R.id.tune_screen_btn);
		btn.setOnClickListener(click_listener);

		// Each summary is filled once from the stored value before its listener is attached; later
		// changes refresh it through the listener.
		refreshPreferenceSummary(getString(R.string.pref_reliability_filter_key), null);
		Preference pref = findPreference(getString(R.string.pref_reliability_filter_key));
		if (pref != null) {
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
		}

		refreshPreferenceSummary(getString(R.string.pref_max_bitrate_filter_key), null);
		pref = findPreference(getString(R.string.pref_max_bitrate_filter_key));
		if (pref != null) {
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
		}

		refreshPreferenceSummary(getString(R.string.pref_buffer_time_key), null);
		pref = findPreference(getString(R.string.pref_buffer_time_key));
		if (pref != null) {
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
		}

		// Clicking this entry opens the support page address from resources with ACTION_VIEW;
		// returning true marks the click handled.
		pref = findPreference(getString(R.string.pref_application_support_page_key));
		if (pref != null) {
			Preference.OnPreferenceClickListener on_click_listener = new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.support_page_link))));

					return true;
				}
			};
			pref.setOnPreferenceClickListener(on_click_listener);
		}

		pref = findPreference(getString(R.string.pref_email_help_key));
		if (pref != null) {
			Preference.OnPreferenceClickListener on_click_listener = new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Builds an ACTION_SEND intent carrying recipient, body and subject from
					// resources, so a mail app opens with the support request filled in.
					Intent send_mail_intent = new Intent(Intent.ACTION_SEND);
					send_mail_intent.addCategory(Intent.CATEGORY_DEFAULT);
					send_mail_intent.setType("text/html");
					send_mail_intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_request_recipient) });
					send_mail_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.support_request_text));
					send_mail_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_request_subject));
					startActivity(send_mail_intent);

					return true;
				}
			};
			pref.setOnPreferenceClickListener(on_click_listener);
		}

		return;
	}

	/**
	 * The change callback runs before the new value is stored, so it passes newValue on directly
	 * instead of letting the summary read the old stored value; returning true lets the change be
	 * saved.
	 */
	Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			refreshPreferenceSummary(preference.getKey(), newValue.toString());

			return true;
		}
	};

	/**
	 * Sets a list preference's summary to the current-value label followed by the entry text at
	 * the same index as the value in its parallel values array. Only the three keys matched below
	 * select arrays, so callers pass one of them. With values {"a","b","c"}, entries {"A","B","C"}
	 * and value "B", the case-insensitive match stops at index 1 and the summary ends in "B".
	 */
	private void refreshPreferenceSummary(String preference_key, String current_value) {

		Preference current_preference = findPreference(preference_key);
		SharedPreferences shared_preferences = getPreferenceManager().getSharedPreferences();

		String[] entries = null;
		String[] values  = null;
		if (preference_key.equalsIgnoreCase(getString(R.string.pref_reliability_filter_key))) {
			entries = getResources().getStringArray(R.array.pref_reliability_filter_entries);
			values  = getResources().getStringArray(R.array.pref_reliability_filter_values);
		}
		else if (preference_key.equalsIgnoreCase(getString(R.string.pref_max_bitrate_filter_key))) {
			entries = getResources().getStringArray(R.array.pref_max_bitrate_filter_entries);
			values  = getResources().getStringArray(R.array.pref_max_bitrate_filter_values);
		}
		else if (preference_key.equalsIgnoreCase(getString(R.string.pref_buffer_time_key))) {
			entries = getResources().getStringArray(R.array.pref_buffer_time_entries);
			values  = getResources().getStringArray(R.array.pref_buffer_time_values);
		}

		if (current_value == null) {
			// When no value is passed in, the stored string is read; the fallback is the key text
			// with "_key" replaced by "_default".
			current_value = shared_preferences.getString(preference_key, preference_key.replace("_key", "_default"));
		}

		// With no match, index ends equal to values.length and the summary reads "undefined".
		int index = 0;
		for (String val: values) {
			if (val.equalsIgnoreCase(current_value)) {
				break;
			}
			++index;
		}

		// Starts as the undefined text and is replaced only when the index falls inside entries.
		String summary_string = String.format("%s: %s", getString(R.string.current_value), getString(R.string.undefined));
		if (index < entries.length) {
			summary_string = String.format("%s: %s", getString(R.string.current_value), entries[index]);
		}
		current_preference.setSummary(summary_string);

		return;
	}
}
