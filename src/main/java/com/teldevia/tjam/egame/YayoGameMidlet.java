/*
 * Hosts a game whose engine lives in a native library and passes Android lifecycle, key, screen
 * and dialog events to the static systools and systoolsex helpers. onCreate cancels two
 * PushService alarms, starts the engine with the screen size, opens a log file, reads a channel
 * name from a bundled XML resource and prepares a toast and a progress dialog. The activity is
 * kept in the static field ygm so that static methods such as onShowHintDialog, showMsseage and
 * showProgressDialog can build UI without a context, which means onCreate must have run first. The
 * flags isscreenoff and inFront, shared by the lifecycle methods and the screen receiver, decide
 * when game sound restarts.
 */
package com.teldevia.tjam.egame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.egame.terminal.sdk.log.EgameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import tangram.engine.tools.PushService;
import tangram.engine.tools.YayoNetwork;
import tangram.engine.tools.YayoPay;
import tangram.engine.tools.systools;
import tangram.engine.tools.systoolsex;

public class YayoGameMidlet extends Activity
{
	static {
		// Runs once when the class is initialized, so the native library is linked before onCreate
		// or any engine call.
		System.loadLibrary("GameMidlet");   //游戏主库
	}
	
	/**
	 * Created in onCreate and reused by every showMsseage call, so new text replaces the old
	 * message instead of queuing another toast.
	 */
	static Toast YayoToast;
	public int payresult;
	private static FileOutputStream osw;
	private static final String PATH="/sdcard/yayolog";

	private static final String FILENAME="/log.txt";
	
	public static Dialog mdialog;
	public static YayoGameMidlet ygm;
	private static ProgressDialog mProgressDialog;
	protected static DisplayMetrics dm;
	/**
	 * Set by the screen receiver: true after screen-off, false after the user unlocks; onResume
	 * reads it to decide whether to start sound.
	 */
	private static boolean isscreenoff = false;
	private static boolean inFront = false;
	
	private ScreenBroadcastReceiver mScreenReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// For cancel to find the alarm, this PendingIntent must match the scheduled one in
		// component, action and request code 0; the flag argument plays no part in that match.
		Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction(PushService.ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);

		
		Intent i1 = new Intent();
		i1.setClass(this, PushService.class);
		i1.setAction(PushService.ACTION_RECONNECT);
		pi = PendingIntent.getService(this, 0, i1, 0);
		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// These instances are not kept; they are created only for whatever their constructors do.
		new systools();
		new systoolsex();
		YayoNetwork.initPay();
		
