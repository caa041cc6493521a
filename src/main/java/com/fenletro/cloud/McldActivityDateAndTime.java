/*
 * Shows and edits a device's date, time, timezone, NTP server and auto-sync setting. onCreate asks
 * the agent for the device time with time_get, and the reply handler fills the views and copies
 * the values into ctx_time_set. The date and time pickers and the timezone dialog then edit
 * ctx_time_set in place, and Apply fills in the remaining fields and sends it with time_set. A
 * runnable reposted every second advances the shown time from its own counters and reloads them
 * from ctx_time_set whenever flag is set back to 0.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class McldActivityDateAndTime extends McldActivity implements View.OnClickListener,SwitcherButton.onCheckChangeListener {
    
    /**
     * Last time_get reply, null until the first reply arrives; onCreateDialog seeds both pickers
     * from it, and the ticker waits for a successful one.
     */
    mcld_ret_time_get ret_time_get;
    /**
     * 0 tells updateTimeRunnable to reload its counters from ctx_time_set on its next tick. 1
     * tells it to keep counting from its own copy.
     */
    int flag = 0;
    /**
     * The single request object reused for every Apply: it holds the fetched values plus any user
     * edits, and settings() fills in type, auto_sync, server, serial and handler just before
     * sending.
     */
    mcld_ctx_time_set ctx_time_set = new mcld_ctx_time_set();
    
    private TextView mTextViewDate;
    private TextView mTextViewTime;
    private TextView mTextViewTimezone;
    private SwitcherButton mSwitcherButton;

    private RelativeLayout mRelativeLayoutDate;
    private RelativeLayout mRelativeLayoutTime;
    private RelativeLayout mRelativeLayoutTimezone;
    private EditText mEditTextServer;
        
    private boolean isAutosyn;
    /**
     * Position of the current zone in mTimeZoneArray, used as the preselected entry of the
     * timezone dialog.
     */
    private int mTimeZoneIndex;
    
    /**
     * Only its SECOND field is read, when a time is picked.
     */
    private Calendar mCalendar;
    
    private Button mButtonApply;
    
    private String mSerialNumber;
    private String[] mTimeZoneArray;
    
    /**
     * Main-thread handler that drives updateTimeRunnable.
     */
    private Handler mHandle = new Handler();
    
    private static final int DATEPICKERDIALOG = 0;
    private static final int TIMEPICKERDIALOG = 1;


    /**
     * Handles the time_get reply on the main thread; a null result means success.
     */
    Handler mAgentTimeGetHandler = new Handler(){
        public void handleMessage(Message msg){
            dismissProgressDialog();
            ret_time_get = (mcld_ret_time_get)msg.obj;
            if(ret_time_get.result == null){
                // Makes the ticker drop its old counters and reload from ctx_time_set on its next
                // tick.
                flag = 0;
                updateDate(ret_time_get.year,ret_time_get.mon,ret_time_get.day);
                updateTime(ret_time_get.hour,ret_time_get.min,ret_time_get.sec);
                ctx_time_set.year = ret_time_get.year;
                ctx_time_set.mon = ret_time_get.mon;
                ctx_time_set.day = ret_time_get.day;
                ctx_time_set.hour = ret_time_get.hour;
                ctx_time_set.min = ret_time_get.min;
                ctx_time_set.sec = ret_time_get.sec;
                // getIndex falls back to 0, so a zone missing from the array preselects the first
                // entry.
                mTimeZoneIndex = getIndex(ret_time_get.timezone,mTimeZoneArray);
                mTextViewTimezone.setText(ret_time_get.timezone);
                ctx_time_set.timezone = ret_time_get.timezone;
                mEditTextServer.setText(ret_time_get.ntp_addr);
                // auto_sync 1 means the device syncs by NTP, so the date and time rows are made
                // unclickable and cannot open pickers.
                if(ret_time_get.auto_sync == 1){
                    isAutosyn = true;
                    mSwitcherButton.setChecked(isAutosyn);
                    mRelativeLayoutDate.setClickable(false);
                    mRelativeLayoutTime.setClickable(false);
                }else{
                    isAutosyn = false;
                    mSwitcherButton.setChecked(isAutosyn);
                    mRelativeLayoutDate.setClickable(true);
                    mRelativeLayoutTime.setClickable(true);
                }
            }else{
                MLog.e("ret_time_get return "+ret_time_get.result);
                Toast.makeText(McldActivityDateAndTime.this, ErrorUtils.getError(McldActivityDateAndTime.this,ret_time_get.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    // Ticks the displayed device time forward once per second.
    Runnable updateTimeRunnable = new Runnable(){
        // These counters persist between runs and are replaced from ctx_time_set only while flag
        // is 0.
        int hour = 0,minute =0,second = 0;
        public void run(){
                // Until a successful reply arrives nothing is shown, but the runnable still keeps
                // rescheduling itself.
                if(ret_time_get != null && ret_time_get.result == null && flag== 0){
                    hour = ctx_time_set.hour;
                    minute = ctx_time_set.min;
                    second = ctx_time_set.sec;
                    flag = 1;
                }
                if(flag==1){
                    updateTime(hour,minute,second++);
                }
                // Rollover runs after the increment: counters at 23:59:59 display 23:59:59, then
                // second becomes 60 and rolls to 0, minute 60 rolls to 0 and hour 24 rolls to 0,
                // so the next tick shows 00:00:00.
                if(second == 60){second=0;minute++;
                    if(minute == 60){minute=0;hour++;
                        if(hour==24){hour=0;}
                    }
                }
                // Reposts itself every second; only onDestroy removes it.
                mHandle.postDelayed(updateTimeRunnable, 1000);
        }
    };
    
    /**
     * Handles the time_set reply; only failures give feedback, a success is silent.
     */
    Handler mAgentTimeSetHandler = new Handler(){
        public void handleMessage(Message msg){
            dismissProgressDialog();
            mcld_ret_time_set ret_time_set = (mcld_ret_time_set)msg.obj;
            if(ret_time_set.result != null){
                
                MLog.e("ret_time_set return "+ret_time_set.result);
                Toast.makeText(McldActivityDateAndTime.this, ErrorUtils.getError(McldActivityDateAndTime.this,ret_time_set.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,"activity_date_and_time"));
        init();
        getDateAndTimeinfo();
        // Posted right after the request is sent; the ticker idles until the reply has filled
        // ctx_time_set.
        mHandle.post(updateTimeRunnable);
    }
    
    private void init(){
        setActivityTitle(MResource.getStringValueByName(this, "mcs_date_time"));
        setActivityBackEvent();
        mButtonApply = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        
        mTimeZoneArray = getResources().getStringArray(MResource.getArrayIdByName(this, "time_zone"));
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        
        mEditTextServer = (EditText)findViewById(MResource.getViewIdByName(this, "time_server"));
        mRelativeLayoutDate = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_date"));
        mRelativeLayoutTime = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_time"));
        mRelativeLayoutTimezone = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_timezone"));
        mRelativeLayoutDate.setOnClickListener(this);
        mRelativeLayoutTime.setOnClickListener(this);
        mRelativeLayoutTimezone.setOnClickListener(this);
        
        mTextViewDate = (TextView)findViewById(MResource.getViewIdByName(this, "date_view"));
        mTextViewTime = (TextView)findViewById(MResource.getViewIdByName(this, "time_view"));
        mTextViewTimezone = (TextView)findViewById(MResource.getViewIdByName(this, "show_timezone"));
        
        mSwitcherButton = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "switcher_sync"));
        mSwitcherButton.setOnCheckChangeListener(this);
        
        
        mCalendar = Calendar.getInstance(Locale.CHINA);
        mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }
    private void getDateAndTimeinfo(){
        displayProgressDialog();
        mcld_ctx_time_get ctx_time_get = new mcld_ctx_time_get();
        ctx_time_get.sn = mSerialNumber;
        ctx_time_get.handler = mAgentTimeGetHandler;
        mApp.mAgent.time_get(ctx_time_get);
    }
    /**
     * Expects a month from 1 to 12 and pads month and day to two digits, so month 3 and day 7
     * print as "03" and "07"; the year is not padded.
     */
    private void updateDate(int year,int month,int day) {
        mTextViewDate.setText(new StringBuffer()
        .append(year).append("-")
        .append((month < 10) ? "0" : "")
        .append(month).append("-")
        .append((day < 10) ? "0" : "")
        .append(day));
    }
    /**
     * Pads each field to two digits, so 9, 5, 30 prints "09:05:30".
     */
    private void updateTime(int hour,int minute,int second) {
        
        mTextViewTime.setText(new StringBuffer()
        .append((hour < 10) ? "0" : "")
        .append(hour).append(":")
        .append((minute < 10) ? "0" : "")
        .append(minute).append(":")
        .append((second < 10) ? "0" : "")
        .append(second));
        
    }
    /**
     * Linear scan where the last equal entry wins; it returns 0 both when the first entry matches
     * and when none does.
     */
    private int getIndex(String str ,String[] strArray){
        int index = 0;
        for(int i=0;i<strArray.length;i++){
            if(str.equals(strArray[i])){
                index = i;
            }
        }
        return index;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
        
        // Only records the choice and locks or unlocks the rows; nothing is sent until Apply.
        isAutosyn = isChecked;
        if(isChecked==true){
            mRelativeLayoutDate.setClickable(false);
            mRelativeLayoutTime.setClickable(false);
        }else{
            mRelativeLayoutDate.setClickable(true);
            mRelativeLayoutTime.setClickable(true);
        }
    }
    @Override
    public void onClick(View v) {
        if (v == mRelativeLayoutDate) {
            showDialog(DATEPICKERDIALOG);
        } else if (v == mRelativeLayoutTime) {
            showDialog(TIMEPICKERDIALOG);
        }else if (v == mButtonApply) {
            // Set before sending so the device list is refreshed the next time it is shown.
            mApp.mDevListForceRefresh = true;
            settings();
        }else if(v == mRelativeLayoutTimezone){
            
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
            .setTitle(MResource.getStringValueByName(this, "mcs_time_zone"))
            .setSingleChoiceItems(mTimeZoneArray, mTimeZoneIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mTimeZoneIndex = which;
                    mTextViewTimezone.setText(mTimeZoneArray[mTimeZoneIndex]);
                    ctx_time_set.timezone = mTimeZoneArray[mTimeZoneIndex];
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }
    }
    private void settings(){
        displayProgressDialog();
        // Both type and auto_sync are derived from isAutosyn: true gives "NTP" and 1, false gives
        // "manually" and 0.
        ctx_time_set.type = (isAutosyn==true?"NTP":"manually");
        ctx_time_set.auto_sync = (isAutosyn==true?1:0);
        ctx_time_set.ntp_addr = mEditTextServer.getText().toString();
        ctx_time_set.sn = mSerialNumber;
        ctx_time_set.handler = mAgentTimeSetHandler;
        mApp.mAgent.time_set(ctx_time_set);
        
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ctx_time_set.hour = hourOfDay;
            ctx_time_set.min = minute;
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            // The picker has no seconds field, so the phone's current second is used instead.
            ctx_time_set.sec = mCalendar.get(Calendar.SECOND);
            // On the next tick the ticker reloads from ctx_time_set and counts on from the picked
            // time.
            flag = 0;
            updateTime(hourOfDay,minute,mCalendar.get(Calendar.SECOND));
            // Removing the dialog instead of dismissing it makes the next showDialog build a fresh
            // picker through onCreateDialog.
            removeDialog(TIMEPICKERDIALOG);
        }
    };
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ctx_time_set.year = year;
            // DatePicker months run from 0 to 11; adding 1 gives the 1 to 12 range that updateDate
            // and the device use.
            ctx_time_set.mon = monthOfYear+1;
            ctx_time_set.day = dayOfMonth;
            updateDate(year, monthOfYear+1, dayOfMonth);
            removeDialog(DATEPICKERDIALOG);
        }
    };

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DATEPICKERDIALOG:
            // Undoes the +1 for the picker; the seeds come from ret_time_get, so a reopened picker
            // starts at the fetched date and not at an earlier pick.
            dialog = new DatePickerDialog(this, mDateSetListener, ret_time_get.year, ret_time_get.mon-1, ret_time_get.day);
            break;
        case TIMEPICKERDIALOG:
            dialog = new TimePickerDialog(this, mTimeSetListener, ret_time_get.hour, ret_time_get.min, true);
            break;
        }
        return dialog;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        dismissProgressDialog();
        // Stops the per-second ticker so it is not reposted after the activity is gone.
        mHandle.removeCallbacks(updateTimeRunnable);
    }
}
