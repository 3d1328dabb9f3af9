/*
 * Shows one book page bitmap at a time, scaled so a single panel fills the screen, and animates
 * the viewport from the current panel to a target panel. The shared application object holds the
 * current page and panel and the target (Cpage, Cpanel). Navigation calls set the target and raise
 * anim. A thread started in the constructor advances value every few milliseconds, commits the
 * target once value reaches animspeed, and requests redraws. onDraw interpolates between the two
 * panel rects to build the bitmap matrix and masks everything outside the panel. Pinch zoom, drag
 * panning, swipe or tap navigation and a long-press transparency mode change state that onDraw
 * reads.
 */
package de.syvelin.lib;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import de.syvelin.crlib.DetailActivity;
import de.syvelin.crlib.R;

import java.util.List;

public class PageAnimationView extends View implements Runnable {

	/**
	 * Values of control, parsed from the "controlPref" preference: SWIPE makes onFling navigate,
	 * TAP makes onSingleTapConfirmed navigate by screen half.
	 */
	public final int SWIPE = 0;
	public final int TAP = 1;

	// Threads
	private Thread t = new Thread(this);

	// Boolean
	private boolean started = false;
	/**
	 * While true, the touch state machine and onScale skip panning and zooming, flings don't
	 * navigate, vertical scrolls change the mask alpha and onDraw shows the adjustment banner;
	 * onLongPress toggles it.
	 */
	public boolean setTransparency = false;
	/**
	 * Set by getBitmap and cleared after each bitmap draw in onDraw; onFling ignores swipes while
	 * it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Together with moving, decides whether onDraw adds the live drag offset moveToX/moveToY to
	 * the bitmap translation.
	 */
	private boolean zoomMode;
	/**
	 * True from the first DRAG move until ACTION_UP folds the drag offset into posX/posY.
	 */
	private boolean moving;
	/**
	 * True once a pinch leaves zoomfaktor off 1; it suppresses the panel mask and lets ACTION_DOWN
	 * start a drag.
	 */
	private boolean zoomedIn;
	/**
	 * Cleared while zoomed in so a fling does not change panel or page.
	 */
	private boolean pageChangeEnabled;
	/**
	 * Raised by navigation calls; run() only advances or commits the animation while it is true
	 * and clears it after the commit.
	 */
	private boolean anim;
	private boolean openedDialog;
	/**
	 * Loop condition of run(); setting it false through the setter ends the drawing thread after
	 * its current tick.
	 */
	private boolean notClosedThread;

	/**
	 * Degrees the matrix is rotated by, negated, around the view centre; nothing here changes it
	 * from 0.
	 */
	private int cOr = 0;

	// Objects
	FileHandler fh = new FileHandler();
	private MyApplication application;
	private ActionBar actionbar;
	private SharedPreferences pref;
	/**
	 * Page list given to the constructor; run() and the constructor read panel rects and
	 * backgrounds from it, while onDraw and navigation read pages through application.getBooks().
	 */
	private List<Page> p;
	private Polygon polygon;
	/**
	 * Rebuilt on every onDraw; the border and position helpers read its scale, so they reflect the
	 * last drawn frame.
	 */
	private Matrix m = new Matrix();

	// Animation vars
	private int value = 0;
	private PointF mid = new PointF(getWidth() / 2, getHeight() / 2);
	/**
	 * Sets bitmap filtering without clearing any flag, so the scaled page is drawn smoothed.
	 */
	private DrawFilter drawFilter1 = new PaintFlagsDrawFilter(0,
			Paint.FILTER_BITMAP_FLAG);
	/**
	 * rect1 and rect2 are the source and target panel rects in bitmap pixels; r is the on-screen
	 * placement of the whole bitmap this frame and or the interpolated panel rect.
	 */
	private Rect rect1 = new Rect(), rect2 = new Rect(), r, or = new Rect();

	/**
	 * Outline of the current panel in bitmap pixels, used to cut a non-rectangular mask.
	 */
	private List<Point> pathpoints;

	// Controlling vars
	private float posX = 0f;
	/**
	 * posX/posY hold the committed pan offset; release handling keeps them at or below 0 and not
	 * past the right or bottom border.
	 */
	private float posY = 0f;
	/**
	 * Live drag delta, finger movement multiplied by scale, added in onDraw only while moving or
	 * zoomMode is set.
	 */
	private float moveToX = 0;
	private float moveToY = 0;
	/**
	 * Pinch zoom applied after translation, kept between 1 and 2 by onScale.
	 */
	private float zoomfaktor = 1f;
	/**
	 * Screen pixels per bitmap pixel for the current frame, recomputed in onDraw.
	 */
	private float scale = 1f;
	/**
	 * Animation length in value units; value grows by 4 per tick of about 4 ms, so the default 500
	 * needs 125 ticks.
	 */
	private int animspeed = 0;
	private int control = 0;
	private float maskTransparency = 0.8f;

