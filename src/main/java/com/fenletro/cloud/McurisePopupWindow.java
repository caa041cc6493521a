/*
 * A popup with two pages for the live-video screen. The camera page is filled from a cam_get reply
 * and turns its seek bars, radio groups and flip box back into an mcld_ctx_cam_set when Apply is
 * pressed. The ratio group switches the stored profile_token. The cruise page shows six point
 * buttons whose looks and actions depend on mPoints and on delete mode. Every click lands in
 * onClick, which works out the view that was pressed and passes the decision to one of the two
 * listeners. Both listeners are called without null checks, so set them before the popup is shown.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera-settings and cruise-preset popup of the live-video screen. The camera page edits the
 * picture settings and the stream ratio; the cruise page shows the preset points 1..6: a free
 * point stores the current position, a stored point moves the camera there, and in delete mode a
 * stored point is deleted.
 */
public class McurisePopupWindow extends PopupWindow implements View.OnClickListener {
	public interface OnCurisePopupWindowClickListener {
		public void onPopupWindowItemClick(int index, String type);

		public void onGetCuriseClick(List<Integer> points);
	}

	public interface OnCamSettingsClickListener {
		public void onRatioClick();

		public void onCamSettingsClick(mcld_ctx_cam_set ctx_cam_set);

		public void onCloseClick();

		public void onCamResettingsClick(mcld_ctx_cam_set ctx_cam_set);
	}

	private static final int POINT_COUNT = 6;
	private static final int POINT_COLOR = 0xFF666666;
	/** profile_token values, in the order of the ratio buttons */
	private static final String[] RATIOS = { "720p", "d1", "cif", "qcif" };

	/**
	 * This class only clears this flag, in the dismiss listener; it never sets it to true.
	 */
	public boolean mShowing;
	/**
	 * button[i] is cruise point i + 1, so button[2] is point 3.
	 */
	public View[] button = new View[POINT_COUNT];
	public View button_delete;

	private Context mContext;
	private McldApp mApp;
	/**
	 * Point numbers 1..6 that count as stored. It is handed by reference to onGetCuriseClick, and
	 * renewView marks whatever it holds when it is called.
	 */
	private List<Integer> mPoints = new ArrayList<Integer>();
	/**
	 * Turned on and off by the delete button and reset to false by renewView.
	 */
	private boolean mDeleteMode = false;
	private OnCurisePopupWindowClickListener mCuriseListener;
	private OnCamSettingsClickListener mCamListener;

	private View mButtonTabCam;
	private View mButtonTabCurise;
	private View mButtonClose;
	private View mButtonApply;
	private View mButtonReset;
	private View mLayoutCam;
	private View mLayoutCurise;
	private TextView mTextViewHint;
	private SeekBar mSeekBarBrightness;
	private SeekBar mSeekBarContrast;
	private SeekBar mSeekBarSaturation;
	private SeekBar mSeekBarSharpness;
	private RadioGroup mRadioGroupDayNight;
	private RadioGroup mRadioGroupFrequency;
	private RadioGroup mRadioGroupRatio;
	private CheckBox mCheckBoxFlip;

