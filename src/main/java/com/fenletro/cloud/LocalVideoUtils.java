/*
 * Keeps local recording records on storage. saveVedio serializes the record into the info
 * directory, savePicture writes its thumbnail, and deletefile removes the video, the thumbnail and
 * the info file. When savePicture gets no bitmap, it asks the agent for the picture, and
 * mAgentPicGetHandler saves the reply under the picAddress of whichever record the localVideo
 * field holds when the reply comes in.
 */
package com.fenletro.cloud;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.McldLocalVideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class LocalVideoUtils {
    public McldLocalVideo localVideo;
    public FileUtils fileUtils;
    public McldApp mApp = null;

    public LocalVideoUtils(FileUtils fileUtils, McldApp app) {
        this.fileUtils = fileUtils;
        this.mApp = app;
    }

    public void saveVedio(McldLocalVideo localVideo) {
        // mkdir creates only the last directory level.
        String dir = fileUtils.getStorageDirectory(Constants.LOCAL_VIDEO_INFO);
        File mFile = new File(dir);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        try {
            // The info file name is videoAddress followed by picAddress, with no extension, and
            // deletefile rebuilds the same name.
            FileOutputStream fs = new FileOutputStream(dir + File.separator + localVideo.videoAddress + localVideo.picAddress);
            try {
                // writeObject needs McldLocalVideo to be Serializable; otherwise it throws an
                // IOException, which is caught below.
                ObjectOutputStream out = new ObjectOutputStream(fs);
                out.writeObject(localVideo);
                out.close();
            } finally {
                fs.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void savePicture(McldLocalVideo localVideo, Bitmap bitmap) {
        if (localVideo != null) {
            // Kept so that the reply handler knows which record the fetched picture belongs to.
            this.localVideo = localVideo;
            String dir = fileUtils.getStorageDirectory(Constants.LOCAL_VIDEO);
            File mFile = new File(dir);
            if (!mFile.exists()) {
                mFile.mkdir();
            }
            if (bitmap != null) {
                try {
                    fileUtils.saveBitmap(Constants.LOCAL_VIDEO, localVideo.picAddress, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // no bitmap given: fetch the picture, the handler saves it
                mcld_ctx_pic_get ctx = new mcld_ctx_pic_get();
                ctx.sn = localVideo.serialNumber;
                // The picAddress is sent as the request token.
                ctx.token = localVideo.picAddress;
                ctx.handler = mAgentPicGetHandler;
                mApp.mAgent.pic_get(ctx);
            }
        }
    }

    public void deletefile(McldLocalVideo localVideo) {
        //video
        String dir = fileUtils.getStorageDirectory(Constants.LOCAL_VIDEO);
        // The video is named videoAddress + picAddress + ".mp4", and the thumbnail below is
        // picAddress + ".png".
        String fname = dir + File.separator + localVideo.videoAddress + localVideo.picAddress + ".mp4";
        File file = new File(fname);
        if (file.exists()) {
            file.delete();
        }
        //picture
        fname = dir + File.separator + localVideo.picAddress + ".png";
        File file1 = new File(fname);
        if (file1.exists()) {
            file1.delete();
        }
        //videoinfo
        dir = fileUtils.getStorageDirectory(Constants.LOCAL_VIDEO_INFO);
        fname = dir + File.separator + localVideo.videoAddress + localVideo.picAddress;
        File file2 = new File(fname);
        if (file2.exists()) {
            file2.delete();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mAgentPicGetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_pic_get ret = (mcld_ret_pic_get) msg.obj;
            if (ret != null) {
                // A null result is treated as success, and only then is the image saved.
                if (ret.result == null) {
                    if (ret.img != null) {
                        try {
                            fileUtils.saveBitmap(Constants.LOCAL_VIDEO, localVideo.picAddress, (Bitmap)ret.img);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
}
