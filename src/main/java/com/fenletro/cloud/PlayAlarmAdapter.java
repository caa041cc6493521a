/*
 * Feeds a GridView with one cell per mcld_cls_segs item, showing the segment start time as HH:mm
 * and a picture slot. Each cell's ImageView is tagged with a token made of the serial, cluster id
 * and segment id. The picture handler uses that token to find the view, and a click passes the
 * same token to an OnAlarmItemListener. Cells are recycled through ViewHolder tags, so the token
 * is set again on every getView call.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;

public class PlayAlarmAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 
	/**
	 * Indexed directly by position; count, item and view all read this array.
	 */
	mcld_cls_segs[] cls_segs;
	private Context mContext;
	private OnAlarmItemListener onAlarmItemListener;
	private String sn ;
	GridView mGridView;
	
	public PlayAlarmAdapter(Context context,mcld_cls_segs[] segs,String sn,GridView gridView) {
		inflater = LayoutInflater.from(context);  
		mContext = context;
		this.cls_segs = segs;
		this.sn = sn;
		this.mGridView = gridView;
		this.mApp = (McldApp)context.getApplicationContext();
	}			
	
	public void setOnAlarmItemListener(OnAlarmItemListener onAlarmItemListener){
		this.onAlarmItemListener = onAlarmItemListener;
	}
	
	public interface OnAlarmItemListener{
		/**
		 * Receives the clicked cell's position and its serial_cluster_segment token.
		 */
		public void onAlarmListener(int position,String token);
	}
	
	McldApp mApp;
	@Override
	public int getCount() {
	
		return cls_segs.length;
	}


	@Override
	public Object getItem(int position) {
		return cls_segs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
	/**
	 * Matches a loaded picture to its cell by token rather than position. If the cell has been
	 * recycled for another segment, no view carries the token and the image is dropped.
	 */
	Handler mAgentPicloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);
				
				if (ret_pic_get.img != null) {
					if(mImageView != null){
						mImageView.setImageBitmap((Bitmap)ret_pic_get.img);
						mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				
			}		
		};
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final mcld_cls_segs cls_seg = cls_segs[position];
		
		if(convertView == null){
			convertView = inflater.inflate(MResource.getLayoutIdByName(mContext, "grid_play_alarm"), null);	
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "img_alarm_pic"));
			viewHolder.mTextView = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "text_alarm_time"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		
		// The tag must be reset each time, since a recycled view still carries its previous
		// segment's token.
		viewHolder.mImageView.setTag(sn + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id);
		// Example: a start_time at 14:05 local time shows as "14:05".
		viewHolder.mTextView.setText(formatter.format(cls_seg.start_time));
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onAlarmItemListener != null){
					// Built inside the click so it uses the segment bound to this call, matching
					// the image tag.
					String token = sn + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
					onAlarmItemListener.onAlarmListener(position, token);
				}
				
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder{
		ImageView mImageView;
		TextView mTextView;
	}
}
