/*
 * The reader's settings: the animation speed (animPref) and the control by swipe or tap
 * (controlPref) as Strings in the default preferences, and the shelf's background as the int
 * drawable id "bookshelf" in the "pref" file that BookShelfActivity reads.
 */
package de.syvelin.crlib;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class SettingsActivity extends PreferenceActivity {

	/** The backgrounds in the order of the shelfs array. */
	private static final int[] SHELFS = { R.drawable.background_normal,
			R.drawable.background_fantasy, R.drawable.background_scifi };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		screen.addPreference(list("animPref", R.string.animationspeed, R.string.speed_prompt,
				R.array.animSpeed, R.array.animSpeedValues, "500"));
		screen.addPreference(list("controlPref", R.string.control, R.string.swipeortap,
				R.array.control, R.array.controlValues, "0"));

		final ListPreference shelf = list("bookshelf", R.string.shelf, R.string.shelf_prompt,
				R.array.shelfs, R.array.shelfs, null);
		// Not kept in the default preferences: the choice is stored as the drawable's id in "pref".
		shelf.setPersistent(false);
		shelf.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int i = shelf.findIndexOfValue((String) newValue);
				getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
						.putInt("bookshelf", SHELFS[i]).commit();
				return true;
			}
		});
		screen.addPreference(shelf);
		setPreferenceScreen(screen);
	}

	private ListPreference list(String key, int title, int prompt, int entries, int values,
			String defaultValue) {
		ListPreference pref = new ListPreference(this);
		pref.setKey(key);
		pref.setTitle(title);
		pref.setDialogTitle(prompt);
		pref.setEntries(entries);
		pref.setEntryValues(values);
		pref.setDefaultValue(defaultValue);
		return pref;
	}
}
