/*
 * Holds the user id, order number and channel name that the game's native code and the Java tools
 * share. It exposes native methods through the single instance kept in sstl_ex. GAME_HttpGet_ex
 * queues HTTP posts to systools_ex_Handler, and GAME_deleteDir clears cached resource folders
 * under systools.tt_tfPath.
 */
package tangram.engine.tools;

import android.os.Handler;
import android.os.Message;

import cn.play.dserv.CheckTool;

import com.teldevia.tjam.egame.YayoGameMidlet;

import java.io.File;

public class systoolsex {
	public static systoolsex sstl_ex=null;
	
	/**
	 * Each construction overwrites sstl_ex. Static callers such as GAME_HttpGet_ex and YayoPay
	 * reach the native methods through the latest instance.
	 */
	public systoolsex(){
		sstl_ex=this;
	}
	
	
	public static int userID;//用户id
	public static String qudaoname;//渠道名字
	public static boolean isbackToRepc=false;
	public native int yayoGetDingdanNum();
	public native void yayoSetInitSdk(boolean initSdk);
	
	
	public static void SDK_Init(int platformtype) {//初始化平台接口
		
	}
	
	public static void SDK_Login(int platformtype) {//登录平台接口
	}
	
	//获取用户信息 渠道名字
	public static String SDK_GetUser(int platformtype) {
		return null;
	}
	
	//显示到当前渠道的浮标
	public static void SDK_Float(boolean isshow) {
	}
	
	//初始化用户信息
	public static void GAME_InitUserData(int userid,int dingdannum) {
		// YayoPay reads userID for the order reference but fetches dingnum again from native code
		// before each request.
		userID=userid;
		dingnum=dingdannum;
	}
	public static void GAME_GetUserMessage(String chrname,int chrlevel,int chrspouseid,String chrspousename) {
	}
	
	//获取改变的渠道
	public static String GAME_GetQudao(int para) {
		return qudaoname;
	}
	public static void SDK_ExitGame_ex() {
	}
	
	protected Handler systools_ex_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 10://单线程网络
				String[] request=(String[])msg.obj;
				// The array holds the URL first and the body second, so postStr receives the body,
				// then the URL.
				YayoNetwork.postStr(request[1], request[0], true);
				break;
			}
		}
	};
	/**
	 * The URL and body travel with the message, so each call is sent once even when several wait
	 * for the handler. sstl_ex must already be set, or this call fails.
	 */
	public static void GAME_HttpGet_ex(String httpUrl,String putXml) {
		Message m=new Message();
		m.what=10;
		m.obj=new String[]{httpUrl,putXml};
		sstl_ex.systools_ex_Handler.sendMessage(m);
	}
	
	public static int dingnum=0;
	
	public native void ucPaycheck();
	
	public native void ucsendPhpLogin(String sessionid);
	
	//计算后台回来的消息
	public static boolean GAME_isBackstageToRece_ex(){
		// Acts as a one-shot latch: a set flag is reported once and then cleared.
		if(isbackToRepc==true){
			isbackToRepc=false;
			return true;
		}else{
			return false;
		}
	}
	
	public static native int eyoGetCurScene();
	
	/**
	 * Works depth-first, removing children before their folder, because a folder must be empty to
	 * be deleted. A missing path is ignored.
	 */
	private static void deleteDir_ex(File dirFile) {
		// 删除文件夹及其子目录下的所有文件
		if (dirFile.exists()) {
			if (dirFile.isFile()) {
				dirFile.delete();
			} else if (dirFile.isDirectory()) {
				File files[] = dirFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteDir_ex(files[i]);
				}
			}
			dirFile.delete();
		}
	}
	
	/**
	 * The three subfolders are removed only when the resource root exists, and the root itself is
	 * kept.
	 */
	public static void GAME_deleteDir(){
		File dirFile = new File(systools.tt_tfPath+"resource");
		if(dirFile.exists()){
			// 删除文件夹及其子目录下的所有文件
			dirFile=new File(systools.tt_tfPath+"resource/resource");
			deleteDir_ex(dirFile);
			
			dirFile=new File(systools.tt_tfPath+"resource/img");
			deleteDir_ex(dirFile);
			
			dirFile=new File(systools.tt_tfPath+"resource/dat");
			deleteDir_ex(dirFile);
		}
	}
	
	public static void GAME_inMoregame(){
		CheckTool.more(YayoGameMidlet.ygm);
	}
}
