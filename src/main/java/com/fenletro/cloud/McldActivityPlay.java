/*
 * Runs the live view for one camera, picked by the "SerialNumber" extra. On each resume it asks
 * mApp.mAgent for a play URL, opens a MediaEngine play channel on it, and polls that channel once
 * a second to show the download speed. A failed request is retried, and a close that this class
 * did not cause starts a reconnect check. Touches on the video toggle the menus, send ptz moves,
 * or set a pinch zoom. A second publish channel carries push-to-talk audio, and mute switches
 * between speaker and mic. Channel ids and the two stop flags are shared by the lifecycle methods,
 * the agent reply handlers and the engine callback, so that a close done on purpose is told apart
 * from a break.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 播放
 *
 */
public class McldActivityPlay extends McldActivity 
{
	/**
	 * mDev is the matching entry of mApp.mdevslist, found once in onCreate. mMcldDev is the
	 * agent's record for the same serial. Either may be null, and the firmware and exsw lookups
	 * fall back from the agent record to the list entry.
	 */
	private mcld_dev mDev;
	private mcld_dev mMcldDev;
	private GestureDetector mGestureDetector = null;
	/**
	 * Bound only when the layout defines a "button_talk" id.
	 */
	private Button mButtonPushTalk = null;

	/**
	 * Stays null when create() rejects the key in onCreate. onResume, onPause and onDestroy then
	 * do nothing with channels.
	 */
	private MediaEngine mMediaEngine = null;
	/**
	 * Mirrors the speaker box and the saved "speaker" param. mPushTalkOn is true only while the
	 * talk button is held, and mRecordOn follows the last record request sent.
	 */
	private boolean mSpeakerOn = false;
	private boolean mMicOn = false;
	private boolean mPushTalkOn = false;
	private boolean mRecordOn = false;
	private String mSerialNumber = null;
	/**
	 * Id of the open play channel, where 0 means none. channelCreate gives a value of 0 or less on
	 * failure. Speed tasks and the reconnect check compare against this field.
	 */
	private int mChannelIdPlay = 0;
	/**
	 * True when this class closed the play channel itself, so the engine's "close" event shows no
	 * toast and schedules no reconnect. A successful play reply clears it.
	 */
	private boolean mPlayStopFlag = false;
	/**
	 * Does the same for the talk channel, and also makes mAgentPushTalkHandler drop replies that
	 * come in after talk was withdrawn.
	 */
	private boolean mPubStopFlag = false;
	private int mChannelIdPub = 0;
	/**
	 * Copied from the record_get reply. Only the value 1 lets the record box start or stop
	 * recording.
	 */
	private int mSdReady;
	private int mAllTime = 0;
	private boolean mEnableVideoTop = false; // video top
	private boolean iFullScreen;
	/**
	 * Set to "fit" when the "fullscreen" param is true and "center" otherwise. It is passed to
	 * MediaEngine.create and to each play channel's pic.position.
	 */
	private String iPosition;
	private mcld_cls_curise_point[] cls_curise_points;
	/**
	 * Created with the activity, so the menu, audio-switch, push-talk, retry and reconnect
	 * runnables posted here run on the main thread.
	 */
	final Handler mHandler = new Handler();
	private TextView mPM25TextView;
	private TextView mPlaySpeedTextView;
	/**
	 * One Timer serves the whole activity. Each successful play reply schedules a new task on it,
	 * and onDestroy cancels it.
	 */
	private Timer mPlaySpeedTimer;
	private String mFirmwareVersion;
	private Button mButtonBack;
	private Button mButtonVidioTop;
	private ImageView mImageViewSnapshot;
	private LinearLayout msetLayoutAll;
	private CheckBox mCheckBoxSwitcher;

	private RelativeLayout mRelativeLayout;
	private RelativeLayout mRelativeLayoutMenu;

	// for lux_style
	private Boolean mStyleLux = false;
	/**
	 * Read from "mcs_style_otherplay", it only makes the shop image visible. mStyleLux, above,
	 * picks the lux view ids throughout onCreate.
	 */
	private Boolean mStyleOtherBoolean = false;
	private Button mButtonShowSettings;
	private LinearLayout mReLayoutSets;
	private ImageView mShopCarImageView;
	private ImageView mImageViewRecordStatus;

	private McurisePopupWindow mcurisePopupWindow;
	/**
	 * Once getCuriseinfo has run, this is the same list object the popup passed in, so the adds
	 * and removes in setCurise show up in the popup's list.
	 */
	List<Integer> points = new ArrayList();

	McurisePopupWindow.OnCurisePopupWindowClickListener mOnCurisePopupWindowClickListener = new McurisePopupWindow.OnCurisePopupWindowClickListener() {

		public void onPopupWindowItemClick(int index, String type) {
			setCurise(index, type);
		}

		public void onGetCuriseClick(List<Integer> addpoints) {
			// The list is emptied before the request so that the indices in the reply replace the
			// old ones rather than add to them.
			addpoints.clear();
			getCuriseinfo(addpoints);
		}
	};

	McurisePopupWindow.OnCamSettingsClickListener mOnCamSettingsClickListener = new McurisePopupWindow.OnCamSettingsClickListener() {
		// Closes the play and talk channels and asks for a new play URL. mPlayStopFlag is set
		// first so that the close does not schedule a reconnect, and the reply's channelCreate
		// replaces mChannelIdPlay.
		public void onRatioClick() {
			displayProgressDialog();
			mPlayStopFlag = true;
			mMediaEngine.channelDestroy(mChannelIdPlay);
			pushTalkDisable();

			playVideo();
		}

		public void onCamSettingsClick(mcld_ctx_cam_set ctx_cam_set) {
			ctx_cam_set.sn = mSerialNumber;
			// mAgentCamSetHandler ignores the reply, so a plain settings change gives no feedback
			// here.
			ctx_cam_set.handler = mAgentCamSetHandler;
			mApp.mAgent.cam_set(ctx_cam_set);
		}

		public void onCloseClick() {
			mcurisePopupWindow.dismiss();
		}

		public void onCamResettingsClick(mcld_ctx_cam_set ctx_cam_set) {
			displayProgressDialog();
			ctx_cam_set.sn = mSerialNumber;
			// On success mAgentCamResetHandler reads the settings again to refresh the popup. The
			// progress dialog stays up until that read answers.
			ctx_cam_set.handler = mAgentCamResetHandler;
			mApp.mAgent.cam_set(ctx_cam_set);
		}

	};

