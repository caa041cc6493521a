/*
 * Keeps a message-watch request open with the agent and turns each batch of results into
 * broadcasts. onStart issues the first watch if the network is up. The handler issues the next
 * watch as each reply arrives, so the loop runs until onDestroy clears isRunning, the network
 * drops, or a reply carries an error result. Each message is copied into a McldAlarmMsg and sent
 * under mApp.mBroadcastAction.
 */
package com.fenletro.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickService extends Service{
	McldApp mApp = null;  
	List<mcld_msg> msgs = new ArrayList<mcld_msg>();
	private mcld_msg msg;
	private McldAlarmMsg alarmMsg;
	/**
	 * Set in onCreate and cleared in onDestroy; the handler checks it before re-arming the watch.
	 */
	private boolean isRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return new PickBinder();
	}
	
	public class PickBinder extends Binder {
		public PickService getServiceInstance() {
			return PickService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = (McldApp)getApplicationContext();  
		isRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
		ctx_msg_watch.handler = mAgentPickHandler;
		if(mApp.checkNetworkStatus()){
			mApp.mAgent.msg_watch(ctx_msg_watch);
		}
	}

	Handler mAgentPickHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_msg_watch ret_msg_watch = (mcld_ret_msg_watch) msg.obj;
			// A non-null result is shown as a toast and no new watch is issued, which ends the
			// loop.
			if(ret_msg_watch.result != null){
				Toast toast = Toast.makeText(getApplication(), ret_msg_watch.result, Toast.LENGTH_LONG);
				toast.show();
			}else{
				// The next watch goes out before this batch is broadcast, so a request is pending
				// while messages are handled.
				if(isRunning&&mApp.checkNetworkStatus()){
					mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
					ctx_msg_watch.handler = mAgentPickHandler;
					mApp.mAgent.msg_watch(ctx_msg_watch);
				}
				// A null msgs array or a bad entry throws here and is only logged; messages after
				// the failing one in the batch are not sent.
				try{
					for(int i=0;i<ret_msg_watch.msgs.length;i++){
						Intent intent=new Intent();   
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundle", parseObject(ret_msg_watch.msgs[i]));
						intent.putExtras(bundle);  
						intent.setAction(mApp.mBroadcastAction);  
						sendBroadcast(intent);  
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
	};
	


	/**
	 * Builds a fresh McldAlarmMsg each call and also keeps it in alarmMsg; the date is turned into
	 * a string by concatenation.
	 */
	private McldAlarmMsg parseObject(mcld_msg msg) {
		this.alarmMsg = new McldAlarmMsg();
		int msg_id = msg.msg_id;
		String sn = msg.sn;
		String code =msg.code;
		String type = msg.type;
		String date = msg.date + "";
		String user = msg.user;
		HashMap  fields =msg.fields;
		this.alarmMsg.setMsg_id(msg_id);
		this.alarmMsg.setSn(sn);
		this.alarmMsg.setCode(code);
		this.alarmMsg.setDate(date);
		this.alarmMsg.setType(type);
		this.alarmMsg.setUser(user);		
		this.alarmMsg.setHashMap(fields);
		return alarmMsg;
	}
}