		// Filled with the display size, which is then passed to the engine and used for the
		// toast's horizontal offset.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ygm = YayoGameMidlet.this;
		// The engine's storage folder is external storage plus the package name plus a trailing
		// slash, for example /storage/emulated/0/com.example.game/.
		systools.initActivityInfo(ygm,
				Environment.getExternalStorageDirectory().getPath()
						+ "/" +  getPackageName()
						+ "/", findViewById(R.id.yayoGame));
		systools.sstl.yayoInitMidlet(dm.widthPixels, dm.heightPixels);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		YayoPay.initPay();
		createLog();
		aboutReadXML("/channel.xml");
		YayoToast=Toast.makeText(this,"", Toast.LENGTH_SHORT);
        YayoToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, dm.widthPixels/2, 0);
        
        mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		
		// fontminsys becomes the smaller of the two text sizes at which the glyph reaches 8 pixels
		// wide or 8 pixels high; if width reaches 8 at size 9 and height at size 7, fontminsys is
		// 7.
		systools.fontwsys = 8;
		if(getStrW(systools.fontwsys)<getStrH(systools.fontwsys))
		{
			systools.fontminsys = getStrW(systools.fontwsys);
		}else{
			systools.fontminsys = getStrH(systools.fontwsys);
		}
		
		
		IntentFilter filter=new IntentFilter();
		 
        filter.addAction(Intent.ACTION_SCREEN_ON);
 
        filter.addAction(Intent.ACTION_SCREEN_OFF);
 
        filter.addAction(Intent.ACTION_USER_PRESENT);
 
        mScreenReceiver=new ScreenBroadcastReceiver();
 
        registerReceiver(mScreenReceiver,filter);
        
        // When the device model is reported as sdk or google_sdk, onDestroy runs at once and its
        // System.exit ends the process.
        if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"))
        {
        	onDestroy();
        }
	}
	
	private class ScreenBroadcastReceiver extends BroadcastReceiver{
        private String action=null;

        @Override
         public void onReceive(Context context, Intent intent) {
             action=intent.getAction();
             if(Intent.ACTION_SCREEN_ON.equals(action)){
            	 // sound resumes only once the user unlocks
             }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
            	 // Sound is not restarted here; onResume checks this flag, so returning to a
            	 // locked screen stays silent until USER_PRESENT.
            	 isscreenoff = true;
             }else if(Intent.ACTION_USER_PRESENT.equals(action)){
            	 isscreenoff = false;
            	 // Sound restarts on unlock only when the activity is in the foreground; inFront is
            	 // set by onResume and cleared by onPause.
            	 if (inFront == true){
           	 systools.tt_sound.startThisSound();
            	 }
             }
         }

	}
	/**
	 * Builds a new exit prompt on ygm each call and stores it in mdialog; Yes hands exit to the
	 * engine with TGRM_ExitGame(0), No dismisses it, and touching outside does not close it.
	 */
	public static void onShowHintDialog() {
		mdialog = new AlertDialog.Builder(ygm)
				.setTitle("友情提示")
				.setMessage("是否退出游戏？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("是",
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) 
							{
								systools.TGRM_ExitGame(0);
							}})
				.setNegativeButton("否", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mdialog.dismiss();
					}})
					.create();
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	/**
	 * Returns true only when an active network exists, reports isConnected and is in state
	 * CONNECTED; a missing manager, a missing network or any exception gives false.
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		boolean result = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						result = true;
					}

				}
			}
		} catch (Exception e) {
			result = false;
			Log.v("error", e.toString());
		}
		return result;
	}
	public static void showMsseage(String s)
	{
		YayoToast.setText(s);
		YayoToast.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		EgameAgent.onPause(this);
		 // Stopping the engine timer and sound here pairs with the restart in onResume; clearing
		 // inFront stops the unlock receiver from restarting sound in the background.
		 systools.TGRM_stopTimer(0);
		 systools.tt_sound.stopThisSound();
		 inFront = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		EgameAgent.onResume(this);
		// While the screen is off or locked, sound is left to the USER_PRESENT branch of the
		// receiver.
		if (isscreenoff == false){
		systools.tt_sound.startThisSound();
		}
		systools.TGRM_startTimer(0);
		inFront = true;
		
		systoolsex.isbackToRepc = true;
	}
	
	
	@Override
	public void onDestroy() {
		// The null checks skip the PushService handlers when the service or its connection does
		// not exist; System.exit(0) at the end ends the whole process, native engine included.
		super.onDestroy();
		YayoPay.yayoPay_Handler.removeCallbacks(null);
		if(PushService.ps != null)
		{
			PushService.ps.myBroadcastReceiver_Handler.removeCallbacks(null);
			if( PushService.mConnection != null)
			{
				PushService.mConnection.myMqttThread_Handler.removeCallbacks(null);
			}
			
		}
		unregisterReceiver(mScreenReceiver);
		System.exit(0);
	}

	/**
	 * Maps Android keys to engine codes: digits to 0 through 9, star 10, pound 11, up, down, left
	 * and right to 12 through 15, soft left 17, soft right 18, centre 20, any other key 888; for
	 * example KEYCODE_DPAD_LEFT gives 14.
	 */
	static int getKeycode(int keyCode) {
		int code;
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
			code = 0;
			break;
		case KeyEvent.KEYCODE_1:
			code = 1;
			break;
		case KeyEvent.KEYCODE_2:
			code = 2;
			break;
		case KeyEvent.KEYCODE_3:
			code = 3;
			break;
		case KeyEvent.KEYCODE_4:
			code = 4;
			break;
		case KeyEvent.KEYCODE_5:
			code = 5;
			break;
		case KeyEvent.KEYCODE_6:
			code = 6;
			break;
		case KeyEvent.KEYCODE_7:
			code = 7;
			break;
		case KeyEvent.KEYCODE_8:
			code = 8;
			break;
		case KeyEvent.KEYCODE_9:
			code = 9;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			code = 12;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			code = 13;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			code = 14;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			code = 15;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			code = 20;
			break;
		case KeyEvent.KEYCODE_STAR:
			code = 10;
			break;
		case KeyEvent.KEYCODE_POUND:
			code = 11;
			break;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			code = 17;
			break;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			code = 18;
			break;
		default:
			code = 888;
		}
		return code;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Always returns true, so the system's default handling of back and other keys never runs.
	 * Back with repeat count 0 calls sdkExit only in engine scene 1, whatever the network state;
	 * home opens the launcher. A repeated back or home press has a nonzero repeat count, so it
	 * reaches the engine as code 888.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	//获取按键的一些信息值，获取是哪一个按键
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {	
			// centre key is ignored
		} else if ((keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_BACK)
				&& msg.getRepeatCount() == 0) {				
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if (systoolsex.eyoGetCurScene() == 1)
				{
					if (!systools.TGRM_isNetworkConnected())
					{
						YayoPay.sdkExit();
					}else{
						YayoPay.sdkExit();
					}
				}
			}else{
				
				Intent i= new Intent(Intent.ACTION_MAIN);
		        i.addCategory(Intent.CATEGORY_HOME);
		        startActivity(i);
			}
		 } else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			 systools.tt_sound.addVolume();
		 } else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			 systools.tt_sound.decVolume();
		 } else {
			systools.sstl.yayoKeyPress(getKeycode(keyCode));
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
			// Every key except centre is released to the engine, including back, home and volume
			// keys whose presses were handled here.
			if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
				systools.sstl.yayoKeyRelease(getKeycode(keyCode));
			}
			return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}
	
	/**
	 * Grows the text size from 1 until the width of one glyph reaches fw and returns that size;
	 * for fw of zero or less the loop never runs and 0 is returned.
	 */
	public static int getStrW(int fw)
	{
		int fs = 0;
		TextPaint fontPaint;
		for(float tw = 0; tw < fw; tw = fontPaint.measureText("减"))
		{
			fs++;
			fontPaint = new TextPaint();
			fontPaint.setTextSize(fs);
		}
		return fs;
	}
	
	/**
	 * Same search as getStrW but uses line height (descent minus ascent) in the engine's font
	 * family.
	 */
	public static int getStrH(int fw)
	{
		int fs = 0;
		Paint.FontMetrics fm;
		for(float th = 0; th < fw; th = fm.descent - fm.ascent)
		{
			fs++;
			Paint p = new Paint();
			Typeface font = Typeface.create(systools.familyName, Typeface.NORMAL
					);
			p.setTypeface(font);
			p.setTextSize(fs);
			 fm = p.getFontMetrics();
		}
		return fs;
	}
	
	public static void yayoGetWarn_java(String warnstr){
        showMsseage(warnstr);
	}
	
	public ProgressDialog getProgressDialog(){
		return mProgressDialog;
	}
	
	/**
	 * Creates the dialog on ygm if onCreate has not, and shows it only when hidden, so repeated
	 * calls never stack dialogs.
	 */
	public static void showProgressDialog(){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(ygm);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
		
		
	}
	
	public void dismissProgressDialog(){
		if(mProgressDialog != null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Works only when external storage is mounted; FileOutputStream truncates an existing log, and
	 * any exception is swallowed, leaving osw null.
	 */
	private static void createLog(){
		try{
			if(Environment.MEDIA_MOUNTED.equals
				(Environment.getExternalStorageState())){
		
		File path=new File(PATH);
		File file=new File(PATH+FILENAME);
		if(!path.exists()){path.mkdirs();}
		if(!file.exists()){file.createNewFile();}
		osw=new FileOutputStream(file);
			}
					}catch(Exception e){
		}
	}
	/**
	 * Each value is written followed by a space; if createLog never opened osw, the write throws
	 * and is silently dropped.
	 */
	public static void onWrite(String num){
		try{
			osw.write((num+" ").getBytes());
		} catch(Exception e) {
				}
	}
	
	@SuppressWarnings("null")
	public void aboutReadXML(String xmlFile) {
		try {
			InputStream input = getClass().getResourceAsStream(xmlFile);
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(input, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
						if(parser.getName().equals("channel")){
							eventType = parser.next();
							systoolsex.qudaoname = parser.getText(); // 读取渠道名
						}
					break;
				}
				eventType = parser.next(); // 流的数据(事件)变动 只要还和eventType不一样就走while循环 直到事件结束
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
