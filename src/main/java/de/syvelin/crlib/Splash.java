package de.syvelin.crlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class Splash extends Activity {
	
	/**
	 * Created in onCreate and released in onDestroy, so both methods must keep using this field.
	 */
	private LicenseChecker mChecker;	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private AESObfuscator mObsfuscator;
	private String android_id;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		//Obsfuscator
		mObsfuscator = new AESObfuscator(SALT, getPackageName(), android_id);		
		
		//ServerManagedPolicy
		ServerManagedPolicy serverPolicy = new ServerManagedPolicy(this, mObsfuscator);
		
		//LicenseChecker
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, serverPolicy, BASE64_PUBLIC_KEY);
		// Returns before the result is known; the outcome arrives later on one of the callback
		// methods.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
		
	/**
	 * The id is ignored, so any showDialog call gets this dialog; the only caller here, dontAllow,
	 * passes 0.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
		.setTitle("Application Not Licensed")
		.setCancelable(false)
		.setMessage(
		"This application is not licensed. Please purchase it from Android Market")
		.setPositiveButton("Buy App", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens this package's store page, then finishes the splash so the user can't get
				// past it.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ getPackageName()));
				startActivity(marketIntent);
				finish();
			}
		})
		.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create();
	}	
	
	public void toast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    //  LicenseChecker.onDestroy()
	    mChecker.onDestroy();
	}
	/**
	 * Each method returns early if the activity is finishing, so it never shows a dialog or starts
	 * an activity after the splash is gone.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow() {
	        if (isFinishing()) {
	          // Don't update UI if Activity is finishing.
	          return;
	        }
	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Splash.this.getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();				
			editor.putBoolean("Licensed", true);
			// commit writes synchronously, so the flag is saved before BookReader starts.
			editor.commit();			  
	        Log.w("LicenseChecker", "Allow");
	        Intent i = new Intent(Splash.this, BookReader.class);
			startActivity(i);
	        finish();
		}
		@Override
		public void dontAllow() {
		    if (isFinishing()) {
		      // Don't update UI if Activity is finishing.
		      return;
		    }
		    Log.w("LicenseChecker", "Don't Allow");
	        showDialog(0);
		}
	
		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
		    if (isFinishing()) {
		      // Don't update UI if Activity is finishing.
		      return;
		    }
		    // Display the error number to the user or application programmer to determine the
		    // appropriate action to take.
		    toast("Error: "+errorCode.name());
		}
		}
}
