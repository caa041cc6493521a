/*
 * Shows recorded video from one device for a day chosen among today and the six days before it,
 * and plays a chosen recording through a MediaEngine channel. A segment list fetched per day is
 * bucketed by renewTimeAxis into 24 hour slots or, after a pinch-out on one hour, into 12
 * five-minute slots. The length of the window held in ctx_play_segs_get decides which view the
 * click listener, PlaybackAdapter and swipe handling use. Tapping a slot asks the agent to play
 * that slot's first segment; mAgentPlayHandler then opens the channel, and a timer reports
 * download speed once a second. Swipes, pinches and the weekday radio buttons move the window, and
 * a self-rescheduling runnable hides the menus after 4 s without interaction.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityNewPlayBack extends McldActivity implements
		View.OnClickListener {

	Button mButtonPullup;
	View mCursor;
	GridView mAlarmGridView;
	Calendar calendar;
	private MediaEngine mMediaEngine = null;
	private int mChannelId = 0;
	HorizontalListView mTimeAxisGridView;
	HorizontalListView mPlayBackLineGridView;
	HorizontalScrollView mHorizontalScrollViewAlarm;
	LinearLayout mLayoutAlarm;
	RelativeLayout mRelativeLayoutTitle;
	RelativeLayout mRelativeLayoutAxis;
	RelativeLayout mRelativeLayoutAll;
	RadioGroup mRadioGroup;
	/**
	 * Index 6 is today and index 0 is six days back, so the button for a day offset d is
	 * mRadioButton[6 - d].
	 */
	RadioButton[] mRadioButton = new RadioButton[7];
	/**
	 * Per-slot state written by renewTimeAxis: 0 no recording, 1 recording, 2 at least one alarm
	 * segment (flag 1). The day view reads all 24 entries, the hour view only the first 12.
	 */
	int[] mPlayExist = new int[24];
	/**
	 * Days before today of the shown day, kept within 0..6.
	 */
	int mChooseWeek = 0;
	/**
	 * Screen width in pixels; the play axis splits it into 26 cells and the time axis into 13.
	 */
	float mMaxX = 0;
	float SCALE;
	private String mSerialNumber = null;
	private String mSerialNumber1 = null;
	mcld_cls_segs[] cls_segs;
	mcld_cls_segs[] mSegsCache;
	/**
	 * First segment of each hour and, in mDayStartNumber, its index in cls_segs; showAlarmWindow
	 * starts its scan at that index.
	 */
	mcld_cls_segs[] mDayStartSegs = new mcld_cls_segs[24];
	/**
	 * Same pair of tables for the twelve five-minute slots of the hour view.
	 */
	mcld_cls_segs[] mHourStartSegs = new mcld_cls_segs[12];
	int[] mDayStartNumber = new int[24];
	int[] mHourStartNumber = new int[12];
	long mStartTime;
	long mEndTime;
	/**
	 * Reused as the request object for every segment fetch. Its start_time and end_time are also
	 * the window on screen, so a span of 24 h or more means day view and a span of one hour means
	 * hour view.
	 */
	mcld_ctx_play_segs_get ctx_play_segs_get = new mcld_ctx_play_segs_get();
	PlaybackAdapter playbackAdapter;
	TimeAdapt mTimeAdapt;
	float mDownX;
	float mDownY;
	float mUpX;
	float mUpY;
	final Handler mHandler = new Handler();
	/**
	 * 0 means no interaction since the last hide check, 1 means the user touched something, -1
	 * means the activity is paused and the hide loop stops.
	 */
	private int reActivity = 0;
	private TextView mPlaySpeedTextView;
	private Timer mPlaySpeedTimer;
	/**
	 * Runs every 4 s while the activity is resumed. Any interaction since the last run, or no open
	 * channel, only resets the flag and reschedules. Otherwise it hides the title and axis bars
	 * and records in alarm_exist whether the alarm strip was open, so a later tap can restore it.
	 * Once reActivity is -1 nothing is rescheduled.
	 */
	final Runnable mRunnableMenuHide = new Runnable() {
		public void run() {
			if (reActivity != -1) {
				if (reActivity != 0 || mChannelId == 0) {
					reActivity = 0;
					mHandler.postDelayed(mRunnableMenuHide, 4000);
				} else {
					mRelativeLayoutTitle.setVisibility(View.GONE);
					mRelativeLayoutAxis.setVisibility(View.GONE);
					if (mLayoutAlarm.getVisibility() == View.VISIBLE) {
						mLayoutAlarm.setVisibility(View.GONE);
						alarm_exist = 1;
					} else {
						alarm_exist = 0;
					}
				}
			}
		}
	};
	int mode = 0;
	int mIsDay = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutIdByName(this,
				"activity_new_playback"));

		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSerialNumber1 = intent.getStringExtra("SerialNumber1");
		// Without SerialNumber1, the device serial used in segment queries and play tokens falls
		// back to SerialNumber.
		if (mSerialNumber1 == null) {
			mSerialNumber1 = mSerialNumber;
		}
		setActivityBackEvent();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mMaxX = dm.widthPixels;
		SCALE = this.getResources().getDisplayMetrics().density;

		// 设置开始和结束时间
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = year + "/" + month + "/" + day + " " + "00:00:00";
		mStartTime = Utils.dateToMs(date);
		// The window is one 24 h day starting at the ms value Utils.dateToMs gives for today's
		// date at 00:00:00; getPlaySegs shifts both ends back by mChooseWeek days. In the day
		// offset below, a time of 15:00 yesterday gives a gap of 32,400,000 ms, which plus
		// 86,399,999 and divided by 86,400,000 is 1. Any time at or after today's start gives 0.
		mEndTime = mStartTime + 24 * 60 * 60 * 1000;
		// A message's "time" (ms) opens its day, at most 6 days back; without it, today.
		mChooseWeek = (int) Math.min(6, Math.max(0, (mStartTime - intent.getLongExtra("time", mStartTime) + 86399999) / 86400000));

		// One timer thread serves every speed task scheduled in mAgentPlayHandler; onDestroy
		// cancels it.
		mPlaySpeedTimer = new Timer();

		mRelativeLayoutAll = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relative_all"));
		mRelativeLayoutTitle = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_menu"));
		mRelativeLayoutAxis = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_axis"));
		mTimeAxisGridView = (HorizontalListView) findViewById(MResource
				.getViewIdByName(this, "grid_time_axis"));
		// Returning true consumes the events, so a horizontal drag over the time axis acts only as
		// a swipe here. A drag of more than 20 px to the right moves to the earlier day or, in
		// hour view, to the earlier hour; a drag to the left moves later.
		mTimeAxisGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.e("all");
				reActivity = 1;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					mDownY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					mUpX = event.getX();
					mUpY = event.getY();

					if ((mUpX - mDownX > 20)) {
						// Day view: the increment comes before checking the button so that 6 -
						// mChooseWeek names the new day. Checking it fires onWeekChangeListener,
						// which refetches the segments.
						if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) > HOURTOMILL
								&& (mChooseWeek < 6)) {
							displayProgressDialog();
							mChooseWeek++;
							mRadioButton[(6 - mChooseWeek)].setChecked(true);

						}
						// Hour view: shifts the one-hour window without a fetch. mChooseItem stays
						// within 1..25 and keeps the time-axis labels in step.
						if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) <= HOURTOMILL
								&& mChooseItem > 1) {
							mChooseItem--;
							getPlaySegsFromCache(
									ctx_play_segs_get.start_time - HOURTOMILL,
									ctx_play_segs_get.end_time - HOURTOMILL);
						}
					}
					if ((mDownX - mUpX > 20)) {
						if (((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) > HOURTOMILL)
								&& (mChooseWeek > 0)) {
							mChooseWeek--;
							displayProgressDialog();
							mRadioButton[(6 - mChooseWeek)].setChecked(true);
						}
						if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) <= HOURTOMILL
								&& mChooseItem < 25) {
							mChooseItem++;
							getPlaySegsFromCache(
									ctx_play_segs_get.start_time + HOURTOMILL,
									ctx_play_segs_get.end_time + HOURTOMILL);
						}
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		mPlayBackLineGridView = (HorizontalListView) findViewById(MResource
				.getViewIdByName(this, "grid_play_axis"));
		mPlayBackLineGridView.setOnItemClickListener(onPlaybackAxisClickListener);
		mHorizontalScrollViewAlarm = (HorizontalScrollView) findViewById(MResource
				.getViewIdByName(this, "horizon_alarm"));
		mLayoutAlarm = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "linear_alarm"));
		mButtonPullup = (Button) findViewById(MResource.getViewIdByName(this,
				"button_pull_up"));
		mButtonPullup.setOnClickListener(this);
		mAlarmGridView = (GridView) findViewById(MResource.getViewIdByName(this,
				"grid_alarm_play"));
		mAlarmGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				reActivity = 1;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				reActivity = 1;
			}
		});
		mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(
				this, "text_downloadspeed"));
		mCursor = findViewById(MResource.getViewIdByName(this, "v_cursor"));

		// 创建多媒体引擎
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(
				this, "media_engine"));
		// The engine is configured with a key from string resources and the app's fps parameter. A
		// zero return is treated as an invalid key, and then no adapters are set and nothing is
		// fetched.
		int mme_err = mMediaEngine.create("{key:"
				+ "'"
				+ getString(MResource.getStringIdByName(this, "mcs_mme_key"))
				+ "', canvas:{fps:" + ((Integer) mApp.GetParam("fps")) + "}"
				+ "}", "fit");
		if (mme_err == 0) {
			showToast("invalid licence key");
		} else {
			mMediaEngine.addCallback(mMediaEngineCallback);
			mTimeAdapt = new TimeAdapt(this, mIsDay);
			mTimeAxisGridView.setAdapter(mTimeAdapt);
			// Both adapters hold the same mPlayExist array that renewTimeAxis fills in place.
			playbackAdapter = new PlaybackAdapter(this, mPlayExist, mChooseItem);
			mPlayBackLineGridView.setAdapter(playbackAdapter);
			initWeek();
			displayProgressDialog();
			// Starts with the day picked above; the result arrives in
			// mAgentPlaybackSegsGetHandler.
			getPlaySegs();
		}
	}

	/**
	 * Labels the buttons so that button 6 carries today's name. DAY_OF_WEEK runs from 1 (Sunday)
	 * to 7, so on a Wednesday (4) button 6 gets weekday[10 % 7] = Wed and button 0 gets weekday[4]
	 * = Thur, six days back.
	 */
	public void initWeek() {
		String[] weekday = { "Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat" };
		mRadioGroup = (RadioGroup) findViewById(MResource.getViewIdByName(this,
				"week"));
		mRadioButton[0] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_0"));
		mRadioButton[1] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_1"));
		mRadioButton[2] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_2"));
		mRadioButton[3] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_3"));
		mRadioButton[4] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_4"));
		mRadioButton[5] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_5"));
		mRadioButton[6] = (RadioButton) mRadioGroup
				.findViewById(MResource.getViewIdByName(this, "week_6"));
		// Checked before the listener is attached, so the initial selection triggers no second
		// fetch.
		mRadioButton[6 - mChooseWeek].setChecked(true);
		mRadioGroup.setOnCheckedChangeListener(onWeekChangeListener);
		int weekNow = calendar.get(Calendar.DAY_OF_WEEK);
		for (int i = 6; i >= 0; i--) {
			mRadioButton[i].setText(weekday[(weekNow + i) % 7]);
		}
	}

	// 点击回放时间轴中的某一项时触发的监听器
	AdapterView.OnItemClickListener onPlaybackAxisClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			reActivity = 1;
			// Cells 0 and 25 are empty margins; cells 1..24 carry the slots.
			if (position == 0 || position == 25) {
				return;
			}

			// Day view: cell p is hour p - 1. The first segment of that hour is played, with any
			// open channel closed first. The cursor is placed at p cell widths, e.g. 5 × 1080 / 26
			// → 207 px on a 1080 px screen.
			if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) >= 1000 * 60
					* 60 * 24) {
				if (mPlayExist[position - 1] == 0) {
					return;
				}
				mLayoutAlarm.setVisibility(View.GONE);
				displayProgressDialog();
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
				}
				playVideo(mSerialNumber1 + "_"
						+ mDayStartSegs[position - 1].cluster_id + "_"
						+ mDayStartSegs[position - 1].seg_id);
				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mCursor
						.getLayoutParams();
				mLayoutParams
						.setMargins(
								(int) (mMaxX / 26 * (position)),
								(int) (10 * SCALE + 0.5f), 0, 0);
				mCursor.setLayoutParams(mLayoutParams);
				mCursor.setVisibility(View.VISIBLE);
				// An hour holding alarm segments also opens the alarm strip for it.
				if (mPlayExist[position - 1] == 2) {
					showAlarmWindow(position - 1, 0);
				}
			}
			// Hour view: each five-minute slot spans two cells, (p + 1) / 2 - 1, so cells 1 and 2
			// give slot 0 and cells 23 and 24 give slot 11.
			if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) >= HOURTOMILL
					&& (ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) < 1000 * 60
							* 60 * 24) {
				if (mHourStartSegs[(position + 1) / 2 - 1] == null) {
					return;
				}
				mLayoutAlarm.setVisibility(View.GONE);
				displayProgressDialog();
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
				}
				playVideo(ctx_play_segs_get.dev_sn + "_"
						+ mHourStartSegs[(position + 1) / 2 - 1].cluster_id
						+ "_"
						+ mHourStartSegs[(position + 1) / 2 - 1].seg_id);
				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mCursor
						.getLayoutParams();
				mLayoutParams
						.setMargins(
								(int) (mMaxX / 26 * (position)),
								(int) (10 * SCALE + 0.5f), 0, 0);
				mCursor.setLayoutParams(mLayoutParams);
				mCursor.setVisibility(View.VISIBLE);
				if (mPlayExist[(position + 1) / 2 - 1] == 2) {
					showAlarmWindow((position + 1) / 2 - 1, 1);
				}
			}
		}
	};

	/**
	 * slotType 0 means position is an hour of the day; 1 means it is a 5-minute slot. The scan
	 * starts at the index of the slot's first segment and keeps only alarm segments (flag 1). An
	 * alarm that starts within 10 s of the end of the last kept one is merged into it. Each kept
	 * alarm gets a 125 dp grid column.
	 */
	public void showAlarmWindow(int position, int slotType) {
		List<mcld_cls_segs> alarm_segs = new ArrayList<mcld_cls_segs>();
		long segStartTime = 0;
		int startCounts = 0;
		long times = 0;
		// startCounts is the index of the slot's first segment, and the slot ends at window start
		// + (position + 1) × times; for hour 3 in the day view that is start + 4 h.
		if (slotType == 0) {
			times = HOURTOMILL;
			startCounts = mDayStartNumber[position];
		}
		if (slotType == 1) {
			times = 5 * 60 * 1000;
			startCounts = mHourStartNumber[position];
		}
		for (int i = startCounts; i < cls_segs.length; i++) {
			if (cls_segs[i].flag != 1) {
				continue;
			}
			// The scan ends at the first alarm segment that starts after the end of the slot.
			if (cls_segs[i].start_time > (ctx_play_segs_get.start_time + (position + 1)
					* times)) {
				break;
			}
			// segStartTime starts at 0, so the first alarm is always kept. It moves only when an
			// alarm is kept, so skipped ones do not extend the span.
			if ((cls_segs[i].start_time - segStartTime) > 1000 * 10) {
				alarm_segs.add(cls_segs[i]);
				segStartTime = cls_segs[i].end_time;
			}
		}

		mcld_cls_segs[] tempSegs = alarm_segs
				.toArray(new mcld_cls_segs[alarm_segs.size()]);
		// One column per alarm: three alarms at density 2 give 125 × 2 × 3 + 0.5 → 750 px.
		mAlarmGridView.setNumColumns(tempSegs.length);
		mAlarmGridView.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (125 * SCALE * tempSegs.length + 0.5f),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		PlayAlarmAdapter mPlayAlarmAdapter = new PlayAlarmAdapter(this,
				tempSegs, mSerialNumber1, mAlarmGridView);
		mPlayAlarmAdapter.setOnAlarmItemListener(onAlarmItemListener);
		mAlarmGridView.setAdapter(mPlayAlarmAdapter);
		mLayoutAlarm.setVisibility(View.VISIBLE);
		mAlarmGridView.setVisibility(View.VISIBLE);
	}

	PlayAlarmAdapter.OnAlarmItemListener onAlarmItemListener = new PlayAlarmAdapter.OnAlarmItemListener() {
		@Override
		public void onAlarmListener(int position, String token) {
			// Plays the token PlayAlarmAdapter passes for the tapped alarm, after closing the
			// current channel.
			reActivity = 1;
			mMediaEngine.channelDestroy(mChannelId);
			displayProgressDialog();
			playVideo(token);
		}

	};

	/**
	 * Receives the agent's reply to playVideo on the main thread; a null result means success, and
	 * ret_play.url is the stream to open.
	 */
	Handler mAgentPlayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();

			mcld_ret_playback ret_play = (mcld_ret_playback) msg.obj;

			if (ret_play.result == null) {
				// The channel reads that URL with delay-based flow control, whose minimum buffer
				// comes from the butter_time parameter, and plays sound when the speaker parameter
				// is true.
				String jsonParamsPlayBack = "{pic:{position:'fit'},"
						+ "src:[{url:'" + ret_play.url + "'}], "
						+ "dst:[{url:'data:/',thread:'istream'}], "
						+ "trans:[{flow_ctrl:'delay', thread:'istream'}],"
						+ "thread:'istream', " + "delay:{buf:{min:"
						+ ((Integer) mApp.GetParam("butter_time")) + "}}, "
						+ "speaker:" + ((Boolean) mApp.GetParam("speaker"))
						+ "}";

				mChannelId = mMediaEngine.channelCreate(
						McldActivityNewPlayBack.this, jsonParamsPlayBack);
				mMediaEngine.channelCtrl(mChannelId, "play",
						jsonParamsPlayBack);

				if (mChannelId <= 0) {
					showToast("play video failed, please check network");
				}

				// Polls the channel every 1000 ms, first after 20 ms. It posts its text to
				// mSpeedHandler because a TimerTask runs off the main thread.
				mPlaySpeedTimer.schedule(new TimerTask() {
					long mTotalBytes = 0;
					Message msg = null;
					// Captures the channel this task reports on.
					int mTaskChannelId = mChannelId;

					@Override
					public void run() {
						// The task cancels itself once its channel is no longer the open one,
						// for example after a later playback has opened another.
						if (mChannelId <= 0 || mChannelId != mTaskChannelId) {
							this.cancel();
							return;
						}

						MediaEngineEvent resq = mMediaEngine.channelCtrl(
								mTaskChannelId, "query", "{}");
						if (resq != null && resq.data != null) {
							try {
								JSONObject jsonEvent = new JSONObject(
										resq.data);
								long total_bytes = jsonEvent
										.optLong("total_bytes");
								long is_p2p = jsonEvent.optLong("p2ping");
								long buffer_percent = jsonEvent
										.optLong("buffer_percent");
								long is_buffering = jsonEvent
										.optLong("buffering");
								// A lowercase kB marks a P2P stream.
								String unit = 0 < is_p2p ? "kB" : "KB";

								// The byte delta per tick divided by 1024 is the rate. Totals of
								// 512000 then 819200 bytes give 300, shown as 300KB, or (40%)300KB
								// while buffering at 40 %. The first tick starts from 0, so it
								// shows all bytes so far. A drop in total_bytes skips the tick and
								// keeps the old base.
								if (total_bytes >= mTotalBytes) {
									long kbps = (total_bytes - mTotalBytes) / 1024;
									msg = mSpeedHandler.obtainMessage();
									msg.obj = (0 < is_buffering ? "("
											+ buffer_percent + "%)" : "")
											+ kbps + unit;
									mSpeedHandler.sendMessage(msg);
									mTotalBytes = total_bytes;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, 20, 1000);
			} else {
				Toast.makeText(McldActivityNewPlayBack.this,
						ErrorUtils.getError(McldActivityNewPlayBack.this,
								ret_play.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	RadioGroup.OnCheckedChangeListener onWeekChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Button i selects the day 6 - i days back; the alarm strip is hidden because its
			// slots belong to the old day.
			reActivity = 1;
			int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
			mLayoutAlarm.setVisibility(View.GONE);
			if (checkedRadioButtonId == mRadioButton[6].getId()) {
				displayProgressDialog();
				mChooseWeek = 0;
				getPlaySegs();
			}
			if (checkedRadioButtonId == mRadioButton[5].getId()) {
				displayProgressDialog();
				mChooseWeek = 1;
				getPlaySegs();
			}
			if (checkedRadioButtonId == mRadioButton[4].getId()) {
				displayProgressDialog();
				mChooseWeek = 2;
				getPlaySegs();
			}
			if (checkedRadioButtonId == mRadioButton[3].getId()) {
				displayProgressDialog();
				mChooseWeek = 3;
				getPlaySegs();
			}
			if (checkedRadioButtonId == mRadioButton[2].getId()) {
				displayProgressDialog();
				mChooseWeek = 4;
				getPlaySegs();
			}
			if (checkedRadioButtonId == mRadioButton[1].getId()) {
				displayProgressDialog();
				mChooseWeek = 5;
				getPlaySegs();
			}
			if (checkedRadioButtonId == mRadioButton[0].getId()) {
				displayProgressDialog();
				mChooseWeek = 6;
				getPlaySegs();
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so the speed text it receives is applied on
	 * the thread that owns the view.
	 */
	Handler mSpeedHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj == null)
				return;

			mPlaySpeedTextView.setText(msg.obj.toString());
		};
	};

	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			// Only close events are handled: losing the current channel shows a toast, and any
			// other channel is just logged by id.
			if (evt.type.equals("close")) {
				String iChlName = String.valueOf(evt.chl.id);

				if (evt.chl.id == mChannelId) {
					iChlName = "play";
					showToast("play break");
				}

				MLog.i("channel(" + iChlName + ") destroy");
			}

			return 0;
		}
	};

	/**
	 * Requests a playback URL for a segment token, and the reply goes to mAgentPlayHandler. An
	 * empty proto parameter falls back to rtdp. The request carries mSerialNumber, while tokens
	 * are built from the device serial mSerialNumber1.
	 */
	private void playVideo(String token) {
		mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
		String mProto = (String) mApp.GetParam("proto");
		if (mProto.length() == 0) {
			mProto = "rtdp";
		}

		ctx_playback.sn = mSerialNumber;
		ctx_playback.token = token;
		ctx_playback.protocol = mProto;
		ctx_playback.handler = mAgentPlayHandler;

		mApp.mAgent.playback(ctx_playback);
	}

	/**
	 * Clears the day-slot tables, sets day view and asks the agent for the segment list of the
	 * chosen day, shifted back mChooseWeek × 86,400,000 ms; the reply goes to
	 * mAgentPlaybackSegsGetHandler. Hour tables are cleared by getPlaySegsFromCache instead.
	 */
	public void getPlaySegs() {
		mIsDay = 1;
		for (int i = 0; i < mPlayExist.length; i++) {
			mPlayExist[i] = 0;
			mDayStartSegs[i] = null;
			mDayStartNumber[i] = 0;
		}
		ctx_play_segs_get.sn = mSerialNumber;
		ctx_play_segs_get.dev_sn = mSerialNumber1;
		ctx_play_segs_get.start_time = mStartTime - mChooseWeek * 86400000;
		ctx_play_segs_get.end_time = mEndTime - mChooseWeek * 86400000;
		ctx_play_segs_get.handler = mAgentPlaybackSegsGetHandler;

		mApp.mAgent.play_segs_get(ctx_play_segs_get);
	}

	/**
	 * Re-buckets the last fetched list for a new window without a network call; nothing happens
	 * before the first successful fetch. Day tables are kept, because renewTimeAxis only fills
	 * empty entries and the list is the same.
	 */
	public void getPlaySegsFromCache(long startTime, long endTime) {
		if (mSegsCache == null) {
			return;
		}

		for (int i = 0; i < mPlayExist.length; i++) {
			mPlayExist[i] = 0;
		}
		for (int i = 0; i < mHourStartNumber.length; i++) {
			mHourStartNumber[i] = 0;
			mHourStartSegs[i] = null;
		}
		ctx_play_segs_get.start_time = startTime;
		ctx_play_segs_get.end_time = endTime;
		renewTimeAxis(cls_segs);
		playbackAdapter.refreshPlayAxis(mChooseItem, mPlayExist);
		mTimeAdapt.refreshTimeAxis(mIsDay);
	}

	/**
	 * Buckets each segment by its start offset from the window start: by hour when the window
	 * spans 24 h or more, by five minutes when it spans at least an hour. A segment at 03:25 lands
	 * in hour 3 of the day, or in slot 5 of a 03:00 hour window. Returns 1 when any segment was
	 * bucketed, else 0.
	 */
	public int renewTimeAxis(mcld_cls_segs[] cls_segs) {

		int result = 0;
		int temp = -1;
		long time_diff = (ctx_play_segs_get.end_time - ctx_play_segs_get.start_time);
		if (null == cls_segs) {
			return result;
		}
		for (int i = 0; i < cls_segs.length; i++) {
			if (time_diff >= (1000 * 60 * 60 * 24)) {
				// Java division truncates toward zero, so an offset less than one slot before the
				// window start also gives 0; offsets past the last slot are skipped.
				temp = (int) ((cls_segs[i].start_time - ctx_play_segs_get.start_time) / HOURTOMILL);

				if (temp > 23 || temp < 0) {
					continue;
				}

				if (mDayStartSegs[temp] == null) {
					mDayStartSegs[temp] = cls_segs[i];
					mDayStartNumber[temp] = i;
				}
			}
			if (time_diff >= HOURTOMILL
					&& time_diff < (1000 * 60 * 60 * 24)) {
				temp = (int) ((cls_segs[i].start_time - ctx_play_segs_get.start_time) / (1000 * 60 * 5));

				if (temp > 11 || temp < 0) {
					continue;
				}

				if (mHourStartSegs[temp] == null) {
					mHourStartSegs[temp] = cls_segs[i];
					mHourStartNumber[temp] = i;
				}
			}
			// A state of 2 is never lowered, so a slot with one alarm stays red whatever follows.
			if (mPlayExist[temp] != 2) {
				if (cls_segs[i].flag == 1) {
					mPlayExist[temp] = 2;
					result = 1;
				} else {
					mPlayExist[temp] = 1;
					result = 1;
				}
			}
		}
		return result;
	}

	private Handler mAgentPlaybackSegsGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();

			mcld_ret_play_segs_get ret_play_segs_get = (mcld_ret_play_segs_get) msg.obj;

			// A null result means success. The list is both the working set and the cache for zoom
			// and hour swipes.
			if (ret_play_segs_get.result == null) {
				cls_segs = ret_play_segs_get.list_cls_segs;
				mSegsCache = cls_segs;
				renewTimeAxis(cls_segs);
				playbackAdapter.refreshPlayAxis(mChooseItem, mPlayExist);
				mTimeAdapt.refreshTimeAxis(mIsDay);
			} else {
				Toast.makeText(McldActivityNewPlayBack.this,
						ErrorUtils.getError(McldActivityNewPlayBack.this,
								ret_play_segs_get.result),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only NONE and ZOOM are assigned to mode below.
	 */
	static final int NONE = 0;
	/* 拖动模式 */
	static final int DRAG = 1;
	/* 缩放模式 */
	static final int ZOOM = 2;

	/**
	 * Midpoint and horizontal spread of the two fingers at the start of a pinch, and the latest
	 * spread while moving.
	 */
	float chooseX = 0;
	float oldDist = 0;
	float newDist = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		reActivity = 1;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger marks the cell under the midpoint: 300 px on a 1080 px screen gives
			// 300 / 41.5 → cell 7, which is hour 6, highlighted in day view.
			chooseX = (event.getX(0) + event.getX(1)) / 2;
			oldDist = Math.abs(event.getX(0) - event.getX(1));
			mode = ZOOM;
			if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) > HOURTOMILL) {
				mChooseItem = (int) (chooseX / (mMaxX / 26));
				playbackAdapter.refreshPlayAxis(mChooseItem, mPlayExist);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			long time_diff = (ctx_play_segs_get.end_time - ctx_play_segs_get.start_time);
			// Spreading by more than 10 px zooms the day into hour localX - 1, so cell 7 opens
			// 06:00–07:00; otherwise the highlight is cleared.
			if (newDist - oldDist > 10) {
				int localX = (int) (chooseX / (mMaxX / 26));
				if (localX == 0 || localX == 25) {
					return super.onTouchEvent(event);
				}
				MLog.e(localX + "");
				if (time_diff > HOURTOMILL) {
					mIsDay = 0;
					getPlaySegsFromCache(
							ctx_play_segs_get.start_time + (localX - 1) * HOURTOMILL,
							ctx_play_segs_get.start_time + (localX) * HOURTOMILL);
				}
			} else {
				mChooseItem = 0;
				playbackAdapter.refreshPlayAxis(mChooseItem, mPlayExist);
			}
			// Pinching in by more than 10 px from the hour view goes back to the whole chosen day.
			if (oldDist - newDist > 10) {
				if (time_diff >= HOURTOMILL
						&& time_diff < (1000 * 60 * 60 * 24)) {
					mIsDay = 1;
					getPlaySegsFromCache(
							mStartTime - (86400000 * mChooseWeek), mEndTime
									- (86400000 * mChooseWeek));
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				newDist = Math.abs(event.getX(0) - event.getX(1));
			}
			break;
		case MotionEvent.ACTION_UP:
			mUpX = event.getX();
			mUpY = event.getY();
			// A tap is a touch that moves under 5 px. It first folds an open alarm grid; otherwise
			// it toggles the menus, restarting the hide timer when they appear.
			if (Math.abs(mDownX - mUpX) < 5 && Math.abs(mDownY - mUpY) < 5) {
				if (mLayoutAlarm.getVisibility() == View.VISIBLE
						&& mAlarmGridView.getVisibility() == View.VISIBLE) {
					mAlarmGridView.setVisibility(View.GONE);
				} else {
					if (mRelativeLayoutTitle.getVisibility() == View.GONE) {
						mRelativeLayoutTitle.setVisibility(View.VISIBLE);
						mRelativeLayoutAxis.setVisibility(View.VISIBLE);
						if (alarm_exist == 1) {
							mLayoutAlarm.setVisibility(View.VISIBLE);
						}
						mHandler.postDelayed(mRunnableMenuHide, 4000);
						reActivity = 0;
					} else {
						mRelativeLayoutTitle.setVisibility(View.GONE);
						mRelativeLayoutAxis.setVisibility(View.GONE);
						if (mLayoutAlarm.getVisibility() == View.VISIBLE) {
							mLayoutAlarm.setVisibility(View.GONE);
							alarm_exist = 1;
						} else {
							alarm_exist = 0;
						}
						mHandler.removeCallbacks(mRunnableMenuHide);
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	static final int HOURTOMILL = 60 * 60 * 1000;
	int mChooseItem = 0;

	/**
	 * Draws 26 equal cells of width mMaxX / 26 + 1, the outer two always transparent.
	 */
	class PlaybackAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;
		private int playexist[];
		int chooseItem;

		public PlaybackAdapter(Context context, int[] playexist, int chooseItem) {
			this.context = context;
			this.playexist = playexist;
			this.inflater = LayoutInflater.from(context);
			this.chooseItem = chooseItem;
		}

		public void refreshPlayAxis(int chooseItem, int[] playexist) {
			this.chooseItem = chooseItem;
			this.playexist = playexist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return 26;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(MResource.getLayoutIdByName(context,
					"playback_axis"), null);
			View playView = v.findViewById(MResource.getViewIdByName(context,
					"view_axis"));
			playView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (mMaxX / 26) + 1, (int) (20 * SCALE + 0.5f)));
			if (position == 25 || position == 0) {
				playView.setBackgroundResource(MResource.getColorIdByNamecolor(
						context, "transparent"));
			} else if ((ctx_play_segs_get.end_time - ctx_play_segs_get.start_time) > HOURTOMILL) {
				if (playexist[position - 1] == 2) {
					playView.setBackgroundResource(MResource
							.getColorIdByNamecolor(context, "red"));
				}
				if (playexist[position - 1] == 0) {
					playView.setBackgroundResource(MResource
							.getColorIdByNamecolor(context, "transparent"));
				} else if (position == chooseItem) {
					playView.setBackgroundResource(MResource
							.getColorIdByNamecolor(context, "lightgrey"));
				}
			} else {
				// Hour view: two cells per slot, coloured only for none or alarm.
				if (playexist[(position + 1) / 2 - 1] == 0) {
					playView.setBackgroundResource(MResource
							.getColorIdByNamecolor(context, "transparent"));
				}
				if (playexist[(position + 1) / 2 - 1] == 2) {
					playView.setBackgroundResource(MResource
							.getColorIdByNamecolor(context, "red"));
				}
			}
			return v;
		}

	}

	/**
	 * Thirteen cells, each a thirteenth of the width; every third carries a label.
	 */
	class TimeAdapt extends BaseAdapter {
		Context mContext;
		private LayoutInflater inflater;
		int isday;

		public TimeAdapt(Context context, int isday) {
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			this.isday = isday;
		}

		public void refreshTimeAxis(int isday) {
			this.isday = isday;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return 13;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(MResource.getLayoutIdByName(mContext,
					"grid_axis"), null);
			View vline = v.findViewById(MResource.getViewIdByName(mContext,
					"view_axis"));
			vline.setLayoutParams(new RelativeLayout.LayoutParams((int) (mMaxX / 13) + 1,
					(int) (SCALE + 0.5f)));
			View maintimeView = v.findViewById(MResource.getViewIdByName(
					mContext, "view_main_time"));
			TextView timeTextView = (TextView) v.findViewById(MResource
					.getViewIdByName(mContext, "text_time"));
			if (position % 3 == 0) {
				maintimeView.setVisibility(View.VISIBLE);
				timeTextView.setVisibility(View.VISIBLE);
				// Day labels are 0:00, 6:00, 12:00, 18:00 and 24:00.
				if (isday == 1) {
					timeTextView.setText((position * 2) + ":00");
				}
				// Hour labels come from mChooseItem, the zoomed cell, whose hour is one less: for
				// cell 7 they read 6:00, 6:15, 6:30, 6:45 and 7:00.
				if (isday == 0) {
					if ((position * 5) == 60) {
						timeTextView.setText(mChooseItem + ":00");
					} else {
						timeTextView.setText((mChooseItem - 1) + ":"
								+ String.format("%02d", (position * 5)));
					}
				}
			}
			return v;
		}
	}

	@Override
	public void onClick(View v) {
		reActivity = 1;
		// The pull-up button folds or unfolds the alarm grid, but only while the alarm strip is
		// shown.
		if (v == mButtonPullup) {
			if (mLayoutAlarm.getVisibility() == View.GONE) {
				return;
			}
			if (mAlarmGridView.getVisibility() == View.GONE) {
				mAlarmGridView.setVisibility(View.VISIBLE);
			} else {
				mAlarmGridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 1 when the alarm strip was open at the moment the menus were hidden, so showing the menus
	 * again reopens it.
	 */
	int alarm_exist = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Starts the hide loop afresh after every resume; onPause sets -1 so that the pending run
		// ends the loop.
		mHandler.postDelayed(mRunnableMenuHide, 4000);
		reActivity = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		reActivity = -1;
	}

	@Override
	public void onDestroy() {
		// The timer goes first so no further speed query is scheduled, then the channel and the
		// engine are closed.
		mPlaySpeedTimer.cancel();
		mMediaEngine.channelDestroy(mChannelId);
		mMediaEngine.destroy();
		dismissProgressDialog();
		super.onDestroy();
	}

}
