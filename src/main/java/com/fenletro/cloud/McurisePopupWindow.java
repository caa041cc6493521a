package com.fenletro.cloud;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The camera-settings and cruise-preset popup of the live-video screen.
 */
public class McurisePopupWindow extends PopupWindow {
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

	public boolean mShowing;
	public View[] button;
	public View button_delete;

	public McurisePopupWindow(Context context, mcld_ret_cam_get camGet, String sn, String firmwareVersion) {
		super(context);
	}

	public void initData(mcld_ret_cam_get camGet) {
	}

	public void renewView() {
	}

	public void setOnCurisePopupWindowClickListener(OnCurisePopupWindowClickListener listener) {
	}

	public void setOnCamSettingsClickListener(OnCamSettingsClickListener listener) {
	}
}
