/*
 * Compound view for one schedule entry: a start time, an end time and the weekdays it repeats on.
 * Tapping a row opens a 24-hour TimePickerDialog or a multi-choice weekday dialog, and each one
 * writes its result to fields and label text. Callers pass times in and out as seconds since
 * midnight, and the repeat days as a seven-slot boolean array.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenletro.util.MResource;

public class SettingsView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private RelativeLayout mRelativeClickStart;
	private RelativeLayout mRelativeClickEnd;
	private TextView mTextViewStart;
	private TextView mTextViewEnd;
	
	/**
	 * Select repeat
	 */
	private TextView mTextViewRepeat;
	
	/**
	 * Tapping this row opens the weekday multi-choice dialog.
	 */
	private RelativeLayout mRelativeLayoutRepeat;
	
	/**
	 * The repeat check select values.
	 */
	private  boolean[] checkedItems;

	/**
	 * The repeat string value.
	 */
	private  String[] items;
	
	
	/**
	 * Hours and minutes are kept separately; seconds are rebuilt by the getters.
	 */
	private int start_hour  = 0, start_minute=0, end_hour=0, end_minute=0;

	public SettingsView(Context context) {
		super(context);
		this.context = context;
		setupView();
	}

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupView();
	}

	private void setupView() {
		LayoutInflater mWidgetInflater = LayoutInflater.from(context);
		View mWidgetView = mWidgetInflater.inflate(MResource.getLayoutIdByName(context, "plan_video_item"), null);
		mRelativeClickStart = (RelativeLayout) mWidgetView.findViewById(MResource.getViewIdByName(context, "date"));
		mRelativeClickEnd = (RelativeLayout) mWidgetView.findViewById(MResource.getViewIdByName(context, "time"));
		mRelativeLayoutRepeat = (RelativeLayout) mWidgetView.findViewById(MResource.getViewIdByName(context, "repeat_relative"));
		
		mTextViewStart = (TextView) mWidgetView.findViewById(MResource.getViewIdByName(context, "start_time"));
		mTextViewEnd = (TextView) mWidgetView.findViewById(MResource.getViewIdByName(context, "end_time"));
		
		mTextViewRepeat = (TextView) mWidgetView.findViewById(MResource.getViewIdByName(context, "repeat"));
		
		mRelativeClickStart.setOnClickListener(this);
		mRelativeClickEnd.setOnClickListener(this);
		mRelativeLayoutRepeat.setOnClickListener(this);
		
		
		items = context.getResources().getStringArray(MResource.getArrayIdByName(context, "week_array"));
		// Starts with no day selected until setCheckedItems replaces it.
		checkedItems = new boolean[7];
		
		// Shows "00:00" for both times until a caller sets real values.
		updateTextView(mTextViewStart, start_hour, start_minute);
		updateTextView(mTextViewEnd, end_hour, end_minute);
		
		addView(mWidgetView);
	}


	
	@Override
	public void onClick(View v) {
		
		if (v == mRelativeClickStart) {
			new TimePickerDialog(context
					, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							start_hour = hourOfDay;
							start_minute = minute;
							updateTextView(mTextViewStart, start_hour, start_minute);
						}
					}, start_hour, start_minute, true).show();
		} else if(v == mRelativeClickEnd) {
			new TimePickerDialog(context
					, new TimePickerDialog.OnTimeSetListener() {						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							end_hour = hourOfDay;
							end_minute = minute;
							updateTextView(mTextViewEnd, end_hour, end_minute);
						}
					}, end_hour, end_minute, true).show();
		}else if(v == mRelativeLayoutRepeat){
			showMultiChoiceItems();
		}

	}
	
	
	
	/**
	 * Weeks:showMultiChoiceItems
	 */
	private void showMultiChoiceItems() {
		// Each tick is written into checkedItems at once, so it stays in the array even if the
		// dialog is cancelled; only OK refreshes the repeat text.
		new AlertDialog.Builder(context).setTitle(MResource.getStringValueByName(context, "mcs_repeat")). setMultiChoiceItems(items, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialogInterface, int id, boolean isChecked) {
						checkedItems[id] = isChecked;
					}
				}).setPositiveButton(context.getString(android.R.string.ok),            
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								updateMultiple(mTextViewRepeat, SettingsView.this.items, SettingsView.this.checkedItems);
							}
						}).setNegativeButton(context.getString(android.R.string.cancel), 
								new DialogInterface.OnClickListener() {                    
			                        public void onClick(DialogInterface dialog, int whichButton) {
			                            dialog.cancel();
			                        }
			                     }).show();

			}
	
	/**
	 * Pads hour and minute to two digits; e.g. 9 and 5 give "09:05".
	 */
	public void updateTextView(TextView textView, int hour, int minute) {
		textView.setText(new StringBuilder()
				.append(hour < 10 ? "0" : "")
				.append(hour)
				.append(":")
				.append(minute < 10 ? "0"
						: "").append(minute));
	}
	
	/**
	 * Takes labels from fixed day-name resources, not from items, so the text stays the same
	 * whatever setItems was given. Checked days are joined with a trailing space; no day checked
	 * gives an empty label, and indexes past 6 add nothing.
	 */
	private void updateMultiple(TextView textView, String[] items, boolean[] checkedItems) {
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0;i < checkedItems.length;i++) {
			if(checkedItems[i]){
				if(i==0){
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_sun") + " ");
				}else if (i == 1) {
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_mon") + " ");
				}else if (i == 2) {
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_tue") + " ");
				}else if (i == 3) {
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_wed") + " ");
				}else if (i == 4) {
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_thu") + " ");
				}else if (i == 5) {
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_fri") + " ");
				}else if (i == 6) {
					stringBuilder.append(MResource.getStringValueByName(context, "mcs_sat") + " ");
				}

			}
			
				}
		textView.setText(stringBuilder);
	}
	
	
	/**
	 * Whole minutes only: 45000 seconds gives 12:30, and 3725 gives 01:02, so getStartSeconds then
	 * returns 3720.
	 */
	public void setStartTime(int startTime){
		start_hour = startTime / 3600;
		start_minute = (startTime % 3600) / 60;
		updateTextView(mTextViewStart, start_hour, start_minute);
	}
	
	public void setEndTime(int endTime){
		end_hour = endTime / 3600;
		end_minute = (endTime % 3600) / 60;
		updateTextView(mTextViewEnd, end_hour, end_minute);
	}
	
	/**
	 * Example: 12:30 gives 12*3600 + 30*60 = 45000.
	 */
	public int getStartSeconds(){
		return start_hour * 3600 + start_minute * 60;
	}
	
	public int getEndSeconds(){
		return end_hour * 3600 + end_minute * 60;
	}

	public boolean[] getCheckedItems() {
		
		// Returns the live array, so changes made through it affect this view and the dialog.
		return checkedItems;
	}

	/**
	 * Keeps the caller's array itself, not a copy, and the dialog writes into it from then on.
	 */
	public void setCheckedItems(boolean[] checkedItems) {
		this.checkedItems = checkedItems;
		updateMultiple(mTextViewRepeat, SettingsView.this.items, checkedItems);
	}

	public String[] getItems() {
		return items;
	}

	/**
	 * Changes only the dialog labels; the repeat text still comes from the fixed day names.
	 */
	public void setItems(SettingsView settingsView, String[] items) {
		this.items = items;
	}

	

}
