/*
 * A full-screen dialog shown over the reader that loads the gesture images into the shared layout
 * the same way ExplanationActivity does. When OK is pressed with the checkbox ticked, it stores
 * firstRead = false, and PageAnimationActivity then stops showing this dialog.
 */
package de.syvelin.crlib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

public class FirstReadDialog extends Dialog implements OnClickListener {

	Button okButton;
	ImageView iv;
	SharedPreferences pref;

	public FirstReadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firstread);

		// Stretches the dialog window to fill the screen. The cast works because
		// Window.getAttributes returns WindowManager.LayoutParams.
		ViewGroup.LayoutParams params = this.getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params);

		ArrayList<String> level = new ArrayList<String>();
		level.add("flick");
		level.add("longclick");
		level.add("doubletap");
		level.add("hold");
		level.add("pinch");
		level.add("flick");

		// Each name is both an ImageView id and a drawable name, resolved within the package named
		// by the packagename resource.
		for (String s : level) {
			iv = (ImageView) findViewById(context.getResources().getIdentifier(s, "id",
					context.getString(R.string.packagename)));
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(getPicture(s, context));
		}

		// Kept so onClick can write to the default preferences, the same store
		// PageAnimationActivity reads firstRead from.
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
	}

	/**
	 * Return a bitmap without scaling preference
	 * 
	 * @param ident
	 *            The ressources name as a String
	 * @param context
	 *            Current context
	 * @return Picture as Bitmap
	 */
	public Bitmap getPicture(String ident, Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inScaled = false;
		int imageId = context.getResources().getIdentifier(ident, "drawable",
				context.getString(R.string.packagename));
		return BitmapFactory.decodeResource(context.getResources(), imageId, opt);
	}

	@Override
	public void onClick(View v) {
		// OK is the only view registered with this listener. If the checkbox is unticked, the
		// dialog closes without saving, so it appears again on the next open.
		if (v == okButton) {
			CheckBox cb = (CheckBox) findViewById(R.id.dialog_cb);
			if (cb.isChecked()) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("firstRead", false);
				// commit writes the value synchronously before the dialog is dismissed.
				editor.commit();
			}
			dismiss();
		}
	}
}
