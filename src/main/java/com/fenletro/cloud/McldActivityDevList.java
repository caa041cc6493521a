/*
 * Shows the signed-in account's devices in a pull-to-refresh grid and routes taps, long presses
 * and a title popup menu to playback, management, deletion, password and settings screens. Every
 * device list request goes through refreshAll, whose asynchronous reply reaches
 * mAgentRefreshHandler; that handler rebuilds the shared mApp.mdevslist and passes it to the
 * adapter. The click handlers store the chosen grid position in mCurrentPosition before calling
 * showDialog, and onCreateDialog reads the device back from that position, so those two steps must
 * stay in that order. onCreate starts a service and registers a broadcast receiver, and recycle
 * releases both from onDestroy. The popup menu's labels double as its command keys.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.pull.library.PullToRefreshBase;
import com.fenletro.cloud.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class McldActivityDevList extends McldActivity implements McldActivity.OnConfirmDialogListener,com.fenletro.cloud.custom.view.MtitlePopupWindow.OnPopupWindowClickListener,View.OnClickListener{
	/**
	 * Dialog ids for showDialog and onCreateDialog. Each dialog removes itself after use, so the
	 * next showDialog rebuilds it for the device that mCurrentPosition points at then.
	 */
	private static final int DIALOG_ID_IPC			= 1;
	private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
	private static final int DIALOG_ID_DELETE		= 2;

	/**
	 * Grid position last tapped or long-pressed. onCreateDialog and its buttons index
	 * mApp.mdevslist with it, so it must be set before showDialog is called.
	 */
	private int mCurrentPosition	= 0;
	
	/**
	 * Ids passed to createConfirmDialog and handed back to positive(). They travel on a separate
	 * channel from the dialog ids above, so equal values such as 1 and 2 do not clash.
	 */
	private static final int CONFIRM_EXIT			= 1;
	private static final int ADD_DEVICE_CODE		= 5;
	private static final int MOTIFY_PASSWORD		= 2;
	/**
	 * onActivityResult prompts for a stronger password when the reported password length is below
	 * this value.
	 */
	private static final int PASSWORD_LENGTH_MIN	= 6;
	private Dialog      		  mDialogEmptyDevlist;
	// main contain
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView 			mGridViewDev;
	private IpcAdapter			mIpcAdapter;  
	private Intent 				mPickIntent;
	private TextView			mTextViewEmptyDev;
	private Button				mButtonBack;
	private ImageButton			mImageButtonPopup;
	private Button				mTestExitButton;
	private com.fenletro.cloud.custom.view.MtitlePopupWindow	mtitlePopupWindow;
	/**
	 * Popup labels chosen in onCreate. They stay unmarked because onPopupWindowItemClick looks
	 * them up by position and compares them against resource strings.
	 */
	private String[] 			items;
	private NetworkInfo 		networkInfo;
	private Boolean 			mStyleLux			= false;
	private McldReceiver		mMcldReceiver;
	private String				mInvalidAddPassword;
	private String				mProfileToken;
	private String				mWifiName;
	private String				mWifiIp;
	private String				mMethod;
	private String				mSn;
	/**
	 * Serial number that the password flows act on. It is set by the expired-password dialog and
	 * by a successful add-device result, and read by dev_add and by positive for MOTIFY_PASSWORD.
	 */
	private String				mAddSerialNumber;
	/**
	 * Shared with IpcAdapter and cleared at the start of every refreshAll.
	 */
	private List<String> msnList= new ArrayList<String>();
	/**
	 * Created on the thread that constructs the activity, so agent replies are handled on that
	 * thread's looper, where views may be touched.
	 */
	Handler mAgentRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			// The shared list is emptied on every reply, including failures, and the adapter is
			// refreshed on both. The reply object is cast as the devs_refresh result, so
			// this handler must only receive devs_refresh replies.
			mApp.mdevslist.clear();
			mPullRefreshGridView.onRefreshComplete();
			mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
			if(ret.result !=null)
			{
				mIpcAdapter.refresh(mApp.mdevslist);
				Toast.makeText(McldActivityDevList.this,ErrorUtils.getError(McldActivityDevList.this, ret.result), Toast.LENGTH_LONG).show();
			}
			else
			{
				// On success the list is rebuilt from the agent's own device store in index order.
				// For example, counts 3 adds the devices at indexes 0, 1 and 2, while counts 0
				// leaves the list empty and shows the full-screen empty dialog.
				int counts = mApp.mAgent.mDevs.get_dev_counts();
				if(counts !=0){
					for(int i = 0;i < counts;i ++) {mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));}
					mIpcAdapter.refresh(mApp.mdevslist);
					mPullRefreshGridView.onRefreshComplete();
				}else{
					mIpcAdapter.refresh(mApp.mdevslist);
					mDialogEmptyDevlist.show();
					mPullRefreshGridView.onRefreshComplete();
				}
			}
		}
	};
	public View.OnClickListener mAddDevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the title popup anchored below the clicked view.
			mtitlePopupWindow.showAsDropDown(v);
		}
	};
	//Item click.
	public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// Stored first so that any dialog shown below reads the same device.
			mCurrentPosition = position;
			mcld_dev Cb = mApp.mdevslist.get(mCurrentPosition);
			// Status strings are compared ignoring case. An expired password is handled according
			// to login mode, an offline device only gets a toast, and any other status opens a
			// screen chosen by device type.
			if("InvalidAuth".equalsIgnoreCase(Cb.status))
			{
				if(!mApp.isLoginBySerial)
				{//if password expired and login by passwd.
					// When the wizard flag is on, the wizard screen receives the serial number and
					// the localized expiry hint; otherwise the inline dialog asks for the new
					// password.
					if(MResource.getStringValueByName(McldActivityDevList.this, "mcs_enable_wizard", "false").equals("true"))
					{//wizard
						startActivity(createIntent(McldActivityWizardAddDevPass.class).putExtra("sn", Cb.sn)
								.putExtra("state",getString(MResource.getStringIdByName(McldActivityDevList.this, "mcs_hint_password_expired"))));
					}
					else
					{//dialog
						showDialog(DIALOG_ID_MOD_SUB_DEVICE);
					}
				}
				else
				{//if password expired and login by sn.
					showToast(getString(MResource.getStringIdByName(McldActivityDevList.this, "mcs_password_expired")));
				}
			}
			else if("Offline".equalsIgnoreCase(Cb.status))
			{
				showToast(getString(MResource.getStringIdByName(McldActivityDevList.this, "mcs_device_offline")));
			}
			else
			{
				// A type of "box", in any letter case, opens box info; every other type opens live
				// play.
				if(Cb.type.toLowerCase().equals("box"))
				{
					startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", Cb.sn));
				}
				else
				{
					startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", Cb.sn));
				}
			}
		}
	};
	/**
	 * A long press opens the per-device option dialog. Returning true consumes the press, so no
	 * item click follows it.
	 */
	public AdapterView.OnItemLongClickListener mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			mCurrentPosition = position;
			mcld_dev Cb = mApp.mdevslist.get(mCurrentPosition);
			showDialog(DIALOG_ID_IPC);
			return true;
		}
	};
	Handler mAgentDelDevHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			// Success reloads the whole list; failure shows the mapped error text and leaves the
			// list as it is.
			mcld_ret_dev_del ret_dev_del = (mcld_ret_dev_del) msg.obj;
			if(ret_dev_del.result ==null){
				refreshAll();
			}
			else
			{
				Toast.makeText(McldActivityDevList.this,ErrorUtils.getError(McldActivityDevList.this, ret_dev_del.result), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Receives the reply for the password re-add sent from the expired-password dialog; the
	 * reply's content is not inspected.
	 */
	Handler mAgentAddHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Cleared here because the refreshAll call below already loads the list. onResume reloads
		// only when this flag is set again.
		mApp.mDevListForceRefresh	= false;
		setContentView(MResource.getLayoutIdByName(this, "activity_devlist"));
		// The empty-list dialog is built once and shown by the refresh handler when no device
		// comes back; tapping its text closes it.
		mDialogEmptyDevlist =new Dialog(this, MResource.getStyleIdByName(this, "DialogFullscreenStyle"));
		mDialogEmptyDevlist.setContentView(MResource.getLayoutIdByName(this, "dialog_devlist_empty"));
		mTextViewEmptyDev = (TextView) mDialogEmptyDevlist.findViewById(MResource.getViewIdByName(this, "textview_empty"));
		mTextViewEmptyDev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogEmptyDevlist.dismiss();
			}
		});
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_device_list")));
		// The luxcam style decides which title button triggers the popup further down.
		if(MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")){mStyleLux = true;}
		//pick service
		mPickIntent = new Intent(getString(MResource.getStringIdByName(this, "mcs_action_pick_start")));
		// Started here and stopped in recycle.
		startService(mPickIntent);
		Intent intent	= getIntent();
		// The Wi-Fi name and IP from the launching intent feed the ad-hoc check; method and user
		// are only stored.
		mWifiName =intent.getStringExtra("ssid");
		mWifiIp = intent.getStringExtra("ip");
		mMethod = intent.getStringExtra("method");
		mSn = intent.getStringExtra("user");
		// dev list
		mPullRefreshGridView = (PullToRefreshGridView) this.findViewById(MResource.getViewIdByName(this, "pull_refresh_grid"));
		mGridViewDev 		 = mPullRefreshGridView.getRefreshableView();
		// Pulling the grid starts a refresh, and the reply handler calls onRefreshComplete to stop
		// the indicator.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshAll();
			}
		});
		mButtonBack = (Button) this.findViewById(MResource.getViewIdByName(this, "button_back"));
		mTestExitButton = (Button) this.findViewById(MResource.getViewIdByName(this, "test_exit"));
		mTestExitButton.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) { finish(); }});
		mButtonBack.setOnClickListener(this);
		// The back button is hidden when login is by serial or by IP. When it is visible, it opens
		// the add-device wizard (see onClick).
		if(mApp.isLoginBySerial || mApp.isLoginByIP) mButtonBack.setVisibility(View.INVISIBLE);
		mImageButtonPopup =(ImageButton) this.findViewById(MResource.getViewIdByName(this, "button_function"));
		// In luxcam style the second button replaces the first as the popup trigger, so only that
		// button gets the listener.
		if(mStyleLux) mImageButtonPopup =(ImageButton) this.findViewById(MResource.getViewIdByName(this, "button_functionlux"));
		mImageButtonPopup.setOnClickListener(this);
		mImageButtonPopup.setVisibility(View.VISIBLE);
		// The adapter and the receiver get the same application-wide list and maps, so changes
		// made through mApp show up after the adapter is refreshed.
		mIpcAdapter = new IpcAdapter(this, mApp.mdevslist, mApp.messageMap, mGridViewDev, mDisplayMetrics,mApp,msnList);
		mGridViewDev.setAdapter(mIpcAdapter);
		mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
		mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);
		mMcldReceiver= new McldReceiver(mApp.messageMap, mIpcAdapter, n,mApp.mdevslist, mApp.alarmDeviceCountsMap,mApp);
		IntentFilter filter = new IntentFilter();
		filter.addAction(mApp.mBroadcastAction);
		// Unregistered in recycle; unregistering a receiver that has no matching registration
		// throws.
		registerReceiver(mMcldReceiver, filter);
		ConnectivityManager mConnManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Snapshot of the active network at creation time, reused by both ad-hoc checks.
		networkInfo = mConnManager.getActiveNetworkInfo();
		//popup   
		mtitlePopupWindow = new com.fenletro.cloud.custom.view.MtitlePopupWindow(getApplication());
		// The popup labels depend on login mode and on core count. With the current getNumCores,
		// the multi-core arrays are the ones picked.
		if(mApp.isLoginBySerial||mApp.isLoginByIP){
			if(getNumCores()>1)items = getResources().getStringArray(MResource.getArrayIdByName(this, "popupwindow_string_by_serial_four_cpu")); //multi-core.
			else items = getResources().getStringArray(MResource.getArrayIdByName(this, "popupwindow_string_by_serial_normal_cpu")); //single core.
		}
		else{
			if(getNumCores()>1) items = getResources().getStringArray(MResource.getArrayIdByName(this, "popupwindow_string_by_username_four_cpu_guest_pwd")); //multi-core.
			else items = getResources().getStringArray(MResource.getArrayIdByName(this, "popupwindow_string_by_username_normal_cpu_guest_pwd")); //single core.
		}
		mtitlePopupWindow.changeData(Arrays.asList(items));
		// Half of the shorter screen side; for example, 1080 x 1920 gives 540 pixels in either
		// orientation.
		mtitlePopupWindow.setWidth(
				(mDisplayMetrics.widthPixels<mDisplayMetrics.heightPixels?mDisplayMetrics.widthPixels:mDisplayMetrics.heightPixels)/2);
		mtitlePopupWindow.setOnPopupWindowClickListener(this);
		// The progress dialog is shown before the first refresh, and the refresh handler dismisses
		// it.
		displayProgressDialog();
		refreshAll();
		//for Adhoc
		isAdhocConnection(networkInfo);
	}
	/**
	 * Asynchronous. With a null filter the agent is asked for every device, and the reply goes to
	 * mAgentRefreshHandler.
	 */
	public void refreshAll(){
		msnList.clear();
		// Refresh all.
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
}
	public void onPause (){
		super.onPause();
	}

	public void onResume (){
		super.onResume();
		// When the flag is set, a reload is requested and the flag is cleared, so later resumes do
		// not reload again.
		if(mApp.mDevListForceRefresh){
			refreshAll();
			mApp.mDevListForceRefresh = false;
		}
		// Badge counts are refreshed from the shared message map on every resume.
		mIpcAdapter.refreshNum(mApp.messageMap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
				// Back key sends the app to the home screen.
				Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				default:
				break;
		}
		// False is returned for every key, back included.
		return false;
	}
	
	public void confirm() {
		// The exit confirmation; confirming it runs positive with CONFIRM_EXIT.
		createConfirmDialog(CONFIRM_EXIT, 
				getString(MResource.getStringIdByName(this, "mcs_prompt_exit")), 
				this).show();
	}
		

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		//Use for create different dialog by the id which you set.
		switch(id) {
		case DIALOG_ID_IPC:{
			//ID_IPC For select device options:view history, device info
			mcld_dev Cb= mApp.mdevslist.get(mCurrentPosition);
			
			final CharSequence[] items_user_old_version = getResources().getStringArray(MResource.getArrayIdByName(this, "old_version_by_username"));
			final CharSequence[] items_user_new_version = getResources().getStringArray(MResource.getArrayIdByName(this, "new_version_by_username"));
			final CharSequence[] items_device_new_version = getResources().getStringArray(MResource.getArrayIdByName(this, "new_version_by_device"));
			final CharSequence[] items_device_old_version = getResources().getStringArray(MResource.getArrayIdByName(this, "old_version_by_device"));
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			// The title falls back to the serial number when the name is null or empty.
			builder.setTitle((Cb.name != null && Cb.name.length() > 0) ? Cb.name : Cb.sn);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_IPC);
				}});
			// Online devices whose firmware version reports both INFO and PLAY_BACK get menus with
			// an info entry. Account logins also get a delete entry in both the full and the
			// reduced menus, while serial or IP logins never do.
			if("Online".equalsIgnoreCase(Cb.status))
			{
				if(Utils.hasFunction(Cb.ver, Utils.Function.INFO) && Utils.hasFunction(Cb.ver, Utils.Function.PLAY_BACK)){
					if(!mApp.isLoginBySerial&&!mApp.isLoginByIP){
						builder.setItems(items_user_new_version, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int item){
								switch(item){
								// The indexes must follow the order of the new_version_by_username
								// array: 0 manage, 1 info, 2 delete.
								case 0: startMipcaActivityManage(Cb);break;
								case 1: startMipcaActivityInfo(Cb);break;
								case 2: showDialog(DIALOG_ID_DELETE);break;
								default:break;}
								// Removed after each choice so the dialog is rebuilt for the next
								// device.
								removeDialog(DIALOG_ID_IPC);}});
					}
					else{
						builder.setItems(items_device_new_version, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int item){
								switch(item){
								// The indexes must follow new_version_by_device: 0 manage, 1 info.
								case 0: startMipcaActivityManage(Cb);break;
								case 1: startMipcaActivityInfo(Cb);break;
								default:break;
								}
								removeDialog(DIALOG_ID_IPC);
							}
						});
					}
				}
				else{
					if(!mApp.isLoginBySerial&&!mApp.isLoginByIP){
						builder.setItems(items_user_old_version, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int item){
								switch(item){
								// The indexes must follow old_version_by_username: 0 manage, 1
								// delete.
								case 0: startMipcaActivityManage(Cb);break;
								case 1: showDialog(DIALOG_ID_DELETE);break;
								default:break;}
								removeDialog(DIALOG_ID_IPC);}});
					}
					else{
						builder.setItems(items_device_old_version, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int item){
								switch(item){
								case 0: startMipcaActivityManage(Cb);break;
								default:break;}
								removeDialog(DIALOG_ID_IPC);}});
					}
				}
			}
			else
			{
				// Devices that are not online always get the reduced menus, whatever their
				// firmware.
				if(!mApp.isLoginBySerial&&!mApp.isLoginByIP){
					builder.setItems(items_user_old_version, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int item){
							switch(item){
							case 0: startMipcaActivityManage(Cb);break;
							case 1: showDialog(DIALOG_ID_DELETE);break;
							default:break;}
							removeDialog(DIALOG_ID_IPC);}});
				}
				else{
					builder.setItems(items_device_old_version, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int item){
							switch(item){
							case 0: startMipcaActivityManage(Cb);break;
							default:break;}
							removeDialog(DIALOG_ID_IPC);}});
				}
			}
			alert = builder.create();
			break;
		}
		case DIALOG_ID_DELETE:{
			// Delete device
			mcld_dev Cb= mApp.mdevslist.get(mCurrentPosition);
			String iPromptInfo = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The prompt is the resource string followed by the name, or by the serial when the
			// name is null or empty, and a question mark.
			iPromptInfo =getString(MResource.getStringIdByName(this, "mcs_delete_camera"))
			+ (Cb.name!=null && Cb.name.length() > 0 ? Cb.name : Cb.sn)+"?";
			builder.setTitle(getString(MResource.getStringIdByName(this, "mcs_prompt"))).setMessage(iPromptInfo)
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_DELETE);
				}})
			.setPositiveButton(getString(MResource.getStringIdByName(this, "mcs_ok")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					displayProgressDialog();
					mcld_ctx_dev_del ctx_dev_del = new mcld_ctx_dev_del();
					// Deletion targets the serial captured when this dialog was built.
					ctx_dev_del.sn = Cb.sn;
					ctx_dev_del.handler = mAgentDelDevHandler;
					mApp.mAgent.dev_del(ctx_dev_del);
					removeDialog(DIALOG_ID_DELETE);
				}})
				.setNegativeButton(getString(MResource.getStringIdByName(this, "mcs_cancel")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(DIALOG_ID_DELETE);
					}
				});
			alert = builder.create();
			break; 
		}
		case DIALOG_ID_MOD_SUB_DEVICE:{
			mcld_dev Cb= mApp.mdevslist.get(mCurrentPosition);
			// Builds "label : serial", and adds a blank line and "label : name" when a name
			// exists.
			StringBuffer sb=new StringBuffer();
			//new password,if password expired.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater factory = LayoutInflater.from(this);   
			final View viewDialog  = factory.inflate(   
					MResource.getLayoutIdByName(this, "dialog_subdevice"), null);
			// Kept on the activity because the OK listener reads it when pressed.
			mAddSerialNumber = Cb.sn;
			TextView mTextViewSerial = (TextView)viewDialog.findViewById(MResource.getViewIdByName(McldActivityDevList.this, "text_serial"));
			sb.append(getString(MResource.getStringIdByName(this, "mcs_device_id")))
			.append(" : ")
			.append(mAddSerialNumber);
			if(Cb.name != null && Cb.name.length()!=0){sb
				.append("\n")
				.append("\n")
				.append(getString(MResource.getStringIdByName(this,"mcs_nick")))
				.append(" : ")
				.append(Cb.name);
			}
			mTextViewSerial.setText(sb.toString());
			builder
			.setTitle(getString(MResource.getStringIdByName(this, "mcs_password_expired")))
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
				}})
			.setView(viewDialog)
			.setPositiveButton(getString(MResource.getStringIdByName(this, "mcs_ok")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					EditText editTextPass = (EditText) viewDialog.findViewById(MResource.getViewIdByName(McldActivityDevList.this, "edit_pass"));
					// The password text is read only when OK is pressed.
					mInvalidAddPassword = editTextPass.getText().toString();
					// With an empty password nothing is sent.
					if(mInvalidAddPassword.length() !=0)
					{
						HideSoftKeyBoard(McldActivityDevList.this);
						displayProgressDialog();
						mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
						ctx_dev_add.sn = mAddSerialNumber;
						ctx_dev_add.passwd = mInvalidAddPassword;
						// The reply only closes the progress dialog, so the list is not
						// refreshed after this add.
						ctx_dev_add.handler = mAgentAddHandler;
						mApp.mAgent.dev_add(ctx_dev_add);}
					// The dialog is removed whether or not a password was entered.
					removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
					}})
					.setNegativeButton(getString(MResource.getStringIdByName(this, "mcs_cancel")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
						}
					});
			alert = builder.create();
			break; 
			}
			// Unknown ids go to the superclass.
			default: return super.onCreateDialog(id);
			}
			return alert;
			}
	
	private void startMipcaActivityInfo(mcld_dev Cb)
	{	
		// Boxes open box info. Other devices open the new playback screen when spv_version matches
		// below, and the tabbed video screen otherwise. Each screen receives the serial number and
		// the firmware version.
		if(Cb.type.toLowerCase().equals("box"))
		{
			startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", Cb.sn).putExtra("FirmwareVersion", Cb.ver));
		}
		else { 
			// equals(1) boxes the literal to an Integer, so the check holds only when spv_version
			// is an Integer with value 1.
			if(Cb.spv_version!=null && Cb.spv_version.equals(1)){
				startActivity(createIntent(McldActivityNewPlayBack1.class).putExtra("SerialNumber", Cb.sn).putExtra("FirmwareVersion", Cb.ver)); 
			} 
			else { 
				startActivity(createIntent(McldActivityTabVideo.class).putExtra("SerialNumber", Cb.sn).putExtra("FirmwareVersion", Cb.ver));
			}
		}
	}
	
	private void startMipcaActivityManage(mcld_dev Cb)
	{
		// A null device shows a fixed toast instead of starting management.
		if(null == Cb){showToast("system error,please try again");}
		else
		{
			startActivity(createIntent(McldActivityManage.class).putExtra("SerialNumber", Cb.sn).putExtra("status",Cb.status));
		}
	}

	/**
	 * Release counterpart of onCreate, called from onDestroy. It stops the pick service, dismisses
	 * progress, unregisters the receiver and deletes the cache directory.
	 */
	public void recycle()
	{
		stopService(mPickIntent);
		dismissProgressDialog();
		unregisterReceiver(mMcldReceiver);
		nm.cancel(Constants.NOTIFICATION_ID);
		//for Adhoc
		isAdhocConnection(networkInfo);
		// Files under Constants.CACHE_PATH are removed on every destroy.
		FileUtils.getInstance(this).deleteFile(Constants.CACHE_PATH);
		if(((String)mApp.GetParam("pass")).length()==0 && ((String)mApp.GetParam("user")).length()==0){
		}
	}
	@Override
	public void positive(int id) {
		switch(id) {
		// Dlg exit
		case CONFIRM_EXIT:{
			// Exit opens sign-in with CLEAR_TOP, sets mDisableAutoLogin, empties the shared device
			// list and finishes this activity.
			Intent intent= new Intent();
			intent.setClass(this, McldActivitySignIn.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mApp.mDisableAutoLogin = true;
			startActivity(intent);
			mApp.mdevslist.clear();
			finish();
			break;
		}
		case MOTIFY_PASSWORD:
		{
			// Uses the serial number stored by onActivityResult.
			startActivity(createIntent(McldActivityModifyIpcPwd.class).putExtra("SerialNumber", mAddSerialNumber));
			break;
		}
		default:break;}
	}
	
	@Override
	public void negative(int id) {
	}
	
	@Override
	public void onDestroy() {
		recycle();
		super.onDestroy();
	}
	
	@Override
	public void onPopupWindowItemClick(int position) {
		// items holds the unmarked labels in the same order as the marked copy on screen, so one
		// position indexes both arrays.
		String tag = items[position]; 
		if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_settings"))))          { startActivity(createIntent(McldActivityOption.class)); }
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_admin_password")))){ startActivity(createIntent(McldActivityModiyUserPwd.class)); }
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_add_device"))))  { 
			// Only the non-wizard path asks for a result, which onActivityResult handles under
			// ADD_DEVICE_CODE.
			if(MResource.getStringValueByName(this, "mcs_enable_wizard", "false").equals("true")){startActivity(createIntent(McldActivityWizardAddDevSn.class)); }
			else{startActivityForResult(createIntent(McldActivityWizardAddDevSn.class), ADD_DEVICE_CODE); }
		}
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_guest_password"))))  { startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", Constants.USER_GUEST_PASSWORD)); }
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_exit"))))			{ confirm(); }
		else if(getNumCores()>1 && tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_hd_1280x720"))))     { mApp.SetParam("profile_token", "720p"); }
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_normal_640x360"))))  { mApp.SetParam("profile_token", "d1"); }
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_half_320x180"))))    { mApp.SetParam("profile_token", "cif"); }
		else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_small_160x90"))))    { mApp.SetParam("profile_token", "qcif");}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		if(requestCode == ADD_DEVICE_CODE && resultCode == RESULT_OK) {  
			// A missing extra counts as length 0, which is below the minimum and prompts. For
			// example, 4 prompts and 8 does not.
			int mAddPassLength     = data.getIntExtra("passLength", 0);
			mAddSerialNumber  = data.getStringExtra("SerialNumber");
			// The list reloads for every successful add, before any prompt is shown.
			refreshAll();
			if(mAddPassLength < PASSWORD_LENGTH_MIN)
			{
				createConfirmDialog(MOTIFY_PASSWORD, 
						getString(MResource.getStringIdByName(this, "mcs_prompt")), 
						getString(MResource.getStringIdByName(this, "mcs_password_too_simple_hint")),
						getString(MResource.getStringIdByName(this, "mcs_ok")), 
						getString(MResource.getStringIdByName(this, "mcs_cancel")), 
						this).show();
			}
		}  
	}
	
	@Override
	public void onClick(View v){
		if(v == mImageButtonPopup)
		{
				String strSelect = null;
				// The current resolution token picks the label to mark. A token that matches none
				// of the four leaves strSelect null, and equalsIgnoreCase(null) is false, so every
				// resolution entry then gets the two-space prefix.
				mProfileToken = (String)mApp.GetParam("profile_token");
			    if (mProfileToken.equals("720p"))    { strSelect = getString(MResource.getStringIdByName(this, "mcs_hd_1280x720")); }
				if (mProfileToken.equals("d1"))   	 { strSelect = getString(MResource.getStringIdByName(this, "mcs_normal_640x360")); }
				if (mProfileToken.equals("cif"))     { strSelect = getString(MResource.getStringIdByName(this, "mcs_half_320x180")); }
				if (mProfileToken.equals("qcif")) 	 { strSelect = getString(MResource.getStringIdByName(this, "mcs_small_160x90")); }
				// The marks go on a copy so that items keeps its plain labels for
				// onPopupWindowItemClick. For example, with token "d1" the 640x360 label gets "√
				// ", the other resolution labels get two spaces, and other entries stay unchanged.
				String[] mCopyArray = new String[items.length];
				System.arraycopy(items, 0, mCopyArray, 0, items.length);
				for(int i = 0;i < items.length;i ++)
				{
					if(items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_hd_1280x720")))
							||items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_normal_640x360")))
							||items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_half_320x180")))
							||items[i].equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_small_160x90"))))
					{
						if(items[i].equalsIgnoreCase(strSelect))
						{
							mCopyArray[i]="√ "+mCopyArray[i];
						}
						else
						{
							mCopyArray[i]="  "+mCopyArray[i];
						}
					}
				}
				mtitlePopupWindow.changeData(Arrays.asList(mCopyArray));
				mtitlePopupWindow.showAsDropDown(v);
		}
		if(v ==mButtonBack)
		{
			// The back button opens the add-device wizard; only the non-wizard path returns a
			// result to onActivityResult.
			if(MResource.getStringValueByName(this, "mcs_enable_wizard", "false").equals("true")){startActivity(createIntent(McldActivityWizardAddDevSn.class)); }
			else{startActivityForResult(createIntent(McldActivityWizardAddDevSn.class), ADD_DEVICE_CODE); }
		}
	}
	
	private int getNumCores() {
		//Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				//Check if filename is "cpu", followed by a single digit number
				if(Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		try {
			//Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// A null listing throws here; it is caught along with any other error and only logged.
			MLog.i( "CPU Count: " + files.length);
		} catch(Exception e) {
			//Print exception
			MLog.i( "CPU Count: Failed.");
			e.printStackTrace();
		}
		// The counted value is only logged; 4 is always returned.
		return 4;
	}
	
	private boolean isAdhocConnection(NetworkInfo networkInfo) {
		// True only when the saved network is connected Wi-Fi, both extras are present, the IP
		// starts with "192.168.188" and the SSID starts with "IPC1" or "ipc1".
		boolean result = false;
		if (networkInfo != null && networkInfo.isConnected()
				&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)&&mWifiName!=null&&mWifiIp!=null) {
			if (mWifiIp.startsWith("192.168.188")&&(mWifiName.startsWith("IPC1")||mWifiName.startsWith("ipc1"))) {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes the getIntent calls below read this new intent instead of the one that
		// created the activity.
		setIntent(intent);
		if(getIntent().getStringExtra("type") !=null && getIntent().getStringExtra("type").length()!=0)
		{
			String	sn = getIntent().getStringExtra("sn");
			// A "record" intent opens the info screen with CLEAR_TOP when a video length is given,
			// and otherwise only shows a toast. Any other non-empty type opens info with
			// TYPE_INFO.
			if(getIntent().getStringExtra("type").equalsIgnoreCase("record"))
			{
				if(getIntent().getStringExtra("video_length").length() !=0)
				{
					Intent intents= new Intent();
					intents.putExtra("SerialNumber", sn);
					intents.setClass(this, McldActivityInfo.class);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
				}else {showToast(MResource.getStringValueByName(this, "mcs_recording"));}
			}
			else
			{
				Intent intents= new Intent();
				intents.putExtra("SerialNumber", sn);
				intents.putExtra("type", Constants.TYPE_INFO);
				intents.setClass(this, McldActivityInfo.class);
				startActivity(intents);
			}
		}
	}
}