	public McurisePopupWindow(Context context, mcld_ret_cam_get camGet, String sn, String firmwareVersion) {
		super(context);
		mContext = context;
		mApp = (McldApp) context.getApplicationContext();
		View view = LayoutInflater.from(context).inflate(MResource.getLayoutIdByName(context, "popup_curise"), null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mShowing = false;
			}
		});

		mButtonTabCam = find(view, "popup_tab_cam");
		mButtonTabCurise = find(view, "popup_tab_curise");
		mButtonClose = find(view, "popup_close");
		mButtonApply = find(view, "popup_apply");
		mButtonReset = find(view, "popup_reset");
		mLayoutCam = find(view, "popup_layout_cam");
		mLayoutCurise = find(view, "popup_layout_curise");
		mTextViewHint = (TextView) find(view, "curise_hint");
		mSeekBarBrightness = (SeekBar) find(view, "seekbar_brightness");
		mSeekBarContrast = (SeekBar) find(view, "seekbar_contrast");
		mSeekBarSaturation = (SeekBar) find(view, "seekbar_saturation");
		mSeekBarSharpness = (SeekBar) find(view, "seekbar_sharpness");
		mRadioGroupDayNight = (RadioGroup) find(view, "radiogroup_day_night");
		mRadioGroupFrequency = (RadioGroup) find(view, "radiogroup_frequency");
		mRadioGroupRatio = (RadioGroup) find(view, "radiogroup_ratio");
		mCheckBoxFlip = (CheckBox) find(view, "checkbox_flip");
		button_delete = find(view, "curise_delete");
		// The layout must hold views named curise_1 through curise_6, or find returns null and
		// setOnClickListener throws.
		for (int i = 0; i < POINT_COUNT; i++) {
			button[i] = find(view, "curise_" + (i + 1));
			button[i].setOnClickListener(this);
		}
		// The ratio group's first four children line up with RATIOS by index, and onClick relies
		// on that order.
		for (int i = 0; i < RATIOS.length; i++) {
			mRadioGroupRatio.getChildAt(i).setOnClickListener(this);
		}
		mButtonTabCam.setOnClickListener(this);
		mButtonTabCurise.setOnClickListener(this);
		mButtonClose.setOnClickListener(this);
		mButtonApply.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);
		button_delete.setOnClickListener(this);

		initData(camGet);
	}

	private View find(View view, String id) {
		return view.findViewById(MResource.getViewIdByName(mContext, id));
	}

	/**
	 * Fills the camera page from the settings and the stored profile_token.
	 */
	public void initData(mcld_ret_cam_get camGet) {
		mSeekBarBrightness.setProgress(camGet.brightness);
		mSeekBarContrast.setProgress(camGet.contrast);
		mSeekBarSaturation.setProgress(camGet.color_saturation);
		mSeekBarSharpness.setProgress(camGet.sharpness);
		// day_night is clamped to the children 0..2, so 5 selects child 2 and -1 selects child 0.
		mRadioGroupDayNight.check(mRadioGroupDayNight.getChildAt(Math.max(0, Math.min(2, camGet.day_night))).getId());
		// A flicker_freq of 0 selects child 1 and any other value selects child 0. Apply maps them
		// back to 0 and 1, so a stored 2 comes back as 1.
		mRadioGroupFrequency.check(mRadioGroupFrequency.getChildAt(camGet.flicker_freq == 0 ? 1 : 0).getId());
		mCheckBoxFlip.setChecked(camGet.flip == 1);
		String token = (String) mApp.GetParam("profile_token");
		// A token that is not in RATIOS leaves the ratio group as it is.
		for (int i = 0; i < RATIOS.length; i++) {
			if (RATIOS[i].equals(token)) {
				mRadioGroupRatio.check(mRadioGroupRatio.getChildAt(i).getId());
			}
		}
	}

	/**
	 * Marks the stored points; the delete button shows while any point is stored.
	 */
	public void renewView() {
		for (int i = 0; i < POINT_COUNT; i++) {
			// A stored point gets the shutter_focus drawable and a free point gets the flat grey,
			// so button[i] shows point i + 1.
			if (mPoints.contains(i + 1)) {
				button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "shutter_focus"));
			} else {
				button[i].setBackgroundColor(POINT_COLOR);
			}
		}
		button_delete.setVisibility(mPoints.isEmpty() ? View.GONE : View.VISIBLE);
		// Every redraw leaves delete mode, so a delete that has finished shows the normal hint
		// again.
		setDeleteMode(false);
	}

	private void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
		button_delete.setSelected(deleteMode);
		mTextViewHint.setText(MResource.getStringIdByName(mContext, deleteMode ? "mcs_live_curise_delete_hint" : "mcs_live_curise_hint"));
	}

	public void setOnCurisePopupWindowClickListener(OnCurisePopupWindowClickListener listener) {
		mCuriseListener = listener;
	}

	public void setOnCamSettingsClickListener(OnCamSettingsClickListener listener) {
		mCamListener = listener;
	}

	public void onClick(View v) {
		if (v == mButtonTabCam) {
			mLayoutCurise.setVisibility(View.GONE);
			mLayoutCam.setVisibility(View.VISIBLE);
		} else if (v == mButtonTabCurise) {
			mLayoutCam.setVisibility(View.GONE);
			mLayoutCurise.setVisibility(View.VISIBLE);
			// Runs each time the cruise tab is opened, with the list that renewView later reads.
			mCuriseListener.onGetCuriseClick(mPoints);
		} else if (v == mButtonClose) {
			mCamListener.onCloseClick();
		} else if (v == mButtonApply) {
			mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
			ctx_cam_set.brightness = mSeekBarBrightness.getProgress();
			ctx_cam_set.contrast = mSeekBarContrast.getProgress();
			ctx_cam_set.color_saturation = mSeekBarSaturation.getProgress();
			ctx_cam_set.sharpness = mSeekBarSharpness.getProgress();
			// The index of the checked button is sent as day_night, the reverse of the clamp in
			// initData.
			ctx_cam_set.day_night = mRadioGroupDayNight.indexOfChild(mRadioGroupDayNight.findViewById(mRadioGroupDayNight.getCheckedRadioButtonId()));
			ctx_cam_set.flicker_freq = (mRadioGroupFrequency.getCheckedRadioButtonId() == mRadioGroupFrequency.getChildAt(1).getId()) ? 0 : 1;
			ctx_cam_set.flip = mCheckBoxFlip.isChecked() ? 1 : 0;
			mCamListener.onCamSettingsClick(ctx_cam_set);
		} else if (v == mButtonReset) {
			mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
			ctx_cam_set.reset = 1;
			mCamListener.onCamResettingsClick(ctx_cam_set);
		} else if (v == button_delete) {
			setDeleteMode(!mDeleteMode);
		} else if (mRadioGroupRatio.indexOfChild(v) >= 0) {
			// the new profile_token is stored before the stream is opened again
			String token = RATIOS[mRadioGroupRatio.indexOfChild(v)];
			// Tapping the ratio that is already stored does nothing. A new ratio is saved first,
			// so onRatioClick can read the new token.
			if (!token.equals(mApp.GetParam("profile_token"))) {
				mApp.SetParam("profile_token", token);
				mCamListener.onRatioClick();
			}
		} else {
			for (int i = 0; i < POINT_COUNT; i++) {
				if (v == button[i]) {
					// Only here is a point's state checked against mPoints. In delete mode a tap
					// on a free point does nothing; otherwise the listener gets "call" for a
					// stored point and "store" for a free one, both with the point number.
					boolean stored = mPoints.contains(i + 1);
					if (mDeleteMode) {
						if (stored) {
							mCuriseListener.onPopupWindowItemClick(i + 1, "delete");
						}
					} else {
						mCuriseListener.onPopupWindowItemClick(i + 1, stored ? "call" : "store");
					}
				}
			}
		}
	}
}
