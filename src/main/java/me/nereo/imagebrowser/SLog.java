/*
 * Static logging wrapper over android.util.Log. When debuggable, each tag is built from the
 * calling frame as the file name without extension, the method and the line, with an optional
 * custom prefix. Otherwise the plain tag, SIGN or a default tag is used. Log messages other than
 * toast's are prefixed with SIGN, including after each newline.
 */
package me.nereo.imagebrowser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class SLog {
	/** 是否输出网络日志 */
	public static final boolean	IS_LOG_URL	= false;
	private static String		SIGN		= "[SyLibrary]";
	private static final boolean isAllowE = true;
	private static final boolean isAllowW = true;
	private static final boolean isAllowI = true;
	private static final boolean isAllowEvent = true;
	
	private static final String	DEFAULT_TAG	= "Ssjj";
	private static final String EVENT = "Called_Incident";
	
	/** 设置标示  */
	public static void setSIGN(String str) {
		SIGN = "["+str+"]";
	}

	/**
	 * True exactly while the class's simple name is SLog; renaming the class turns all debug-only
	 * output off.
	 */
	private static final boolean isDebug = "SLog".equals(SLog.class.getSimpleName());

	/**
	 * 基本打印
	 * @param msg
	 */
	public static void debug(String msg) {
		if (isDebuggable()) {
			String tag = generateTag4Debug(getCallerStackTraceElement(), null);
			Log.d(tag, reStructMsg(msg));
		}
	}

	/**
	 * tag区分
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
		if (isDebuggable()) {
			tag = generateTag4Debug(getCallerStackTraceElement(), tag);
			Log.d(tag, reStructMsg(msg));
		}
	}

	/**
	 * i
	 * @param msg
	 */
	public static void info( String msg ) {
		// Outside debug the tag falls back to SIGN, or to the default tag if SIGN is empty.
		final String tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), null):(TextUtils.isEmpty(SIGN)?DEFAULT_TAG:SIGN);
		Log.i(tag, reStructMsg(msg));
	}

	/**
	 * i
	 * @param tag
	 * @param msg
	 */
	public static void info(String tag, String msg) {
		// Outside debug the given tag is used as is.
		tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), tag):tag;
		Log.i(tag, reStructMsg(msg));
	}

	public static void e( String msg ) {
		final String tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), null):(TextUtils.isEmpty(SIGN)?DEFAULT_TAG:SIGN);
		Log.e(tag, reStructMsg(msg));
	}

	public static void e( String tag, String msg ) {
		tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), tag):tag;
		Log.e(tag, reStructMsg(msg));
	}

	public static void w( String msg ) {
		final String tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), null):(TextUtils.isEmpty(SIGN)?DEFAULT_TAG:SIGN);
		Log.w(tag, reStructMsg(msg));
	}

	public static void w( String tag, String msg ) {
		tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), tag):tag;
		Log.w(tag, reStructMsg(msg));
	}

	public static void toast(final Context context, final String mssg ) {
		if(isDebuggable() ){
			if(context!=null ) {
				// Toasts must be shown on the main thread, so calls from other threads are posted
				// to a main-looper handler.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					Toast.makeText(context, mssg, Toast.LENGTH_LONG).show();
				} else {
					final Context con = context;
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							Toast.makeText(con, mssg, Toast.LENGTH_LONG).show();
						}
					}.sendEmptyMessage(0);
				}
			}
			// Logged even when context is null, but only while debuggable.
			Log.i("toast", mssg);
		}
	}

	public static void event(String msg) {
		final String tag = isDebuggable()?generateTag4Debug(getCallerStackTraceElement(), EVENT):EVENT;
		Log.i( tag, reStructMsg(msg));
	}
	
	public static boolean isDebuggable() {
		return isDebug;
	}
	
	private static String generateTag4Debug(StackTraceElement caller, String customTagPrefix) {
		String tag;
		// Without a frame the prefix is concatenated as is, so a null prefix yields the text null
		// before the marker.
		if ( caller==null ) tag = customTagPrefix+"[无栈信息]";
		else {
			String tagFormat = "%s[%s:%d]";
			// 格式：类:方法:第几行
			tag = caller.getFileName();
			tag = tag.substring(0, tag.lastIndexOf("."));
			 tag = String.format(tagFormat, tag,  caller.getMethodName(), caller.getLineNumber());
			if(!TextUtils.isEmpty(customTagPrefix)) tag = customTagPrefix + ">>" + tag;
		}

		return tag;
	}

	/**
	 * 获取直接调用日志方法的调用者所在堆栈
	 * @return 调用者所在堆栈
	 */
	private static StackTraceElement getCallerStackTraceElement() {
		// Index 4 skips the frames of the stack capture, this helper and the public SLog method,
		// which lands on that method's caller. This holds only when the helper is called directly
		// from a public logging method.
		return Thread.currentThread().getStackTrace()[4];
	}

	private static String reStructMsg( String msg) {
		// A null message is logged as null with only the leading SIGN.
		if ( msg ==null ) msg = "null";
		else if(!TextUtils.isEmpty(SIGN)){
			// For example, SIGN [SyLibrary] and message a\nb give [SyLibrary]a\n[SyLibrary]b.
			msg = msg.replace("\n", "\n"+SIGN);
		}

		return SIGN+msg;
	}
}
