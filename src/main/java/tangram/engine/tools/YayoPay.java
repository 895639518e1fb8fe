/*
 * Starts in-app purchases through the EgamePay SDK and reports each result to
 * systools.sstl.yayoCallback, with 1 for success and 0 otherwise. Paying maps a shop index to a
 * billing alias, stops any current music, and posts message 1 to yayoPay_Handler, which calls
 * EgamePay.pay. The pay listener restarts the music and then reports the result. sdkInit
 * initialises the SDK and CheckTool with the shared YayoGameMidlet.ygm. A separate HTTP path posts
 * an order to a server on a background thread, and httpConnect reports failures as messages 2 and
 * 3 through the shared httpConnectState.
 */
package tangram.engine.tools;

import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.play.dserv.CheckTool;

import com.teldevia.tjam.egame.YayoGameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class YayoPay {
	
	//egame支付
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";

	public static String proAlias;
	public static String propId;
	public static String UserId;
	
	private static String GameId;//游戏编号
	private static String ITEMS_PAYCODE;//计费编号
	private static String Price;//商品价格
	private static String titleInfo;
	private static String SpInfo;
	
	private static YayoPay yyp=null;
	
	/**
	 * httpConnect sets 2 for a timeout or interrupted read and 3 for other I/O errors, and only
	 * handler cases 2 and 3 reset it to 0. While it is non-zero, httpConnect skips startPlugin1
	 * even after a good read.
	 */
	static int httpConnectState=0;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class, so the pay
	 * call and the failure reports run there. A what of 0, which httpConnect posts after a clean
	 * request, matches no case and is dropped.
	 */
	public static Handler yayoPay_Handler= new Handler()
	{
	  public void handleMessage(Message msg)
	  {
	    switch(msg.what)
	    {
	    case 1://egame支付
	    	HashMap<String, String> paramMap = new HashMap<String, String>();
	    	paramMap.put("toolsAlias", proAlias);// 计费点标识
			EgamePay.pay(YayoGameMidlet.ygm, paramMap, new EgamePayListener() {
				@Override
				public void paySuccess(Map paramMap) {
					// Paying sets isMusicOn when a player existed, so each outcome restarts the
					// stopped track before it reports.
					if(isMusicOn){
						systools.tt_sound.startThisSound();
					}
					systools.sstl.yayoCallback(1);
				}
	
				@Override
				public void payFailed(Map paramMap, int errorInt) {
					if(isMusicOn){
						systools.tt_sound.startThisSound();
					}
					systools.sstl.yayoCallback(0);
				}

				@Override
				public void payCancel(Map paramMap) {
					if(isMusicOn){
						systools.tt_sound.startThisSound();
					}
					systools.sstl.yayoCallback(0);
				}
				
			});
	    	break;
	    case 2://服务器连接失败
	    	httpConnectState=0;
	    	systools.sstl.yayoCallback(0);
			break;
	    case 3://服务器连接失败
	    	httpConnectState=0;
	    	systools.sstl.yayoCallback(0);
			break;
	    }
	  }
	};
	
	public static void initPay(){
		yyp=new YayoPay();
		sdkInit();
	}
	
	public static void sdkInit(){
		EgamePay.init(YayoGameMidlet.ygm);//egame
		CheckTool.init(YayoGameMidlet.ygm);
	}
	
	static boolean isMusicOn=false;
	
	/**
	 * Indexes 0 to 5 pick an alias. Any other index leaves proAlias at its previous value, or null
	 * if nothing was chosen yet.
	 */
	public static void Paying(int shopid) {
		if(systools.tt_sound.player!=null){
			isMusicOn=true;
			systools.tt_sound.stopThisSound();
		}
		switch (shopid) {
		case 0:
			proAlias="TOOL3";
			break;
		case 1:
			proAlias="TOOL1";
			break;
		case 2:
			proAlias="TOOL2";
			break;
		case 3:
			proAlias="TOOL4";
			break;
		case 4:
			proAlias="TOOL7";
			break;
		case 5:
			proAlias="TOOL6";
			break;
		}
		Message m=new Message();
		m.what=1;
		yayoPay_Handler.sendMessage(m);
	}

	public static void sdkExit(){
		EgamePay.exit(YayoGameMidlet.ygm, new EgameExitListener() {
			@Override
			public void exit() {
				systools.tt_activity.finish();
			}
			@Override
			public void cancel() {
				
			}
		});
	}
	
	
	private boolean isRunning=false;
	private String httpUrl_test="http://203.0.113.35/upmoppay/purchase.php";
	/**
	 * Repeats every 100 ms plus the request time until httpConnect reads a full response.
	 * isRunning is cleared only on success, so each failed attempt is retried and posts its own
	 * failure message.
	 */
	private void connection() throws IOException{
		isRunning=true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				while (isRunning) {
				try {
					Thread.sleep(100);
					httpConnect();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
			}
		}).start();
	}

	private void httpConnect(){
		String tn=null;
		InputStream inputs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			URL url = new URL(httpUrl_test);
		    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		    
        	urlConn.setDoOutput(true); 
        	urlConn.setDoInput(true); 
		    urlConn.setRequestMethod("POST"); 
	        urlConn.setReadTimeout(10000);// 读取超时时间
	        urlConn.setConnectTimeout(10000);// 连接超时时间
		    urlConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
		    
		    OutputStream out = urlConn.getOutputStream();
		    String putXml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		    putXml+="<upomp>";
		    putXml+="<merchantOrderAmt>"+Price+"</merchantOrderAmt>";
		    putXml+="<merchantOrderDesc>"+titleInfo+"</merchantOrderDesc>";
		    String smsstr=null;
		    systoolsex.dingnum=systoolsex.sstl_ex.yayoGetDingdanNum();
		    // Pads the order number to seven digits after the user id. For example, userID 15 and
		    // dingnum 42 give 150000042. Numbers of 10,000,000 or more become 0000000.
		    if(systoolsex.dingnum<10){
		    	smsstr="000000";
		    	smsstr+=String.valueOf(systoolsex.dingnum);
	    	}else if(systoolsex.dingnum<100){
	    		smsstr="00000";
	    		smsstr+=String.valueOf(systoolsex.dingnum);
	    	}else if(systoolsex.dingnum<1000){
	    		smsstr="0000";
	    		smsstr+=String.valueOf(systoolsex.dingnum);
	    	}else if(systoolsex.dingnum<10000){
	    		smsstr="000";
	    		smsstr+=String.valueOf(systoolsex.dingnum);
	    	}else if(systoolsex.dingnum<100000){
	    		smsstr="00";
	    		smsstr+=String.valueOf(systoolsex.dingnum);
	    	}else if(systoolsex.dingnum<1000000){
	    		smsstr="0";
	    		smsstr+=String.valueOf(systoolsex.dingnum);
	    	}else if(systoolsex.dingnum<10000000){
	    		smsstr=String.valueOf(systoolsex.dingnum);
	    	}else{
	    		smsstr="0000000";
	    	}
		    putXml+="<reserved>"+String.valueOf(systoolsex.userID)+smsstr+"</reserved>";
		    putXml+="</upomp>";
	    	// The whole XML is URL-encoded as the form body. The encoded text is ASCII, so the
	    	// default charset in getBytes does not alter it.
	    	String str = URLEncoder.encode(putXml, "utf-8");  
	    	out.write(str.getBytes());  
		    out.close();
			    
		    inputs = urlConn.getInputStream();
		    
		    int i;
		    while ((i = inputs.read()) != -1) {
		        baos.write(i);
		    }
		    				    
		    tn=baos.toString();
		    
		    isRunning=false;
		} catch(InterruptedIOException ioe){
			ioe.printStackTrace();
			httpConnectState=2;
		} catch (IOException e) {
				e.printStackTrace();
				httpConnectState=3;
		} finally {
			try {
				if(inputs!=null){
					inputs.close();
					baos.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		
		// tn is set only after a complete read.
		if(tn!=null&&httpConnectState==0){
			startPlugin1(tn);
		}
				
		Message m=new Message();
		m.what=httpConnectState;
		yayoPay_Handler.sendMessage(m);
	}	
	private void startPlugin1(String tn){

	}
}