	private MyGestureListener myGestureListener;
	private ScaleGestureDetector myScaleDetector;
	private Bitmap bg, lastBg, Background;
	private Context context;

	private boolean onlyPages = false;
	private boolean pageFlip = false;

	/**
	 * Reads the preferences; Integer.parseInt throws NumberFormatException if "animPref" or
	 * "controlPref" holds a non-number.
	 */
	public PageAnimationView(Context context, Activity act, List<Page> p) {
		super(context);
		this.openedDialog = false;
		this.notClosedThread = true;
		this.anim = false;
		this.pageChangeEnabled = true;
		this.zoomedIn = false;
		this.moving = false;
		this.zoomMode = false;
		this.application = MyApplication.getApplication(context);
		this.actionbar = act.getActionBar();
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
		this.maskTransparency = pref.getFloat("transparency", 0.8f);
		this.context = context;

		this.p = p;

		this.animspeed = Integer.parseInt(pref.getString("animPref", "500"));
		this.onlyPages = pref.getBoolean("onlyPages", false);
		this.control = Integer.parseInt(pref.getString("controlPref", "0"));

		myGestureListener = new MyGestureListener(context);
		myScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setOnTouchListener(myGestureListener);

		// Selects the vertical or horizontal panel list by orientation; the outline always comes
		// from the vertical list.
		if (isPortrait()) {
			this.pathpoints = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getPolygon().getPolygon();
			this.rect1 = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getPanel();
			this.rect2 = p.get(application.getCpage()).getvPanelList()
					.get(application.getCpanel()).getPanel();
		} else {
			this.pathpoints = p.get(application.getPage()).getvPanelList()
					.get(application.getPanel()).getPolygon().getPolygon();
			this.rect1 = p.get(application.getPage()).gethPanelList()
					.get(application.getPanel()).getPanel();
			this.rect2 = p.get(application.getCpage()).gethPanelList()
					.get(application.getCpanel()).getPanel();
		}

		// getBitmap loads the page image and sizes panel 0 to it before the drawing thread starts
		// reading Background.
		if (started == false) {
			getBitmap();
			Background = p.get(application.getPage()).getBackground();
			t.start();
			started = true;
		}

	}

	public boolean isOnlyPages() {
		return onlyPages;
	}

	public void setOnlyPages(boolean onlyPages) {
		this.onlyPages = onlyPages;
	}

	public int getAnimspeed() {
		return animspeed;
	}

	public void setAnimspeed(int animspeed) {
		this.animspeed = animspeed;
	}

	public boolean isOpenedDialog() {
		return openedDialog;
	}

	public void setOpenedDialog(boolean openedDialog) {
		this.openedDialog = openedDialog;
	}

	public boolean isAnim() {
		return anim;
	}

	public void setAnim(boolean anim) {
		this.anim = anim;
	}

	public boolean isNotClosedThread() {
		return notClosedThread;
	}

	public void setNotClosedThread(boolean notClosedThread) {
		this.notClosedThread = notClosedThread;
	}

	public float getZoomfaktor() {
		return zoomfaktor;
	}

	public void setZoomfaktor(float zoomfaktor) {
		this.zoomfaktor = zoomfaktor;
	}

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public boolean isPageFlip() {
		return pageFlip;
	}

	public void setPageFlip(boolean pageFlip) {
		this.pageFlip = pageFlip;
	}

	/**
	 * A square view counts as landscape.
	 */
	public boolean isPortrait() {
		return getHeight() > getWidth();
	}

