/*
 * Plays a list of music tracks through one shared MediaPlayer, with list-loop or random ordering,
 * play/pause toggling, seeking and progress queries. Track changes go through reset,
 * setDataSource, prepare and start. After that, registered ListPlayPosition listeners get the new
 * index, and refrshPar starts a one-second progress tick to the caller's Handler. The completion
 * listener advances to the next index, wrapping to 0 at the end, or to a random index in mode 1.
 * stop releases the MediaPlayer and clears the singleton, so the next getMediaPlayer call builds a
 * fresh instance whose list, listeners and settings must be set again.
 */
package com.brinevan.runmachine.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.brinevan.runmachine.model.LocationMusic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放管理器
 * 
 */
public class Player implements MediaPlayer.OnPreparedListener {

	// 播放器管理单例
	private static Player player = null;
	// 播放器
	private MediaPlayer mediaPlayer = null;
	// 播放列表
	private List<LocationMusic> data = null;
	// 播放位置
	private int position = -1;
	// 播放状态 -1停止 0暂停 1播放
	private int playState = -1;
	// 播放模式 0列表循环 1随机
	private int playMode = 0;
	// 监听
	private Handler handler = null;
	// 是否刷新 true更新 false等待
	private boolean isRefresh = false;
	// setHandler传入的刷新开关，关闭后进度刷新停止
	private boolean isRefreshOn = false;
	
	private int videoWidth; 
	private int videoHeight;
	
	// 播放位置接口列表
	private ArrayList<ListPlayPosition> playPositions = new ArrayList<ListPlayPosition>();
	
