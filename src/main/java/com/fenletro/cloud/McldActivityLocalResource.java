/*
 * Lists the saved McldLocalVideo records of one device in a grid, reloading them from disk on
 * every resume and after each delete. loadLocalVideos deserializes every file in the
 * LOCAL_VIDEO_INFO folder, sorted by path, and keeps the records whose serialNumber matches.
 * pictureFile and the click listener build the .png and .mp4 paths in the LOCAL_VIDEO folder from
 * a record's picAddress and videoAddress. A long press stores the record in mDeleteVideo and shows
 * a confirm. Its positive button passes that record to LocalVideoUtils.deletefile and then
 * reloads.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local tab of McldActivityTabVideo: the McldLocalVideo records that LocalVideoUtils.saveVedio wrote
 * for the device named by the "SerialNumber" extra, each shown by its picture. A tap opens the
 * video (or the picture when there is no video); a long press deletes it after a confirm.
 */
public class McldActivityLocalResource extends McldActivity {
	private String mSerialNumber;
	private GridView mGridView;
	private LocalAdapter mLocalAdapter;
	private FileUtils mFileUtils;
	private LocalVideoUtils mLocalVideoUtils;
	private List<McldLocalVideo> mLocalVideos = new ArrayList<McldLocalVideo>();
	/**
	 * The record picked by the last long press, read when the confirm is accepted.
	 */
	private McldLocalVideo mDeleteVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_local_resource"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mFileUtils = FileUtils.getInstance(this);
		mLocalVideoUtils = new LocalVideoUtils(mFileUtils, mApp);
		mGridView = (GridView) findViewById(MResource.getViewIdByName(this, "gridview_local"));
		mLocalAdapter = new LocalAdapter();
		mGridView.setAdapter(mLocalAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mGridView.setOnItemLongClickListener(mOnItemLongClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up records saved while another screen was in front.
		loadLocalVideos();
	}

	/** Reads the records of this device, by file name. */
	private void loadLocalVideos() {
		// Cleared in place because LocalAdapter reads this same list object.
		mLocalVideos.clear();
		File[] files = new File(mFileUtils.getStorageDirectory(Constants.LOCAL_VIDEO_INFO)).listFiles();
		if (files != null) {
			// File sorts by path text, so "10" comes before "9".
			Arrays.sort(files);
			for (File file : files) {
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
					McldLocalVideo localVideo = (McldLocalVideo) in.readObject();
					in.close();
					// Records without a serial are skipped, and the match ignores case.
					if (localVideo.serialNumber != null && localVideo.serialNumber.equalsIgnoreCase(mSerialNumber)) {
						mLocalVideos.add(localVideo);
					}
				} catch (Exception e) {
					// A file that fails to open, read or cast is logged and skipped; the rest
					// still load.
					MLog.e(mClassName, "read " + file + ": " + e);
				}
			}
		}
		mLocalAdapter.notifyDataSetChanged();
	}

	private File pictureFile(McldLocalVideo localVideo) {
		return new File(mFileUtils.getStorageDirectory(Constants.LOCAL_VIDEO), localVideo.picAddress + ".png");
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			McldLocalVideo localVideo = mLocalVideos.get(position);
			File video = new File(mFileUtils.getStorageDirectory(Constants.LOCAL_VIDEO),
					localVideo.videoAddress + localVideo.picAddress + ".mp4");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (video.exists()) {
				intent.setDataAndType(Uri.fromFile(video), "video/mp4");
			} else {
				intent.setDataAndType(Uri.fromFile(pictureFile(localVideo)), "image/png");
			}
			startActivity(intent);
		}
	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mDeleteVideo = mLocalVideos.get(position);
			// a tab's child has no window for a dialog: it goes on the tab screen
			createConfirmDialog(getParent() != null ? getParent() : McldActivityLocalResource.this, 0,
					MResource.getStringValueByName(McldActivityLocalResource.this, "mcs_prompt"),
					MResource.getStringValueByName(McldActivityLocalResource.this, "mcs_delete_local"),
					MResource.getStringValueByName(McldActivityLocalResource.this, "mcs_ok"),
					MResource.getStringValueByName(McldActivityLocalResource.this, "mcs_cancel"),
					mOnConfirmDialogListener).show();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};

	OnConfirmDialogListener mOnConfirmDialogListener = new OnConfirmDialogListener() {
		@Override
		public void positive(int mId) {
			mLocalVideoUtils.deletefile(mDeleteVideo);
			// Reloads from disk rather than removing the row, so the grid shows what deletefile
			// actually left.
			loadLocalVideos();
		}

		@Override
		public void negative(int mId) {
		}
	};

	class LocalAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLocalVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return mLocalVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(McldActivityLocalResource.this).inflate(
						MResource.getLayoutIdByName(McldActivityLocalResource.this, "gridview_video_item"), null);
			}
			McldLocalVideo localVideo = mLocalVideos.get(position);
			ImageView image = (ImageView) convertView.findViewById(MResource.getViewIdByName(McldActivityLocalResource.this, "imageview_snap"));
			// createFromPath gives null for a missing or unreadable file, which leaves the image
			// empty.
			image.setImageDrawable(Drawable.createFromPath(pictureFile(localVideo).getPath()));
			((TextView) convertView.findViewById(MResource.getViewIdByName(McldActivityLocalResource.this, "textview_data"))).setText(localVideo.picAddress);
			((TextView) convertView.findViewById(MResource.getViewIdByName(McldActivityLocalResource.this, "video_time"))).setText("");
			return convertView;
		}
	}
}
