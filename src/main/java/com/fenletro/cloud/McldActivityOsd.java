/*
 * Reads and sets the on-screen display options of one device. onCreate shows the progress dialog
 * and sends osd_get for mSerialNumber, and the get handler fills the two checkboxes and the text.
 * Apply sends osd_set with the current form, and the set handler reports the outcome. Both replies
 * arrive as msg.obj on their handlers. A null result means success, and every handler dismisses
 * the dialog that its request opened.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Shows and sets the on-screen display of the camera's picture (date and time, name text) of the
 * device named by the "SerialNumber" extra.
 */
public class McldActivityOsd extends McldActivity implements View.OnClickListener {
	private String mSerialNumber;
	private CheckBox mCheckBoxDate;
	private CheckBox mCheckBoxName;
	private EditText mEditTextName;
	private Button mButtonApply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_osd"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_osd"));
		setActivityBackEvent();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mCheckBoxDate = (CheckBox) findViewById(MResource.getViewIdByName(this, "osd_date"));
		mCheckBoxName = (CheckBox) findViewById(MResource.getViewIdByName(this, "osd_name"));
		mEditTextName = (EditText) findViewById(MResource.getViewIdByName(this, "osd_text"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);

		displayProgressDialog();
		mcld_ctx_osd_get ctx_osd_get = new mcld_ctx_osd_get();
		ctx_osd_get.sn = mSerialNumber;
		ctx_osd_get.handler = mAgentOsdGetHandler;
		mApp.mAgent.osd_get(ctx_osd_get);
	}

	/**
	 * The handler is built during construction of the activity, which happens on the main thread,
	 * so handleMessage runs there and may update the views.
	 */
	Handler mAgentOsdGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_osd_get ret_osd_get = (mcld_ret_osd_get) msg.obj;
			// A null result is success; any other value is an error key that ErrorUtils turns into
			// the text shown in the long toast.
			if (ret_osd_get.result == null) {
				// The device reports the date and name flags as integers, and the checkboxes need
				// booleans, so each flag goes through integerToBoolean.
				mCheckBoxDate.setChecked(integerToBoolean(ret_osd_get.date_enable));
				mCheckBoxName.setChecked(integerToBoolean(ret_osd_get.name_enable));
				mEditTextName.setText(ret_osd_get.name_text);
			} else {
				MLog.e("ret_osd_get return " + ret_osd_get.result);
				Toast.makeText(McldActivityOsd.this, ErrorUtils.getError(McldActivityOsd.this, ret_osd_get.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	Handler mAgentOsdSetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_osd_set ret_osd_set = (mcld_ret_osd_set) msg.obj;
			if (ret_osd_set.result == null) {
				showToast(MResource.getStringValueByName(McldActivityOsd.this, "mcs_set_successfully"));
			} else {
				MLog.e("ret_osd_set return " + ret_osd_set.result);
				Toast.makeText(McldActivityOsd.this, ErrorUtils.getError(McldActivityOsd.this, ret_osd_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			displayProgressDialog();
			mcld_ctx_osd_set ctx_osd_set = new mcld_ctx_osd_set();
			ctx_osd_set.sn = mSerialNumber;
			// The flags are sent as integers, the reverse of the conversion done in the get
			// handler.
			ctx_osd_set.date_enable = booleanToInteger(mCheckBoxDate.isChecked());
			ctx_osd_set.name_enable = booleanToInteger(mCheckBoxName.isChecked());
			// The name text is sent as typed, without trimming.
			ctx_osd_set.name_text = mEditTextName.getText().toString();
			ctx_osd_set.handler = mAgentOsdSetHandler;
			mApp.mAgent.osd_set(ctx_osd_set);
		}
	}
}