	/** 创建 */
	private Player() {
		mediaPlayer = new MediaPlayer();
		//设置音频流的类型
		mediaPlayer.setAudioStreamType ( AudioManager.STREAM_MUSIC );
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (data == null || data.size() == 0) {
					return;
				}
				try {
					mp.reset();
					// At the last track, list mode wraps to index 0, while mode 1 picks any index,
					// possibly the same track.
					if (position == data.size() - 1) {
						if (playMode == 1) {
							position = getRandomNum();
						}else {
							position = 0;
						}
					}else {
						if (playMode == 1) {
							position = getRandomNum();
						}else {
							position ++;
						}
					}
					// prepare() is synchronous, so start can follow immediately; a failure is printed
					// and leaves the player stopped.
					mp.setDataSource(data.get(position).musicUrl);
					mp.prepare();
					mp.start();
					playState = 1;
					if (playPositions != null) {
						doPlayPosition();
					}
					refrshPar();
				} catch (Exception e) {
					e.printStackTrace();
					playState = -1;
				}
				
			}
		});
	}

	/**
	 * 获取播放器实例
	 */
	public static Player getMediaPlayer() {
		if (player == null) {
			player = new Player();
		}
		return player;
	}

	/**
	 * Stores the list reference, and the index in position refers to it.
	 */
	public void setData(List<LocationMusic> data) {
		this.data = data;
	}
	
	public List<LocationMusic> getData() {
		return data;
	}

	/**
	 * 获取播放位置
	 */
	public int getPosition() {
		return position;
	}

	/** 设置播放位置 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	/** 播放/暂停播放 */
	public void play() {
		// State -1 starts the list from index 0, 0 resumes and 1 pauses, so repeated calls toggle
		// between 0 and 1.
		switch (playState) {
		case -1:
			player.playUrl(0);
			break;
		case 0:
			mediaPlayer.start();
			playState = 1;
			break;
		case 1:
			mediaPlayer.pause();
			playState = 0;
			break;
		}
	}

	/** 通过url播放 */
	public void playUrl(String videoUrl){
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 通过URL播放 */
	public void playUrl(int position){
		// The index is stored before the empty-list check, so getPosition reflects the request
		// even when nothing plays.
		this.position = position;
		if (data == null || data.size() == 0) {
			return;
		}
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(data.get(this.position).musicUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
				playState = 1;
				if (playPositions != null) {
					doPlayPosition();
				}
				refrshPar();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The player was reset, so nothing plays.
			playState = -1;
		}
	}

	/** 播放暂停 */
	public void pause() {
		mediaPlayer.pause();
	}

	/** 播放停止 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			// Clearing the singleton means later getMediaPlayer calls get a new player; on this
			// old instance getCurrentPosition and getDuration then return 0.
			player = null;
		}
	}

	/** 播放上一首 */
	public boolean playLast() {
		boolean isSuccess = false;
		// Returns false when it wraps from the first track to the last (or to a random one in mode
		// 1) and true for an ordinary step back. In mode 1 the index is drawn so that the step
		// down lands on a random track.
		if (data != null && position <= 0) {
			if (playMode == 1) {
				position = getRandomNum();
			}
			else {
				position = data.size() - 1;
			}
			playUrl(position);
		}else {
			isSuccess = true;
			if (playMode == 1) {
				position = getRandomNum() + 1;
			}
			playUrl(position-1);
		}
		return isSuccess;
	}

	/** 播放下一首 */
	public boolean playNext() {
		boolean isSuccess = false;
		// Wrapping past the last track returns false and a plain step forward returns true; for
		// example, with 5 tracks, position 4 goes to 0 in list mode.
		if (data != null && position >= data.size() - 1) {
			if (playMode == 1) {
				position = getRandomNum();
			}
			else {
				position = 0;
			}
			playUrl(position);
		}else {
			if (playMode == 1) {
				position = getRandomNum() - 1;
			}
			playUrl(position+1);
			isSuccess = true;
		}
		return isSuccess;
	}

	/** 播放准备完成 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		videoWidth = mediaPlayer.getVideoWidth(); 
		videoHeight = mediaPlayer.getVideoHeight();
		//视频宽高都有效时才开始播放
		if (videoHeight != 0 && videoWidth != 0) {
			mp.start();
		}
		Log.e("mediaPlayer", "onPrepared");
	}

	// ==============================================播放位置接口==========================
	/**
	 * 设置播放位置接口
	 */
	public void setPlayPosition(ListPlayPosition playPosition) {
		// indexOf uses equals, so the same listener is only added once.
		int n = playPositions.indexOf(playPosition);
		if (n < 0) {
			playPositions.add(playPosition);
		}
	}

	/**
	 * 调用播放位置接口
	 */
	private void doPlayPosition() {

		for (int i = 0; i < playPositions.size(); i++) {
			playPositions.get(i).playPosition(position);
		}
		
	}
	
	/*** 移除播放监听 */
	public void removePlayPosition(ListPlayPosition playPosition) {

		int n = playPositions.indexOf(playPosition);
		if (n >= 0) {
			playPositions.remove(playPosition);
		}
		
	}

	/** 播放位置接口 */
	public interface ListPlayPosition {
		public void playPosition(int position);
	}
	
	/**
	 * 当前播放的音乐名字
	 */
	public String getPlayText() {
		return data.get(position).musicName;
	}

	/** 返回播放状态 -1停止 0暂停 1播放 */
	public int getPlayState() {
		return playState;
	}
	
	/** 获取当前进度 */
	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}
	
	/** 获取歌曲总长度 */
	public int getDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}
	
	/** 设置当前播放播放进度 */
	public void setCurrentDuration(int duration) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(duration);
		}
	}

	// ===============================刷新当前进度==================================================

	/** 设置handler是否刷新当前进度 */
	public void setHandler(Handler handler, boolean isRefresh) {
		this.handler = handler;
		this.isRefresh = isRefresh;
		this.isRefreshOn = isRefresh;
	}

	// 进度延迟刷新
	public void refrshPar() {
		// While a tick is pending isRefresh is false, so calls from playUrl and onCompletion
		// return at once instead of starting a second chain. The posted runnable re-arms the flag,
		// schedules the next tick and then sends message 0, giving one message every second, until
		// setHandler turns refreshing off or stop releases the player.
		while (isRefresh) {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isRefreshOn || mediaPlayer == null) {
							return;
						}
						isRefresh = true;
						refrshPar();
						handler.sendEmptyMessage(0);
					}
				}, 1000);
				isRefresh = false;
			}
		}
	}

	/**
	 * 产生随机数
	 */
	public int getRandomNum(){
		// 产生0至n-1的随机整数   
		int randomNum;
		Random rand = new Random();
		// Returns 0 to size-1, or 0 for an empty list, and a new Random is made on each call.
		randomNum = data.size() > 0 ? rand.nextInt(data.size()) : 0;
		return randomNum;
	}
}
