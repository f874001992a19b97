/*
 * Builds a shared screen, a title bar above a subclass-supplied body, for an activity that runs
 * either standalone or hosted inside another activity (the toolbox). onCreate reads the hosting
 * mode from saved state and, when standalone, makes itself mHostActivity. It then sets the
 * combined view on the host and calls the subclass hook. Title bar taps go through one shared
 * listener to back, share, feedback and help actions. Those actions read fixed indices of
 * getStringArray() and act through mHostActivity, and lifecycle super calls run only in standalone
 * mode.
 */
package com.tellatra.magicball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
	/**
	 * Key read from the saved-state bundle in onCreate; a missing key yields false, meaning
	 * standalone.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	/**
	 * When true, super lifecycle calls are skipped and window, display and views all come from
	 * mHostActivity.
	 */
	protected boolean mStartFromToolbox = false;
	protected boolean mIsLangChinese;
	/**
	 * Owns the window, receives the content view and starts intents; onCreate sets it to this only
	 * when standalone.
	 */
	protected Activity mHostActivity;

	/**
	 * onCreate's getContentView reuses an existing instance and appends title bar and body to it
	 * on each call.
	 */
	protected LinearLayout mContainer;

	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";

	/**
	 * Used both as view ids and as switch keys in the title bar listener.
	 */
	static final int ID_4_BTN_BACK = 0x1001;
	static final int ID_4_BTN_SHARE = 0x1002;
	static final int ID_4_BTN_FEEDBACK = 0x1003;
	static final int ID_4_BTN_HELP = 0x1004;
	static final int ID_5_BTN_HELP_BT = 0x1005;

	/**
	 * Text size is in scaled pixels as setTextSize takes it; the separator width is raw pixels in
	 * layout params; colours are ARGB with full alpha.
	 */
	static final int TITLEBAR_TEXT_SIZE = 24;
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
	static final int SCREEN_BACKGROUND = 0xFF292929;
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;

	static final int TITLEBAR_ITEM_MARGIN = 10;

	/**
	 * The strings are used by index: 0 title and app name, 1 help text, 2 description, 3 share
	 * subject, 4 share text, 5 feedback URI.
	 */
	public abstract View getLayoutBody();

	public abstract String[] getStringArray();

	/**
	 * pluginOnCreate runs at the end of onCreate; the resume and pause hooks run before any super
	 * call.
	 */
	public abstract void pluginOnCreate();

	public abstract void pluginOnResume();

	public abstract void pluginOnPause();

	/**
	 * Folder under the files directory whose res/drawable-xhdpi holds the title bar images in
	 * hosted mode.
	 */
	public abstract String getPluginApkname();

	/**
	 * Loads a title bar image either from the app's own drawables or, when
	 * hosted by the toolbox, from the plugin's unpacked xhdpi resources.
	 */
	protected final Drawable decodeBitmap(Context ctx, boolean startFromToolbox,
			String name) {
		Drawable dr = null;
		// Standalone: the extension is stripped and the rest resolved as a drawable, so
		// "titlebar_back.png" becomes "titlebar_back"; a name without a dot makes lastIndexOf
		// return -1 and substring throw.
		if (!startFromToolbox) {
			String drawableName = name.substring(0, name.lastIndexOf("."));
			dr = ctx.getResources().getDrawable(
					ResourceIdHelper.getResourceId(ctx, "drawable",
							drawableName));
		} else {
			// Hosted: the real screen density is read so the decoded bitmap can be scaled by hand.
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			int dpi = dm.densityDpi;
			String filesDirPath = ctx.getFilesDir().getAbsolutePath();

			// Decoding straight from filesDir/<apk>/res/drawable-xhdpi/<name> bypasses resource
			// density selection, which is why the target density is set below.
			dr = new BitmapDrawable(
					ctx.getResources(),
					BitmapFactory
							.decodeFile(
									filesDirPath + "/" + getPluginApkname()
											+ "/res/drawable-xhdpi/" + name
											));

			int target = ((BitmapDrawable) dr).getBitmap().getDensity();
			// Scales relative to DENSITY_HIGH (240 dpi) with integer math. A bitmap density of 160
			// on a 480 dpi screen gives 160 * 480 / 240 = 320.
			target = target * dpi / DisplayMetrics.DENSITY_HIGH;
			((BitmapDrawable) dr).setTargetDensity(target);

		}
		return dr;
	}

	/**
	 * In hosted mode the host must call this before onCreate, which then uses the value without
	 * setting it.
	 */
	public void setActivity(Activity ac) {
		mHostActivity = ac;
	}

	/**
	 * ID_4_BTN_HELP has no case here and falls to default.
	 */
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_4_BTN_BACK:
				onGoBack();
				break;
			case ID_4_BTN_SHARE:
				jumpShare();
				break;
			case ID_4_BTN_FEEDBACK:
				jumpFeedBack();
				break;
			case ID_5_BTN_HELP_BT:
				jumpHelp();
				break;

			default:
				break;
			}
		}
	};
	
	public final void onGoBack() {
		mHostActivity.finish();
	}

	public final void jumpFeedBack() {
		// Opens the index-5 string as a URI with a VIEW intent through the host.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStringArray()[5]));  
		mHostActivity.startActivity(intent);
	}

	public final void jumpShare() {
		// Sends a plain-text share with subject from index 3 and body from index 4.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");

		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);

		mHostActivity.startActivity(intent);
	}

	public final void jumpHelp() {
		Display d;
		// Standalone uses this activity's window manager, hosted uses the host's.
		if (!mStartFromToolbox) {
			d = getWindowManager().getDefaultDisplay();
		} else {
			d = mHostActivity.getWindowManager().getDefaultDisplay();
		}
		int width = d.getWidth();
		int height = d.getHeight();

		// Sent as a broadcast to whatever receives this action, carrying app name, help text,
		// description and screen size in pixels.
		Intent intent = new Intent();
		intent.setAction("tooxbox.action.JUMP_HELP");
		intent.putExtra("helpText", getStringArray()[1]);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", width);
		intent.putExtra("height", height);

		mHostActivity.sendBroadcast(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Hosting mode is restored only from saved state; a first launch with a null bundle keeps
		// false.
		if (savedInstanceState != null) {
			mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX, false);
		}
		// Only the language code is compared, so any zh locale such as zh_CN or zh_TW counts.
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");

		// Standalone runs super.onCreate and becomes its own host; hosted skips super and relies
		// on setActivity.
		if (!mStartFromToolbox) {
			this.mHostActivity = this;
			super.onCreate(savedInstanceState);
		}

		// The content view, including getLayoutBody, is built and attached before pluginOnCreate
		// runs.
		mHostActivity.setContentView(getContentView());

		pluginOnCreate();
	}

	protected View getContentView() {		
		if(mContainer == null) {
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		// Title bar goes first so it sits above the body in the vertical layout.
		mContainer.addView(getLayoutTitleBar());
		mContainer.addView(getLayoutBody());

		return mContainer;
	}

	protected View getLayoutTitleBar() {
		Display d;
		if (!mStartFromToolbox) {
			d = getWindowManager().getDefaultDisplay();
		} else {
			d = mHostActivity.getWindowManager().getDefaultDisplay();
		}
		// Sizes scale against a 450x800 reference: on 900x1600 the bar is 65*1600/800 = 130 px
		// tall, the back button 100x76 and margins 24.
		final int width = d.getWidth();
		final int height = d.getHeight();

		// the whole titlebar
		RelativeLayout titleBar = new RelativeLayout(mHostActivity);
		// -1 is MATCH_PARENT, so the bar spans the full width.
		titleBar.setLayoutParams(new ViewGroup.LayoutParams(-1, (65 * height) / 800));
		titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);

		// back button
		ImageView btnBack = new ImageView(mHostActivity);
		btnBack.setId(ID_4_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);

		btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_BACK));

		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
				(50 * width) / 450, (38 * height) / 800);
		// With no horizontal rule the back button sits at the left edge, vertically centred.
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpBtnBack.leftMargin = (12 * width) / 450;
		btnBack.setLayoutParams(lpBtnBack);

		// title bar left line spartor
		ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);
		titleBarLineSepartor1.setId(ID_5_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);

		RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, (45 * height) / 800);
		titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		// The left separator follows the back button, and the title is placed right of the view
		// with ID_5_BTN_HELP_BT.
		titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF,
				ID_4_BTN_BACK);
		titleBarLineSepartor1Ly.leftMargin = (12 * width) / 450;
		titleBarLineSepartor1Ly.rightMargin = (12 * width) / 450;
		titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);

		// Title
		TextView titleBarText = new TextView(mHostActivity);

		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);

		RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		lpTitleBarText.addRule(RelativeLayout.RIGHT_OF,
				ID_5_BTN_HELP_BT);
		titleBarText.setLayoutParams(lpTitleBarText);

		// title bar right line spartor
		ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		titleBarLineSepartor2.setLayoutParams(new ViewGroup.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, (45 * height) / 800));

		
		// The help icon gets no click listener of its own; help taps are handled by the
		// transparent helpBt.
		ImageView btnHelp = new ImageView(mHostActivity);
		btnHelp.setId(ID_4_BTN_HELP);
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_HELP));
		LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(
				(18 * width) / 450, (26 * height) / 800);
		lpBtnHelp.leftMargin = (12 * width) / 450;
		lpBtnHelp.rightMargin = (12 * width) / 450;
		btnHelp.setLayoutParams(lpBtnHelp);

		// share button
		ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_4_BTN_SHARE);

		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_SHARE));

		// Share and feedback icons are 26x26 on the reference with 12-unit side margins, 52x52 and
		// 24 on 900x1600.
		LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(
				(26 * width) / 450, (26 * height) / 800);
		lpBtnShare.leftMargin = (12 * width) / 450;
		lpBtnShare.rightMargin = (12 * width) / 450;

		btnShare.setLayoutParams(lpBtnShare);
		btnShare.setOnClickListener(mTitleBarOnClickListener);

		// feedback button
		ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_4_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));

		LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(
				(26 * width) / 450, (26 * height) / 800);
		lpBtnFeedback.leftMargin = (12 * width) / 450;
		lpBtnFeedback.rightMargin = (12 * width) / 450;

		btnFeedback.setLayoutParams(lpBtnFeedback);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);

		// transparent button over the right edge that opens the help
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_5_BTN_HELP_BT);
		// Alpha 0 hides the default button background while the button stays clickable; at 45x55
		// reference it is 90x110 on 900x1600.
		helpBt.getBackground().setAlpha(0);
		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
				(45 * width) / 450, (55 * height) / 800);
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);

		// The row fills the bar, and right plus centre gravity packs separator, share, feedback
		// and help icon at the right end.
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		btnContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);

		// Add order sets drawing order: helpBt goes in first, under the others, and the button row
		// is added last, on top.
		titleBar.addView(helpBt);
		titleBar.addView(btnBack);
		titleBar.addView(titleBarLineSepartor1);
		titleBar.addView(titleBarText);
		titleBar.addView(btnContainer);

		return titleBar;
	}

	@Override
	public void onResume() {
		// The plugin hook runs first; super runs only in standalone mode, matching onCreate.
		pluginOnResume();
		if (!mStartFromToolbox) {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		// Same order as onResume: hook first, super only when standalone.
		pluginOnPause();
		if (!mStartFromToolbox) {
			super.onPause();
		}
	}

}
