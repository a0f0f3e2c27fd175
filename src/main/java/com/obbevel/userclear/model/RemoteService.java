/*
 * Bound Android service that hands the same binder object, built from the service itself, to every
 * client, and creates serviceHelper in onCreate.
 */
package com.obbevel.userclear.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteService extends Service{

	public static final String INIT_CHANNEL = "init_channel";
	public static final String INIT_GEO = "init_geo";
	public static final String INIT_DEBUG = "init_debug";
	public static final String INIT_APP_KEY = "init_appkey";
	public static final String INIT_BASEURL = "init_baseurl";
	
	q serviceHelper ;
	
	/**
	 * Built during field initialization, before onCreate runs, so serviceHelper is still null at
	 * that point.
	 */
	com.obbevel.userclear.service.a  bind = new p(RemoteService.this);
	
	@Override
	public IBinder onBind(Intent intent) {
		i.b("RemoteService_onBind", "");
		return bind;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		serviceHelper = q.a(RemoteService.this);
	}
	
	@Override
	public void onRebind(Intent intent) {
		i.b("RemoteService_onRebind", "");
		super.onRebind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The OR of START_REDELIVER_INTENT (3) and START_STICKY (1) is 3, which is the redeliver
		// mode.
		return Service.START_REDELIVER_INTENT | Service.START_STICKY;
	}
	
}
