/*
 * Shows the gesture explanation layout full screen. Each gesture image is loaded from a drawable
 * with the same name as its ImageView id, and then the layout's two trailing child views are
 * removed. The same drawable loading is used by FirstReadDialog, which shares this layout.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ExplanationActivity extends Activity {

	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.firstread);

		ArrayList<String> level = new ArrayList<String>();
		level.add("flick");
		level.add("longclick");
		level.add("doubletap");
		level.add("hold");
		level.add("pinch");
		level.add("flick");

		for (String s : level) {
			// Both the view id and, in getPicture, the drawable are found by name inside the
			// package given by the packagename string resource.
			iv = (ImageView) findViewById(getResources().getIdentifier(s, "id", getString(R.string.packagename)));
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(getPicture(s, this));
		}

		LinearLayout linlay = (LinearLayout) findViewById(R.id.fr_linlay);
		// Removes the last child, then the new last child, which drops the two views at the end of
		// the shared layout.
		linlay.removeViewAt(linlay.getChildCount() - 1);
		linlay.removeViewAt(linlay.getChildCount() - 1);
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
		// inScaled = false decodes the drawable at its stored pixel size, with no density scaling.
		// inPurgeable lets the system reclaim the pixel memory.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inScaled = false;
		int imageId = context.getResources().getIdentifier(ident, "drawable",
				context.getString(R.string.packagename));
		return BitmapFactory.decodeResource(context.getResources(), imageId, opt);
	}
}
