/*
 * Shows the impressum screen full screen, with the version name from MyApplication and the logo
 * drawable.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import de.syvelin.lib.MyApplication;

public class ImpressumActivity extends Activity {

	private MyApplication application;
	private TextView version;
	private ImageView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar, fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.impressum);

		// The version text comes from the shared application object instead of being read here.
		application = MyApplication.getApplication(getApplicationContext());
		version = (TextView) findViewById(R.id.version);
		version.setText(application.getVersionName());

		Drawable logoDrawable = getApplicationContext().getResources().getDrawable(R.drawable.logo_vela);
		logo = (ImageView) findViewById(R.id.logo);
		logo.setImageDrawable(logoDrawable);
	}
}
