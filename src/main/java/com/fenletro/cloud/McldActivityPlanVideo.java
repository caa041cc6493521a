/*
 * Edits a camera's scheduled-recording plan for the device named by the "SerialNumber" intent
 * extra. On creation it binds two switchers and four time-range rows, then reads the current plan
 * through mApp.mAgent. The reply handler sets the switchers and fills up to four rows, decoding
 * each entry's weekday bit mask into per-day check states. The fields isEnable and isAllTime
 * mirror the switchers and decide which rows are visible. Apply checks the rows, encodes each row
 * that is not empty into a start, an end and a weekday mask, and sends them in a single record
 * write whose reply is shown in a toast.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivityPlanVideo extends McldActivity implements
        SwitcherButton.onCheckChangeListener, View.OnClickListener {

    private SwitcherButton mSwitcherButtonEnable;
    private SwitcherButton mSwitcherButtonWeek;
    private RelativeLayout mRelativeLayout;
    private SettingsView mSettingsViewOne;
    private SettingsView mSettingsViewTwo;
    private SettingsView mSettingsViewThree;
    private SettingsView mSettingsViewFour;
    private TextView mTextViewOne;
    private TextView mTextViewTwo;
    private TextView mTextViewThree;
    private TextView mTextViewFour;
    private Button mButtonApply;
    private String mSerialNumber;
    /**
     * Mirrors the enable switcher; set by the read reply and by OnChanged, and sent as enable on
     * Apply.
     */
    private boolean isEnable;
    /**
     * Mirrors the all-time switcher; when true the rows are hidden and the start/end check in
     * settings is skipped.
     */
    private boolean isAllTime;

    /**
     * The four rows in display order; row i is filled from entry i of the reply's times array.
     */
    private List<SettingsView> mViewList = new ArrayList<SettingsView>();
    /**
     * Write request, reused for every Apply.
     */
    mcld_ctx_record_set ctx_record_set = new mcld_ctx_record_set();

    /**
     * One bit per weekday with Sunday lowest: Sunday 1, Monday 2, Tuesday 4 and so on up to
     * Saturday 64, so a full week is 127.
     */
    private static final int SUNDAY = 1;
    private static final int MONDAY = SUNDAY << 1;
    private static final int TUESDAY = SUNDAY << 2;
    private static final int WEDNESDAY = SUNDAY << 3;
    private static final int THURSDAY = SUNDAY << 4;
    private static final int FRIDAY = SUNDAY << 5;
    private static final int SATURDAY = SUNDAY << 6;

    /**
     * Index 0 is Sunday and index 6 is Saturday; the rows' per-day check states use the same
     * order.
     */
    private int[] mBitArray = {
            SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_plan_video"));
        init();
        getPlanVideoinfo();
    }

    private void init() {

        setActivityTitle(MResource.getStringValueByName(this, "mcs_scheduled_recording"));
        setActivityBackEvent();
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource.getViewIdByName(this,
                "enable"));
        mSwitcherButtonWeek = (SwitcherButton) findViewById(MResource.getViewIdByName(this,
                "week"));
        mSwitcherButtonEnable.setOnCheckChangeListener(this);
        mSwitcherButtonWeek.setOnCheckChangeListener(this);
        mSettingsViewOne = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_one"));
        mSettingsViewTwo = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_two"));
        mSettingsViewThree = (SettingsView) findViewById(MResource
                .getViewIdByName(this, "plan_three"));
        mSettingsViewFour = (SettingsView) findViewById(MResource
                .getViewIdByName(this, "plan_four"));
        mTextViewOne = (TextView) findViewById(MResource.getViewIdByName(this, "textview_one"));
        mTextViewTwo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_two"));
        mTextViewThree = (TextView) findViewById(MResource.getViewIdByName(this, "textview_three"));
        mTextViewFour = (TextView) findViewById(MResource.getViewIdByName(this, "textview_four"));

        mViewList.add(mSettingsViewOne);
        mViewList.add(mSettingsViewTwo);
        mViewList.add(mSettingsViewThree);
        mViewList.add(mSettingsViewFour);
        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this,
                "layout_video"));

    }

    private void getPlanVideoinfo() {

        // Dismissed by the read reply handler.
        displayProgressDialog();
        mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();

        ctx_record_get.sn = mSerialNumber;
        ctx_record_get.handler = mAgentPlanVideoGetHandler;

        mApp.mAgent.record_get(ctx_record_get);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    Handler mAgentPlanVideoGetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            dismissProgressDialog();

            mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
            if (ret_record_get.result == null) {

                // The reply carries enable and full_time as integers, and these become the two
                // mirrored flags.
                isEnable = integerToBoolean(ret_record_get.enable);
                isAllTime = integerToBoolean(ret_record_get.full_time);
                mSwitcherButtonEnable.setChecked(isEnable);
                mSwitcherButtonWeek.setChecked(isAllTime);
                // Disabled hides the rows and the plan area; enabled all-time hides the rows;
                // enabled with a schedule fills the rows but leaves their visibility unchanged.
                if (isEnable) {
                    if (isAllTime) {
                        hideView();
                    }
                    else {
                        if (ret_record_get.times != null) {
                            // Reads at most four entries, one per row; further entries are
                            // ignored, and rows without an entry keep their current values.
                            for (int i = 0; i < ret_record_get.times.length && i < 4; i++) {
                                mcld_cls_wtime mTime = ret_record_get.times[i];
                                SettingsView mSettingsView = mViewList.get(i);
                                mSettingsView.setStartTime(mTime.start_time);
                                mSettingsView.setEndTime(mTime.end_time);
                                // Each entry's day mask becomes seven check states.
                                mSettingsView.setCheckedItems(obtainSelectItems(mBitArray,
                                        mTime.wday));
                            }
                        }
                    }

                }
                else {
                    hideView();
                    mRelativeLayout.setVisibility(View.GONE);
                }
            }
            else {
                MLog.e("ret_record_get return " + ret_record_get.result);
                Toast.makeText(
                        McldActivityPlanVideo.this,
                        ErrorUtils.getError(McldActivityPlanVideo.this, ret_record_get.result),
                        Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    public void OnChanged(SwitcherButton switcherButton, boolean checked) {
        // Turning enable on shows the plan area, then shows or hides the rows according to the
        // all-time flag; turning it off hides both.
        if (switcherButton == mSwitcherButtonEnable) {
            isEnable = checked;
            if (checked) {
                mRelativeLayout.setVisibility(View.VISIBLE);
                if (isAllTime) {
                    hideView();
                }
                else {
                    showView();
                }
            }
            else {
                hideView();
                mRelativeLayout.setVisibility(View.GONE);
            }
        }
        else if (switcherButton == mSwitcherButtonWeek) {
            // Toggles only the rows; the plan area's visibility is left to the enable switcher.
            isAllTime = checked;
            if (checked) {
                hideView();
            }
            else {
                showView();
            }
        }
    }

    /**
     * Hides all four labels and rows together; showView below is its exact counterpart.
     */
    private void hideView() {
        mTextViewOne.setVisibility(View.GONE);
        mTextViewTwo.setVisibility(View.GONE);
        mTextViewThree.setVisibility(View.GONE);
        mSettingsViewOne.setVisibility(View.GONE);
        mSettingsViewTwo.setVisibility(View.GONE);
        mSettingsViewThree.setVisibility(View.GONE);
        mTextViewFour.setVisibility(View.GONE);
        mSettingsViewFour.setVisibility(View.GONE);
    }

    private void showView() {
        mTextViewOne.setVisibility(View.VISIBLE);
        mTextViewTwo.setVisibility(View.VISIBLE);
        mTextViewThree.setVisibility(View.VISIBLE);
        mSettingsViewOne.setVisibility(View.VISIBLE);
        mSettingsViewTwo.setVisibility(View.VISIBLE);
        mSettingsViewThree.setVisibility(View.VISIBLE);
        mTextViewFour.setVisibility(View.VISIBLE);
        mSettingsViewFour.setVisibility(View.VISIBLE);
    }

    /**
     * Expands a mask into one flag per entry of mBitArray. Example: wDay 34 (32 + 2) gives true at
     * index 1 (Monday) and index 5 (Friday) and false elsewhere; bits above 64 have no entry and
     * are dropped.
     */
    private boolean[] obtainSelectItems(int[] mBitArray, int wDay) {
        boolean[] selectItems = new boolean[mBitArray.length];
        for (int i = 0; i < selectItems.length; i++) {
            selectItems[i] = false;
        }
        for (int i = 0; i < selectItems.length; i++) {
            // Every entry holds a single bit, so this equality test is the same as testing for a
            // non-zero AND.
            if ((mBitArray[i] & wDay) == mBitArray[i]) {
                selectItems[i] = true;
            }
        }

        return selectItems;
    }

    /**
     * Inverse of obtainSelectItems: ORs the bit of each checked day, and selectItems must be no
     * longer than mBitArray. Example: Monday and Friday checked give 2 | 32 = 34; nothing checked
     * gives 0.
     */
    private int obtainWday(int[] mBitArray, boolean[] selectItems) {

        int wDay = 0;
        for (int i = 0; i < selectItems.length; i++) {
            if (selectItems[i]) {
                wDay |= mBitArray[i];
            }
        }
        return wDay;
    }

    @Override
    public void onClick(View v) {

        if (v == mButtonApply) {
            settings();
        }

    }

    private void settings() {

        List<mcld_cls_wtime> mTimes = new ArrayList<mcld_cls_wtime>();
        // Rows are checked only when the schedule is used. A single row whose start is after its
        // end rejects the whole Apply before the request is touched.
        if (!isAllTime) {
            for (SettingsView mSettingsView : mViewList) {
                if (mSettingsView.getStartSeconds() > mSettingsView.getEndSeconds()) {
                    showToast(MResource.getStringValueByName(McldActivityPlanVideo.this, "mcs_end_time_should_lt_begin"));
                    return;
                }
            }
        }

        ctx_record_set.enable = booleanToInteger(isEnable);
        ctx_record_set.full_time = booleanToInteger(isAllTime);
        // All four rows are read even in all-time mode.
        for (int i = 0; i < mViewList.size(); i++) {
            mcld_cls_wtime mTime = new mcld_cls_wtime();
            SettingsView mSettingsView = mViewList.get(i);
            mTime.start_time = mSettingsView.getStartSeconds();
            mTime.end_time = mSettingsView.getEndSeconds();
            // A row whose start equals its end, for example both zero, counts as empty and is left
            // out, so the array sent holds between zero and four entries.
            if (mTime.start_time != mTime.end_time) {
                mTime.wday = obtainWday(mBitArray, mSettingsView.getCheckedItems());
                mTimes.add(mTime);
            }
        }
        ctx_record_set.times = mTimes.toArray(new mcld_cls_wtime[mTimes.size()]);
        ctx_record_set.sn = mSerialNumber;
        ctx_record_set.handler = mAgentPlanVideoSetHandler;
        mApp.mAgent.record_set(ctx_record_set);
        // Shown after the write is issued; the write reply handler dismisses it.
        displayProgressDialog();
    }

    Handler mAgentPlanVideoSetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_record_set ret_record_set = (mcld_ret_record_set) msg.obj;
            // A null result means success; otherwise the error code is turned into a message.
            if (ret_record_set.result == null) {
                showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,
                        "mcs_set_successfully"));
            }
            else {
                Toast.makeText(McldActivityPlanVideo.this,
                        ErrorUtils.getError(McldActivityPlanVideo.this, ret_record_set.result),
                        Toast.LENGTH_LONG).show();
            }
        }

    };
}
