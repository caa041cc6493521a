/*
 * Plays back recorded video of a device for today or one of the six days before it, driven by a
 * scrollable 24-hour time axis and a strip of alarm tiles. Startup reads the serial numbers and
 * today's midnight bounds, builds an axis three screen widths wide, labels the weekday buttons and
 * queries the chosen day's segments. The segment reply stores them, builds per-hour index tables
 * and an hour/five-minute/ten-second map, redraws the axis and scrolls to the latest segment. A
 * tap or drag on the axis turns the scroll offset into a time and picks a segment starting within
 * ten minutes of it. That segment's token is sent for playback, and the play reply opens a media
 * engine channel and starts a once-per-second task that reports download speed. The shared
 * reActivity flag and a delayed runnable hide the title, axis and alarm strip four seconds after
 * the last interaction.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityNewPlayBack1 extends McldActivity implements View.OnClickListener {
    private MediaEngine mMediaEngine = null;
    /**
     * Id of the current media engine playback channel; 0 or less means none, and the hide
     * runnable, the speed task and the play handler all test it.
     */
    private int mChannelId = 0;
    
    RelativeLayout mRelativeLayoutTitle;
    RelativeLayout mRelativeLayoutAxis;
    
    Calendar calendar;
    TextView mCurrentTimeTextView;
    
    HorizontalScrollView mHorizontalScrollViewAlarm;
    RadioGroup mRadioGroup;
    RadioButton[] mRadioButton = new RadioButton[7];
    /**
     * Days before today being viewed, 0 to 6, set by the weekday buttons and subtracted from
     * today's bounds in getPlaySegs.
     */
    int mChooseWeek = 0;
    TextView mPlaySpeedTextView;
    Thread mThread;
    HorizontalScrollView mHorizontalScrollViewTimeAxis;
    LinearLayout mLinearLayout;
    
    TimeAxis mTimeAxis;
    LinearLayout mLayoutAlarm;
    RelativeLayout mRelativeLayoutAll;
    /**
     * Screen width in pixels, set in initLocalData; one day spans two of these in scroll pixels,
     * so every time and pixel conversion scales by mMaxX * 2.
     */
    float mMaxX = 0;
    private String mSerialNumber = null;
    private String mSerialNumber1 = null;
    
    GridView mAlarmGridView;     //报警图片展示

    List<mcld_cls_segs> mAlarm_segs = new ArrayList<mcld_cls_segs>();     //用于显示ALarm报警的cls_segs

    mcld_cls_segs[] cls_segs;               //当天的视频段
 
    
    mcld_cls_segs[] mSegsCache;
    /**
     * Display density, used to turn the 125 dp alarm tile width into pixels.
     */
    float SCALE;
    Button mButtonPullup;                   //报警图片展开/收起按钮
    
    /**
     * Maps hour, then five-minute slot (0 to 11), then ten-second slot (0 to 29) to a segment;
     * filled by divideSegs.
     */
    SparseArray<SparseArray<SparseArray<mcld_cls_segs>>> mCls_segsMap = new SparseArray<SparseArray<SparseArray<mcld_cls_segs>>>();
    int[] mHoursSegsStart = new int[24];    //每小时视频段的起始点
    int[] mHoursSegsEnd = new int[24];      //每小时视频段的终止点
    
    /**
     * Index of the alarm tile at the strip's left edge that last moved the axis; reset to 0 each
     * time a new strip is shown.
     */
    int mMovedCount = 0;
    
    long mStartTime;             //当天的开始时间
    long mEndTime;            //当天的结束时间
    
    final static long DAYTOMILL = 60 * 60 * 24 * 1000;
    final static int HOURTOMILL = 60 * 60 * 1000;
    
    private Timer mPlaySpeedTimer;
    
    final Handler mHandler = new Handler();
    
    PlayTask mPlayTask;
    
    /**
     * -1 after onPause, 0 when nothing has happened since the last hide check, 1 after any touch,
     * scroll or click; controls are hidden only when the check finds 0.
     */
    private int reActivity = 0;
    
    float mDownX;
    float mDownY;
    float mUpX;
    float mUpY;
    
    float chooseX = 0;
    float mScrollX;                 //滚动的X轴
    
    float oldDist = 0;
    float newDist = 0;
    int mChooseItem = 0;
    /**
     * Set to 1 when hiding the controls also hid the alarm strip, so the next tap can bring the
     * strip back with them.
     */
    int alarm_exist = 0;
 // 图标隐藏处理
    final Runnable mRunnableMenuHide = new Runnable() {
        // Runs on mHandler four seconds after being posted; touches push the hide back by setting
        // reActivity to 1.
        @Override
        public void run() {
            //隐藏标题与时间轴、报警窗口
            if(reActivity == -1)
            {
                // Paused: returns without reposting, so the check stops until onResume posts it
                // again.
                return;
            }
            // Hides only when nothing happened during the last four seconds and a playback channel
            // exists.
            if(reActivity == 0 && mChannelId != 0)
            {
                mRelativeLayoutTitle.setVisibility(View.GONE);
                mRelativeLayoutAxis.setVisibility(View.GONE);
                if(mLayoutAlarm.getVisibility() == View.VISIBLE)
                {
                    mLayoutAlarm.setVisibility(View.GONE);
                    alarm_exist = 1;
                }
                else
                {
                    alarm_exist = 0;
                }
            }
            else
            {
                // Touched since the last check, or nothing is playing yet: clears the flag and
                // checks again four seconds later.
                reActivity = 0;
                //当前处于活跃状态，4秒后继续进行尝试隐藏
                mHandler.postDelayed(mRunnableMenuHide, 4000); 
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the TimeAxis is sized, because mMaxX stays 0 until it reads the display
        // width.
        initLocalData();
        setContentView(MResource.getLayoutIdByName(this, "activity_new_playback1"));
        this.setActivityBackEvent();
        mRelativeLayoutAll = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relative_all"));
        mRelativeLayoutTitle = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_menu"));	// 标题层
        mRelativeLayoutAxis = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_axis"));
        
        mLinearLayout = (LinearLayout)findViewById(MResource.getViewIdByName(this, "linear_time_axis"));
        mHorizontalScrollViewAlarm = (HorizontalScrollView)findViewById(MResource.getViewIdByName(this, "horizon_alarm"));
        mHorizontalScrollViewAlarm.setOnTouchListener(mAlarmOnTouchListener);

        mHorizontalScrollViewTimeAxis = (HorizontalScrollView)findViewById(MResource.getViewIdByName(this, "horizon_timeaxis"));
        mHorizontalScrollViewTimeAxis.setOnTouchListener(mTimeAxisOnTouchListener);
        
        mTimeAxis = new TimeAxis(this, null, 0, 1);
        // With the formulas in the touch listeners, scroll offsets 0 to 2 * mMaxX map to midnight
        // through the next midnight at the screen centre; the third width leaves room for the
        // visible part.
        mTimeAxis.setLayoutParams(new LinearLayout.LayoutParams((int)mMaxX * 3, LinearLayout.LayoutParams.MATCH_PARENT));
        mLinearLayout.addView(mTimeAxis);
        
        //播放窗口图片显示
        mLayoutAlarm = (LinearLayout)findViewById(MResource.getViewIdByName(this, "linear_alarm"));
        mButtonPullup = (Button)findViewById(MResource.getViewIdByName(this, "button_pull_up"));
        mButtonPullup.setOnClickListener(this);
        
        mAlarmGridView = (GridView) findViewById(MResource.getViewIdByName(this, "grid_alarm_play"));
        // Scrolling the alarm grid counts as activity and delays hiding the controls.
        mAlarmGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                reActivity = 1;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                reActivity = 1;
            }
        });
        
        mPlaySpeedTextView = (TextView)findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
        mCurrentTimeTextView = (TextView)findViewById(MResource.getViewIdByName(this, "tv_current"));

        mMediaEngine = (MediaEngine) this.findViewById(MResource.getViewIdByName(this, "media_engine"));
        // The config string carries the licence key and frame rate; a result of 0 means failure,
        // and then no callback, week buttons or segment query are set up.
        if(mMediaEngine.create("{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) 
                + "', canvas:{fps:" + (Integer) mApp.GetParam("fps") +"}}", "fit") == 0) {
            showToast("invalid licence key");
        } else {
        	mMediaEngine.addCallback(mMediaEngineCallback);
        	initWeek();
        	// The progress dialog is dismissed by mAgentPlaybackSegsGetHandler when the segment
        	// reply arrives.
        	displayProgressDialog();
        	getPlaySegs();
        }

    }
    
    private void initLocalData()
    {
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");
        mSerialNumber1 = intent.getStringExtra("SerialNumber1");
        // With no separate device serial in the intent, the main serial serves as both.
        if(mSerialNumber1 == null)
        {
            mSerialNumber1 = mSerialNumber;
        }
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mMaxX = dm.widthPixels ;    
         SCALE = getResources().getDisplayMetrics().density;
         calendar = Calendar.getInstance();
         calendar.setTime(new Date());
         int nYear = calendar.get(Calendar.YEAR);
         int nMonth = calendar.get(Calendar.MONTH) + 1;
         int nDay = calendar.get(Calendar.DAY_OF_MONTH);
      
         // Today's date at 00:00:00 as year/month/day text (month made 1-based above); the end
         // bound is exactly 24 hours later.
         String strtime = nYear + "/" + nMonth + "/" + nDay + " " + "00:00:00";
         mStartTime = Utils.dateToMs(strtime);
         mEndTime = mStartTime + DAYTOMILL;
         // One Timer for the activity's life; each playback schedules a fresh PlayTask on it, and
         // onDestroy cancels it.
         mPlaySpeedTimer = new Timer();

    }
    
    //初始化每周
    private void initWeek() {
        String []weekday = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"}; 
        mRadioGroup = (RadioGroup)findViewById(MResource.getViewIdByName(this, "week"));
        mRadioButton[0] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_0"));
        mRadioButton[1] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_1"));
        mRadioButton[2] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_2"));
        mRadioButton[3] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_3"));
        mRadioButton[4] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_4"));
        mRadioButton[5] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_5"));
        mRadioButton[6] = (RadioButton)mRadioGroup.findViewById(MResource.getViewIdByName(this, "week_6"));
        // Button 6 is today and starts checked; each lower index is one day further back.
        mRadioButton[6].setChecked(true);
        mRadioGroup.setOnCheckedChangeListener(onWeekChangeListener);
        int weekNow = calendar.get(Calendar.DAY_OF_WEEK);
        
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so on a Wednesday (4) button 6 gets weekday[10 % 7] =
        // "Wed" and button 0 gets weekday[4] = "Thur", the day six days earlier.
        for(int i = 6; i >= 0; i--)
        {
            mRadioButton[i].setText(weekday[(weekNow+i) % 7]);
        }
    }
    
  //获取所选日期的回放片段
    public void getPlaySegs()
    {
        ctx_play_segs_get = new mcld_ctx_play_segs_get();
        ctx_play_segs_get.sn = mSerialNumber;                            // 主体序列号
        ctx_play_segs_get.dev_sn = mSerialNumber1;                            // 设备序列号
        // Shifts the day window back by whole days; with at most 6 days the int product peaks at
        // 518,400,000 ms and fits. The reply goes to mAgentPlaybackSegsGetHandler, and
        // ctx_play_segs_get.start_time is the day origin for every later time conversion.
        ctx_play_segs_get.start_time = mStartTime - mChooseWeek * 24 * 60 * 60 * 1000;                   // 起始时间
        ctx_play_segs_get.end_time = mEndTime - mChooseWeek * 24 * 60 * 60 * 1000;                     // 结束时间     
        ctx_play_segs_get.handler = mAgentPlaybackSegsGetHandler;
                        
        mApp.mAgent.play_segs_get(ctx_play_segs_get);
    }
    
    /**
     * Records, for each hour of the day, the first (mHoursSegsStart) and last (mHoursSegsEnd)
     * index of segments starting in it, from each start's offset from the day origin. Segments are
     * read in array order and the loop stops at the first whose hour falls outside 0 to 23, so it
     * expects them sorted by start time.
     */
    private void setHoursList()
    {
        java.util.Arrays.fill(mHoursSegsStart, 0);
        java.util.Arrays.fill(mHoursSegsEnd, 0);
        if(cls_segs != null)
        {
            for(int i = 0; i < cls_segs.length && (int)((cls_segs[i].start_time - ctx_play_segs_get.start_time) / HOURTOMILL) < mHoursSegsEnd.length 
                    && (int)((cls_segs[i].start_time - ctx_play_segs_get.start_time) / HOURTOMILL) >= 0; i++)
            {
                mHoursSegsEnd[(int)((cls_segs[i].start_time - ctx_play_segs_get.start_time) / HOURTOMILL)] = i;
                int hour = (int)((cls_segs[i].start_time - ctx_play_segs_get.start_time) / HOURTOMILL);
                if(mHoursSegsStart[hour] == 0)
                {
                    mHoursSegsStart[hour] = i;
                }
            }
        }
    }
    
    //通过Map形势存储mcld_cls_segs的分钟 与秒钟
    private void divideSegs()
    {
        // Walks the segments with a moving five-minute bucket (300,000 ms, twelve per hour) and
        // files each under hour, slot and ten-second position.
        mCls_segsMap.clear();
        if(null != cls_segs)
        {
            int time_size = 300000;
            int bucket = 0;
            for(int i = 0; i < cls_segs.length; i++)
            {
                // The segment is filed only if its offset from the day origin lies inside the
                // current bucket.
                if(time_size * (bucket) <= cls_segs[i].start_time - ctx_play_segs_get.start_time && (cls_segs[i].start_time - ctx_play_segs_get.start_time) < (bucket + 1) * time_size)
                {

                    int groupHour = bucket / 12;
                    int groupMinute = bucket % 12;
                    // Example: an offset of 3 h 7 min 25 s is 11,245,000 ms, bucket 37, so hour 3,
                    // slot 1, and (11,245,000 - 11,100,000) / 10000 = 14; a later segment in the
                    // same ten-second slot replaces the earlier one.
                    int groupSecond = (int)(cls_segs[i].start_time - ctx_play_segs_get.start_time - time_size * bucket) / 10000;
                    if(mCls_segsMap.get(groupHour) == null)
                    {
                        mCls_segsMap.put(groupHour, new SparseArray<SparseArray<mcld_cls_segs>>());
                    }
                    if(mCls_segsMap.get(groupHour).get(groupMinute) == null)
                    {
                        mCls_segsMap.get(groupHour).put(groupMinute, new SparseArray<mcld_cls_segs>());

                    }
                    mCls_segsMap.get(groupHour).get(groupMinute).put(groupSecond, cls_segs[i]);
                }
                else
                {
                    // Not in this bucket: advances the bucket and, through i--, retests the same
                    // segment, so segments must be in ascending start order.
                    bucket++;
                    i--;
                    // 288 buckets cover 24 hours; going past them, which a segment with a negative
                    // offset also causes since it never fits, ends the pass.
                    if(bucket > 288)
                    {
                        return;
                    }
                }
            }
        }
        
    }
    
    //显示报警图片
    public void showAlarmWindow(int position)
    {
    	// Starting at position, keeps segments that begin within one hour of that segment,
    	// skipping any that start less than a minute after the last one kept.
    	mAlarm_segs.clear();
    	long save_start_time = 0;
    	for(int i =position; i < cls_segs.length; i++)
    	{
    		if((cls_segs[i].start_time - cls_segs[position].start_time) > HOURTOMILL)
    		{
    			break;
    		}else if((cls_segs[i].start_time - save_start_time) > 60*1000)
    		{
    			mAlarm_segs.add(cls_segs[i]);
    			save_start_time = cls_segs[i].start_time;
    		}
    	}  
    	
    	mcld_cls_segs []temp_cls_segs =  mAlarm_segs.toArray(new mcld_cls_segs[mAlarm_segs.size()]);
        // All tiles sit in one row; each is 125 dp wide, rounded to pixels, so 4 tiles at density
        // 2 make a 1000 px grid.
        mAlarmGridView.setNumColumns(temp_cls_segs.length);
        mAlarmGridView.setLayoutParams(new LinearLayout.LayoutParams((int)(125.0f * SCALE * temp_cls_segs.length + 0.5f),
                                                                                                                                                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The adapter reports tile clicks through onAlarmItemListener, which starts playback of
        // the clicked tile.
        PlayAlarmAdapter playAlarmAdapter = new PlayAlarmAdapter(McldActivityNewPlayBack1.this, temp_cls_segs, mSerialNumber1, mAlarmGridView);
        playAlarmAdapter.setOnAlarmItemListener(onAlarmItemListener);
        mAlarmGridView.setAdapter(playAlarmAdapter);
        mLayoutAlarm.setVisibility(View.VISIBLE);
        mAlarmGridView.setVisibility(View.VISIBLE);       
    }    
    
    private void playVideo(String token) {
        
        mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
        // The protocol comes from app parameters, with "rtdp" when it is empty; the reply is
        // handled by mAgentPlayHandler.
        String mProto = (String)mApp.GetParam("proto");
        if(mProto.length() == 0){
        	mProto = "rtdp";
        } 

        ctx_playback.sn = mSerialNumber;        // 主体序列号
        // Callers build the token as deviceSerial_clusterId_segId, or take it from the alarm
        // adapter.
        ctx_playback.token = token;
        ctx_playback.protocol = mProto;
        ctx_playback.handler = mAgentPlayHandler;

        mApp.mAgent.playback(ctx_playback);
    }

    MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt) {
            // Only close events are handled: the channel is logged as "play" if it is the current
            // one, otherwise by its id; every event returns 0.
            if (evt.type.equals("close")) {
                String iChlName = "" + evt.chl.id;
                if (evt.chl.id == mChannelId) {
                    iChlName = "play";
                }
                MLog.i("channel(" + iChlName + ") destroy");
            }

            return 0;
        }
    };
   
    RadioGroup.OnCheckedChangeListener onWeekChangeListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            reActivity = 1;
            // Button k selects 6 - k days back; each branch shows the progress dialog and queries
            // that day's segments.
            int nCheck = mRadioGroup.getCheckedRadioButtonId();
            
            // The alarm strip shows the previous day's segments, so it is hidden until a new one
            // is chosen.
            mLayoutAlarm.setVisibility(View.GONE);
            if(nCheck == mRadioButton[6].getId())
            {
                displayProgressDialog();
                mChooseWeek = 0;
                getPlaySegs();
            }
            if(nCheck == mRadioButton[5].getId())
            {
                displayProgressDialog();
                mChooseWeek = 1;
                getPlaySegs();
            }
            if(nCheck == mRadioButton[4].getId())
            {
                displayProgressDialog();
                mChooseWeek = 2;
                getPlaySegs();
            }
            if(nCheck == mRadioButton[3].getId())
            {
                displayProgressDialog();
                mChooseWeek = 3;
                getPlaySegs();
            }
            if(nCheck == mRadioButton[2].getId())
            {
                displayProgressDialog();
                mChooseWeek = 4;
                getPlaySegs();
            }
            if(nCheck == mRadioButton[1].getId())
            {
                displayProgressDialog();
                mChooseWeek = 5;
                getPlaySegs();
            }
            if(nCheck == mRadioButton[0].getId())
            {
                displayProgressDialog();
                mChooseWeek = 6;
                getPlaySegs();
            }
        }
    };
    
    View.OnTouchListener mAlarmOnTouchListener = new View.OnTouchListener() {
        int position;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            reActivity = 1;
            // With no tiles there is nothing to follow; returning false leaves scrolling to the
            // view.
            if(mAlarm_segs.size() == 0)
                return false;
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
                
            case MotionEvent.ACTION_MOVE:
                if(cls_segs != null)
                {
                    synchronized (this) { 
                        // The tile at the left edge is the scroll offset divided by the tile width
                        // in pixels, the same 125 dp used to size the grid.
                        position = (int)((mHorizontalScrollViewAlarm.getScrollX()) 
                                                              / (125.0f * SCALE + 0.5f));
                        if(mMovedCount != position)
                        {
                        	mMovedCount = position;
                        	// Converts the tile's start to an axis offset: a segment 6 hours into
                        	// the day with mMaxX 1080 gives 6 / 24 * 2160 = 540, which puts 06:00
                        	// at the screen centre.
                        	int move = (int)((mAlarm_segs.get(position).start_time - ctx_play_segs_get.start_time)/ (float) DAYTOMILL * 2 * mMaxX);
                            mHorizontalScrollViewTimeAxis.scrollTo(move, 0);
                        }

                    }
                }
                mUpX = event.getX();
                mUpY = event.getY();
                
                break;
            case MotionEvent.ACTION_UP:
                mUpX = event.getX();
                mUpY = event.getY();
                
                
                break;
            default:
                break;
            }
            // Returning false lets the scroll view handle the gesture itself.
            return false;
        }
    };
    
    // 时间轴面板图片拖拽监听
    View.OnTouchListener mTimeAxisOnTouchListener = new View.OnTouchListener() {
        long position;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            reActivity = 1;
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
                
            case MotionEvent.ACTION_MOVE:
                
                mCurrentTimeTextView.setVisibility(View.VISIBLE);
                // Time at the screen centre: with mMaxX 1080 a scroll offset of 1080 is half of
                // 2160, so 12:00 is shown.
                position = (long)((mHorizontalScrollViewTimeAxis.getScrollX()) / (mMaxX * 2) 
                                                      * DAYTOMILL + ctx_play_segs_get.start_time);               
                SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
                mCurrentTimeTextView.setText(formatter.format(position));
                    
                break;
            case MotionEvent.ACTION_UP:
                mUpX = event.getX();
                mUpY = event.getY();
                mCurrentTimeTextView.setVisibility(View.GONE);
                if(cls_segs != null)
                {

                    // A release within 8 px of the press on both axes is a tap on a point of the
                    // axis; anything else is the end of a drag, using the centre time.
                    if(Math.abs(mDownX - mUpX) < 8.0f && Math.abs(mDownY - mUpY) < 8.0f)
                    { 
                    	MLog.e(mHorizontalScrollViewTimeAxis.getScrollX() + "");
                        // Time under the finger: with mMaxX 1080, scroll offset 1080 and a tap at
                        // x 810, (1080 - 540 + 810) / 2160 of a day gives 15:00.
                        position = (long)((mHorizontalScrollViewTimeAxis.getScrollX() - mMaxX / 2 + mUpX) / (mMaxX * 2) 
                                * DAYTOMILL + ctx_play_segs_get.start_time);
                        MLog.e(position + "");
                        mcld_cls_segs temp_segs = null;
                        // Keeps the latest segment starting before the chosen time; among segments
                        // starting at or after it, one replaces the kept segment when its start is
                        // nearer than the kept segment's end, and the kept segment plays once its
                        // start lies within ten minutes of the time.
                        for(int i = 0; i < cls_segs.length; i++)
                        {
                            if(position - cls_segs[i].start_time > 0)
                            {
                                temp_segs = cls_segs[i];
                            }
                            else
                            {
                                if(temp_segs == null)
                                {
                                    temp_segs = cls_segs[i];
                                }
                                else if(Math.abs(temp_segs.end_time - position) > Math.abs(cls_segs[i].start_time - position))
                                {
                                    temp_segs = cls_segs[i];
                                }
                                if (Math.abs(temp_segs.start_time - position) < 10 * 60 * 1000)
                                {
                                    displayProgressDialog();
                                    if(mChannelId > 0)
                                    {
                                        // The current channel is destroyed before the new playback
                                        // request.
                                        mMediaEngine.channelDestroy(mChannelId); 
                                    }
                                    playVideo(mSerialNumber1+"_"+temp_segs.cluster_id+"_"+temp_segs.seg_id);
                                    // The alarm strip is built from index i, the segment where the
                                    // search stopped.
                                    showAlarmWindow(i);
                                    mMovedCount = 0;
                                    // Scrolls by mUpX - mMaxX / 2 so the tapped point moves to the
                                    // screen centre.
                                    mHorizontalScrollViewTimeAxis.scrollTo ((int)(mHorizontalScrollViewTimeAxis.getScrollX() - ( mMaxX / 2 - mUpX)), 0); 
                                    return false;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Drag end: uses the time at the screen centre, with no progress dialog.
                        position = (long)(mHorizontalScrollViewTimeAxis.getScrollX() / (mMaxX * 2) 
                                * DAYTOMILL + ctx_play_segs_get.start_time);
                        mcld_cls_segs temp_segs = null;
                        for(int i = 0; i < cls_segs.length; i++)
                        {
                            if(position - cls_segs[i].start_time > 0)
                            {
                                temp_segs = cls_segs[i];
                            }
                            else
                            {
                                if(temp_segs == null)
                                {
                                    temp_segs = cls_segs[i];
                                }
                                else if(Math.abs(temp_segs.end_time - position) > Math.abs(cls_segs[i].start_time - position))
                                {
                                    temp_segs = cls_segs[i];
                                }
                                if (Math.abs(temp_segs.start_time - position) < 10 * 60 * 1000)
                                {
                                    if(mChannelId > 0)
                                    {
                                        mMediaEngine.channelDestroy(mChannelId); 
                                    }
                                    playVideo(mSerialNumber1+"_"+temp_segs.cluster_id+"_"+temp_segs.seg_id);
                                    showAlarmWindow(i);
                                    // The new strip starts at its first tile.
                                    mHorizontalScrollViewAlarm.scrollTo(0, 0);
                                    mMovedCount = 0;
                                    return false;
                                }
                            }
                        }
                        // No segment within ten minutes of the time: nothing plays and the alarm
                        // strip is hidden.
                        mLayoutAlarm.setVisibility(View.GONE);
                    }
                }
                
                break;
            default:
                break;
            }
            return false;
        }
    };
    
    //当前回放片段查询参数
    mcld_ctx_play_segs_get ctx_play_segs_get;
    /**
     * Runs on the main thread; msg.obj is the segment reply, and a null result means success.
     */
    private Handler mAgentPlaybackSegsGetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 取消进度对话框
            dismissProgressDialog();
            
            mcld_ret_play_segs_get ret_play_segs_get = (mcld_ret_play_segs_get)msg.obj;
            
            if (ret_play_segs_get.result == null) {
                // cls_segs is replaced on every successful query, and the hour tables and the map
                // are cleared and filled from it before the axis is redrawn.
                cls_segs = ret_play_segs_get.list_cls_segs;
                setHoursList();
                divideSegs();
                // Redraws the axis from the new segments, measured from the queried day's start.
                mTimeAxis.setTimeDay(cls_segs, ctx_play_segs_get.start_time);
                 if(cls_segs != null)
                 {
                     // Puts the last segment's start at the screen centre: a start 18 hours in
                     // with mMaxX 1080 scrolls to 0.75 * 2160 = 1620.
                     mHorizontalScrollViewTimeAxis.scrollTo((int)((cls_segs[cls_segs.length-1].start_time - ctx_play_segs_get.start_time) / (float) DAYTOMILL * mMaxX * 2), 0);
                 }
                 else
                 {
                     // No segments: scrolls to 2 * mMaxX, the end of the day.
                     mHorizontalScrollViewTimeAxis.scrollTo((int)( mMaxX * 2), 0);
                 }
            } else {
                // Errors are turned into a message by ErrorUtils and shown briefly.
                Toast.makeText(McldActivityNewPlayBack1.this, 
                        ErrorUtils.getError(McldActivityNewPlayBack1.this, ret_play_segs_get.result),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    
 // PlayAlarmAdapter 事件处理处理

    // 图片点击事件
    PlayAlarmAdapter.OnAlarmItemListener onAlarmItemListener = new
    	       PlayAlarmAdapter.OnAlarmItemListener(){
        @Override
        public void onAlarmListener(int position, String token) {
        	// Plays the clicked tile's token after destroying the current channel.
        	reActivity = 1;
            mMediaEngine.channelDestroy(mChannelId);
            displayProgressDialog();
            playVideo(token);
    }};
    
    
    Handler mAgentPlayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 取消进度对话框
            dismissProgressDialog();

            // The reply carries the stream URL when result is null.
            mcld_ret_playback ret_play = (mcld_ret_playback)msg.obj;
            if(ret_play.result == null)
            {
            	// Engine parameters: the reply URL as source, a minimum buffer from the
            	// "butter_time" parameter and the speaker setting.
            	String jsonParamsPlayBack = "{pic:{position:'fit'},"
                        + "src:[{url:'" + ret_play.url + "'}], dst:[{url:'data:/',thread:'istream'}],"
                        + " trans:[{flow_ctrl:'delay', thread:'istream'}],thread:'istream', delay:{buf:{min:"
                        + (Integer)mApp.GetParam("butter_time") + "}}, speaker:" + (Boolean)mApp.GetParam("speaker") + "}";
                // The old channel and its speed task are released before the new channel is
                // created.
                if(mChannelId > 0) {
                    mMediaEngine.channelDestroy(mChannelId);  
                }

                if(mPlayTask != null)
                {
                    mPlayTask.cancel();
                }
               
                // The channel is created and then told to play; an id of 0 or less is treated as
                // failure and reported.
                mChannelId = mMediaEngine.channelCreate(McldActivityNewPlayBack1.this, jsonParamsPlayBack);
                mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
                if(mChannelId <= 0) {
                    showToast("play video failed, please check network");
                }
                synchronized (this) {
                    // A cancelled TimerTask cannot be scheduled again, so each playback gets a new
                    // one; the first tick is after 20 ms, then once a second.
                    mPlayTask = new PlayTask();
                    mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
                }
            }
            else
            {
                Toast.makeText(McldActivityNewPlayBack1.this, 
                        ErrorUtils.getError(McldActivityNewPlayBack1.this, ret_play.result),
                        Toast.LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * Runs on the Timer thread, polls the channel's byte counter and posts the speed text to
     * mSpeedHandler, which updates the view on the main thread.
     */
    class PlayTask extends TimerTask {
        long mTotalBytes = 0;
        Message msg = null;
        @Override
        public void run() {
            long kbps;

            // With no channel left the task cancels itself.
            if(mChannelId <= 0) {
                this.cancel();
                return;
            }
            MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");
            if(event == null || event.data == null) {
                return;
            }

            try {
                JSONObject jsonEvent = new JSONObject(event.data);
                long total_bytes = jsonEvent.optLong("total_bytes");
                long is_p2p = jsonEvent.optLong("p2ping");
                long buffer_percent = jsonEvent.optLong("buffer_percent");
                long is_buffering = jsonEvent.optLong("buffering");
                String unit = is_p2p > 0 ? "kB":"KB";
                // A total lower than the last one seen skips this tick without updating the
                // baseline.
                if(total_bytes < mTotalBytes) {
                    return;
                }
                // One tick per second makes the byte difference a per-second rate: 500,000 then
                // 1,524,000 bytes gives 1,024,000 / 1024 = 1000; on the first tick the baseline is
                // 0, so the whole total counts.
                kbps = (total_bytes - mTotalBytes) / 1024;

                msg = mSpeedHandler.obtainMessage();
                // While buffering, the fill level is prefixed, e.g. "(45%)1000KB"; the unit is
                // "kB" when p2ping is set.
                msg.obj = (is_buffering > 0 ? "("+buffer_percent+"%)": "") + kbps + unit;
                mSpeedHandler.sendMessage(msg);
                mTotalBytes = total_bytes;
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }
    }

    /**
     * Created on the main thread at field initialisation, so the speed text is set on the UI
     * thread.
     */
    Handler mSpeedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj != null){
                mPlaySpeedTextView.setText(msg.obj.toString());
            }
        }
    };

    
    
    //图标处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 接收手势事件
        reActivity = 1;
        // A press and release within 5 px is a tap; taps cycle the controls.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            mUpX = event.getX();
            mUpY = event.getY();
            if(Math.abs(mDownX - mUpX) < 5.0f && Math.abs(mDownY - mUpY) < 5.0f )
            {
                // A tap first collapses the alarm grid if it is showing.
                if(mLayoutAlarm.getVisibility() == View.VISIBLE && mAlarmGridView.getVisibility() == View.VISIBLE)
                {
                    mAlarmGridView.setVisibility(View.GONE);
                }
                else  if(mRelativeLayoutTitle.getVisibility() == View.GONE)
                {
                    // Controls hidden: shows them, restores the alarm strip if hiding removed it,
                    // and schedules the next hide check.
                    mRelativeLayoutTitle.setVisibility(View.VISIBLE);
                    mRelativeLayoutAxis.setVisibility(View.VISIBLE);
                    if(alarm_exist == 1)
                    {
                        mLayoutAlarm.setVisibility(View.VISIBLE);
                    }
                    mHandler.postDelayed(mRunnableMenuHide, 4000); 
                    reActivity = 0;
                }
                else
                {
                    // Controls shown: hides them now, remembers whether the alarm strip was
                    // visible and cancels the pending hide check.
                    mRelativeLayoutTitle.setVisibility(View.GONE);
                    mRelativeLayoutAxis.setVisibility(View.GONE);

                   if(mLayoutAlarm.getVisibility() == View.VISIBLE)
                   {
                       mLayoutAlarm.setVisibility(View.GONE);
                       alarm_exist = 1;
                   }
                   else
                   {
                       alarm_exist = 0;
                   }
                   mHandler.removeCallbacks(mRunnableMenuHide);
                }
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }
    @Override
    public void onResume(){   // 新增activity后的生命周期处于resume
        // Each resume posts a hide check, and clearing the flag lets it hide the controls four
        // seconds later unless the user touches something.
        super.onResume();
        //处于活跃状态，4秒后继续进行尝试隐藏
        mHandler.postDelayed(mRunnableMenuHide, 4000); 
        reActivity = 0;
    }
    @Override
    public void onPause(){   // 新增activity后的生命周期处于pause
        super.onPause();
        // A pending hide check sees -1 and ends without reposting.
        reActivity = -1;          // 非活跃状态
    }
    @Override
    public void onDestroy() {
        // The speed task queries the engine, so it is stopped, and the timer thread ended, before
        // the channel and engine are destroyed.
        if(mPlayTask != null)
        {
            mPlayTask.cancel();
        }
        mPlaySpeedTimer.cancel();
        
        mMediaEngine.channelDestroy(mChannelId);
        mMediaEngine.destroy();
        dismissProgressDialog();
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		reActivity = 1;
		if(v == mButtonPullup)
		{
			// The pull-up button does nothing while the alarm strip is hidden; otherwise it shows
			// or collapses the grid.
			if(mLayoutAlarm.getVisibility() == View.GONE)
			{
				return;
			}
			
			if(mAlarmGridView.getVisibility() == View.GONE)
			{
				mAlarmGridView.setVisibility(View.VISIBLE);
			}else
			{
				mAlarmGridView.setVisibility(View.GONE);
			}
		}
	}
}
