package com.fenletro.media;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The playback view (layout id media_engine). It wraps a Mec: create opens the engine, channels
 * carry streams, and engine events reach every added Callback on the UI thread.
 * channelCtrl is called from Timer threads, so every call into the Mec holds the lock, and after
 * destroy (or a refused create) the calls do nothing.
 */
public class MediaEngine extends SurfaceView implements Mec.Callback {

	public interface Callback {
		public int onMediaEngineEvent(MediaEngineEvent evt);
	}

	private final Object mLock = new Object();
	private Mec mMec = null;
	private ArrayList<Callback> mCallbacks = new ArrayList<Callback>();

	public MediaEngine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the engine handle, 0 when the engine refuses (invalid licence key). Called on the UI
	 * thread, which the Mec's Handler binds to.
	 */
	public int create(String engineParams, String position) {
		synchronized (mLock) {
			mMec = new Mec();
			int ret = mMec.create(this, engineParams, position);
			if (ret == 0) {
				mMec = null;
			}
			return ret;
		}
	}

	public void addCallback(Callback cb) {
		mCallbacks.add(cb);
	}

	/**
	 * Returns the channel id, or a value <= 0 on failure.
	 */
	public int channelCreate(Context ctx, String json) {
		synchronized (mLock) {
			return (mMec == null) ? (-1) : mMec.chlCreate(json);
		}
	}

	public int channelDestroy(int id) {
		synchronized (mLock) {
			return (mMec == null || id <= 0) ? (-1) : mMec.chlDestroy(id);
		}
	}

	public MediaEngineEvent channelCtrl(int id, String method, String params) {
		synchronized (mLock) {
			return (mMec == null || id <= 0) ? (null) : mMec.ctrl(id, method, params);
		}
	}

	public int destroy() {
		synchronized (mLock) {
			if (mMec != null) {
				mMec.destroy();
				mMec = null;
			}
			return 0;
		}
	}

	@Override
	public int onMecEvent(MediaEngineEvent evt) {
		for (Callback cb : mCallbacks) {
			cb.onMediaEngineEvent(evt);
		}
		return 0;
	}

	@Override
	public int onMecPack(MediaEnginePack pack) {
		return 0;
	}
}
