/*
 * Fills a grid with one cell per message, showing its date, its video length when present, and a
 * thumbnail fetched asynchronously. getView binds the texts. For a cell whose thumbnail token
 * changed, it tags the picture with the token and calls mApp.mAgent.pic_get, naming
 * mAgentPicloadHandler as the reply target. The handler looks the token up among the grid's views,
 * so a reply lands only in a cell still tagged with it and is dropped if the cell was rebound
 * meanwhile. The scroll callbacks do nothing.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	McldApp mApp;
	private LayoutInflater layoutInflater;
	/**
	 * Base cell size from the gridview_item_width dimension; pictures get 9/16 of it as their
	 * height.
	 */
	private int mImageHeight;
	private List<mcld_msg> list;
	private List<String> tokens;
	private GridView mGridView;

	private Context context;
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private infoAdapt.OnListItemClickListener listener;

	/**
	 * The token list is the caller's own list and is appended to here. The token a cell's picture
	 * carries as its tag decides whether a thumbnail is requested. This adapter replaces any scroll
	 * listener already set on the grid.
	 */
	public VideoAdapter(Context context, List<mcld_msg> list,
			DisplayMetrics dm, GridView mGridView, McldApp app,
			List<String> tokens) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
		this.mApp = app;
		mImageHeight = context.getResources().getDimensionPixelSize(
				MResource.getDImenIdByNamedimen(context,
						"gridview_item_width"));
		this.tokens = tokens;
		mGridView.setOnScrollListener(this);
	}

	/**
	 * Only the message list is replaced. Tokens already requested stay in the token list.
	 */
	public void refresh(List<mcld_msg> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by all cells; it holds only the token of the most recent request.
	 */
	String mImageToken;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mcld_msg msg = list.get(position);
		ViewHolder holder;
		MLog.e(list.size() + "");
		MLog.e("1", "" + (msg.fields != null ? msg.fields.get("img_thumb_token") : null));
		// A fresh cell is inflated and its three views are cached in a holder; recycled cells
		// reuse that holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(
					context, "gridview_video_item"), null);
			holder = new ViewHolder();
			holder.mTextViewDate = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"textview_data"));
			holder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"imageview_snap"));

			holder.mTextViewVideoTime = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,
							"video_time"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// msg.date is taken as seconds since the epoch.
		holder.mTextViewDate.setText(paserTime(msg.date));
		if (msg.fields != null
				&& msg.fields.get("video_length") != null
				&& msg.fields.get("video_length").length() != 0) {
			// video_length is parsed as whole milliseconds, so it must be numeric or parseInt
			// throws; 65000 shows as 00:01:05.
			holder.mTextViewVideoTime.setText(context
					.getString(MResource.getStringIdByName(context,
							"mcs_duration"))
					+ "："
					+ msToTime((Integer.parseInt(msg.fields
							.get("video_length")))));
		} else {
			holder.mTextViewVideoTime.setText("");
		}
		// The height is 9/16 of the base size, for example 320 pixels gives 180.
		holder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ((mImageHeight * 9) / 16)));
		if (msg.fields != null
				&& msg.fields.get("img_thumb_token") != null
				&& msg.fields.get("img_thumb_token").trim().length() != 0) {

			// A thumbnail is requested whenever the cell is bound to a token it does not carry
			// yet, also when a recycled cell comes back to a token requested before. The token is
			// appended on every bind, so the list can hold the same token many times.
			if (!msg.fields.get("img_thumb_token").equals(
					holder.mImageViewSnap.getTag())) {
				mImageToken = msg.fields
						.get("img_thumb_token");
				// 将token设置为标签
				holder.mImageViewSnap.setTag(mImageToken);
				// Clearing the picture keeps a recycled cell from showing the previous message's
				// thumbnail until the reply arrives.
				holder.mImageViewSnap.setImageDrawable(null);
				mcld_ctx_pic_get ctx = new mcld_ctx_pic_get();
				ctx.sn = msg.sn;
				ctx.handler = mAgentPicloadHandler;
				ctx.token = mImageToken;
				mApp.mAgent.pic_get(ctx);
			}
			tokens.add(msg.fields.get("img_thumb_token"));
		} else {
			// A missing or whitespace-only token gets no picture. Dropping the tag keeps a late
			// reply for this cell's old token from landing here.
			holder.mImageViewSnap.setTag(null);
			holder.mImageViewSnap.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 缩略图加载完成后，按token找到对应的ImageView并显示
	Handler mAgentPicloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get ret = (mcld_ret_pic_get) msg.obj;
				// findViewWithTag returns the first view whose tag equals the token, so when two
				// visible cells share a token, only one gets the bitmap.
				ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(ret.token);
				MLog.e("3", ret.token);
				if (ret.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap) ret.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		};
	};

	/**
	 * 将时间戳（秒）转化成yyyy-MM-dd HH:mm:ss的格式
	 * 
	 * @param time
	 * @return
	 */
	public static String paserTime(long time) {
		// Every call sets the process-wide default time zone to Asia/Shanghai before formatting,
		// so later default-zone formatting elsewhere, such as Utils.paserTime, also uses that
		// zone.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return mformat.format(new Date(time * 1000));
	}

	/**
	 * 将毫秒转化成0：00：00的格式
	 * 
	 * @param ms
	 * @return
	 */
	public static String msToTime(long ms) {
		// Same as Utils.msToTime: GMT keeps durations unshifted and the hours wrap at 24.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(ms);
	}

	/**
	 * One per inflated cell, kept as the cell's tag so its views are looked up only once.
	 */
	public class ViewHolder {
		public TextView mTextViewDate;
		public TextView mTextViewVideoTime;
		public ImageView mImageViewSnap;
	}
}
