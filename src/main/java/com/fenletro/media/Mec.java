/*
 * Java wrapper around a native media engine kept as an int handle. The static block loads one of
 * three native library builds according to CPU features. create records the callback and obtains
 * the handle, and the other public calls reach native code only while that handle is nonzero.
 * Native code reports back through onEvent, which passes events to the callback via a Handler, and
 * through onPack, which calls the callback directly.
 */
package com.fenletro.media;

import android.os.Handler;
import android.os.Message;

import com.fenletro.util.MCpu;
import com.fenletro.util.MLog;

public class Mec {

    public interface Callback {

        public int onMecEvent(MediaEngineEvent evt);

        public int onMecPack(MediaEnginePack pack);
    }

    /**
     * Handle from native create; while it is 0 the wrappers return -1 (null for ctrl) without
     * calling native code.
     */
    int mJniMec;
    Callback mCallback;

    static {
        // Pick the native library build that matches the CPU features
        MCpu mMcpu = new MCpu();
        int feature = mMcpu.getFeature();
        // ARMv7 with NEON loads the NEON build, ARMv7 with VFPv3 but no NEON loads the VFPv3
        // build, and every other CPU loads the generic one.
        if ((feature & MCpu.ANDROID_CPU_ARM_FEATURE_ARMv7) == MCpu.ANDROID_CPU_ARM_FEATURE_ARMv7) {
            if ((feature & MCpu.ANDROID_CPU_ARM_FEATURE_NEON) == MCpu.ANDROID_CPU_ARM_FEATURE_NEON) {
                System.loadLibrary("jni_mmec_v7_neon");
            } else if ((feature & MCpu.ANDROID_CPU_ARM_FEATURE_VFPv3) == MCpu.ANDROID_CPU_ARM_FEATURE_VFPv3) {
                System.loadLibrary("jni_mmec_v7_vfpv3");
            } else {
                System.loadLibrary("jni_mmec");
            }
        } else {
            System.loadLibrary("jni_mmec");
        }
    }

    public Mec() {
        mCallback = null;
    }

    int create(Callback callback, String mediaEngineParams, String userParams) {
        MLog.i("mediaEngineParams:" + mediaEngineParams + ", userParams:"
                + userParams);
        mCallback = callback;
        mJniMec = create(mediaEngineParams, userParams);
        return mJniMec;
    }

    public int destroy() {
        MLog.i("destroy");
        if (mJniMec != 0) {
            destroy(mJniMec);
        }
        return 0;
    }

    public int write(MediaEnginePack pack) {
        return (mJniMec == 0) ? (-1) : write(mJniMec, pack);
    }

    public int message(int msg, int wparam, int lparam) {
        return (mJniMec == 0) ? (-1) : message(mJniMec, msg, wparam, lparam);
    }

    public int chlCreate(String params) {
        MLog.i("chlCreate( " + params + " )");
        return (mJniMec == 0) ? (-1) : chlCreate(mJniMec, params);
    }

    public int chlDestroy(int chl_id) {
        MLog.i("chlDestroy( " + chl_id + " )");
        return (mJniMec == 0) ? (-1) : chlDestroy(mJniMec, chl_id);
    }

    public MediaEngineEvent ctrl(int chl_id, String method, String params) {
        return (mJniMec == 0) ? (null) : ctrl(mJniMec, chl_id, method, params);
    }

    // Delivers native events to the callback on the handler's thread
    Handler mMecEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MediaEngineEvent evt = (MediaEngineEvent) msg.obj;
            mCallback.onMecEvent(evt);
        }
    };

    public int onEvent(int jni_mec, MediaEngineEvent evt) {
        // Queues the event instead of calling the callback, so the native caller gets 0 at once
        // and events reach onMecEvent in posting order.
        Message newmsg = mMecEventHandler.obtainMessage();
        newmsg.obj = evt;
        mMecEventHandler.sendMessage(newmsg);
        return 0;
    }

    public int onPack(int jni_mec, MediaEnginePack pack) {
        // Runs onMecPack synchronously on the calling thread and returns its result; mCallback
        // must already have been set by create.
        return mCallback.onMecPack(pack);
    }

    private native int create(String mediaEngineParams, String userParams);

    private native int destroy(int jni_mec);

    private native int chlCreate(int jni_mec, String params);

    private native int chlDestroy(int jni_mec, int chl_id);

    private native int write(int jni_mec, MediaEnginePack pack);

    private native int message(int jni_mec, int msg, int wparam, int lparam);

    private native MediaEngineEvent ctrl(int jni_mec, int chl_id,
            String method, String params);
}
