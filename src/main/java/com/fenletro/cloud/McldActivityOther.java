/*
 * Shows and edits a camera's speaker and microphone levels, image flip and power-line flicker
 * frequency for the device whose serial number arrives in the "SerialNumber" intent extra. On
 * creation it binds the views, then sends an audio read and a camera read through mApp.mAgent.
 * Each reply comes back to its own Handler, which fills the controls and copies the reply into
 * ctx_audio_set or ctx_cam_set. Those two objects are the shared state: the seek bars, the flip
 * check box and the frequency picker write into them. Apply then sends both back as separate audio
 * and camera writes, and each write's reply is reported by its own handler.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Acts as its own listener for clicks, seek-bar drags and the check box, so each callback tells
 * the source apart by comparing the view reference with the fields bound in init.
 */
public class McldActivityOther extends McldActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private SeekBar mSeekBarSpeaker;
    private SeekBar mSeekBarMicrophone;
    private TextView mTextViewPower_Rate;
    private TextView mTextViewsSpeakerProgress;
    private TextView mTextViewMicrophoneProgress;
    private CheckBox mCheckBoxRolling;
    private RelativeLayout mRelativeLayout;
    private Button mButtonApply;
    private String mSerialNumber;
    private boolean mRolling = false;
    /**
     * Labels offered in the frequency picker; index 0 is "50HZ" and index 1 is "60HZ", and these
     * are the only values mIndex takes.
     */
    private String[] mItemsArray;
    /**
     * Row preselected when the picker opens; set by the camera reply and by each pick.
     */
    private int mIndex = 0;
    /**
     * Audio write request, seeded from the audio read reply and edited by the seek bars; the same
     * object is reused for every Apply.
     */
    mcld_ctx_audio_set ctx_audio_set = new mcld_ctx_audio_set();
    /**
     * Camera write request; the read reply copies every camera field into it, so Apply resends the
     * settings this screen does not show with the device's own values.
     */
    mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
    int mDismissCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_other"));
        init();
        // Must follow init, since the replies write into the views that init binds.
        getOtherinfo();
    }

    private void init() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_others"));
        setActivityBackEvent();
        // Read once here and stamped onto every request this screen sends.
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        mTextViewsSpeakerProgress = (TextView) findViewById(MResource.getViewIdByName(this,
                "speaker_progress"));
        mTextViewMicrophoneProgress = (TextView) findViewById(MResource.getViewIdByName(this,
                "microphone_progress"));
        mTextViewPower_Rate = (TextView) findViewById(MResource.getViewIdByName(this, "power_rate"));
        mSeekBarSpeaker = (SeekBar) findViewById(MResource.getViewIdByName(this, "speaker"));
        mSeekBarMicrophone = (SeekBar) findViewById(MResource
                .getViewIdByName(this,"microphone"));
        mSeekBarSpeaker.setOnSeekBarChangeListener(this);
        mSeekBarMicrophone.setOnSeekBarChangeListener(this);
        mCheckBoxRolling = (CheckBox) findViewById(MResource
                .getViewIdByName(this,"filp_enable"));
        mCheckBoxRolling.setOnCheckedChangeListener(this);
        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this,
                "layout_power_frequency"));
        mRelativeLayout.setOnClickListener(this);
        mItemsArray = new String[] {
                "50HZ", "60HZ"
        };

    }

    private void getOtherinfo() {
        // Both reads share one progress dialog, and only the camera reply handler dismisses it.
        displayProgressDialog();

        mcld_ctx_audio_get ctx_audio_get = new mcld_ctx_audio_get();

        ctx_audio_get.sn = mSerialNumber;
        ctx_audio_get.handler = mAgentAudioGetHandler;

        // The two reads are issued back to back without waiting, so their replies may arrive in
        // either order; each handler touches only its own controls and request object.
        mApp.mAgent.audio_get(ctx_audio_get);

        mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();

        ctx_cam_get.sn = mSerialNumber;
        ctx_cam_get.handler = mAgentCamGetHandler;

        mApp.mAgent.cam_get(ctx_cam_get);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            // Converts the chosen label back to the camera's encoding: "50HZ" gives 1 and any
            // other label, that is "60HZ", gives 0, the inverse of the mapping in the camera reply
            // handler.
            ctx_cam_set.flicker_freq = 0;
            if (mTextViewPower_Rate.getText().toString().equalsIgnoreCase(mItemsArray[0])) {
                ctx_cam_set.flicker_freq = 1;
            }
            // Set before the writes go out, whatever their outcome.
            mApp.mDevListForceRefresh = true;
            setOtherifo();
        }
        if (v == mRelativeLayout) {
            // Picking a row only updates the label and mIndex; nothing reaches the camera until
            // Apply is pressed.
            new AlertDialog.Builder(this)
                    .setTitle(MResource.getStringValueByName(this, "mcs_power_frequency"))
                    .setSingleChoiceItems(mItemsArray, mIndex,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    mTextViewPower_Rate.setText(mItemsArray[which]);
                                    mIndex = which;

                                    dialog.dismiss();
                                }

                            }).show();
        }

    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread's looper and may touch views directly.
     */
    Handler mAgentAudioGetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A null result means success; any other value is an error code that ErrorUtils turns
            // into a message.
            mcld_ret_audio_get ret_audio_get = (mcld_ret_audio_get) msg.obj;

            if (ret_audio_get.result == null) {
                // When the value differs from the bar's current one, setProgress fires
                // onProgressChanged, which fills the numeric label beside the bar.
                mSeekBarSpeaker.setProgress(ret_audio_get.speaker_level);
                mSeekBarMicrophone.setProgress(ret_audio_get.mic_level);

                // Copied so that Apply resends the current levels if the user never drags a bar,
                // since onStopTrackingTouch is the only other place that writes them.
                ctx_audio_set.mic_level = ret_audio_get.mic_level;
                ctx_audio_set.speaker_level = ret_audio_get.speaker_level;
            }
            else {
                MLog.e("ret_audio_get return " + ret_audio_get.result);
                Toast.makeText(
                        McldActivityOther.this,
                        ErrorUtils.getError(McldActivityOther.this, ret_audio_get.result),
                        Toast.LENGTH_LONG).show();
            }
        }

    };

    Handler mAgentCamGetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Dismissed whatever the outcome, ending the dialog opened in getOtherinfo.
            dismissProgressDialog();

            mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;
            if (ret_cam_get.result == null) {
                // A change of check state also runs onCheckedChanged, which writes flip; the copy
                // below then sets it to the same reply value.
                mCheckBoxRolling.setChecked(ret_cam_get.flip == 1);

                // a non-zero flicker frequency maps to 50HZ (index 0)
                mIndex = ret_cam_get.flicker_freq == 0 ? 1 : 0;

                // Example: flicker_freq 0 gives index 1 and the label "60HZ"; 1 or any other
                // non-zero value gives "50HZ".
                mTextViewPower_Rate.setText(mItemsArray[mIndex]);

                ctx_cam_set.brightness = ret_cam_get.brightness;
                ctx_cam_set.color_saturation = ret_cam_get.color_saturation;
                ctx_cam_set.contrast = ret_cam_get.contrast;
                ctx_cam_set.sharpness = ret_cam_get.sharpness;
                ctx_cam_set.day_night = ret_cam_get.day_night;
                ctx_cam_set.flip = ret_cam_get.flip;
                ctx_cam_set.flicker_freq = ret_cam_get.flicker_freq;
            }
            else {
                MLog.e("ret_cam_get return " + ret_cam_get.result);
                Toast.makeText(
                        McldActivityOther.this,
                        ErrorUtils.getError(McldActivityOther.this, ret_cam_get.result),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler mAgentAudioSetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();

            mcld_ret_audio_set ret_audio_set = (mcld_ret_audio_set) msg.obj;

            // Audio success stays silent; only the camera write reply shows a success toast.
            if (ret_audio_set.result != null) {
                MLog.e("ret_audio_set return " + ret_audio_set.result);
                Toast.makeText(
                        McldActivityOther.this,
                        ErrorUtils.getError(McldActivityOther.this, ret_audio_set.result),
                        Toast.LENGTH_LONG).show();
            }
        }

    };

    Handler mAgentCamSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();

            mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
            if (ret_cam_set.result == null) {
                showToast(MResource.getStringValueByName(
                        McldActivityOther.this, "mcs_set_successfully"));
            }
            else {
                MLog.e("ret_cam_set return " + ret_cam_set.result);
                Toast.makeText(
                        McldActivityOther.this,
                        ErrorUtils.getError(McldActivityOther.this, ret_cam_set.result),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The serial number and reply handlers are attached again on each call, and the shared request
     * objects are sent as they stand.
     */
    private void setOtherifo() {
        displayProgressDialog();

        ctx_audio_set.sn = mSerialNumber;
        ctx_cam_set.sn = mSerialNumber;
        ctx_audio_set.handler = mAgentAudioSetHandler;
        ctx_cam_set.handler = mAgentCamSetHandler;

        // Each of the two replies calls dismissProgressDialog when it arrives.
        mApp.mAgent.audio_set(ctx_audio_set);
        mApp.mAgent.cam_set(ctx_cam_set);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the number beside the bar changes during a drag; the request value is written when
        // the drag ends.
        if (seekBar == mSeekBarSpeaker) {
            mTextViewsSpeakerProgress.setText(Integer.toString(progress));
        }
        else if (seekBar == mSeekBarMicrophone) {
            mTextViewMicrophoneProgress.setText(Integer.toString(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mSeekBarSpeaker) {
            // Reads the final position once the touch is released, so intermediate positions never
            // reach the request.
            ctx_audio_set.speaker_level = seekBar.getProgress();
        }
        else if (seekBar == mSeekBarMicrophone) {
            ctx_audio_set.mic_level = seekBar.getProgress();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes only the request; the camera sees the new flip state when Apply is pressed.
        ctx_cam_set.flip = booleanToInteger(isChecked);
    }

}
