/*
 * Backs a GridView of devices, where each cell shows the device's name or serial number, a
 * snapshot, an alarm count and a coloured status dot. getView binds each cell and takes the
 * snapshot from the memory LruCache, then from a PNG under external storage, and otherwise shows a
 * placeholder drawable. For an online device whose serial is not yet in msnList, it sends one
 * pic_get request through mapp.mAgent and records the serial. The reply arrives in
 * mAgentPicloadHandler, which finds the ImageView tagged with that serial inside the grid. A
 * layout listener measures the first grid child and sets a 16:9 snapshot size, then rebinds every
 * cell.
 */
package com.fenletro.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IpcAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private McldApp mapp = null;
    private HashMap<Integer, McldAlarmMsg> messageMap;
    /**
     * Device list that getCount, getItem and getView index directly; refresh swaps in a new list.
     */
    public List<mcld_dev> mmcld_dev;
    /**
     * Serials that already have a snapshot request sent; the caller's list object is kept, and
     * getView only ever adds to it.
     */
    private List<String> msnList;
    private final String mFolderName = "MIPC_CACHE_IMAGE"; // save pictures at storage path
    /**
     * Built once, when the adapter is created, from the external storage root.
     */
    private final String mStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
    private GridView mGridView;
    /**
     * When true, getView switches each new cell to its alternate layout blocks.
     */
    private Boolean mStyleLux = false;
    /**
     * Zero means no grid column has been measured yet, so snapshot views keep their layout size.
     */
    private int mColumnWidth = 0;
    private int mImageHeight = 0;

    public IpcAdapter(Context context, List<mcld_dev> devList, HashMap<Integer, McldAlarmMsg> messageMap, GridView gridView, DisplayMetrics dm, McldApp app, List<String> snlist) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mmcld_dev = devList;
        this.mGridView = gridView;
        this.mapp = app;
        this.msnList = snlist;
        this.messageMap = messageMap;
        // The resource is read with a default of "false", and only the exact string "true" turns
        // on the alternate style.
        if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }
    }

    /**
     * Replaces the list reference and rebinds every visible cell.
     */
    public void refresh(List<mcld_dev> devList) {
        this.mmcld_dev = devList;
        notifyDataSetChanged();
    }

    /**
     * Swaps the alarm map that getView counts messages from, then rebinds.
     */
    public void refreshNum(HashMap<Integer, McldAlarmMsg> map) {
        this.messageMap = map;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mmcld_dev.size();
    }

    @Override
    public Object getItem(int position) {
        return mmcld_dev.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a device after a refresh reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        mcld_dev dev = mmcld_dev.get(location);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    MResource.getLayoutIdByName(context, "gridview_item_dev"), null);
            viewHolder = new ViewHolder();
            viewHolder.relativeAll = (RelativeLayout) convertView
                    .findViewById(MResource.getViewIdByName(context, "relativeAll"));
            viewHolder.relativeLayout1 = (RelativeLayout) convertView
                    .findViewById(MResource.getViewIdByName(context, "relativeLayout1"));
            viewHolder.mImageViewSnap = (ImageView) convertView
                    .findViewById(MResource.getViewIdByName(context, "imageview_snap"));
            viewHolder.mImageViewStatus = (ImageView) convertView
                    .findViewById(MResource.getViewIdByName(context, "imageview_status"));
            viewHolder.mTextViewNick = (TextView) convertView
                    .findViewById(MResource.getViewIdByName(context, "textview_info"));
            viewHolder.mTextViewAlarmNum = (TextView) convertView
                    .findViewById(MResource.getViewIdByName(context, "alarm_number"));

            // The alternate style hides relativeLayout1 and stores relativeLayout2 in the same
            // holder field. It also points the status and nick fields at their alternate views,
            // while the snapshot and alarm-count views stay the same.
            if (mStyleLux) {
                viewHolder.relativeLayout1.setVisibility(View.GONE);
                viewHolder.relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(context, "white"));
                viewHolder.relativeLayout1 = (RelativeLayout) convertView
                        .findViewById(MResource.getViewIdByName(context, "relativeLayout2"));
                viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatus = (ImageView) convertView
                        .findViewById(MResource.getViewIdByName(context, "imageview_statuslux"));
                viewHolder.mTextViewNick = (TextView) convertView
                        .findViewById(MResource.getViewIdByName(context, "textview_infolux"));
            }
            convertView.setTag(viewHolder);
            // One listener is added per inflated cell, and every listener checks the same shared
            // width.
            ViewTreeObserver vto = convertView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int iNewColumnWidth;
                    if (mGridView.getChildCount() > 0) {
                        View iConvertView = mGridView.getChildAt(0);
                        iNewColumnWidth = iConvertView.getWidth();
                        // A width of 320 gives a height of 320*9/16 = 180. Rebinding only when the
                        // width changes stops the layout pass that the rebind causes from
                        // rebinding again.
                        if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
                            mColumnWidth = iNewColumnWidth;
                            mImageHeight = mColumnWidth * 9 / 16;
                            notifyDataSetChanged();
                        }
                    }

                }
            });
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell may still show the previous device's count, so it is cleared before
            // it is recounted.
            viewHolder.mTextViewAlarmNum.setText("");
        }

        if (mColumnWidth != 0) {
            viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
        }

        // The name is used only when it is non-null and non-empty; otherwise the serial number is
        // shown.
        if (mmcld_dev.get(location).name != null && !mmcld_dev.get(location).name.toString().equals("")) {
            viewHolder.mTextViewNick.setText(mmcld_dev.get(location).name.toString());
        } else {
            viewHolder.mTextViewNick.setText(mmcld_dev.get(location).sn);
        }

        // Tagging the snapshot view with the serial lets the reply handler find this view later. A
        // recycled cell gets the new device's serial, so a reply for the old device no longer
        // matches it.
        viewHolder.mImageViewSnap.setTag(dev.sn);
        Bitmap bitmap = getImgFromCache(dev.sn);
        if (bitmap != null) {
            viewHolder.mImageViewSnap.setImageBitmap(bitmap);
            viewHolder.mImageViewSnap.setScaleType(ScaleType.FIT_CENTER);
        } else {
            // The type is lowercased before comparing, so "Box" and "BOX" also get the box
            // placeholder.
            if (dev.type.toLowerCase().equals("box")) {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
            } else {
                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
            }
            viewHolder.mImageViewSnap.setScaleType(ScaleType.CENTER_INSIDE);
        }

        // Every map entry is checked for each cell, and serials are matched ignoring case.
        List<McldAlarmMsg> subMsgList = new ArrayList<McldAlarmMsg>();
        Iterator<Integer> iterator = messageMap.keySet().iterator();
        while (iterator.hasNext()) {
            McldAlarmMsg msg = messageMap.get(iterator.next());

            if (msg.getSn().equalsIgnoreCase(dev.sn)) {
                subMsgList.add(msg);
            }
        }

        if (subMsgList.size() != 0) {
            viewHolder.mTextViewAlarmNum.setVisibility(View.VISIBLE);
            // The padding keeps the badge width steady: 7 becomes "  7  " and 12 becomes " 12 ".
            if (subMsgList.size() < 10) {
                viewHolder.mTextViewAlarmNum.setText("  " + subMsgList.size() + "  ");
            } else {
                viewHolder.mTextViewAlarmNum.setText(" " + subMsgList.size() + " ");
            }
        } else {
            viewHolder.mTextViewAlarmNum.setVisibility(View.GONE);
        }

        // Offline and any other status show red, the dot a newly inflated cell starts with.
        if (dev.status.equalsIgnoreCase("online")) {
            viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_green"));
        } else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
            viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_yellow"));
        } else {
            viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_red"));
        }

        if (dev.status.equalsIgnoreCase("online")) {
            // request the snapshot only once per device
            for (int i = 0; i < msnList.size(); i++) {
                if (msnList.get(i).equals(dev.sn)) {
                    return convertView;
                }
            }
            mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
            ctx_pic_get.sn = dev.sn;
            ctx_pic_get.handler = mAgentPicloadHandler;
            ctx_pic_get.token = "p2_xxxxxxxxxx";
            mapp.mAgent.pic_get(ctx_pic_get);
            // The serial is recorded after the request is sent, so later binds of this device
            // return early above.
            msnList.add(dev.sn);
        }

        return convertView;
    }

    /**
     * Holds the looked-up child views in the cell's tag so that recycled cells skip findViewById.
     */
    public static class ViewHolder {
        public RelativeLayout relativeAll;
        public RelativeLayout relativeLayout1;
        public ImageView mImageViewSnap;
        public ImageView mImageViewStatus;
        public TextView mTextViewNick;
        public TextView mTextViewAlarmNum;
    }

    /**
     * The no-argument Handler runs on the Looper of the thread that creates the adapter.
     */
    @SuppressLint("HandlerLeak")
    Handler mAgentPicloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                // findViewWithTag returns null when the device's cell is not currently in the
                // grid, and the reply is then dropped. A received image is shown stretched with
                // FIT_XY but is not put into the cache.
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
                if (ret_pic_get.img != null && mImageView != null) {
                    mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
                    mImageView.setScaleType(ScaleType.FIT_XY);
                }
            }
        }
    };


    // snapshot cache: memory first, then the storage path

    int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
    /**
     * cacheSize is one eighth of the maximum heap in bytes; for example, a 256 MB heap gives a 32
     * MB cache.
     */
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Measures each entry in bytes so that it matches the byte-based capacity.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    Bitmap getImgFromCache(String fileName) {

        Bitmap bitmap = mMemoryCache.get(fileName);
        if (bitmap != null)
            return bitmap;

        // Without mounted external storage only the memory cache is consulted, so a miss there
        // returns null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        // The file name is the serial followed by ".PNG".
        File bmpFile = new File(mStoragePath + File.separator + fileName + ".PNG");

        // A missing or empty file is skipped, and a failed decode leaves bitmap null.
        if (bmpFile.exists() && bmpFile.length() > 0) {
            try {
                FileInputStream inputStream = new FileInputStream(bmpFile);
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;

    }

}
