/*
 * Connects an Android activity to native game code through static helpers and native callbacks.
 * initActivityInfo must run first, and the constructor must have set sstl before any message is
 * posted. initActivityInfo stores the activity, storage root and layout, and builds the GL
 * surface, sound and font objects the other helpers use. Touches, dialog text, push messages and
 * HTTP replies are parked in fixed-size static slot arrays and reach native code only when the
 * TGRM_returnFun methods drain them. Work that must run on the handler's thread, or leave it, goes
 * through systools_Handler by message code, and a timer drives redraws of the surface.
 */
package tangram.engine.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teldevia.tjam.egame.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one instance, kept in sstl, is both the receiver of the native callbacks below and the click
 * listener for both buttons of the text prompt dialog.
 */
public class systools implements DialogInterface.OnClickListener {
	/**
	 * Calls into native game code, used to hand over screen size, key and text input, download
	 * progress and result, network and HTTP messages, touch events and lifecycle events.
	 */
	public native void yayoInitMidlet(int lx,int ly);
    public native void yayoKeyPress(int keyCode);
    public native void yayoKeyRelease(int keyCode);
    public native void yayoResume();
    public native void yayoInput(String input_str,int input_type);
    public native void yayoGetFileprec(int loadfileprec);
    public native void yayoDownloadResult(boolean down);
    public native void yayoHttpOut(String response);
    public native void yayoNetMessage(String topic,byte[] payload);
    public native void yayoMouseDown(int x, int y);
    public native void yayoMouseMove(int x, int y);
    public native void yayoMouseUp(int x, int y);
    public native void yayoMouseDown2(int x, int y);
    public native void yayoMouseMove2(int x, int y);
    public native void yayoMouseUp2(int x, int y);
    public native void yayoCallback(int type);
    public native void yayoExitGame();
    
