/*
 * Shows full screen that the pictures can't be stored or read: the "nospace" action tells of too
 * little free storage, any other start of a picture that can't be read.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SDReadErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar, fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sdreaderror);

		TextView desc = (TextView) findViewById(R.id.tv_desc);
		if ("nospace".equals(getIntent().getAction()))
			desc.setText(R.string.SDSpaceError);
		else
			desc.setText(R.string.SDReaderror);
	}
}