	/**
	 * Draws one frame: the page bitmap placed by interpolating between rect1 and rect2 at progress
	 * value, then a tinted mask over everything outside the current panel, then the transparency
	 * banner if that mode is on.
	 */
	@Override
	public void onDraw(Canvas canvas) {

		// Setting supersampling options
		Paint paint = new Paint();
		Paint mask = new Paint();
		// Maps the 0..1 preference onto an alpha byte, for example 0.8 gives 204.
		int transparency = (int) (0xff * maskTransparency);

		// Mask colour comes from the current panel in the vertical list, whatever the orientation.
		int cR = application
				.getBooks()
				.get(application.getBook())
				.getPageList()
				.get(application.getPage())
				.getvPanelList()
				.get(application.getPanel())
				.getColorR();
		int cG = application
				.getBooks()
				.get(application.getBook())
				.getPageList()
				.get(application.getPage())
				.getvPanelList()
				.get(application.getPanel())
				.getColorG();
		int cB = application
				.getBooks()
				.get(application.getBook())
				.getPageList()
				.get(application.getPage())
				.getvPanelList()
				.get(application.getPanel())
				.getColorB();

		mask.setColor(Color.argb(transparency, cR, cG, cB));

		canvas.setDrawFilter(drawFilter1);

		try {

			// At value 0 this equals the placement that centres rect1 on screen and at value ==
			// animspeed the one for rect2.
			r = getDynamicRect(getRect(Background, rect1),
					getRect(Background, rect2), value, animspeed);
			m = canvas.getMatrix();

			// getScale(Background, r) is bitmap size over placed size, so its inverse is screen
			// pixels per bitmap pixel; for example a 1000-wide bitmap placed 2000 wide gives scale
			// 2.
			scale = 1f / getScale(Background, r);

			m.postScale(scale, scale);

			// The live drag offset joins the translation only while a drag or zoom is in progress;
			// otherwise the committed pan alone is used.
			if (moving == false && zoomMode == false)
				m.postTranslate(r.left + posX, r.top + posY);
			else
				m.postTranslate(r.left + posX + moveToX, r.top + posY + moveToY);

			// Rotation is about the view centre, while the zoom postScale is about the origin, so
			// zooming grows the image from its top-left corner.
			m.postRotate(-cOr, getWidth() / 2, getHeight() / 2);
			m.postScale(zoomfaktor, zoomfaktor);

			// A panel index out of range only loses the fill colour; the frame still draws.
			try {
				canvas.drawColor(application.getBooks()
						.get(application.getBook()).getPageList()
						.get(application.getPage()).getvPanelList()
						.get(application.getPanel()).getPanelColorPrime());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			canvas.drawBitmap(Background, m, paint);
			isLoading = false;

			// Interpolated panel rect in bitmap pixels; its size times scale is the panel's size
			// on screen.
			or = getDynamicRect(rect1, rect2, value, animspeed);

			// Centres the panel's on-screen box; for example height 1000 and a 400-pixel panel at
			// scale 2 give 800, so maskTop is 100 and maskBottom 900.
			int maskTop = (int) ((getHeight() - (or.bottom - or.top) * scale) / 2);
			int maskBottom = getHeight()
					- (int) ((getHeight() - (or.bottom - or.top) * scale) / 2);

			int maskLeft = (int) ((getWidth() - (or.right - or.left) * scale) / 2);
			int maskRight = getWidth()
					- (int) ((getWidth() - (or.right - or.left) * scale) / 2);

			// The mask is hidden while zoomed in so the whole page can be panned.
			if (zoomedIn == false) {

				// The inverse fill type paints outside the closed outline, darkening all but the
				// panel; points are scaled and offset by r like the bitmap.
				if (isPolygon(pathpoints)) {
					Path path = new Path();
					path.toggleInverseFillType();
					float f = pathpoints.get(0).x * scale;
					path.moveTo(r.left + f, pathpoints.get(0).y * scale
							+ r.top);
					for (Point poi : pathpoints) {
						path.lineTo(poi.x * scale + r.left, poi.y * scale
								+ r.top);
					}

					canvas.drawPath(path, mask);
				} else {
					// Top, bottom, left and right bands around the centred panel box, with the
					// side bands spanning only between maskTop and maskBottom.
					canvas.drawRect(new Rect(0, 0, getWidth(), maskTop), mask);
					canvas.drawRect(new Rect(0, maskBottom, getWidth(),
							getHeight()), mask);
					canvas.drawRect(new Rect(0, maskTop, maskLeft, maskBottom),
							mask);
					canvas.drawRect(new Rect(maskRight, maskTop, getWidth(),
							maskBottom), mask);
				}
			}

			if (setTransparency == true) {
				// A dark rounded box spanning the middle two thirds of the width and 50 pixels of
				// height around the vertical centre holds the banner text.
				paint.setColor(Color.argb(170, 19, 19, 19));
				paint.setAntiAlias(true);
				int texttopx = getWidth() / 6;
				int texttopy = getHeight() / 2 + 25;
				int textbottomx = getWidth() - getWidth() / 6;
				int textbottomy = getHeight() / 2 - 25;
				RectF trRectF = new RectF(texttopx, textbottomy, textbottomx,
						texttopy);

				canvas.drawRoundRect(trRectF, 12, 12, paint);
				paint = new Paint();
				paint.setTextSize(getWidth() / 20);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				paint.setSubpixelText(true);
				canvas.drawText(context.getString(R.string.adjustTransparency),
						getWidth() / 2, getHeight() / 2 + getWidth() / 60,
						paint);
			}

		} catch (NullPointerException e) {
			// Any null during the frame, such as a Background not yet loaded, ends that frame and
			// logs it; the next tick redraws.
			e.printStackTrace();
		}
	}

	/*
	 * Returns a rect which fits the screen optimal. It uses the bitmap b
	 * together with the scale and translating of the actual view. target is
	 * the rect of which the center will be the center of the screen.
	 */

	Rect getRect(Bitmap b, Rect target) {
		Rect rect = new Rect();

		// The rectangle is shaped so that target fills the screen at scale s. The whole bitmap is
		// offset so that target's top-left lands at 0,0, then shifted so that target's centre
		// meets the screen centre.
		float s = getScale(target);

		// Example: screen 1000x2000, target (100,200)-(600,1200) gives s 2, so left -200 and top
		// -400; the centring terms are 500-500 and 1000-1000, so the target covers the screen
		// exactly.
		rect.left = (int) (-target.left * s);
		rect.top = (int) (-target.top * s);
		rect.bottom = (int) (b.getHeight() * s) + rect.top;
		rect.right = (int) (b.getWidth() * s) + rect.left;
		// Translate to the midPoint of the screen
		rect.left = rect.left + (getWidth() / 2)
				- (int) ((target.right - target.left) * s / 2);
		rect.top = rect.top + (getHeight() / 2)
				- (int) ((target.bottom - target.top) * s / 2);
		rect.bottom = rect.bottom + (getHeight() / 2)
				- (int) ((target.bottom - target.top) * s / 2);
		rect.right = rect.right + (getWidth() / 2)
				- (int) ((target.right - target.left) * s / 2);

		return rect;
	}

	/*
	 * Returns a fitting scale of the screen, using the target rect to get the
	 * width of the canvas.
	 */

	float getScale(Rect d) {

		// Fits by height when the target is relatively taller than the screen, else by width; for
		// example screen 1000x2000 and a 400x400 target take the width branch, s = 1000/400 = 2.5.
		float s = 0;
		float quo1 = (float) getHeight() / (float) getWidth();
		float quo2 = ((float) d.bottom - d.top)
				/ ((float) d.right - d.left);
		if (quo1 <= quo2) {
			s = 1 / (((float) d.bottom - d.top) / getHeight());
		} else {
			s = 1 / (((float) d.right - d.left) / getWidth());
		}
		return s;
	}

	/*
	 * Returns a fitting scale of the bitmap b, using the rect d to get the
	 * width of the canvas.
	 */

	float getScale(Bitmap b, Rect d) {

		// Same fit test as getScale(Rect) but against the bitmap's size, so onDraw gets bitmap
		// pixels per screen pixel for placement d.
		float s = 0;
		float quo1 = (float) b.getHeight() / (float) b.getWidth();
		float quo2 = ((float) d.bottom - d.top)
				/ ((float) d.right - d.left);

		if (quo1 <= quo2) {
			s = 1 / (((float) d.bottom - d.top) / b.getHeight());
		} else {
			s = 1 / (((float) d.right - d.left) / b.getWidth());
		}

		return s;
	}

	/*
	 * Returns a dynamic rect which is created using r1(the start rect),
	 * r2(target rect) and a value as time, as well as the speed of the
	 * animation
	 */

	Rect getDynamicRect(Rect r1, Rect r2, long time, long duration) {
		// Linear interpolation per edge; for example left 0 to 100 at time 250 of 500 gives 50,
		// and time == duration returns r2's edges.
		Rect rect = new Rect();
		rect.bottom = (int) (r1.bottom + ((float) time / (float) duration)
				* ((float) r2.bottom - r1.bottom));
		rect.top = (int) (r1.top + ((float) time / (float) duration)
				* ((float) r2.top - r1.top));
		rect.right = (int) (r1.right + ((float) time / (float) duration)
				* ((float) r2.right - r1.right));
		rect.left = (int) (r1.left + ((float) time / (float) duration)
				* ((float) r2.left - r1.left));
		return rect;
	}

	/**
	 * Animation loop on its own thread: each pass, about every 4 ms, refreshes panel rects, steps
	 * or commits the animation and posts a full redraw.
	 */
	@Override
	public void run() {
		while (notClosedThread == true) {
			try {
				if (anim == true) {
					if (isPortrait()) {
						try {
							// Rects are re-read each tick so a target changed mid-animation takes
							// effect; in portrait the fallback keeps the previous outline.
							this.polygon = p.get(application.getPage())
									.getvPanelList()
									.get(application.getPanel()).getPolygon();
							this.pathpoints = polygon.getPolygon();
							this.rect1 = p.get(application.getPage())
									.getvPanelList()
									.get(application.getPanel()).getPanel();
							this.rect2 = p.get(application.getCpage())
									.getvPanelList()
									.get(application.getCpanel()).getPanel();

						} catch (IndexOutOfBoundsException e) {
							// Falls back to panel 0, the whole page.
							this.rect1 = p.get(application.getPage())
									.getvPanelList().get(0).getPanel();
							// An index out of range in the chosen list falls back to panel 0 of
							// both pages.
							this.rect2 = p.get(application.getCpage())
									.getvPanelList().get(0).getPanel();
						}
					} else {
						try {
							this.polygon = p.get(application.getPage())
									.getvPanelList()
									.get(application.getPanel()).getPolygon();
							this.pathpoints = polygon.getPolygon();
							this.rect1 = p.get(application.getPage())
									.gethPanelList().get(application.getPanel())
									.getPanel();
							this.rect2 = p.get(application.getCpage())
									.gethPanelList()
									.get(application.getCpanel()).getPanel();

						} catch (IndexOutOfBoundsException e) {

							this.polygon = p.get(application.getPage())
									.getvPanelList()
									.get(application.getPanel()).getPolygon();
							pathpoints = polygon.getPolygon();
							this.rect1 = p.get(application.getPage())
									.gethPanelList().get(0).getPanel();
							this.rect2 = p.get(application.getCpage())
									.gethPanelList().get(0).getPanel();
						}
					}

					// Non-short-circuit &; a page flip skips straight to the commit branch, so
					// page changes jump instead of sliding.
					if (value < animspeed & pageFlip == false) {
						value += 4;

					} else {

						// Commits the target as current; after this page == Cpage and panel ==
						// Cpanel, so the rects re-read below are equal.
						application.setPage(application.getCpage());
						application.setPanel(application.getCpanel());

						if (pageFlip) {
							// Runs after setPage so getBitmap loads the newly current page.
							getBitmap();
						}
						Background = p.get(application.getPage())
								.getBackground();
						// A page without a loaded bitmap falls back to the target page's
						// background.
						if (Background == null) {
							Background = p.get(application.getCpage())
									.getBackground();
						}
						value = 0;
						if (isPortrait()) {
							try {
								this.polygon = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel())
										.getPolygon();
								this.pathpoints = polygon.getPolygon();
								this.rect1 = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel()).getPanel();
								this.rect2 = p.get(application.getCpage())
										.getvPanelList()
										.get(application.getCpanel())
										.getPanel();
							} catch (IndexOutOfBoundsException e) {
								this.polygon = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel())
										.getPolygon();
								this.pathpoints = polygon.getPolygon();
								this.rect1 = p.get(application.getPage())
										.getvPanelList().get(0).getPanel();
								this.rect2 = p.get(application.getCpage())
										.getvPanelList().get(0).getPanel();
							}
						} else {
							try {
								this.polygon = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel())
										.getPolygon();
								this.pathpoints = polygon.getPolygon();
								this.rect1 = p.get(application.getPage())
										.gethPanelList()
										.get(application.getPanel()).getPanel();
								this.rect2 = p.get(application.getCpage())
										.gethPanelList()
										.get(application.getCpanel())
										.getPanel();
							} catch (IndexOutOfBoundsException e) {
								this.polygon = p.get(application.getPage())
										.getvPanelList()
										.get(application.getPanel())
										.getPolygon();
								this.pathpoints = polygon.getPolygon();
								this.rect1 = p.get(application.getPage())
										.gethPanelList().get(0).getPanel();
								this.rect2 = p.get(application.getCpage())
										.gethPanelList().get(0).getPanel();
							}
						}
						anim = false;
						pageFlip = false;
					}
				}