	//////////////////////////////////////////////////////////////////////
	// play
	//////////////////////////////////////////////////////////////////////
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is dismissed before the resume check so that it never stays on screen.
			dismissProgressDialog();
			// A reply that comes after onPause opens nothing; onResume asks again.
			if (!isResumed())
				return;

			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;

			// A null result means success. Any other value is an error code passed to ErrorUtils.
			if (ret_play.result == null) {
				mPlayStopFlag = false;

				// The config is built by concatenating strings. The pic position comes from
				// iPosition, jitter max from "butter_time", and speaker mute is 0 when the
				// "speaker" param is true and 1 otherwise, so playback starts in the saved speaker
				// state.
				mChannelIdPlay = mMediaEngine.channelCreate(McldActivityPlay.this, 
						"{pic:{position:'"+iPosition+"'}," +
						"src:[" +
						"{" +
						"url:'" + ret_play.url +"'" +
						"}]," +
						" dst:[{url:'data:/',thread:'istream'}]," +
						"trans:[{flow_ctrl:'jitter', thread:'istream'}]," +
						"thread:'istream', jitter:{max:"+mApp.GetParam("butter_time")+"}," +
						" speaker:{mute:"+((Boolean)mApp.GetParam("speaker")?0:1)+"}" +
						"}"
						);
				// Even after a failed create the speed task below is scheduled. It cancels itself
				// on its first run, because mChannelIdPlay is then 0 or less.
				if (mChannelIdPlay <= 0) {
					showToast("play video failed, please check network");
				}
				if (mPlaySpeedTimer != null) {
					// Runs on the Timer's own thread, first after 20 ms and then every 1000 ms.
					// mChannelId fixes the channel current at scheduling time, and mTotalBytes
					// holds the previous byte count.
					mPlaySpeedTimer.schedule(new TimerTask() {
						private Message msg;
						long mTotalBytes = 0;
						int mChannelId = mChannelIdPlay;

						@Override
						public void run() {
							// A task stops itself once its channel is no longer the open play
							// channel, for example after onPause has set mChannelIdPlay to 0 or a
							// reconnect has opened another.
							if (mChannelIdPlay <= 0 || mChannelIdPlay != mChannelId) {
								cancel();
								return;
							}

							MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");

							// A null event or null data skips this tick only; the task keeps
							// running.
							if ((event == null) || (event.data == null)) {
								return;
							}
							try {
								JSONObject jsonEvent = new JSONObject(event.data);
								long total_bytes = jsonEvent.optLong("total_bytes");
								long is_p2p = jsonEvent.optLong("p2ping");
								long buffer_percent = jsonEvent.optLong("buffer_percent");
								long is_buffering = jsonEvent.optLong("buffering");
								// The unit reads "kB" while p2ping is above 0 and "KB" otherwise.
								// It is the only sign of p2p on screen.
								String unit = (is_p2p > 0 ? "k" : "K")+"B";
								// The task runs once per second, so the byte delta divided by 1024
								// is KB per second. Example: counts of 2,097,152 then 2,150,400
								// give 53,248 / 1024 = 52, shown as "52KB", or "(37%)52KB" while
								// buffering at 37 percent. A count lower than the stored one posts
								// nothing and keeps the stored value.
								if (total_bytes >= mTotalBytes) {
									long kbps = (total_bytes - mTotalBytes) / 1024;
									// The text goes through mSpeedHandler so that the TextView is
									// changed on the main thread, not on the timer thread.
									msg = mSpeedHandler.obtainMessage();
									msg.obj = (is_buffering>0?("("+buffer_percent+"%)"):"") + kbps + unit;
									mSpeedHandler.sendMessage(msg);
									mTotalBytes = total_bytes;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 20, 1000);

					// Record state is fetched only when neither disableAll nor disableVideoRecord
					// is "1". Otherwise the record box stays hidden.
					if (!mApp.settings.disableAll.equals("1") && !mApp.settings.disableVideoRecord.equals("1"))
					{
						mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
						ctx_record_get.sn = mSerialNumber;
						ctx_record_get.handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
								if (ret_record_get.result == null) {
									mSdReady = ret_record_get.sd_ready;
									// The record box appears only when the firmware has RECORDING
									// and sd_ready is 1. full_time goes into mAllTime either way
									// once RECORDING is present.
									if (Utils.hasFunction(mFirmwareVersion, Utils.Function.RECORDING)) {
										mAllTime = ret_record_get.full_time;
										if (mSdReady == 1) {
											mCheckBoxRecord.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						};
						mApp.mAgent.record_get(ctx_record_get);
					}
				}

			} else {
				// On failure the error is shown and playVideo runs again after 6000 ms. onPause
				// removes a pending retry.
				Toast.makeText(McldActivityPlay.this, 
						ErrorUtils.getError(McldActivityPlay.this,ret_play.result), Toast.LENGTH_LONG).show();

				// retry playing
				mHandler.postDelayed(mRetryRunnable, 6000);
			}
		}
	};

	/**
	 * A single shared instance, so that removeCallbacks in onPause can find and drop it.
	 */
	Runnable mRetryRunnable = new Runnable() {
		@Override
		public void run() {
			playVideo();
		}
	};

	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			// For the talk channel, a close not caused here shows a toast and unticks the mic box.
			// If the box was ticked, that runs the mic branch of mOnCheckedChangeListener, which
			// hides the talk button and calls pushTalkDisable. For the play channel, an unplanned
			// close posts a reconnect check in 10000 ms.
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelIdPub) {
					iChlName = "pub";
					if (!mPubStopFlag) {
						showToast("talk break");
						mCheckBoxMic.setChecked(false);
						mCheckBoxMic.refreshDrawableState();
					}
				} else if (evt.chl.id == mChannelIdPlay) {
					iChlName = "play";
					if (!mPlayStopFlag) {
						showToast("play break");
						mHandler.postDelayed(mReconnectRunnable, 10000);
						
					}
				}
				// Channels other than play and talk are logged by their numeric id.
				MLog.i("channel(" + iChlName + ") destroy");
			} else if (evt.type.equals("license") && evt.code.equals("license.invalid")) {
				showToast("Invalid mme license");
			}
			return 0;
		}
	};

