/*
 * Static facade that forwards every event, timing, page, lifecycle, error and configuration call
 * to one shared object held in log. Overloads fill in defaults (count 1, null label, null map) and
 * funnel into two event paths: plain events go to log.b with duration 0, and timed ones go to
 * log.a with the measured duration. log is set by the private constructor, which runs once when
 * the userClear field is initialized at class load, before any static method can use it.
 */
package com.obbevel.userclear;

import android.content.Context;
import android.util.Log;

import com.obbevel.userclear.model.m;

import java.util.HashMap;

public class UserClear {
	private static UserClear userClear = new UserClear();

	/**
	 * Declared after userClear with no initializer; an initializer here would run after the
	 * constructor and overwrite the value the constructor just set.
	 */
	private static c log;

	private UserClear(){
		log = c.a();
	}

	public static void onError(Context ctx) {
		log.a(ctx);
	}

	public static void onError(Context ctx, String er) {
		log.a(ctx, er);
	}

	public static void onEvent(Context ctx, String eit) {
		onEvent(ctx, eit, 1);
	}

	public static void onEvent(Context ctx, String eit, int cnt) {
		onEvent( ctx,   eit,  null,   cnt) ;
	}

	public static void onEvent(Context ctx, String eit, String label) {
		onEvent(ctx, eit, label, 1);
	}

	public static void onEvent(Context ctx, String eit, String label, int cnt) {
		onEvent( ctx,   eit,  label,   cnt,null) ;
	}

	public static void onEvent(Context ctx, String eit, String label, int cnt, HashMap ma) {
		// The count travels as text, so 3 becomes "3"; the duration is fixed at 0 here, unlike the
		// timed path below.
		log.b(ctx, new m(ctx, eit, label, cnt + "", 0l, ma));
	}
	/**
	 * Key/Value定制事件追踪数据接口
	 */
	public static void onEvent(Context ctx, String eit, HashMap ma) {
		onEvent( ctx,   eit,  null,   1,ma) ;
	}

	/**
	 * 开始计时
	 */
	public static void onEventBegin(Context ctx, String eit) {
		log.b(ctx, eit);
	}

	/**
	 * 开始计时(带标签)
	 */
	public static void onEventBegin(Context ctx, String eit, String sLabel) {
		log.a(ctx, eit, sLabel);
	}

	/**
	 * 结束计时(Ms)
	 */
	public static void onEventDuration(Context ctx, String eit, long du) {
		onEventDuration(ctx, eit, null, du);
	}
	/**
	 * 结束计时(Ms) 带Key/Value
	 */
	public static void onEventDuration(Context ctx, String eit, long du,HashMap ma) {
		onEventDuration(ctx, eit, null,1, du,ma);
	}

	private static void onEventDuration(Context ctx, String eit, String label,
			int cnt, long du,HashMap ma) {
		log.a(ctx, new m(ctx, eit, label, cnt + "", du,ma));
	}

	public static void onEventDuration(Context ctx, String eit, String label,
			long du) {
		onEventDuration(ctx, eit, label, 1, du,null);
	}

	/**
	 * 结束计时
	 */
	public static void onEventEnd(Context ctx, String eit) {
		// The duration comes from log.c for this event name and is reported with count 1, no label
		// and no map.
		long du = log.c(ctx, eit);
		onEventDuration(ctx, eit, du);
	}
	/**
	 * 结束计时(带标签)
	 */
	public static void onEventEnd(Context ctx, String eit, String sLabel) {
		long du = log.b(ctx, eit, sLabel);
		onEventDuration(ctx, eit, sLabel, du);
	}

	public static void onPageEnd(String pn) {
		log.b(pn);
	}

	public static void onPageStart(String pn) {
		log.a(pn);
	}

	public static void onPause(Context ctx) {
		Log.i("UserClear", "onPause");
		log.b(ctx);
	}

	public static void onResume(Context ctx) {
		Log.i("UserClear", "onResume");
		log.c(ctx);
	}

	public static void openActivityDurationTrack(boolean b) {
		log.b(b);
	}

	public static void reportError(Context ctx, String er) {
		log.a(ctx, er);
	}

	public static void reportError(Context ctx, Throwable e) {
		log.a(ctx, e);
	}

	public static void setAutoLocation(boolean b) {
		log.a(b);
	}

	public static void setBaseURL(String url) {
		log.c(url);
	}

	public static void setDebugMode(boolean b) {
		log.c(b);
	}

	/**
	 * 只接受大于0的值
	 */
	public static void setSessionContinueMillis(long ml) {
		// Zero and negative values are dropped without any error.
		if (ml > 0L) {
			log.a(ml);
		}
	}

}
