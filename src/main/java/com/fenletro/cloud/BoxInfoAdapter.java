/*
 * Fills a GridView with one cell per mcld_cls_ipcs entry, showing its sn, a green or red dot from
 * its online flag, and a snapshot. For an online entry, getView asks mApp.mAgent.pic_get for a
 * picture once per sn, until refreshBoxinfo clears msnList. The reply arrives on
 * mAgentPicloadHandler, which finds the snapshot view by its sn tag and draws the bitmap. A layout
 * listener measures the first grid child and stores a 16:9 image size that later binds apply.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used by GridView
 *
 */
public class BoxInfoAdapter extends BaseAdapter {
	
	//context
	Context mContext;
	
    private LayoutInflater layoutInflater;
    
    //GridView
	private GridView mGridView;
	
	//device entries
	mcld_cls_ipcs cls_ipcs[];
	
	private McldApp mApp;
	
    private int mColumnWidth = 0;
    private int mImageHeight = 0;
    private List<String> msnList;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * replies are handled there. A reply whose cell has scrolled away or now shows another sn
     * finds no view with that tag and is dropped.
     */
    Handler mAgentPicloadHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (msg.obj != null) {
    			// msg.obj must be a mcld_ret_pic_get, or this cast throws ClassCastException.
    			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get)msg.obj;
    			ImageView mImageView = (ImageView)mGridView.findViewWithTag(ret_pic_get.sn);
    			if (ret_pic_get.img != null && mImageView != null) {
    				mImageView.setImageBitmap((Bitmap)ret_pic_get.img);
    				mImageView.setScaleType(ScaleType.FIT_XY);
    			}
    		}
    	}
    };
    
    public BoxInfoAdapter(Context context, mcld_cls_ipcs cls_ipcs[], final GridView gridView) {
    	layoutInflater	= LayoutInflater.from(context);
    	mContext		= context;
    	mGridView		= gridView;
    	
    	this.cls_ipcs 	= cls_ipcs;

    	msnList = new ArrayList<String>();
    	
    	mApp = (McldApp)context.getApplicationContext();
    }
    
    /**
     * Clearing msnList lets each online entry of the new array request a fresh snapshot on its
     * next bind.
     */
    public void refreshBoxinfo(mcld_cls_ipcs[] cls_ipcs) {
    	msnList.clear();
    	this.cls_ipcs = cls_ipcs;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return cls_ipcs == null ? 0 :cls_ipcs.length;
	}

	@Override
	public Object getItem(int position) {
		return cls_ipcs == null ? null : cls_ipcs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		mcld_cls_ipcs cls_ipc = cls_ipcs[position];
		if (cls_ipc != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(mContext, "gridview_item_dev"), null);
				viewHolder = new ViewHolder();
				viewHolder.mImageViewSnap = (ImageView)convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_snap"));
				viewHolder.mImageViewStatus = (ImageView)convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_status"));
				viewHolder.mTextViewNick = (TextView)convertView.findViewById(MResource.getViewIdByName(mContext, "textview_info"));
				convertView.setTag(viewHolder);
			
				// A listener is added for every newly inflated cell, and each one reads the width
				// of the grid's first child.
				ViewTreeObserver vto = convertView.getViewTreeObserver();
	            vto.addOnGlobalLayoutListener( new OnGlobalLayoutListener() {

	                @Override
	                public void onGlobalLayout()
	                {
	                   if(mGridView.getChildCount()>0){
	                    View iConvertView = mGridView.getChildAt(0);
	                    int iNewColumnWidth = iConvertView.getWidth();
	                    // Acting only on a non-zero width that differs from the stored one keeps
	                    // notifyDataSetChanged from starting an endless relayout. For a width of
	                    // 320, the height becomes 320*9/16 = 180.
	                    if(iNewColumnWidth != 0 &&iNewColumnWidth !=mColumnWidth){
	                        mColumnWidth = iNewColumnWidth;                        
	                        mImageHeight = mColumnWidth * 9/16;
	                        notifyDataSetChanged();
	                    }
	                   }
	                }
	            });
	            
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Until the first measurement mColumnWidth is 0, so the layout's own size is kept.
			if (mColumnWidth != 0)
				viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
			
			viewHolder.mTextViewNick.setText(cls_ipc.sn);
			// mAgentPicloadHandler searches for this sn tag, which ties a reply to the cell
			// currently showing that device.
			viewHolder.mImageViewSnap.setTag(cls_ipc.sn);
			
			if (cls_ipc.online == 1) {
				viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext, "status_green"));
			}
			else {
				viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext, "status_red"));
			}
			
			// msnList stops a new request each time the cell is rebound. The sn is added after
			// every bind, online or not, so duplicates build up until the next refreshBoxinfo.
			if (cls_ipc.online == 1 && !msnList.contains(cls_ipc.sn)) {
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = cls_ipc.sn;
				ctx_pic_get.handler = mAgentPicloadHandler;
				// The "p2" prefix is the same token getToken gives for "cif".
				ctx_pic_get.token = "p2_xxxxxxxxxx";
				mApp.mAgent.pic_get(ctx_pic_get);
			}
			msnList.add(cls_ipc.sn);
			
			view = convertView;
		}
		return view;
	}

	//ViewHolder
	public static class ViewHolder {
		public ImageView mImageViewSnap;
		public ImageView mImageViewStatus;
		public TextView mTextViewNick;
	}
}
