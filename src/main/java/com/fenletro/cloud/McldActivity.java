/*
 * Base activity that the app's screens extend: onCreate caches the application object and screen
 * metrics, keeps the soft keyboard hidden, then runs init to build a notification template and
 * read the version name. The rest are shared helpers. They show toasts and track a single progress
 * dialog. They wire title and back views by resource name, size a list to its items and build
 * confirm, alert and network-settings dialogs. They also turn scanned QR text into an id and
 * password passed back through a listener. The lifecycle overrides only log and defer to the
 * superclass.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共 Activity 基类
 */
public class McldActivity extends Activity {
	/**
	 * 提示框监听器
	 *
	 */
	public interface OnConfirmDialogListener {
		public void positive(int mId);

		public void negative(int mId);
	}

	/* 单按钮监听器 */
	public interface OnSingleDialogListener {
		public void dialogClick();
	}

	/* 网络检测dialogId */
	public static final int DIALOG_ID_NET_SETTING = 101;
	/**
	 * getClass() gives the runtime class, so logs show the subclass name rather than this base
	 * class.
	 */
	public String mClassName = this.getClass().getSimpleName();
	public McldApp mApp = null;
	public DisplayMetrics mDisplayMetrics;
	public NotificationManager nm;
	public Notification n;
	public String mVersionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MLog.i(mClassName, "onCreate");
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be McldApp; any other class throws
		// ClassCastException here.
		mApp = (McldApp) getApplicationContext();
		mDisplayMetrics = getDisplayMetrics();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// nm, n and mVersionName stay null until this call fills them.
		init();
	}

	@Override
	public void onStart() {
		MLog.i(mClassName, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MLog.i(mClassName, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		MLog.i(mClassName, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		MLog.i(mClassName, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		MLog.i(mClassName, "onDestroy");
		super.onDestroy();
	}

	/**
	 * 显示长Toast
	 * 
	 * @param msg
	 */
	public void showLongToast(String msg) {
		Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 显示短Toast
	 * 
	 * @param msg
	 */
	public void showShortToast(String msg) {
		Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * At most one progress dialog is tracked; while it is set, further display calls do nothing
	 * and their message is ignored.
	 */
	public ProgressDialog mProgressDialog = null;

	public void displayProgressDialog() {
		displayProgressDialog(getString(MResource.getStringIdByName(this,
				"mcs_request_send")));
	}

	public void displayProgressDialog(String msg) {
		if (mProgressDialog == null) {
			// The dialog is indeterminate and made non-cancelable below, so only
			// dismissProgressDialog closes it.
			mProgressDialog = ProgressDialog.show(this, "", msg, true); // 创建进度条对话框
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field lets the next display call create a fresh dialog.
			mProgressDialog = null;
		}
	}

	/* 获取屏幕尺寸信息 */
	public DisplayMetrics getDisplayMetrics() {

		// This local shadows the field; each call fills and returns a new object.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		return mDisplayMetrics;
	}

	private Toast mToast;

	/**
	 * Reusing one Toast makes rapid calls replace the visible text instead of queuing several
	 * toasts.
	 */
	public void showToast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(McldActivity.this.getApplication(), str,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void setActivityTitle(String title) {
		// The current layout must contain a view named textview_title; otherwise findViewById
		// returns null and setText throws.
		TextView mTextViewTitle = (TextView) findViewById(MResource
				.getViewIdByName(this, "textview_title"));
		mTextViewTitle.setText(title);
	}

	public void setActivityBackEvent() {
		Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(
				this, "button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/* 根据子项来设置listview高度 */
	public void setListViewHeightBasedOnChildren(McldListView listview) {
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each item is measured with unspecified specs (0, 0), so it reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// Dividers sit only between items, hence count minus one; e.g. three 50px items with a 2px
		// divider give 150 + 2 * 2 = 154.
		params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));

		listview.setLayoutParams(params);
	}

	/* Intent封装 */
	public Intent createIntent(Class<?> cls) {
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are finished rather than a new copy being stacked.
		return new Intent().setClass(this, cls).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 *  boolean转成int
	 * 
	 * @param isValue
	 * @return
	 */
	public int booleanToInteger(Boolean isValue) {
		// A null Boolean fails on unboxing with a NullPointerException.
		return isValue ? 1 : 0;
	}

	/**
	 * int转boolean
	 * 
	 * @param value
	 * @return
	 */
	public boolean integerToBoolean(int value) {
		// Only 1 maps to true; 0, 2 or -1 all give false.
		return (value == 1) ? true : false;
	}

	/**
	 * 提示确认框
	 */
	public Dialog createConfirmDialog(Context context, final int markId,
			String title, String message, String positiveButton,
			String negativeButton, final OnConfirmDialogListener dialogListener) {
		// The dialog is returned unshown, so the caller must call show(). markId is handed back to
		// the listener so one listener can tell several dialogs apart. Because it is cancelable,
		// the back key closes it without calling either callback.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(positiveButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialogListener.positive(markId);
								dialog.dismiss();
							}
						})
				.setNegativeButton(negativeButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialogListener.negative(markId);
							}
						});
		return builder.create();
	}

	public Dialog createConfirmDialog(int markId, String title, String message,
			String positiveButton, String negativeButton,
			final OnConfirmDialogListener dialogListener) {
		return createConfirmDialog(this, markId, title, message,
				positiveButton, negativeButton, dialogListener);
	}

	/**
	 * The title and both button labels come from the string resources mcs_prompt, mcs_ok and
	 * mcs_cancel.
	 */
	public Dialog createConfirmDialog(int markId, String message,
			final OnConfirmDialogListener dialogListener) {
		return createConfirmDialog(markId, MResource.getStringValueByName(this,
				"mcs_prompt"), message, MResource.getStringValueByName(this,
				"mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"),
				dialogListener);
	}

	/**
	 * * 创建提示框
	 * 
	 * @param message
	 * @param listener
	 */
	public void createAlert(String message, final OnSingleDialogListener listener) {
		// Unlike createConfirmDialog, this shows at once and puts its single OK button in the
		// negative slot; the listener may be null.
		new AlertDialog.Builder(this)
				.setTitle(MResource.getStringValueByName(this, "mcs_prompt"))
				.setMessage(message)
				.setNegativeButton(
						MResource.getStringIdByName(this, "mcs_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (listener != null) {
									listener.dialogClick();
								}
							}
						}).show();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The notification is a template: it uses the app icon, auto-cancels when tapped and is
		// stamped with the creation time.
		nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		n = new Notification();

		int icon = MResource.getDrawableIdByName(this, "icon");
		n.icon = icon;
		long when = System.currentTimeMillis();
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.icon = icon;
		n.when = when;
		// 取出版本名称
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			mVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 隐藏键盘
	 */
	public void HideSoftKeyBoard(Activity activity) {
		// With no focused view or no window token there is nothing to hide, so the call is
		// skipped.
		if (activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/* DIALOG列表统一管理 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// This is the legacy showDialog(101) path; every other id returns null. Settings opens the
		// wireless settings screen and Cancel just closes the dialog.
		case DIALOG_ID_NET_SETTING:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					MResource.getStringValueByName(this,
							"mcs_available_netword"))
					.setCancelable(false)
					.setPositiveButton(
							MResource.getStringValueByName(this, "mcs_settings"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(
							MResource.getStringValueByName(this, "mcs_cancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * * 扫描二维码结果
	 * 
	 * @param result
	 *            二维码扫码结果
	 */

	public void scanQRcode(String result, OnScanQRcodeListener listener) {
		// Three text formats are recognised. In the first, matching runs on the lowercased text,
		// so "ID:ABCDEFGHIJKLM Password:Abc1" yields "abcdefghijklm" and "abc1". If a branch's
		// pattern does not match, the listener is not called at all.
		if (result.toLowerCase().contains("id:")
				&& result.toLowerCase().contains("password:")) {
			/**
			 * 获取的信息大小写混合，统一转换为小写后进行正则匹配，设备ID为13位
			 */
			Pattern p = Pattern
					.compile("id:(\\w{13})[\\s\\S]*password:([a-zA-Z0-9]+).*");
			Matcher m = p.matcher(result.toLowerCase());
			if (m.find()) {
				listener.scanComplete(m.group(1), m.group(2));
			}
		} else if ((result.contains("password:") && result
				.startsWith("1JFIEG"))
				|| (result.contains("password:") && result
						.startsWith("1jfieg"))) {
			/**
			 * 1、从1jfieg或者1JFIEG开始取13位设备ID 2、密码可能为大小写，所以正则表达式使用[a-zA-Z]
			 */
			Pattern p = Pattern
					.compile("(\\w{13})[\\s\\S]*password:([a-zA-Z0-9_]+).*");
			// This branch keeps the original case. The id is the first run of 13 word characters,
			// and the password may also contain underscores.
			Matcher m = p.matcher(result);
			if (m.find()) {
				listener.scanComplete(m.group(1), m.group(2));
			}
		} else if (result.toLowerCase().contains("itc,")) {
			// In this format only the id is read, and "admin" is reported as the password.
			Pattern p = Pattern.compile("id:(\\w{13})");
			Matcher m = p.matcher(result.toLowerCase());
			if (m.find()) {
				listener.scanComplete(m.group(1), "admin");
			}
		} else {
			// A null array tells the listener the text was not recognised.
			listener.scanComplete((String[]) null);
		}
	}

	public interface OnScanQRcodeListener {
		/**
		 * On success it receives the id and the password in that order; otherwise it receives a
		 * null array.
		 */
		public void scanComplete(String... result);
	}
}