				// postInvalidate is used because this thread is not the UI thread; a redraw is
				// posted every tick even when idle.
				postInvalidate(0, 0, getWidth(), getHeight());
				Thread.sleep(4);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * MSCALE_X over scale is the extra zoom; for width 1000 at ratio 2 this returns -1000, the
	 * most negative pan that keeps the right edge on screen, rounded to whole pixels.
	 */
	private float getRightBorder() {
		float[] values = new float[9];
		m.getValues(values);
		int width = getWidth();
		return (float) (Math.round(-1 * (width * (values[Matrix.MSCALE_X] / scale) - width)
				* 1.0f) / 1);
	}

	/**
	 * Uses MSCALE_X for height too, as the matrix scale is uniform.
	 */
	private float getBottomBorder() {
		float[] values = new float[9];
		m.getValues(values);
		int height = getHeight();
		return (float) (Math
				.round(-1 * (height * (values[Matrix.MSCALE_X] / scale) - height)
						* 1.0f) / 1);
	}

	/**
	 * Pan position in zoomed screen pixels, the committed offset plus the scaled live drag times
	 * the zoom ratio, rounded.
	 */
	private float getActPosX() {
		float[] values = new float[9];
		m.getValues(values);

		// Dividing by total scale-value
		return (float) (Math.round((posX + moveToX * scale)
				* (values[Matrix.MSCALE_X] / scale) * 1.0f) / 1);
	}