	/**
	 * Looks up this serial in mApp.mdevslist. If the device is "online", the old play channel is
	 * closed, its id zeroed, talk disabled and play requested again. Otherwise the check repeats
	 * in 10000 ms. When the serial is missing from the list or the engine is null, nothing is
	 * posted and checking stops.
	 */
	Runnable mReconnectRunnable = new Runnable() {
		@Override
		public void run() {
			if (mMediaEngine != null) {
				for (int i = 0; i < mApp.mdevslist.size(); i++) {
					if (TextUtils.equals(mSerialNumber, mApp.mdevslist.get(i).sn)) {
						mcld_dev dev = mApp.mdevslist.get(i);
						if (dev.status.equals("online")) {
							mMediaEngine.channelDestroy(mChannelIdPlay);
							mChannelIdPlay = 0;
							pushTalkDisable();
							playVideo();
							return;
						}
						mHandler.postDelayed(mReconnectRunnable, 10000);
					}
				}
			}
		}
	};
	/**
	 * Every callback returns false, so this listener consumes no gesture.
	 */
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};
	/**
	 * Pixel threshold: a touch that ends within 10 px of its start on both axes counts as a tap.
	 */
	static final int mMoveMin = 10;
	/**
	 * One finger dragged is sent as a ptz move on release, a short tap toggles the menus, and a
	 * two-finger move sets "render.zoom". Per-gesture state is reset on ACTION_DOWN, while
	 * mScaleCurrent and mScaleInit carry the zoom across gestures.
	 */
	View.OnTouchListener mOnTouchListenerLayout = new View.OnTouchListener() {
		private float mStartX = 0;
		private float mStartY = 0;
		private float mLastX = 0;
		private float mLastY = 0;
		float mScaleCurrent = 1.F;
		float mScaleInit = 1.F;
		float mDistInit = 0;
		float mDistPrev = 0;
		boolean mIsZoomMove = false;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts with no pinch baseline and counts as a possible tap or
				// drag.
				mDistInit = 0;
				mDistPrev = 0;
				mIsZoomMove = false;
				mStartX = event.getRawX();
				mStartY = event.getRawY();
				break;


			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 2) {
					mIsZoomMove = true;
					float x0 = event.getX(0) - event.getX(1);
					float y0 = event.getY(0) - event.getY(1);
					float dist = (float) Math.sqrt(x0 * x0 + y0 * y0);
					// The first two-pointer move only records the baseline distance; zoom changes
					// start from the next move.
					if (mDistInit == 0) {
						mDistInit = dist;
						mDistPrev = dist;
					} else {
						// Moves within 40 px of the baseline, or within 20 px of the last applied
						// distance, are ignored so that finger jitter sends no zoom commands.
						if ((Math.abs(dist - mDistInit) < 40) || (Math.abs(dist - mDistPrev) <= 20))
							break;
						mDistPrev = dist;
						// Example: baseline 200 px, mScaleInit 1, fingers now 300 px apart gives
						// 300 / 200 = 1.5, so "1.5" is sent. The result is clamped to the range 1
						// to 4 and sent only when it changes.
						float scale = dist / mDistInit;
						float scaleNew = mScaleInit * scale;
						if (mScaleInit > 1.) {
							if (scaleNew < 1.)
								scaleNew = 1.F;
						} else if (mScaleInit < 1.) {
							if (scaleNew > 1.)
								scaleNew = 1.F;
						}
						if (scaleNew > 4.)
							scaleNew = 4.F;
						else if (scaleNew < 1.)
							scaleNew = 1.F;
						if (scaleNew != mScaleCurrent) {
							mScaleCurrent = scaleNew;
							mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom", Float.toString(mScaleCurrent));
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_UP:

				// A gesture in which any move had two pointers is treated as zoom only, so its
				// release sends no tap and no ptz.
				if (!mIsZoomMove) {
					mLastX = event.getRawX();
					mLastY = event.getRawY();
					if ((Math.abs(mLastX - mStartX) < mMoveMin) && (Math.abs(mLastY - mStartY) < mMoveMin)) {
						// When the menu is GONE, a tap shows the settings bar (outside lux style)
						// and shows the menu unless the settings popup is showing. Otherwise both
						// are hidden.
						if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
							if (!mStyleLux) {
								mReLayoutSets.setVisibility(View.VISIBLE);
							}
							if ((mcurisePopupWindow == null || !mcurisePopupWindow.isShowing())) {
								mRelativeLayoutMenu.setVisibility(View.VISIBLE);
							}
						} else {
							mRelativeLayoutMenu.setVisibility(View.GONE);
							mReLayoutSets.setVisibility(View.GONE);
						}
					} else { // move
						// convert to ptz
						float deltaX = mLastX - mStartX;
						float deltaY = mLastY - mStartY;
						int x = 0;
						int y = 0;
						if (Math.abs(deltaX) > Math.abs(deltaY)) {
							x = (int) -deltaX;
						} else {
							y = (int) deltaY;
						}

						Integer viewWidth = mRelativeLayout.getWidth();
						Integer viewHeight = mRelativeLayout.getHeight();
						double pitch = 0;
						double jaw = 0;
						// x * 50 / viewWidth is integer division, because the Integer width is
						// unboxed, while jaw is a double. Example: width 1080 and a 540 px left
						// swipe give x = 540, then 25, then 3.11 × 25 = 77.75, so 77 at zoom 1 and
						// 38 at zoom 2. Height 608 and a 300 px down swipe give about 13.88, then
						// 1.6 × 13.88, so 22. Dividing by mScaleCurrent makes the same swipe move
						// less when zoomed in.
						pitch = 0 + x * 50 / viewWidth;
						jaw = 0 + y * (50 / 16. * 9) / viewHeight;
						pitch = (int) (3.11 * pitch / mScaleCurrent);
						jaw = (int) (1.6 * jaw / mScaleCurrent);

						ptzcontrol((int) pitch, (int) jaw);

					}
				}

				break;
			}

			if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
				// The zoom now shown becomes the starting scale for the next pinch, and the
				// distances are cleared so that a new baseline is taken.
				mScaleInit = mScaleCurrent;
				mDistInit = 0;
				mDistPrev = 0;
			}
			// Returning false lets the view's own touch handling run as well.
			return false;
		}
	};

	// ptz
	Handler mAgentptzHandler = new Handler() {
		// Ptz replies are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every click cancels the pending auto-hide so that the menu stays up after use.
			mHandler.removeCallbacks(mRunnableMenuHide);
			if (v == mButtonBack) {
				finish();
			} else if (v == mImageViewSnapshot) {
				// The progress bar stays visible until mHandleSnapshotGet hides it, on success or
				// failure.
				mProgressBarSnopShot.setVisibility(View.VISIBLE);
				getSnapshot();
			}else if(v == mImageViewWifiStatus){
				// createIntent adds this screen's serial number to the intent.
				startActivity(createIntent(McldActivityTab.class).putExtra("interface", "wifi"));
			}
		}
	};

	Handler mHandleSnapshotGet = new Handler() {
		public void handleMessage(Message msg) {
			mProgressBarSnopShot.setVisibility(View.GONE);

			mcld_ret_snapshot_get ret_snapshot_get = (mcld_ret_snapshot_get) msg.obj;

			// On success the snapshot screen opens with the returned token, the fixed name
			// "snapshot_latest" and type 1, with CLEAR_TOP set.
			if (ret_snapshot_get.result == null) {
				Intent intent = new Intent(McldActivityPlay.this, McldActivitySnapshot.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("img_token", ret_snapshot_get.token);
				intent.putExtra("FileName", "snapshot_latest");
				intent.putExtra("type", 1);
				intent.setClass(McldActivityPlay.this, com.fenletro.cloud.McldActivitySnapshot.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				McldActivityPlay.this.startActivity(intent);

			} else {
				showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_snapshot_failed"));
			}
		}
	};

	View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("PushTalk touch action:" + event.getAction());
			// Touches on the menu cancel the auto-hide. Returning true consumes them so that they
			// do not reach the video layout's tap and ptz handling.
			mHandler.removeCallbacks(mRunnableMenuHide);

			return true;
		}
	};

	private View.OnTouchListener mOnTouchListenerPushTalk = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("PushTalk touch action:" + event.getAction());

			// Press mutes the play speaker now and unmutes the mic 600 ms later through
			// mRunnableAudioSwitch. Release mutes the mic now and restores the speaker 600 ms
			// later if mSpeakerOn is set, so only one audio direction is live at a time. Other
			// actions are consumed with no change.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPushTalkOn = true;

				mButtonPushTalk.setText(MResource.getStringIdByName(McldActivityPlay.this, "mcs_release_stop_talk"));
				mButtonPushTalk.setBackgroundColor(0x60000000);
				{
					String jsonParams = "{value:1}";
					mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mPushTalkOn = false;

				mButtonPushTalk.setText(MResource.getStringIdByName(McldActivityPlay.this, "mcs_press_start_talk"));
				mButtonPushTalk.setBackgroundColor(0x20000000);
				{
					String jsonParams = "{value:1}";
					mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
				}

			} else {
				return true;
			}

			mHandler.postDelayed(mRunnableAudioSwitch, 600);

			return true;
		}
	};

	CheckBox.OnCheckedChangeListener mOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
		// One ctx_record instance is reused for every record request made through this listener.
		mcld_ctx_record ctx_record = new mcld_ctx_record();

		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			mHandler.removeCallbacks(mRunnableMenuHide);
			ctx_record.sn = mSerialNumber;
			ctx_record.handler = mAgentRecordHandler;
			if (v == mCheckBoxSpeaker) {
				mSpeakerOn = isChecked;
				mApp.SetParam("speaker", mSpeakerOn);
				// Value 0 unmutes and 1 mutes. The choice is also saved as the "speaker" param,
				// which onCreate and each new play channel read.
				String jsonParams = "{value:" + (mSpeakerOn ? 0 : 1) + "}";
				mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
			} else if (v == mCheckBoxMic) {
				mMicOn = isChecked;
				// The talk channel is requested 1000 ms after ticking. Unticking calls
				// pushTalkDisable, which also cancels a request still waiting to run.
				if (mMicOn) {
					mHandler.postDelayed(mRunnablePushTalk, 1000);
					mButtonPushTalk.setVisibility(View.VISIBLE);
				} else {
					mButtonPushTalk.setVisibility(View.INVISIBLE);
					pushTalkDisable();
				}
			} else if (v == mCheckBoxRecord) {
				// Without a ready card the box is forced back to unchecked and a no-card toast is
				// shown.
				if (mSdReady == 1) {
					if (isChecked) {
						ctx_record.keep_time = "start";
						mApp.mAgent.record(ctx_record);
						mRecordOn = isChecked;
					} else {
						ctx_record.keep_time = "stop";
						mApp.mAgent.record(ctx_record);
						mRecordOn = isChecked;
					}
					// The record status icon shows only while recording and outside lux style.
					mImageViewRecordStatus.setVisibility(mRecordOn && !mStyleLux ? View.VISIBLE : View.GONE);
				} else {
					mCheckBoxRecord.setChecked(false);
					showToast(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_no_sdcard")));
				}
			} else if (v == mCheckBoxSwitcher) {

				// Sends enable 1 or 0. The reply handler is empty, so a failed change is not
				// shown.
				if (isChecked) {
					mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
					ctx_exsw_set.enable = 1;
					ctx_exsw_set.handler = new Handler() {
					};
					ctx_exsw_set.sn = mSerialNumber;
					mApp.mAgent.exsw_set(ctx_exsw_set);
				} else {
					mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
					ctx_exsw_set.enable = 0;
					ctx_exsw_set.handler = new Handler() {
					};
					ctx_exsw_set.sn = mSerialNumber;
					mApp.mAgent.exsw_set(ctx_exsw_set);
				}

			}
		}
	};

	// record_set

	Handler mAgentRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Hides the menu and the settings bar. It is posted 5000 ms after onCreate and cancelled by
	 * clicks and menu touches.
	 */
	final Runnable mRunnableMenuHide = new Runnable() {
		@Override
		public void run() {

			mRelativeLayoutMenu.setVisibility(View.GONE);
			mReLayoutSets.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnableMenuHide);
		}
	};

	/**
	 * Shows the menu, and the settings bar outside lux style. It is posted 50 ms after onCreate.
	 */
	final Runnable mRunnableMenuShow = new Runnable() {
		@Override
		public void run() {
			if (!mStyleLux) {
				mReLayoutSets.setVisibility(View.VISIBLE);
			}
			mRelativeLayoutMenu.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mRunnableMenuShow);
		}
	};

	/**
	 * Runs 600 ms after a talk press or release and reads mPushTalkOn at run time. Removing its
	 * own callbacks also drops a second pending post, so a press and release within 600 ms lead to
	 * a single run that unmutes only the speaker.
	 */
	final Runnable mRunnableAudioSwitch = new Runnable() {
		@Override
		public void run() {
			if (mPushTalkOn) {
				String jsonParams = "{value:0}";
				mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
			} else if (mSpeakerOn) {
				String jsonParams = "{value:0}";
				mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
			}

			mHandler.removeCallbacks(mRunnableAudioSwitch);
		}
	};

	/**
	 * Posted by ticking the mic box and by onResume while the box is ticked.
	 */
	final Runnable mRunnablePushTalk = new Runnable() {
		@Override
		public void run() {
			pushTalkEnable();
		}
	};

	// push talk
	Handler mAgentPushTalkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mcld_ret_pushtalk ret_pushtalk = (mcld_ret_pushtalk) msg.obj;
			// A reply to a request that the mic box or onPause has since withdrawn opens nothing.
			if (mPubStopFlag)
				return;

			if (ret_pushtalk.result == null) {
				// The talk channel takes the mic as source and the returned URL as destination,
				// and is muted at once. The mic opens only while the talk button is held.
				mChannelIdPub = mMediaEngine.channelCreate(McldActivityPlay.this, "{src:[{url:'mic://',type:'audio'}],dst:[{url:'" + ret_pushtalk.url + "'}]}");
				if (mChannelIdPub <= 0) {
					showToast("Publish audio failed, please check network");
				}
				String jsonParams = "{value:1}";
				mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
			} else {
				Toast.makeText(McldActivityPlay.this, 
						ErrorUtils.getError(McldActivityPlay.this,ret_pushtalk.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	// cam_get
	Handler mAgentCamGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();

			mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;

			if (ret_cam_get.result == null) {
				// The popup is built once, with both listeners attached, and reused afterwards
				// with fresh data. mShowing lets onKeyDown close it with Back.
				if (mcurisePopupWindow == null) {
					mcurisePopupWindow = new McurisePopupWindow(McldActivityPlay.this, ret_cam_get, mSerialNumber, mFirmwareVersion);
					mcurisePopupWindow.setBackgroundDrawable(null);
					mcurisePopupWindow.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
					mcurisePopupWindow.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
					mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
				} else {
					mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
					mcurisePopupWindow.initData(ret_cam_get);
				}
				mcurisePopupWindow.mShowing = true;
			}
		}
	};
	View.OnClickListener mSettingOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The settings icon hides the menus and fetches camera settings through
			// refreshFrontSetting.
			if (v == mImageviewSetting) {

				refreshFrontSetting();
			}
		}
	};

	// cam_set
	Handler mAgentCamResetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
			// On success the settings are read again, and mAgentCamGetHandler then closes the
			// dialog. On failure it is closed here.
			if (ret_cam_set.result == null) {
				mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
				ctx_cam_get.sn = mSerialNumber;
				ctx_cam_get.handler = mAgentCamGetHandler;
				mApp.mAgent.cam_get(ctx_cam_get);
			} else {
				dismissProgressDialog();
			}
		}
	};

	View.OnClickListener onShowSettingsListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles only between GONE and VISIBLE; an INVISIBLE menu is left as it is.
			if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
				mRelativeLayoutMenu.setVisibility(View.VISIBLE);
			} else if (mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
				mRelativeLayoutMenu.setVisibility(View.GONE);
			}
		}
	};

	private LinearLayout mLayoutSetting;
	private ImageView mImageviewSetting;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	private ImageView mImageViewWifiStatus;

	private ImageView mImageViewSetting_main;

	/**
	 * The extras come from this screen's fields. For a method other than "pv", lux style keeps
	 * this screen on the back stack.
	 */
	View.OnClickListener mSettingMainOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mSettings_main) {

				if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {

					Intent intents = new Intent(McldActivityPlay.this, McldActivityManage.class);
					intents.putExtra("SerialNumber", mSerialNumber)
					.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				} else {

					Intent intents = new Intent(McldActivityPlay.this, com.fenletro.cloud.McldActivityManage.class);
					intents.putExtra("SerialNumber", mSerialNumber)
					.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					if (!mStyleLux) {
						finish();
					}
				}
			}
		}
	};

	View.OnClickListener mMessageOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the video tab screen with the serial and firmware extras. Method "pv" always
			// finishes this screen; otherwise lux style keeps it on the back stack.
			if (v == mMessage) {

				if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {

					Intent intents = new Intent(McldActivityPlay.this, McldActivityTabVideo.class);
					intents.putExtra("SerialNumber", mSerialNumber)
						.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				} else {

					Intent intents = new Intent(McldActivityPlay.this, com.fenletro.cloud.McldActivityTabVideo.class);
					intents.putExtra("SerialNumber", mSerialNumber)
						.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					if (!mStyleLux) {
						finish();
					}
				}
			}
		}
	};
	private ProgressBar mProgressBarSnopShot;
	private ImageView mImageViewMessage;
	private IntentFilter mIntentFilter;

	Handler mAgentCamSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Camera settings replies are ignored.
			super.handleMessage(msg);
		}
	};

	Handler mSpeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives speed strings from the timer task on the main thread. Each update also
			// refreshes the pm2.5 line when mApp.mPM25Map holds a non-empty value for this serial.
			super.handleMessage(msg);
			if (msg.obj != null) {
				mPlaySpeedTextView.setText(msg.obj.toString());
				if ((mApp.mPM25Map.get(mSerialNumber) != null) && !mApp.mPM25Map.get(mSerialNumber).equals("")) {
					mPM25TextView.setText("pm2.5" + ": "+ mApp.mPM25Map.get(mSerialNumber) );
				}
			}
		}
	};

	private TableLayout mCamTableLayout;
	private CheckBox mCheckBoxSpeaker;
	private CheckBox mCheckBoxMic;
	private CheckBox mCheckBoxRecord;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_play"));

		iFullScreen = (Boolean) mApp.GetParam("fullscreen");
		iPosition = iFullScreen ? "fit" : "center";
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
		// create gives 0 when it rejects the key. mMediaEngine is then set to null and onCreate
		// stops here, leaving the views unbound.
		if (mMediaEngine.create("{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:" + ((Integer)mApp.GetParam("fps")) + "}}", iPosition) == 0) {
			showToast("invalid licence key");
			mMediaEngine = null;
			return;
		}
		mMediaEngine.addCallback(mMediaEngineCallback);

		// A resource value of "true" turns on lux style. Several views are then looked up again by
		// their "lux" ids below, and listeners are attached only after that.
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_otherplay", "false").equals("true")) {
			mStyleOtherBoolean = true;
		}

		mShopCarImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "img_to_shop"));
		if (mStyleOtherBoolean) {
			mShopCarImageView.setVisibility(View.VISIBLE);
		}
		mShopCarImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing happens unless shopitel is set. If the shop package is installed, its
				// start activity is launched in a new task. Otherwise a dialog offers to open
				// shopDownloadAddress.
				if (mApp.settings.shopitel != null) {
					if (isMobile_kuaiyucameraExist(McldActivityPlay.this)) {

						Intent intent = new Intent();
						ComponentName componentName = new ComponentName(mApp.settings.shopPackageName, mApp.settings.shopStartActivity);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("shopitel", mApp.settings.shopitel);
						startActivity(intent.setComponent(componentName));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(McldActivityPlay.this);
						builder.setMessage(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_client_download")) + "?").setCancelable(true).setPositiveButton(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_ok")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse(mApp.settings.shopDownloadAddress);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}

						}).setNegativeButton(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_cancel")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}

			}
		});

		mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "linearlayout_total"));
		mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
		// onTouch returns false, but a long-clickable view consumes the down event in its own
		// touch handling, so the layout keeps getting move and up events.
		mRelativeLayout.setLongClickable(true);
		mGestureDetector = new GestureDetector(this, mOnGestureListener);

		if (MResource.getViewIdByName(this, "button_talk") != 0) {
			mButtonPushTalk = (Button) findViewById(MResource.getViewIdByName(this, "button_talk"));
			mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
			mButtonPushTalk.setBackgroundColor(0x20000000);
		}

		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mMcldDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
		// The firmware version comes from the agent's record, or from the intent extra when the
		// agent does not know the serial. Utils.hasFunction checks it to hide snapshot, mic and
		// record.
		if (mMcldDev == null) {
			mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
		} else {
			mFirmwareVersion = mMcldDev.ver;
		}

		// The first entry with a matching sn is taken; mDev stays null when none matches.
		for (int i = 0; i < mApp.mdevslist.size(); i++) {
			if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
				mDev = mApp.mdevslist.get(i);
				break;
			}
		}

		// for mcs_style_luxcam
		if (mStyleLux) {
			mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menulux"));
		} else {
			mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menu"));
		}
		mReLayoutSets = (LinearLayout) findViewById(MResource.getViewIdByName(this, "sets"));
		mReLayoutSets.setOnTouchListener(mOnTouchListenerMenu);

		mButtonShowSettings = (Button) findViewById(MResource.getViewIdByName(this, "btn_settings_show"));
		mButtonShowSettings.setOnClickListener(onShowSettingsListener);

		msetLayoutAll = (LinearLayout) findViewById(MResource.getViewIdByName(this, "lay_set"));
		mImageViewRecordStatus = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_record_status"));

		if (mStyleLux) {
			mButtonShowSettings.setVisibility(View.VISIBLE);
			msetLayoutAll.setVisibility(View.GONE);
		}

		// or mcs_style_luxcam
		mImageViewSnapshot = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_snapshot"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		if (mStyleLux) {
			mImageViewSnapshot = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_snapshotlux"));
			mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_backlux"));
			mButtonBack.setVisibility(View.VISIBLE);
			mButtonBack.getBackground().setAlpha(205);
		}
		mImageViewSnapshot.setOnClickListener(mOnClickListener);
		mButtonBack.setOnClickListener(mOnClickListener);

		mPM25TextView = (TextView) findViewById(MResource.getViewIdByName(this, "textview_pm25"));
		mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mPlaySpeedTimer = new Timer();

		mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
		mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_micphone"));
		mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_record"));
		mCheckBoxSwitcher = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_switcher"));

		// exsw_get
		if (mMcldDev != null) {
			if (mMcldDev.exsw_status != null && mMcldDev.exsw_status.equals("1")) {

				mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
				ctx_exsw_get.sn = mSerialNumber;
				ctx_exsw_get.handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get) msg.obj;

						if (ret_exsw_get.result == null) {
							if (ret_exsw_get.enable == 1) {
								mCheckBoxSwitcher.setChecked(true);
							} else {
								mCheckBoxSwitcher.setChecked(false);
							}
							mCheckBoxSwitcher.setVisibility(View.VISIBLE);
						}

					}
				};

				mApp.mAgent.exsw_get(ctx_exsw_get);
			}
		}
		if (mMcldDev == null) {
			if (mDev != null) {
				if (mDev.exsw_status != null && mDev.exsw_status.equals("1")) {

					mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
					ctx_exsw_get.sn = mSerialNumber;
					ctx_exsw_get.handler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get) msg.obj;

							if (ret_exsw_get.result == null) {
								if (ret_exsw_get.enable == 1) {
									mCheckBoxSwitcher.setChecked(true);
								} else {
									mCheckBoxSwitcher.setChecked(false);
								}
								mCheckBoxSwitcher.setVisibility(View.VISIBLE);
							}

						}
					};

					mApp.mAgent.exsw_get(ctx_exsw_get);
				}
			}

		}

		// for mcs_style_luxcam
		if (mStyleLux) {
			// The lux boxes replace the plain ones before the listeners below are attached.
			mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speakerlux"));
			mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_micphonelux"));
			mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_recordlux"));
			mImageViewRecordStatus.setVisibility(View.GONE);
		}

		// Devices without a microphone never show the mic box.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
			mCheckBoxMic.setVisibility(View.GONE);
		}

		mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCheckBoxMic.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCheckBoxRecord.setOnCheckedChangeListener(mOnCheckedChangeListener);// click record
		mCheckBoxSwitcher.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mCamTableLayout = (TableLayout) findViewById(MResource.getViewIdByName(this, "layout_Cam"));
		mLayoutSetting = (LinearLayout) findViewById(MResource.getViewIdByName(this, "layout_setting"));

		mImageviewSetting = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_setting"));
		if (mStyleLux) {
			mImageviewSetting = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_settinglux"));
		}
		mImageviewSetting.setOnClickListener(mSettingOnClickListener);
		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this, "message"));
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this, "settings_main"));
		if (mStyleLux) {
			mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this, "messagelux"));
			mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this, "settings_mainlux"));
			mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this, "transparent"));
		}

		mImageViewSetting_main = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_settings_main"));
		mSettings_main.setOnClickListener(mSettingMainOnClickListener);

		mImageViewMessage = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_message"));
		mMessage.setOnClickListener(mMessageOnClickListener);
		mProgressBarSnopShot = (ProgressBar) findViewById(MResource.getViewIdByName(this, "photo_progress"));
		if (mStyleLux) {
			mProgressBarSnopShot = (ProgressBar) findViewById(MResource.getViewIdByName(this, "photo_progresslux"));
		}

		// The speaker box starts from the saved param. Because its listener is already attached, a
		// change of state also runs the speaker branch.
		mSpeakerOn = (Boolean) mApp.GetParam("speaker");
		mCheckBoxSpeaker.setChecked(mSpeakerOn);
		mCheckBoxMic.setChecked(false);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		mImageViewWifiStatus = (ImageView) findViewById(MResource.getViewIdByName(this, "wifi_status"));
		mImageViewWifiStatus.setOnClickListener(mOnClickListener);
		
		// From here views are only hidden, never shown, so any firmware check or disable flag that
		// hides a view wins. Outside lux the record box is shown again only by the record_get
		// reply.
		if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE)) {	
				mImageViewSnapshot.setVisibility(View.GONE);
			
		} 
		
		if (!mStyleLux) {
			mCheckBoxRecord.setVisibility(View.GONE);
		}
		

		if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK)) {
			mCheckBoxMic.setVisibility(View.GONE);
		} 

		mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);

		// The menu is shown 50 ms after creation and hidden after 5 s unless a click or a menu
		// touch cancels that.
		mHandler.postDelayed(mRunnableMenuShow, 50);
		mHandler.postDelayed(mRunnableMenuHide, 5000);

		// disableAll hides the whole control set; the separate flags are checked only when it is
		// not "1".
		if (mApp.settings.disableAll.equals("1")) 
		{
			msetLayoutAll.setVisibility(View.GONE);
			mImageViewSnapshot.setVisibility(View.GONE);
			mCheckBoxSpeaker.setVisibility(View.GONE);
			mCheckBoxMic.setVisibility(View.GONE);
			mCheckBoxRecord.setVisibility(View.GONE);
			mImageviewSetting.setVisibility(View.GONE);
		} 
		else 
		{
			if (mApp.settings.disableVoice.equals("1")) 
			{
				mCheckBoxSpeaker.setVisibility(View.GONE);
			}
			if (mApp.settings.disableMicrophone.equals("1")) 
			{
				mCheckBoxMic.setVisibility(View.GONE);
			}
			if (mApp.settings.disableSnapshot.equals("1")) 
			{
				mImageViewSnapshot.setVisibility(View.GONE);
			}
			if (mApp.settings.disableVideoRecord.equals("1")) 
			{
				mCheckBoxRecord.setVisibility(View.GONE);
			}
			if (mApp.settings.disableOtherSetting.equals("1")) 
			{
				mImageviewSetting.setVisibility(View.GONE);
			}
			if (mApp.settings.disableOtherSettingCam.equals("1")) 
			{
				mCamTableLayout.setVisibility(View.GONE);
			}
			if (mApp.settings.disableVideo.equals("1")) 
			{
				mPlaysurface.setVisibility(View.GONE);
			}
			if (mApp.settings.disableHistory.equals("1")) 
			{
				mMessage.setVisibility(View.GONE);
			}
			if (mApp.settings.disableSettings.equals("1")) 
			{
				mSettings_main.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMediaEngine == null)
			return;
		// Each resume asks for a fresh play URL, and mAgentPlayHandler closes the dialog.
		displayProgressDialog();
		playVideo();
		// a ticked mic box opens its talk channel again, as ticking it does
		if (mMicOn)
			mHandler.postDelayed(mRunnablePushTalk, 1000);
	}

	/**
	 * Called from onResume, the retry and reconnect runnables and the ratio change. The protocol
	 * defaults to "rtdp" when the "proto" param is empty, and the token comes from
	 * "profile_token".
	 */
	private void playVideo() {
		// play
		mcld_ctx_play ctx_play = new mcld_ctx_play();
		String mProto = (String) mApp.GetParam("proto");
		if (mProto.length() == 0)
			mProto = "rtdp";
		ctx_play.sn = mSerialNumber;
		ctx_play.token = (String) mApp.GetParam("profile_token");
		ctx_play.protocol = mProto;
		ctx_play.handler = mAgentPlayHandler;
		mApp.mAgent.play(ctx_play);
	}

	private void getCuriseinfo(final List<Integer> addpoints) {
		// The dialog stays up until the reply. On success the indices are added to addpoints and
		// the popup is redrawn; on failure an error toast is shown.
		displayProgressDialog();
		mcld_ctx_curise_get ctx_curise_get = new mcld_ctx_curise_get();
		ctx_curise_get.sn = mSerialNumber;
		// points now refers to the popup's list, so later setCurise edits change that list.
		points = addpoints;
		ctx_curise_get.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_curise_get ret_curise_get = (mcld_ret_curise_get) msg.obj;
				if (ret_curise_get.result == null) {
					cls_curise_points = ret_curise_get.cls_curise_points;
					if (cls_curise_points != null) {
						for (int i = 0; i < cls_curise_points.length; i++) {
							addpoints.add(cls_curise_points[i].index);
						}

					}
					mcurisePopupWindow.renewView();

				} else {
					Toast.makeText(McldActivityPlay.this, 
							ErrorUtils.getError(McldActivityPlay.this,ret_curise_get.result), 
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		mApp.mAgent.alarm_curise_get(ctx_curise_get);
	}

	/**
	 * Sends a store or delete for one curise index. On success the local points list and the popup
	 * are updated to match, and a result toast is shown either way.
	 */
	private void setCurise(final int index, final String type) {
		mcld_ctx_curise_set ctx_curise_set = new mcld_ctx_curise_set();
		ctx_curise_set.index = index;
		ctx_curise_set.type = type;
		ctx_curise_set.sn = mSerialNumber;
		ctx_curise_set.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_curise_set ret_curise_set = (mcld_ret_curise_set) msg.obj;
				if (ret_curise_set.result == null) {
					if (type.equals("store")) {
						points.add(index);

						// The index is 1-based: index 1 styles button[0].
						mcurisePopupWindow.button[index - 1].setBackgroundResource(MResource.getDrawableIdByName(McldActivityPlay.this, "shutter_focus"));

						mcurisePopupWindow.button_delete.setVisibility(View.VISIBLE);
						showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_set_successfully"));
					}

					if (type.equals("delete")) {
						// The i-- after each removal keeps the next element from being skipped.
						// Example: deleting 2 from [2, 5, 2] removes index 0, checks 5, then
						// removes the last 2, leaving [5].
						for (int i = 0; i < points.size(); i++) {
							// Integer == int unboxes the value, so this compares values, not
							// references.
							if (points.get(i) == index) {
								points.remove(i--);
							}
						}
						mcurisePopupWindow.renewView();
						showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_set_successfully"));
					}
				} else {

					showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_failed_to_set_the"));
				}
			}
		};
		mApp.mAgent.alarm_curise_set(ctx_curise_set);
	}

	/**
	 * Leaving the screen closes both channels and drops a pending play retry or reconnect check.
	 * mPlayStopFlag is set first so the close event does not schedule a reconnect, and onResume
	 * starts playback again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mMediaEngine != null) {
			mPlayStopFlag = true;
			mHandler.removeCallbacks(mRetryRunnable);
			mHandler.removeCallbacks(mReconnectRunnable);
			mMediaEngine.channelDestroy(mChannelIdPlay);
			mChannelIdPlay=0;
			pushTalkDisable();

			dismissProgressDialog();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The popup is dismissed even when the engine never started.
		if (mcurisePopupWindow != null) {
			mcurisePopupWindow.dismiss();
		}

		if (mMediaEngine != null) {
			// Recording is stopped and the Timer cancelled, which drops all speed tasks.
			// mPlayStopFlag is set so the close event does not reconnect, and both channels are
			// closed before the engine itself is destroyed.
			stopRecord();
			mPlaySpeedTimer.cancel();
			mPlayStopFlag = true;
			mMediaEngine.channelDestroy(mChannelIdPlay);
			pushTalkDisable();
			mMediaEngine.destroy();
			dismissProgressDialog();

		}
	}

	/**
	 * Acts only when the last record request was "start"; the empty handler ignores the reply.
	 */
	private void stopRecord() {
		if (mRecordOn) {
			mcld_ctx_record ctx_record_set = new mcld_ctx_record();
			ctx_record_set.sn = mSerialNumber;
			ctx_record_set.handler = new Handler() {
			};
			ctx_record_set.keep_time = "stop";
			mApp.mAgent.record(ctx_record_set);
		}
	}

	/**
	 * Sends the scaled drag from the layout listener; mAgentptzHandler ignores the reply.
	 */
	private void ptzcontrol(int x, int y) {
		mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
		ctx_ptz_ctrl.x = x;
		ctx_ptz_ctrl.y = y;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzHandler;
		mApp.mAgent.ptz_ctrl(ctx_ptz_ctrl);

	}

	/**
	 * Requests a snapshot with the token "720p"; mHandleSnapshotGet handles the reply.
	 */
	private void getSnapshot() {
		mcld_ctx_snapshot_get ctx_snapshot_get = new mcld_ctx_snapshot_get();
		ctx_snapshot_get.token = "720p";
		ctx_snapshot_get.sn = mSerialNumber;
		ctx_snapshot_get.handler = mHandleSnapshotGet;
		mApp.mAgent.snapshot_get(ctx_snapshot_get);

	}

	/**
	 * Requests a talk URL from the agent; mAgentPushTalkHandler opens the channel.
	 */
	private void pushTalkEnable() {
		mHandler.removeCallbacks(mRunnablePushTalk);
		// An open talk channel is closed first, so at most one exists at a time.
		if (mChannelIdPub > 0) {
			pushTalkDisable();
		}

		// Cleared before the request so that its reply is accepted rather than dropped.
		mPubStopFlag = false;
		mButtonPushTalk.setFocusable(true);
		mButtonPushTalk.setFocusableInTouchMode(true);
		mButtonPushTalk.requestFocus();
		mButtonPushTalk.requestFocusFromTouch();
		mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
		String mProto = (String) mApp.GetParam("proto");
		if (mProto.length() == 0)
			mProto = "rtdp";
		ctx_pushtalk.sn = mSerialNumber;
		ctx_pushtalk.protocol = mProto;
		ctx_pushtalk.handler = mAgentPushTalkHandler;
		mApp.mAgent.pushtalk(ctx_pushtalk);
	}

	/**
	 * Setting the flag first makes the following close silent and makes any pending talk reply be
	 * dropped. The pending enable is cancelled, and the id returns to 0.
	 */
	private void pushTalkDisable() {
		mPubStopFlag = true;
		mHandler.removeCallbacks(mRunnablePushTalk);

		if (mChannelIdPub > 0) {
			if (mMediaEngine != null)
				mMediaEngine.channelDestroy(mChannelIdPub);
			mChannelIdPub = 0;
		}
	}

	/**
	 * Every intent built here carries this screen's serial number.
	 */
	public Intent createIntent(final Class<?> mclass) {
		return super.createIntent(mclass).putExtra("SerialNumber", mSerialNumber);
	}

	/**
	 * Hides both menus and fetches camera settings for the popup; it always returns 0.
	 */
	private long refreshFrontSetting() {
		displayProgressDialog();
		MLog.e(mApp.GetParam("profile_token").toString());
		mRelativeLayoutMenu.setVisibility(View.GONE);
		mReLayoutSets.setVisibility(View.GONE);
		mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
		ctx_cam_get.sn = mSerialNumber;
		ctx_cam_get.handler = mAgentCamGetHandler;
		mApp.mAgent.cam_get(ctx_cam_get);

		return 0;
	}

	/**
	 * Scans the installed packages for a case-insensitive match with shopPackageName.
	 */
	public boolean isMobile_kuaiyucameraExist(Context context) {
		boolean flag = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (mApp.settings.shopPackageName.equalsIgnoreCase(pI.packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the settings popup while its mShowing is set and consumes the key; every
		// other key, or Back with no popup, gets the default handling.
		if (mcurisePopupWindow == null) {

			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mcurisePopupWindow.mShowing) {
			mcurisePopupWindow.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