    /**
     * Shared state set by initActivityInfo; every static helper that touches files, dialogs or
     * system services reads tt_activity, so calling them earlier fails.
     */
    public static Activity tt_activity;
    public static LinearLayout tt_llout;
    /**
     * Set by the constructor and used by the static helpers to reach the instance methods and
     * systools_Handler.
     */
    public static systools sstl;
	public static YayoOpenGl3D YayoAndroidSurface;
	/**
	 * Both are null while no redraw timer runs; TGRM_startTimer and TGRM_stopTimer keep them null
	 * or non-null together.
	 */
	public static Timer mTimer = null;
	public static TimerTask mTimerTask = null;
	public static String tt_tfPath;
	public static sysSound	tt_sound;
	private static FileOutputStream loadfos;
	/**
	 * Per-slot pending touch coordinates for down, move and up, indexed by pointer index; -1 in
	 * the x array marks an empty slot and is restored once the event is delivered.
	 */
	private static int mdx[]=new int[10];
	private static int muy[]=new int[10];
	private static int mdy[]=new int[10];
	private static int mux[]=new int[10];
	private static int mmx[]=new int[10];
	private static int mmy[]=new int[10];
	/**
	 * Pointer id recorded with each pending touch; 0 selects the yayoMouseDown/Move/Up calls, any
	 * other id the "2" variants.
	 */
	private static int mouseID[]=new int[10];
	/**
	 * A 100-slot queue of push topics with their payload copies; a null topic marks a free slot.
	 */
	private static String str_mqtt[]=new String[100];
	private static byte payload_mqtt[][]=new byte[100][];
	/**
	 * Parameters of the pending text prompt, written by TGRM_getInput before message 1 is posted
	 * and read when the dialog is built and its result queued.
	 */
	public static String input_str;
    public static int input_type;
    /**
     * A 10-slot queue of confirmed prompt texts with their input types, filled by onClick and
     * emptied by TGRM_returnFunInput.
     */
    public static String lastinputstrex[]=new String[10];
	public static int lastinputtype[]=new int[10];
    /**
     * Bound to the looper of the thread that constructs systools, so every message code runs
     * there: 1 shows the prompt, 2 forwards a push message, 3 starts a download.
     */
    protected Handler systools_Handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				onShowPromptDialog();
				break;
			// Type and message come from TGRM_sendMessage, which packs them under these keys.
			case 2:
				String type=msg.getData().getString("type"); 
				String message=msg.getData().getString("message"); 
				PushService.pushMsg(type, message);
				break;
			// d is final so the worker Runnable can read the bundle; the url, file and prec keys
			// match those packed by TGRM_DownLoad.
			case 3:
				final Bundle d=msg.getData();
				downloader.execute(new Runnable(){
					public void run(){
						fileurl=d.getString("url");
						writefilename=d.getString("file");
						global_isdrawprec=d.getBoolean("prec");
						mwlDownload();
					}
				});
				break;
			};
		}
	};
    // Downloads run one after another on this thread, off the main thread. Only this thread sets
    // the download statics that mwlDownload reads, so a call made meanwhile can't change them.
    private static final ExecutorService downloader=Executors.newSingleThreadExecutor();
    public static boolean global_isdrawprec;
    public static String fileurl;
    public static String writefilename;
    private static String msg_http[]=new String[10];
    public static Bitmap bmp_font;
    public static Canvas canvasTemp;
    public static Paint p_font;
    /**
     * Pixel buffer for the 128x128 text bitmap, 16384 ARGB ints; TGRM_drawSysStr refills and
     * returns this same array on each call.
     */
    public static int mArrayColor[] = new int[128*128];
    /**
     * Three typefaces chosen by a non-negative fonttype in TGRM_drawSysStr; font_fontfu is used
     * for fonttype -1.
     */
    public static Typeface font_font[] = new Typeface[3];
    public static final String familyName = "宋体"; 
    public static Typeface font_fontfu;
    public static int inputkuang_type;
    /**
     * A constant true, so every network branch guarded by it always runs.
     */
    static final boolean isNetVersion = true;
    /**
     * Scale factors for TGRM_drawSysStr; both start at 0, and fontwsys must be set nonzero before
     * any text is drawn.
     */
    public static int fontwsys=0;
    public static int fontminsys=0;
    public systools(){
    	sstl=this;
    }
    /**
     * Delivers queued prompt texts to native code in slot order and frees each slot, so each text
     * is handed over once.
     */
    public static void TGRM_returnFunInput(){
    	for(int i=0;i<10;i++){
    		if(lastinputstrex[i]!=null){
    			sstl.yayoInput(lastinputstrex[i],lastinputtype[i]);
    			lastinputstrex[i]=null;
    		}
    	}
    }
    public static void TGRM_setWarn(String str_curr){
    }
    /**
     * Must run once before the other helpers. tfPath is used as a plain string prefix, so it
     * should end with a separator, because "version0/" and later file names are appended directly.
     */
    public static void initActivityInfo(Activity theActivity,String tfPath,LinearLayout llout){
		tt_activity=theActivity;
		tt_tfPath=tfPath;
		tt_llout=llout;
		File tempfile=new File(tt_tfPath);
		if(!tempfile.exists()){
			tempfile.mkdirs();
		}
		// From here on every external-storage path resolves under this version0 subfolder of the
		// given root.
		tt_tfPath=tt_tfPath+"version0/";
		tempfile=new File(tt_tfPath);
		if(!tempfile.exists()){
			tempfile.mkdirs();
		}
		// Marks every touch slot empty so stale coordinates from an earlier run are not delivered.
		for(int i=0;i<10;i++){
			mdx[i]=-1;
			muy[i]=-1;
			mdy[i]=-1;
			mux[i]=-1;
			mmx[i]=-1;
			mmy[i]=-1;
			mouseID[i]=-1;
		}
	 	YayoAndroidSurface=new YayoOpenGl3D(tt_activity);
	 	YayoAndroidSurface.setRenderer(new NdkGLRenderer());
	 	// With this mode frames are drawn only on requestRender, which the TGRM_startTimer timer
	 	// issues.
	 	YayoAndroidSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	 	tt_llout.addView(YayoAndroidSurface); 
		// Focus lets the surface receive key events and open the input connection defined in
		// YayoOpenGl3D.
		YayoAndroidSurface.setFocusable(true);
		YayoAndroidSurface.setFocusableInTouchMode(true);
		tt_sound=new sysSound(tt_activity);
		// White 128x128 bitmap and canvas reused by TGRM_drawSysStr for each string.
		bmp_font =  Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888); 
	    canvasTemp = new Canvas(bmp_font);
	    canvasTemp.drawColor(Color.WHITE);
	    p_font=new Paint();
	    font_fontfu=Typeface.create(familyName, Typeface.NORMAL    
	    );
	}
   /**
    * Returns true when the asset cannot be opened, false when it can; any error opening it counts
    * as missing.
    */
   public static boolean TGRM_noFileForAsset(String filename)
	{
	    try {

           InputStream is =tt_activity.getResources().getAssets().open(filename);
	    	is.close();
    	} catch (Exception e) {
	    	e.printStackTrace();
			return true;	
	    }
	    return false;
	}
	/**
	 * Reads len bytes from an asset starting at off; len of 0 or less means use available() as the
	 * size. Returns null on any exception.
	 */
	public static byte[] TGRM_ReadAssets(String filename,int off,int len){
		  				byte[] _data = null;
			    try {

		       InputStream is =tt_activity.getResources().getAssets().open(filename);
			       int _binaryLen;
			       _binaryLen = len <= 0?is.available():len;
			       _data = new byte[_binaryLen];
			       is.skip(off);
			       is.read(_data);
			      is.close();

		    	} catch (Exception e) {
			    	e.printStackTrace();
			    	_data = null;
			    }
		  return _data;
	}
	/**
	 * Returns available() for the asset, or 0 when it cannot be opened.
	 */
	public static int TGRM_GetAssetsLen(String str){
		int _len = 0;
		try {

	       InputStream is =tt_activity.getResources().getAssets().open(str);
		       _len=is.available();
		    	is.close();
		    	} catch (Exception e) {
			    	e.printStackTrace();
		
			    }
		  return _len;
    }
	/**
	 * Reads a whole file from the app's private internal storage sized by available(); returns
	 * null if it cannot be opened or read.
	 */
	public static byte[] TGRM_ReadFILE(String str_writeFilePath){
		  byte bytes[] = null;
			     try {       
	              InputStream is = tt_activity.openFileInput(str_writeFilePath);
	              byte[] b = new byte[is.available()];
	              is.read(b);
	              is.close();
	              bytes = b;
			    	} catch (Exception e) {
		      	e.printStackTrace();
	
   }
	     return bytes;
	 }
	public static void TGRM_WriteFILE(byte[] data,String str_writeFilePath){
    	
                    try {
                     // MODE_PRIVATE replaces any existing file of that name in private storage.
                     FileOutputStream fos = tt_activity.openFileOutput(str_writeFilePath,Context.MODE_PRIVATE);
                     fos.write(data);
                     fos.close();
           	    } catch (Exception e) {
                e.printStackTrace();

}
		
		
  }
	/**
	 * Reads from the external storage folder; off and len work as in TGRM_ReadAssets. Returns null
	 * when storage is not mounted or on any error.
	 */
	public static byte[] TGRM_ReadTF(String filename,int off,int len){
	      byte[] _data = null;
		    try {
		    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
		    		int filenamelen=filename.length();
		    		// Names ending in ".png" are stored on disk with ".ex" appended, so "a.png" is
		    		// read from "a.png.ex"; a name shorter than four characters makes substring
		    		// throw, which ends in a null result.
		    		if(filename.substring(filenamelen-4, filenamelen).equals(".png")){
		    			filename=filename+".ex";
		    		}
	    	InputStream is = new FileInputStream(tt_tfPath+filename);
		       int _binaryLen;
		       _binaryLen = len <= 0?is.available():len;
		       _data = new byte[_binaryLen];
		       //偏移量
		       is.skip(off);
		       is.read(_data);
		      is.close();
		     
		    }
		      } catch (Exception e) {
		    	  e.printStackTrace();
		    	  _data = null;
		    }
		  return _data;
	}
	  /**
	   * Same lookup and ".png" renaming as TGRM_ReadTF; returns 0 when storage is unmounted or the
	   * file cannot be opened.
	   */
	  public static int TGRM_GetTFLen(String str) {
		  int len = 0;
		  try {
		    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    		int filenamelen=str.length();
		    		if(str.substring(filenamelen-4, filenamelen).equals(".png")){
		    			str=str+".ex";
		    		}
					InputStream is = new FileInputStream(tt_tfPath+str);

			       len=is.available();
			       is.close();
		    	}
	      } catch (Exception e) {
			  e.printStackTrace();
	      }
		  return len;	 
	  }
	  /**
	   * Returns true unless storage is mounted and the (renamed) file exists; any folder on the
	   * path that is missing returns true at once.
	   */
	  public static boolean TGRM_noFileForTF(String filename){
		  boolean m_noFile=true;
		  try{
		    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
		    		int filenamelen=filename.length();
		    		if(filename.substring(filenamelen-4, filenamelen).equals(".png")){
		    			filename=filename+".ex";
		    		}
		    		String folder;
		    		String restOfPath;
		    		// folder starts as the text before the first slash. For "a/b/c.png" the name
		    		// becomes "a/b/c.png.ex", the loop checks "a" and then "a/b", and the final
		    		// check is on the full file.
		    		folder=filename.substring(0,Math.max(0,filename.indexOf("/")));
	    			restOfPath=filename;
	    			int nextSlash;
	    			// A path starting with "/" has its first slash at index 0, so the loop is
	    			// skipped and only the full path is checked.
	    			while(restOfPath.indexOf("/")>0){
	    				File path=new File(tt_tfPath+folder);
	    				if(!path.exists()){
		    				m_noFile=true;
		    				return m_noFile;
	    				}
	    				restOfPath=restOfPath.substring(restOfPath.indexOf("/")+1);
	    				nextSlash=restOfPath.indexOf("/");
	    				// folder grows by one segment each pass; when no slash is left, nextSlash
	    				// is -1 and folderEnd equals folder's own length, so folder stays as it
	    				// is.
	    				int folderEnd=folder.length()+nextSlash+1;
	    				folder=filename.substring(0,folderEnd);
	    			}
	    			File f = new File(tt_tfPath+filename);
	    			if(!f.exists()){
	    				m_noFile=true;
	    			}else{
	    				m_noFile=false;
	    			}
		    	}
	  }catch (Exception e) {
		  e.printStackTrace();
	  }
		  return m_noFile;
	  }
	  /**
	   * Writes data to the external storage folder, first creating each missing parent folder with
	   * the same segment walk as TGRM_noFileForTF; nothing is written when storage is unmounted.
	   */
	  public static void TGRM_WriteFileToTF(byte[] data,String str_writeFilePath) {
		  FileOutputStream out = null;
		  try{
		    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
		    		int filenamelen=str_writeFilePath.length();
		    		if(str_writeFilePath.substring(filenamelen-4, filenamelen).equals(".png")){
		    			str_writeFilePath=str_writeFilePath+".ex";
		    		}
		    		String folder;
		    		String restOfPath;
		    		folder=str_writeFilePath.substring(0,Math.max(0,str_writeFilePath.indexOf("/")));
	    			restOfPath=str_writeFilePath;
	    			int nextSlash;
	    			while(restOfPath.indexOf("/")>0){
	    				File path=new File(tt_tfPath+folder);
	    				if(!path.exists()){
	    					path.mkdirs();
	    				}
	    				restOfPath=restOfPath.substring(restOfPath.indexOf("/")+1);
	    				nextSlash=restOfPath.indexOf("/");
	    				int folderEnd=folder.length()+nextSlash+1;
	    				folder=str_writeFilePath.substring(0,folderEnd);
	    			}
	    			File f = new File(tt_tfPath+str_writeFilePath);
	    			// FileOutputStream replaces the content, so an existing file is overwritten
	    			// rather than appended.
	    			if (!f.exists())
	    				f.createNewFile();

	    			out = new FileOutputStream(f);
	    			out.write(data);
	    			out.close();
		    	}
		  }catch(Exception ex){
			  ex.printStackTrace();
			  try{
				  if(out!=null) out.close();
			  }catch(Exception e){
			  }
		  }
	  }
	/**
	 * Returns 0 if the private file can be opened and 1 otherwise, the inverse of a found flag.
	 */
	public static byte TGRM_noFile(String strFileName) {
		byte flag;
		    try {
		       InputStream is =tt_activity.openFileInput(strFileName);
		       is.close();
		       flag=0;
		    } catch (Exception e) {
		      e.printStackTrace();
		      flag=1;
		    }
		  return flag;
    }
	  public static void TGRM_openUrl(String str_url){
		  Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(str_url));
		  tt_activity.startActivity(it);
	  }
	  /**
	   * Prepares the target of a download: creates parent folders and opens loadfos on the file
	   * for mwlDownload to write. The caller has already applied the ".png" renaming, so none is
	   * done here.
	   */
	  public static void getSdPath(String writefilename) {
		  try{
		    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
		    		String folder;
		    		String restOfPath;
		    		folder=writefilename.substring(0,Math.max(0,writefilename.indexOf("/")));
	    			restOfPath=writefilename;
	    			int nextSlash;
	    			while(restOfPath.indexOf("/")>0){
	    				File path=new File(tt_tfPath+folder);
	    				if(!path.exists()){
	    					path.mkdirs();
	    				}
	    				restOfPath=restOfPath.substring(restOfPath.indexOf("/")+1);
	    				nextSlash=restOfPath.indexOf("/");
	    				int folderEnd=folder.length()+nextSlash+1;
	    				folder=writefilename.substring(0,folderEnd);
	    			}
	    			File f = new File(tt_tfPath+writefilename);
	    			if (!f.exists())
	    				f.createNewFile();

	    			// loadfos stays unset or keeps its old stream if storage is unmounted or an
	    			// error occurs here.
	    			loadfos = new FileOutputStream(f);
		    	
		    	}
		  }catch(Exception ex){
		   ex.printStackTrace();
		  }
	  }
	  /**
	   * Renders one line of text into the shared 128x128 bitmap and returns its pixels; text past
	   * the bitmap edge is cut off.
	   */
	  public static int[] TGRM_drawSysStr(String mstrTitle, int fw, int ncolor, byte fonttype){
		  // fonttype -1 selects font_fontfu, 0 and up index font_font, and any other negative
		  // value keeps the previous typeface.
		  if(fonttype==-1){
			  p_font.setTypeface(font_fontfu);
		    }else if(fonttype>=0){
		    	p_font.setTypeface(font_font[fonttype]);
		    }
		  // CLEAR wipes the whole bitmap to transparent, then SRC draws the text's pixels as they
		  // are.
		  p_font.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		  canvasTemp.drawPaint(p_font);
		  p_font.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); 
		  // -1 picks the default light grey 0xf0f0f0; the alpha byte is forced opaque below either
		  // way.
		  if(ncolor==-1){
			  ncolor=0xf0f0f0;
		  }
		  // scale the requested width to the current screen
		  int size=fontminsys*fw/fontwsys;
		 
		  // With fontminsys 720, fontwsys 480 and fw 24, size is 720*24/480 = 36; fontwsys must be
		  // nonzero first or the division throws.
		  p_font.setTextSize(size);
		  p_font.setColor(0xff000000 | ncolor);
		  p_font.setAntiAlias(true);
		  p_font.setFilterBitmap(true);
		  // The baseline sits at size-1, so ascenders start near the top row.
		  canvasTemp.drawText(mstrTitle, 0, size-1, p_font);
		  // The returned array is shared and overwritten by the next call, so callers must consume
		  // it before drawing again.
		  bmp_font.getPixels(mArrayColor, 0, 128, 0,0, 128, 128);
		  return mArrayColor;    
		}
	  public static void TGRM_initSounds(String filename, byte volume, short _maxSounds){
		  tt_sound.initSound(filename,volume,_maxSounds);
		}
	  public static void TGRM_playSounds(int NoSounds, int times){
		  tt_sound.play(NoSounds,times);
		}  
	  public static void TGRM_stopSounds(int NoSounds){
		  tt_sound.stop(NoSounds); 
		}
	  /**
	   * Releases all sounds through tt_sound.release().
	   */
	  public static void TGRM_releaseSounds(int NoSounds){
		  tt_sound.release();
	    }
	  public static void TGRM_Pay(int Payid){
		  YayoPay.Paying(Payid); 
	    }
	  /**
	   * Posts message code 2 so PushService.pushMsg runs on the handler's thread rather than the
	   * caller's.
	   */
	  public static void TGRM_sendMessage(String type,String message){
		    Message m=new Message();
		  	m.what=2;
		  	Bundle b = new Bundle();
		  	b.putString("type",type);
            b.putString("message",message);
            m.setData(b);
		  	systools.sstl.systools_Handler.sendMessage(m);
	   }
	  /**
	   * Passes the body first and the URL second to YayoNetwork.postStr.
	   */
	  public static void TGRM_HttpGet(String urlgl,String putxml){
		  if(isNetVersion){
			  YayoNetwork.postStr(putxml, urlgl, true);
		  }
	   }
	  /**
	   * Queues a response in the first of 10 free slots; when all are taken the response is
	   * dropped.
	   */
	  public static void returnHttp(String msgstr){
		  if(isNetVersion){
			  for(int i=0;i<10;i++){
		    		if(msg_http[i]==null){
		    			msg_http[i]=msgstr;
		    			break;
		    		}
		    	}
		  }
	   }
	  /**
	   * Sets PushService's connection statics, saves the client id under "deviceID" in the
	   * "YayoService" preferences, and only then starts the service.
	   */
	  public static void TGRM_initMqtt(String userid,String host,int port,int Alivetime){
		  if(isNetVersion){
			  PushService.MQTT_HOST=host;
			  PushService.MQTT_BROKER_PORT_NUM=port;
			  PushService.KEEP_ALIVE_INTERVAL=Alivetime;
			  PushService.MQTT_CLIENT_ID=userid;
			  SharedPreferences sharedPreferences = tt_activity.getSharedPreferences("YayoService",Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor;
			  editor = sharedPreferences.edit();
			  editor.putString("deviceID", PushService.MQTT_CLIENT_ID);
			  // commit writes synchronously, so the id is stored before actionStart runs.
			  editor.commit();
			  PushService.actionStart(tt_activity);
		  }
	   }
	  public static void TGRM_NetMessage(String topic,byte[] payload){
		  if(isNetVersion){
			  // The payload is copied byte by byte into the queue, so the caller may reuse its
			  // array; with all 100 slots taken the message is dropped.
			  int len=payload.length;
			  for(int i=0;i<100;i++){
		    		if(str_mqtt[i]==null){
		    			payload_mqtt[i]=new byte[len];
		    			for(int j=0;j<len;j++){
		    				payload_mqtt[i][j]=payload[j];
		    			}
		    			str_mqtt[i]=topic;
		    			break;
		    		}
		    	}
		  }
	  }
	  /**
	   * Drains both network queues to native code, push messages first, then HTTP responses, each
	   * in slot order, freeing each slot after delivery.
	   */
	  public static void TGRM_returnFunNet(){
		  int i;
		  for(i=0;i<100;i++){
	    		if(str_mqtt[i]!=null){
	    			sstl.yayoNetMessage(str_mqtt[i],payload_mqtt[i]);
	    			str_mqtt[i]=null;
	    			payload_mqtt[i]=null;
	    		}
	    	}
		  for(i=0;i<10;i++){
		    		if(msg_http[i]!=null){
		    			sstl.yayoHttpOut(msg_http[i]);
		    			msg_http[i]=null;
		    		}
		    	}
		  }
	/**
	 * editname must not be null, since onShowPromptDialog reads its length. keytype 0 gives a text
	 * field, 2 a phone field, and 1 keeps the layout's own input type.
	 */
	public static void TGRM_getInput(int keytype,int type,String editname) {
		input_type=type;
		input_str=editname;
		inputkuang_type=keytype;
		Message m=new Message();
	  	m.what=1;
	   	systools.sstl.systools_Handler.sendMessage(m);
	}
	/**
	 * Runs on the handler's thread via message 1; the text reaches native code only after the
	 * positive button queues it and TGRM_returnFunInput runs.
	 */
	public static void onShowPromptDialog() {  
		LayoutInflater factory = LayoutInflater.from(tt_activity);    
        final View textEntryView = factory.inflate(R.layout.prompt_view, null);
        EditText mTextView=textEntryView.findViewById(R.id.editText_prompt);
	    AlertDialog.Builder builder = new AlertDialog.Builder(tt_activity);
	    builder.setPositiveButton("确定",sstl);   
	    builder.setNegativeButton("取消",sstl);  
	    builder.setView(textEntryView);
	    // The dialog is shown before focus and input type are set.
	    builder.create().show();
	    mTextView.setFocusable(true);     
	    mTextView.requestFocus();  
	    if(inputkuang_type==0){
	    	mTextView.setInputType(InputType.TYPE_CLASS_TEXT);	    	
	    }else if(inputkuang_type==1){
	    	
	    }else if(inputkuang_type==2){
	    	mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
	    }
	    
	    // A non-empty editname is shown as the initial text.
	    if(input_str.length()>0){
	    	mTextView.setText(input_str);	 
	    }
	    // Shows the soft keyboard after a delay if the field got focus, otherwise hides it.
	    sstl.onFocusChange(mTextView.isFocused(),mTextView);
	}
	/**
	 * Both dialog buttons call this; the field is found by id in the dialog because the listener
	 * is the shared instance, not the view.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == AlertDialog.BUTTON_POSITIVE){
			
			AlertDialog ad = (AlertDialog)dialog;
			//EditText 对象
			EditText t = ad.findViewById(R.id.editText_prompt);
		 
		
			//设置InputMethodManager管理器对象
			InputMethodManager imm = (InputMethodManager)tt_activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			//关闭软键盘
			imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
			
				// Stores the text in the first free of 10 slots with the current input_type; if
				// all are full the text is dropped.
				for(int i=0;i<10;i++){
				if(lastinputstrex[i]==null){
	    				lastinputstrex[i]=t.getText().toString();
						lastinputtype[i]=input_type;
	    			break;
	    		}
				}
			
			}
		
		// Cancel only hides the keyboard; nothing is queued, so native code gets no input for this
		// prompt.
		if(which == AlertDialog.BUTTON_NEGATIVE||which == AlertDialog.BUTTON_NEUTRAL){
			
			//设置InputMethodManager管理器对象
			InputMethodManager imm = (InputMethodManager)tt_activity.getSystemService(Context.INPUT_METHOD_SERVICE);

	        EditText mTextView=((AlertDialog)dialog).findViewById(R.id.editText_prompt);
			//关闭软键盘
			imm.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);
			
		}
	}
	/**
	 * The 100 ms delay lets the dialog window settle before the keyboard is toggled; the Handler
	 * is bound to the calling thread's looper.
	 */
	private void onFocusChange(boolean hasFocus,final EditText titleInput){      
		new Handler().postDelayed(new Runnable(){    
            public void run() {   
                InputMethodManager imm = (InputMethodManager)tt_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden; HIDE_NOT_ALWAYS lets a
                // later non-forced hide close it.
                if(hasFocus){  
                	//显示软键盘
                	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS );
                }else{   
                    //隐藏软键盘
                	imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
                }
            }
        }, 100);
    }
	
    public static void TGRM_debugInfo(String str_curr){
	}
	 
	/**
	 * The cast keeps only the low 32 bits of the milliseconds, so the value wraps every 2^32 ms
	 * (about 49.7 days) and may be negative; only differences between readings are meaningful.
	 */
	public static int TGRM_GetTime(){
    	return (int) (System.currentTimeMillis());
    }
	/**
	 * Reports true only when a ConnectivityManager exists and has an active network that is
	 * available.
	 */
	public static boolean TGRM_isNetworkConnected(){
		 Context context=tt_activity.getApplicationContext();
		 ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(manager==null)	
		    return false;
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()){
		    return false;
	    }
	    return true;
	}
	/**
	 * Finds this app's process by package name; true only for IMPORTANCE_BACKGROUND, false for any
	 * other importance or when the process is not listed.
	 */
	public static boolean TGRM_isBackground() {
	    ActivityManager activityManager = (ActivityManager) tt_activity.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(tt_activity.getPackageName())) 
	        {
	            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) 
	            {
	                Log.i("后台", appProcess.processName);
	                return true;
	            } else 
	            {
	                Log.i("前台", appProcess.processName);
	                return false;
	            }
	        }
	    }
	    return false;
	}
    /**
     * The local path gets the same ".png" to ".png.ex" renaming as the other storage helpers, and
     * must be at least four characters long. The request goes to the handler as message 3, which
     * passes it to the download worker.
     */
    public static void TGRM_DownLoad(String strFileURLInServer, String strFileLocalFullPath, boolean isdrawprec){
     int filenamelen=strFileLocalFullPath.length();
     if(strFileLocalFullPath.substring(filenamelen-4, filenamelen).equals(".png")){
    		 strFileLocalFullPath=strFileLocalFullPath+".ex";
    }
     Message m=new Message();
   	 m.what=3;
   	 Bundle b=new Bundle();
   	 b.putString("url",strFileURLInServer);
   	 b.putString("file",strFileLocalFullPath);
   	 b.putBoolean("prec",isdrawprec);
   	 m.setData(b);
   	 systools.sstl.systools_Handler.sendMessage(m);
    	}
    /**
     * Runs on the download worker. It streams fileurl into writefilename in 1 KB chunks and ends
     * each attempt with exactly one yayoDownloadResult call.
     */
    public void mwlDownload(){
    	InputStream is = null;
    	try{
		URL myURL = new URL(fileurl);
		URLConnection conn = myURL.openConnection();

		conn.connect();
    	is = conn.getInputStream();
    	final int allfilelength=conn.getContentLength();
    	// An unknown or zero content length reports failure without writing, because progress
    	// cannot be computed without a total.
    	if(allfilelength<=0){
    		is.close();
    		yayoDownloadResult(false);
    	}else{
    	if (is != null) {
    		// Opens loadfos on the target file, creating parent folders; it must run before the
    		// read loop writes.
    		getSdPath(writefilename);
    		int numread=0;
    		final byte buf[] = new byte[1024]; 
    		 int loadfileprec=0;
    		 int downLoadFileSize=0;
    		 while (true) {

    			 numread = is.read(buf); 
    			 if (numread == -1) { 
    				 break; 
    	    	} 
    			 loadfos.write(buf, 0, numread);
    			 downLoadFileSize += numread;
    			 // Uses a long product so large files don't overflow: 30,000,000 bytes times 100
    			 // exceeds the int range. With 512 of 2048 bytes read the percentage is 25.
    			 loadfileprec=(int)(downLoadFileSize*100L/allfilelength);
                 // Progress goes to native code after every chunk only when the request asked for
                 // it.
                 if(global_isdrawprec){
    			 yayoGetFileprec(loadfileprec);
                 }
    	    }
    		// The file is closed before success is reported, so native code can read it at once.
    		loadfos.close();
    		yayoDownloadResult(true);
    			 is.close();
    	}else{
    		yayoDownloadResult(false);
    	}
	    	}
    	}catch (Exception ex) {
            // Either stream may be null or already closed here, so each close is tried separately
            // and its errors ignored before reporting failure.
            try{
            	is.close();
            }catch(Exception e){
            }
            try{
            	loadfos.close();
            }catch(Exception e){
            }
            yayoDownloadResult(false);
            ex.printStackTrace();
		}
    }
    /**
     * Starts at most one timer that asks the surface to redraw every 30 ms, about 33 frames per
     * second, from the timer's own thread; calls while one is running do nothing.
     */
    public static void TGRM_startTimer(int timeid)
	{
		if(mTimerTask==null&&mTimer==null){
			mTimerTask = new TimerTask() {    
	                @Override    
	                public void run() { 
		            YayoAndroidSurface.requestRender();
	                }    
	            };    
	        mTimer = new Timer();    
	        mTimer.schedule(mTimerTask, 0, 30);  


		}
	}
	/**
	 * Cancels and clears both task and timer so a later TGRM_startTimer can create new ones.
	 */
	public static void TGRM_stopTimer(int timeid)
	{
		if (mTimerTask != null){
			mTimerTask.cancel();
		}
	    if (mTimer != null){
	        mTimer.cancel();
	    }
	    mTimerTask = null;
	    mTimer = null;
	}
    /**
     * Delivers pending touches to native code per slot in down, move, up order, and marks each
     * slot empty after its call.
     */
    public static void TGRM_returnFunMouse()
    {
    	for(int i=0;i<10;i++){
    		if(mdx[i]!=-1){
    			if(mouseID[i]==0){
    				systools.sstl.yayoMouseDown(mdx[i],mdy[i]);
    			}else{
    				systools.sstl.yayoMouseDown2(mdx[i],mdy[i]);
    			}
    			mdx[i]=-1;
    		}
    		if(mmx[i]!=-1){
    			if(mouseID[i]==0){
    				systools.sstl.yayoMouseMove(mmx[i],mmy[i]);
    			}else{
    				systools.sstl.yayoMouseMove2(mmx[i],mmy[i]);
    			}
    			mmx[i]=-1;
    		}
    		// The pointer id is cleared only after an up, so a later move in the same slot keeps
    		// the id of the same finger.
    		if(mux[i]!=-1){
    			if(mouseID[i]==0){
    				systools.sstl.yayoMouseUp(mux[i],muy[i]);
    			}else{
    				systools.sstl.yayoMouseUp2(mux[i],muy[i]);
    			}
    			mux[i]=-1;
    			mouseID[i]=-1;
    		}
    	}
    }
    /**
     * Releases sound, stops the push service only if its instance exists, then finishes the
     * activity.
     */
    public static void TGRM_ExitGame(int exitType)
	{
    	TGRM_releaseSounds(0);
	    if(PushService.ps!=null){
	    	PushService.ps.cancelReconnect();
	    	PushService.actionStop(tt_activity);
	    }
		tt_activity.finish();
	}
	/**
	 * OpenGL ES 2.0 surface that also collects touches into the shared slots for
	 * TGRM_returnFunMouse.
	 */
	public static class YayoOpenGl3D extends GLSurfaceView{
		public YayoOpenGl3D(Context tv) {
			super(tv);
			this.setEGLContextClientVersion(2);
		}
		/**
		 * Input connection that accepts committed text and key events and reports them handled;
		 * text and keys are not passed on, only key codes are logged.
		 */
		class MyInputConnection extends BaseInputConnection {

			public MyInputConnection(YayoOpenGl3D targetView,boolean fullEditor) {
			super(targetView, fullEditor);
			}

			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				return true;
			}
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
			Log.i("ime","sendKeyEvent()"+event.getKeyCode() );
				return true;
			}
		}
		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			MyInputConnection connection = new MyInputConnection(this, false);
			return connection;
		}

		/**
		 * Records only into free slots; an event for a slot not yet drained by TGRM_returnFunMouse
		 * is dropped. Always returns true so the surface keeps getting the gesture.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event){
			int action=event.getAction();
			int action0=action&MotionEvent.ACTION_MASK;
			int index0=(action&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;// index of the finger that went down or up
			int mx0;
			int my0;
			int id0;
			// Pointers past the tenth are ignored, since every slot array has 10 entries.
			int len=event.getPointerCount();
			if(len>10){
				len=10;
			}
			for(int i=0;i<len;i++){
				mx0=(int)event.getX(i);
				my0=(int)event.getY(i);
				id0=event.getPointerId(i);
				switch(action0){
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						// Down and up affect only the pointer at index0, the one that changed; the
						// others in the event keep their state.
						if(mdx[i]==-1&&i==index0){
							mdx[i]=mx0;
							mdy[i]=my0;
							mouseID[i]=id0;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// A move records every pointer's position, each into its own slot by
						// pointer index.
						if(mmx[i]==-1){
							mmx[i]=mx0;
							mmy[i]=my0;
							mouseID[i]=id0;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						if(mux[i]==-1&&i==index0){
							mux[i]=mx0;
							muy[i]=my0;
							mouseID[i]=id0;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
				};
			}
			return true;
		}
	}
}