	private float getActPosY() {
		float[] values = new float[9];
		m.getValues(values);

		return (float) (Math.round((posY + moveToY * scale)
				* (values[Matrix.MSCALE_X] / scale) * 1.0f) / 1);

	}

	/**
	 * Scale detection runs first and its IllegalArgumentException is ignored; the gesture
	 * detector's answer becomes the return value.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			myScaleDetector.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {

		}
		return myGestureListener.getDetector().onTouchEvent(ev);
	}

	/**
	 * Moves the target one step forward (d true) or back, raises anim and sets pageFlip when the
	 * page changes.
	 */
	public void getNextPanel(boolean d) {

		if (d) {
			// Panel bounds come from the current page's vertical list; requiring both current and
			// target below the last stops a repeated call from overshooting.
			if (!onlyPages
					& application.getPanel() < application.getBooks()
							.get(application.getBook()).getPageList()
							.get(application.getPage()).getvPanelList().size() - 1
					& application.getCpanel() < application.getBooks()
							.get(application.getBook()).getPageList()
							.get(application.getPage()).getvPanelList().size() - 1) {
				application.setCpanel(application.getCpanel() + 1);
				anim = true;

			} else if (application.getPage() < application.getBooks()
					.get(application.getBook()).getPageList().size() - 1
					& application.getCpage() < application.getBooks()
							.get(application.getBook()).getPageList().size() - 1) {
				application.setCpage(application.getCpage() + 1);
				application.setCpanel(0);
				anim = true;
				pageFlip = true;
			} else if (application.getPage() == application.getBooks()
					.get(application.getBook()).getPageList().size() - 1
					& application.getCpage() == application.getBooks()
							.get(application.getBook()).getPageList().size() - 1) {
				// Past the last page all indexes reset to 0, DetailActivity starts with "finished"
				// set, and the context, which must be an Activity for the cast, is finished.
				application.setPage(0);
				application.setCpage(0);
				application.setPanel(0);
				application.setCpanel(0);

				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("finished", true);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		} else if (!d) {
			if (!onlyPages & application.getPanel() > 0
					& application.getCpanel() > 0) {
				application.setCpanel(application.getCpanel() - 1);
				anim = true;
			} else if (!onlyPages & application.getPage() > 0
					& application.getCpage() > 0) {
				// Stepping back a page lands on that page's last panel, size - 1 of its vertical
				// list.
				application.setCpage(application.getCpage() - 1);
				application.setCpanel(application.getBooks()
						.get(application.getBook()).getPageList()
						.get(application.getPage() - 1).getvPanelList().size() - 1);
				anim = true;
				pageFlip = true;
			} else if (application.getPage() > 0 & application.getCpage() > 0) {
				application.setCpage(application.getPage() - 1);
				application.setCpanel(0);
				anim = true;
				pageFlip = true;

			}
		}
	}

	/**
	 * Sets the target panel on the current page; an index out of range is caught in run(), which
	 * falls back to panel 0.
	 */
	public void getPanel(int newPanel) {
		application.setCpanel(newPanel);
		anim = true;
	}

	private boolean isPolygon(List<Point> pathpoints) {

		boolean isPoly = false;

		// Only exactly four points forming an axis-aligned rectangle in top-left, top-right,
		// bottom-right, bottom-left order count as non-polygon; any other count is treated as a
		// polygon.
		if (pathpoints.size() < 5 & pathpoints.size() > 3) {
			if (pathpoints.get(0).y == pathpoints.get(1).y
					& pathpoints.get(1).x == pathpoints.get(2).x
					& pathpoints.get(2).y == pathpoints.get(3).y
					& pathpoints.get(0).x == pathpoints.get(3).x) {
				isPoly = false;
			} else {
				isPoly = true;
			}
		} else {
			isPoly = true;
		}

		return isPoly;
	}

	/**
	 * Ignores the event and sets point to the view centre.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		try {
			float x = getWidth();
			float y = getHeight();
			point.set(x / 2, y / 2);
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * The previous bitmap is recycled only after the replacement is stored on the page and set as
	 * the view's Background, and on the UI thread that draws, so drawing never gets a recycled
	 * bitmap.
	 */
	public void getBitmap() {
		isLoading = true;
		lastBg = bg;

		// Loads the image for the current page index and stores it on that page so later reads of
		// getBackground see it.
		bg = fh.getImageFromSD(context, application.getPage());
		application
				.getBooks()
				.get(application.getBook())
				.getPageList()
				.get(application.getPage())
				.setBackground(bg);

		Background = bg;
		if (lastBg != null) {
			final Bitmap recycled = lastBg;
			post(new Runnable() {
				public void run() {
					recycled.recycle();
				}
			});
		}

		Page p = application.getBooks().get(application.getBook())
				.getPageList().get(application.getPage());

		// Panel 0 in both lists is reset to the full bitmap bounds, the whole-page view that run()
		// falls back to.
		p.getvPanelList()
				.get(0)
				.setPanel(0, 0, p.getBackground().getWidth(),
						p.getBackground().getHeight());
		p.gethPanelList()
				.get(0)
				.setPanel(0, 0, p.getBackground().getWidth(),
						p.getBackground().getHeight());

	}

	/**
	 * Serves both as the view's touch listener, running a NONE/DRAG/ZOOM state machine for panning
	 * and pinching, and as the callback set of gDetector for flings, taps, scrolls and long
	 * presses.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {

		Context context;
		GestureDetector gDetector;

		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 3;

		private float startX = 0f;
		private float startY = 0f;
		int mode = NONE;

		public MyGestureListener() {
			super();
		}

		/**
		 * Builds its own GestureDetector bound to this listener when none is given.
		 */
		public MyGestureListener(Context context, GestureDetector gDetector) {

			if (gDetector == null)
				gDetector = new GestureDetector(context, this);

			this.context = context;
			this.gDetector = gDetector;

		}

		public MyGestureListener(Context context) {
			this(context, null);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Non-short-circuit &; flings navigate only with swipe control, outside transparency
			// mode and when no bitmap is loading.
			if (setTransparency != true & isLoading != true
					& control == SWIPE) {
				if (pageChangeEnabled) {
					// More than 5 pixels rightward goes back, more than 5 leftward goes forward,
					// anything within 5 does nothing.
					if (e2.getX() - e1.getX() > 5) {
						getNextPanel(false);
					} else if (e2.getX() - e1.getX() < -5) {
						getNextPanel(true);
					}

				}

				invalidate();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * On the whole page (panel 0), unzooms if zoomed, else jumps to the panel under the tap;
		 * inside a panel, unzooms if zoomed, else returns to panel 0.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int panel = 0;
			if (application.getPanel() == 0) {
				Point p = new Point();
				p.x = (int) e.getX();
				p.y = (int) e.getY();
				List<PanelRect> vPanels = application
						.getBooks()
						.get(application.getBook())
						.getPageList()
						.get(application.getPage())
						.getvPanelList();
				List<PanelRect> hPanels = application
						.getBooks()
						.get(application.getBook())
						.getPageList()
						.get(application.getPage())
						.gethPanelList();

				if (zoomedIn) {
					zoomfaktor = 1f;
					zoomedIn = false;
					pageChangeEnabled = true;
					posX = 0;
					posY = 0;
				}

				else {
					if (isPortrait()) {
						for (int i = 0; i < (vPanels.size() - 1); i++) {
							// Panel rects are scaled and compared to the tap relative to r; for
							// example scale 0.5, r.left 20 and panel left 100, right 300 hit x
							// from 70 to 170. Panel 0 is skipped, and the last match wins.
							if (vPanels.get(i + 1).getPanel().left * scale < p.x
									- r.left
									& vPanels.get(i + 1).getPanel().right
											* scale > p.x - r.left
									& vPanels.get(i + 1).getPanel().top * scale <p.y
									- r.top
									& vPanels.get(i + 1).getPanel().bottom
											* scale > p.y - r.top) {
								panel = i + 1;
							}
						}
					} else {
						for (int i = 0; i < (hPanels.size() - 1); i++) {
							if (hPanels.get(i + 1).getPanel().left * scale < p.x
									- r.left
									& hPanels.get(i + 1).getPanel().right
											* scale > p.x - r.left
									& hPanels.get(i + 1).getPanel().top * scale < p.y
									- r.top
									& hPanels.get(i + 1).getPanel().bottom
											* scale > p.y - r.top) {
								panel = i + 1;
							}
						}
					}

				}

				// A panel was picked explicitly, so later navigation steps by panel again.
				onlyPages = false;
				getPanel(panel);

			} else {

				if (zoomedIn) {
					zoomfaktor = 1f;
					posX = 0;
					posY = 0;
					zoomedIn = false;
					mode = NONE;
				} else {
					getPanel(0);
					zoomfaktor = 1f;
					posX = 0;
					posY = 0;
					zoomedIn = false;
					pageChangeEnabled = true;
					mode = NONE;
				}
			}
			invalidate();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (setTransparency) {
				// Adjusts transparency in steps of 0.1 per scroll event, with the bound checked
				// before each step and kept after it.
				if (maskTransparency < 1f & distanceY > 0) {
					// distanceY is previous minus current position, so a positive value means an
					// upward swipe; for example 0.95 rises to 1.0 via min.
					maskTransparency = Math.min(1f, (float) (maskTransparency + 0.1));

				} else if (maskTransparency > 0f & distanceY < 0) {
					maskTransparency = Math.max(0f, (float) (maskTransparency - 0.1));
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {

			// Returning true on down is what makes GestureDetector go on to report scrolls, flings
			// and taps for the gesture.
			return true;

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Taps right of the centre go forward; the left half and the exact middle go back.
			if (control == TAP) {
				int mid = getWidth() / 2;

				if (e.getX() > mid) {
					getNextPanel(true);
				} else {
					getNextPanel(false);
				}
			}

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The last frame's matrix values are read once, so the border checks below use the
			// scale of the frame before this event.
			if (setTransparency == false) {

				float[] values = new float[9];
				m.getValues(values);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					if (mode == NONE) {
						startX = event.getX();
						startY = event.getY();
						// At zoom 1 a press only records the start point; a drag needs zoomedIn.
						if (zoomedIn) {
							mode = DRAG;
						}
					}

					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == DRAG) {
						moving = true;
						moveToX = (event.getX() - startX) * scale;
						moveToY = (event.getY() - startY) * scale;
						invalidate();
					}

					else if (mode == ZOOM) {

						// zoomedIn follows whether zoomfaktor is exactly 1; onScale clamps at 1,
						// so pinching fully back re-enables page changes.
						if (zoomfaktor == 1f) {
							zoomedIn = false;
							pageChangeEnabled = true;
						} else {
							zoomedIn = true;
							pageChangeEnabled = false;
						}

					}
					invalidate();

					break;
				case MotionEvent.ACTION_UP:

					if (moving == true & mode == DRAG) {
						posX += moveToX;
						posY += moveToY;
						moving = false;
					}

					// Positive offsets reset to 0 so the left and top edges stay put; past the
					// right or bottom border the offset is set to the border over the zoom ratio,
					// for example -1000 / 2 = -500.
					if (mode == DRAG) {

						if (posX + moveToX > 0) {
							posX = 0;
						}
						if (posY + moveToY > 0) {
							posY = 0;
						}
						if (getActPosX() < getRightBorder()) {
							posX = getRightBorder()
									/ (values[Matrix.MSCALE_X] / scale);
						}

						if (getActPosY() < getBottomBorder()) {
							posY = getBottomBorder()
									/ (values[Matrix.MSCALE_X] / scale);
						}
						mode = NONE;
					}

					if (mode == ZOOM) {
						midPoint(mid, event);
						// Caps zoom at 2 and pulls the pan back inside the borders for the new
						// zoom.
						if (zoomfaktor > 2f) {
							zoomfaktor = 2f;
						}

						if (posX < getRightBorder()
								/ (values[Matrix.MSCALE_X] / scale)) {
							posX = getRightBorder()
									/ (values[Matrix.MSCALE_X] / scale);
						}
						if (posY < getBottomBorder()
								/ (values[Matrix.MSCALE_X] / scale)) {
							posY = getBottomBorder()
									/ (values[Matrix.MSCALE_X] / scale);
						}

						zoomMode = false;
					}
					invalidate();
					mode = NONE;

					break;
				// A second finger switches to ZOOM until the next ACTION_UP.
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = ZOOM;
					break;
				}
			}
			// Every event reaches gDetector, so taps, flings and long presses are still recognised
			// during panning.
			return gDetector.onTouchEvent(event);
		}

		public GestureDetector getDetector() {
			return this.gDetector;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Vibrates 50 ms; a SecurityException from vibrate is only logged.
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			try {
				v.vibrate(50);
			} catch (SecurityException e1) {
				e1.printStackTrace();
			}
			if (!setTransparency) {
				setTransparency = true;
				actionbar.show();
			} else {
				// Leaving the mode stores maskTransparency under "transparency", which the
				// constructor reads back.
				setTransparency = false;
				actionbar.hide();
				SharedPreferences.Editor editor = pref.edit();
				editor.putFloat("transparency", maskTransparency);
				editor.commit();
			}
			super.onLongPress(e);
		}
	}

	/**
	 * Multiplies zoomfaktor by each step's factor and clamps it to 1..2; for example 1.5 times 1.6
	 * gives 2.4, stored as 2.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (!setTransparency) {
				zoomfaktor *= detector.getScaleFactor();

				zoomfaktor = Math.max(1f, Math.min(zoomfaktor, 2f));
			}

			return true;
		}

	}

}
