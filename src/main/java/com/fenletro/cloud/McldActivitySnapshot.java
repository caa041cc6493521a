/*
 * Fetches one snapshot by its token, shows it, and keeps a copy on the phone. onCreate sends
 * pic_get with the serial number and the image token. The handler either toasts a failure, or
 * displays the bitmap and saves both a local record and the picture file through LocalVideoUtils.
 */
package com.fenletro.cloud;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.util.MResource;

/**
 * Shows the snapshot named by the "img_token" extra of the device "SerialNumber" and saves it on
 * the phone as a local picture (a McldLocalVideo record without a video), listed by the local tab.
 */
public class McldActivitySnapshot extends McldActivity {
	private String mSerialNumber;
	private String mImgToken;
	private ImageView mImageViewSnapshot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_snapshot"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_ui_snapshot"));
		setActivityBackEvent();
		mImageViewSnapshot = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_snapshot"));

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mImgToken = getIntent().getStringExtra("img_token");

		displayProgressDialog();
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
		ctx_pic_get.sn = mSerialNumber;
		ctx_pic_get.token = mImgToken;
		ctx_pic_get.handler = mAgentPicGetHandler;
		mApp.mAgent.pic_get(ctx_pic_get);
	}

	Handler mAgentPicGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			// A null image means the fetch failed; nothing is saved in that case.
			if (ret_pic_get.img == null) {
				showToast(MResource.getStringValueByName(McldActivitySnapshot.this, "mcs_snapshot_failed"));
				return;
			}
			// On success img holds the decoded Bitmap, so the cast is what lets it be shown and
			// stored.
			Bitmap bitmap = (Bitmap) ret_pic_get.img;
			mImageViewSnapshot.setImageBitmap(bitmap);

			McldLocalVideo localVideo = new McldLocalVideo();
			// An empty videoAddress marks the record as a picture with no video; picAddress keeps
			// the image token.
			localVideo.videoAddress = "";
			localVideo.picAddress = mImgToken;
			localVideo.serialNumber = mSerialNumber;
			LocalVideoUtils localVideoUtils = new LocalVideoUtils(FileUtils.getInstance(McldActivitySnapshot.this), mApp);
			// The record is saved first and then the bitmap, both through the same LocalVideoUtils
			// instance.
			localVideoUtils.saveVedio(localVideo);
			localVideoUtils.savePicture(localVideo, bitmap);
			showToast(MResource.getStringValueByName(McldActivitySnapshot.this, "mcs_live_snapshot_saved"));
		}
	};
}
