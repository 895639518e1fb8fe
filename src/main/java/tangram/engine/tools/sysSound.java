/*
 * Plays game audio by id from the app's assets. Type-0 ids are preloaded into a SoundPool of up to
 * five streams for effects, and type-1 ids go through a single MediaPlayer for music. initSound
 * registers an id with its asset name and type, and play and stop branch on that stored type.
 * thisSoundId remembers the current looping track, so stopThisSound and startThisSound can stop
 * and restart music without the caller knowing its id.
 */
package tangram.engine.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.teldevia.tjam.egame.YayoGameMidlet;

import java.io.FileDescriptor;
import java.util.HashMap;

public class sysSound {
	private Context context;
	private SoundPool soundPool;
	public MediaPlayer player;//系统音乐播放器
	private HashMap<Integer,Integer> soundPoolMap;
	
	private final int maxSoundNum=5;
	
	/**
	 * These are parallel per-id tables. Ids index them directly and must be 0 to 499.
	 */
	private int[] soundStreamID=new int[500];
	private int[] soundType=new int[500];
	private int[] soundRaw=new int[500];
	private String[] soundName=new String[500];
	
	private int thisSoundId=-1;//记录当前播放的音乐id(记录的是系统音乐的id)
	
	public sysSound(Context c) {
		this.context=c;		
		initSounds();
	}
		
	/**
	 * Only type 0 is loaded now. Music keeps just its name and is opened from the asset on each
	 * play.
	 */
	public void initSound(String soundname,byte type,short id){
		soundType[id]=type;
		soundName[id]=soundname;
		if(type==0){
			loadSfx(id);
		}
	}
	
	int streamVolume; 
	public void initSounds() {		
		soundPool=new SoundPool(maxSoundNum,AudioManager.STREAM_MUSIC, 0); 
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		// streamVolume is also used as both channel volumes in SoundPool.play, and addVolume and
		// decVolume refresh it.
		streamVolume= mgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
	}  
	
	/**
	 * Reads the system music volume, raises it one step unless it is already at the maximum, and
	 * writes it back. decVolume mirrors this with a floor of 0.
	 */
	public void addVolume(){
		AudioManager mgr= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		streamVolume= mgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
		if(streamVolume<mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
			streamVolume++;
		}
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	}

	public void decVolume(){
		AudioManager mgr= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		streamVolume= mgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
		if(streamVolume>0){
			streamVolume--;
		}
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	}
	
	/**
	 * A zero stream id marks the effect as not yet played, so the next play starts a new stream
	 * instead of resuming one.
	 */
	public void loadSfx(int ID) {
		try{
			AssetFileDescriptor fileDescriptor = YayoGameMidlet.ygm.getResources().getAssets().openFd(soundName[ID]);
			soundPoolMap.put(ID, soundPool.load(fileDescriptor,1));
			fileDescriptor.close();
			soundStreamID[ID]=0;
		}catch(Exception e){
			e.printStackTrace();
			soundPoolMap.put(ID, 0);//0 is no sample: play then plays nothing
		}
	}
	
	/**
	 * For music, uLoop -1 loops the track and makes it current, and any other value plays it once.
	 * For effects, uLoop is the SoundPool loop count.
	 */
	public void play(int sound,int uLoop) {
		if(soundType[sound]==1){
			// Only one MediaPlayer exists at a time. Asking for a different id, or for anything while
			// a one-shot track holds the player, replaces it; asking again for the current looping
			// id leaves it playing.
			if(player!=null&&(thisSoundId!=sound||!player.isLooping())){
				player.stop();
				player.release();
				player=null;
			}
			try{
				if(player==null){
					player=new MediaPlayer();
					AssetManager assetManager = YayoGameMidlet.ygm.getAssets(); 
					AssetFileDescriptor fileDescriptor = assetManager.openFd(soundName[sound]); 
					FileDescriptor  fd=fileDescriptor.getFileDescriptor();			
					player.setDataSource(fd,fileDescriptor.getStartOffset(),fileDescriptor.getLength());
					fileDescriptor.close();
					player.prepare();
					
					// Only looping tracks update thisSoundId, so after a one-shot track
					// startThisSound brings back the last loop.
					if(uLoop==-1){
						player.setLooping(true);
						thisSoundId=sound;//记录当前音乐id
					}else{
						player.setLooping(false);
					}				
					player.start();//启动音乐
				}
			}catch(Exception e){
				e.printStackTrace();
				if(player!=null){
					player.release();
					player=null;
				}
			}
		}else{
			// A paused stream is resumed when a non-zero loop is asked for. uLoop 0 always starts
			// a new stream.
			if(soundStreamID[sound]>0 && uLoop!=0)
				soundPool.resume(soundStreamID[sound]); 
			else
				soundStreamID[sound]=soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop, 1f);
		}
	}
	
	//停止当前音乐
	public void stopThisSound(){
		// thisSoundId is -1 when no music is current; ids start at 0.
		if(thisSoundId>=0 && player!=null){
			player.stop();
			player.release();
			player=null;
		}
	}
	
	//开始当前音乐
	public void startThisSound(){
		// Rebuilds the current track from its asset, so it restarts from the beginning and always
		// loops.
		if(thisSoundId>=0 && soundType[thisSoundId]==1 && player==null){
			try{
				player=new MediaPlayer();
				AssetManager assetManager = YayoGameMidlet.ygm.getAssets(); 
				AssetFileDescriptor fileDescriptor = assetManager.openFd(soundName[thisSoundId]); 
				FileDescriptor  fd=fileDescriptor.getFileDescriptor();			
				player.setDataSource(fd,fileDescriptor.getStartOffset(),fileDescriptor.getLength());
				fileDescriptor.close();
				player.prepare();
				player.setLooping(true);
				player.start();//启动音乐
			}catch(Exception e){
				e.printStackTrace();
				if(player!=null){
					player.release();
					player=null;
				}
			}
		}
	}
	
	/**
	 * Stopping music forgets thisSoundId. Stopping an effect only pauses its stream, so a later
	 * play with a non-zero loop resumes it.
	 */
	public void stop(int sound){
		if(soundType[sound]==1){
			if(player!=null){
				player.stop();
				player.release();
				player=null;
				thisSoundId=-1;
			}
		}else{
			soundPool.pause(soundStreamID[sound]); 
		}
	}
	
	public void release() {//该函数请在Activity销毁时调用
		// Unregistered slots also have type 0, with stream id 0.
		for(int i=0;i<500;i++){
			if(soundType[i]==0)
				soundPool.stop(soundStreamID[i]);
		}
		soundPool.release();
		if(player!=null){
			player.stop();
			player.release();
			player=null;
		}
	}
}
