/*
 * Loads the app's stored settings into the form when the screen opens, and writes them back only
 * when Apply is pressed. init binds the views and then fills each control from mApp.GetParam,
 * which returns the stored value or its default. onClick parses the two number fields first and
 * saves nothing unless both parse. The ringtone goes through a naming scheme in both directions: a
 * stored number N selects the view named "ringtone_N", and saving reads the number back from the
 * checked button's tag.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenletro.util.MResource;

/**
 * The app's settings: the parameters the play screens and McldReceiver read with
 * mApp.GetParam, saved with mApp.SetParam when Apply is pressed.
 */
public class McldActivityOption extends McldActivity implements View.OnClickListener {
	private CheckBox mCheckBoxSpeaker, mCheckBoxFullscreen, mCheckBoxSound, mCheckBoxVibrate;
	private EditText mEditTextFps, mEditTextButterTime, mEditTextProto;
	private RadioGroup mRadioGroupRingtone;
	private Button mButtonApply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_option"));
		init();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_settings"));
		setActivityBackEvent();
		mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "speaker"));
		mCheckBoxFullscreen = (CheckBox) findViewById(MResource.getViewIdByName(this, "fullscreen"));
		mCheckBoxSound = (CheckBox) findViewById(MResource.getViewIdByName(this, "notifycation_sound"));
		mCheckBoxVibrate = (CheckBox) findViewById(MResource.getViewIdByName(this, "notifycation_vibrate"));
		mEditTextFps = (EditText) findViewById(MResource.getViewIdByName(this, "fps"));
		mEditTextButterTime = (EditText) findViewById(MResource.getViewIdByName(this, "butter_time"));
		mEditTextProto = (EditText) findViewById(MResource.getViewIdByName(this, "proto"));
		mRadioGroupRingtone = (RadioGroup) findViewById(MResource.getViewIdByName(this, "ringtone"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);

		// The Boolean casts rely on GetParam returning a Boolean for these keys; McldApp's
		// defaults supply one before anything is stored, so a fresh install shows the defaults.
		mCheckBoxSpeaker.setChecked((Boolean) mApp.GetParam("speaker"));
		mCheckBoxFullscreen.setChecked((Boolean) mApp.GetParam("fullscreen"));
		mCheckBoxSound.setChecked((Boolean) mApp.GetParam("notifycation_sound"));
		mCheckBoxVibrate.setChecked((Boolean) mApp.GetParam("notifycation_vibrate"));
		// Appending "" turns the stored Integer into text for the field, e.g. the default 15
		// becomes "15".
		mEditTextFps.setText(mApp.GetParam("fps") + "");
		mEditTextButterTime.setText(mApp.GetParam("butter_time") + "");
		// "proto" has no entry in McldApp's default table; its fallback comes from
		// SharedPrefsUtils through McldApp's key list.
		mEditTextProto.setText((String) mApp.GetParam("proto"));
		// Each tone button is named after the raw/msg<N> sound it stands for.
		mRadioGroupRingtone.check(MResource.getViewIdByName(this, "ringtone_" + mApp.GetParam("ringtone")));
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			int fps, butterTime;
			// Both numbers are parsed before any SetParam, so one bad field stops the whole save.
			// An empty field also throws NumberFormatException and gets the failure toast.
			try {
				fps = Integer.parseInt(mEditTextFps.getText().toString());
				butterTime = Integer.parseInt(mEditTextButterTime.getText().toString());
			} catch (NumberFormatException e) {
				showToast(MResource.getStringValueByName(this, "mcs_failed_to_set_the"));
				return;
			}
			// The types are the ones the readers cast to: Boolean, Integer and String.
			mApp.SetParam("speaker", mCheckBoxSpeaker.isChecked());
			mApp.SetParam("fullscreen", mCheckBoxFullscreen.isChecked());
			mApp.SetParam("fps", fps);
			mApp.SetParam("butter_time", butterTime);
			// The text is trimmed before storing, so surrounding spaces never reach the stored
			// value.
			mApp.SetParam("proto", mEditTextProto.getText().toString().trim());
			mApp.SetParam("notifycation_sound", mCheckBoxSound.isChecked());
			mApp.SetParam("notifycation_vibrate", mCheckBoxVibrate.isChecked());
			// The checked button's tag is parsed as an integer, e.g. tag "2" stores 2, which init
			// turns back into the view named "ringtone_2" when the screen next opens.
			mApp.SetParam("ringtone", Integer.valueOf((String) findViewById(mRadioGroupRingtone.getCheckedRadioButtonId()).getTag()));
			showToast(MResource.getStringValueByName(this, "mcs_set_successfully"));
		}
	}
}
