/*
 * Plays a series of audio episodes passed in the intent, starting at the given index. When a copy
 * of an episode is saved under "voiceJoke", that copy is played instead of the episode's play URL.
 * createMediaPlayer builds and prepares the first episode on a worker thread, then posts to
 * loadHandler so the main thread can size the seek bar and start a one-second progress poll. Later
 * episodes, chosen by the previous and next buttons or by completion, go through resetMediaPlayer,
 * which reuses the player and prepares it asynchronously. The isPrepared flag stops a second
 * switch from starting while one is loading, and onStop ends the poll and releases the player.
 */
package com.torvenix.ui;

import android.arch.lifecycle.Lifecycle;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.entity.VoiceJokeInfo;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.FileHelper;
import com.elraro.joke.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoicePlayerActivity extends BaseActivity {

	/**
	 * View references bound by initControls, which onCreate calls right after setContentView; the
	 * listeners attached later rely on these being set.
	 */
	private ImageView imageView;
	private ImageView preImageView;
	private ImageView pauseImageView;
	private ImageView nextImageView;
	private TextView maxDurtionView;
	private TextView currentPositionView;
	private TextView setIndexView;	
	private SeekBar seekBar;
	private ImageButton backButton;
	private ImageView downLoadView;
	
	/**
	 * Episodes from the intent; setIndex is a zero-based position in this list and
	 * currentVoiceSetInfo is the entry at that position.
	 */
	ArrayList<VoiceJokeInfo> setVoiceList;
	VoiceJokeInfo currentVoiceSetInfo;

	private AsynImageLoader imageLoader;
	private MediaPlayer mediaPlayer;
	/**
	 * Starts true because the first load starts playback itself; the pause button flips it, and
	 * onPrepared sets it back to true.
	 */
	private boolean isPlaying = true;
	/**
	 * Guards the previous and next buttons. It is false while an episode loads. The first load sets
	 * it only after prepare and the duration read succeed; a switched episode sets it again once its
	 * load ends, even when the load failed.
	 */
	private boolean isPrepared;
	/**
	 * Zero-based; labels show it plus one, so index 0 reads "第1集".
	 */
	int setIndex;
	/**
	 * Created by updateProress; onStop removes the runnable from the handler to end the poll.
	 */
	Runnable updateProgressRunnable;
	Handler updateProgressHandler;
	Handler loadHandler;
	String voiceTitle;
	String voiceFileName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_player_layout);		
		imageLoader = new AsynImageLoader();
		initControls();
		// A missing "position" falls back to the first episode; the value must be a valid index
		// into setVoiceList or the get below throws.
		setIndex = getIntent().getIntExtra("position", 0);
		setIndexView.setText("第" + (setIndex + 1) + "集");
		voiceTitle = getIntent().getStringExtra("voiceTitle");		
		getIntent().getStringExtra("picUrl");
		// 这部有声笑话的各集，由详情页传来
		setVoiceList = (ArrayList<VoiceJokeInfo>) getIntent().getSerializableExtra("setVoiceList");
		currentVoiceSetInfo = setVoiceList.get(setIndex);
		String voiceFileName = voiceTitle +"_"+currentVoiceSetInfo.getTitle()+".map3";
		// Runs on the main thread after the background loader posts its message, so the seek bar
		// and duration label change only on the UI thread. If there is no player, nothing is shown
		// and isPrepared stays false. If the activity stopped before the worker assigned the player,
		// onStop could not release it, so it is released here.
		loadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(mediaPlayer!=null&&!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					return;
				}
				// Only the first load passes through here; later episodes set the seek bar and
				// duration in onPrepared instead.
				try {
					if(mediaPlayer!=null){						
						seekBar.setMax(mediaPlayer.getDuration());
						maxDurtionView.setText(formatLongToTimeStr(mediaPlayer.getDuration()));						
						updateProress();
						isPrepared = true;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				
			}
		};
		// Starts the background load; the previous and next buttons below stay inert until
		// loadHandler sets isPrepared.
		createMediaPlayer(voiceFileName, currentVoiceSetInfo.getPlayUrl());		
		pauseImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resumes only when paused and a player exists; if start throws, isPlaying stays
				// false and the play icon remains. Otherwise the tap pauses, and with no player it
				// does nothing.
				if (!isPlaying && mediaPlayer != null) {
					try {
						mediaPlayer.start();
						isPlaying = true;
						pauseImageView.setImageResource(R.drawable.pause);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					if(mediaPlayer!=null){						
						mediaPlayer.pause();
						isPlaying = false;
						pauseImageView.setImageResource(R.drawable.play);
					}
				}
			}
		});

		preImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps are ignored while an episode loads, so one switch finishes before the next
				// begins.
				if(isPrepared){
					if (setIndex == 0) {
						Toast.makeText(VoicePlayerActivity.this, "已是第一集",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Cleared before the switch so further taps are dropped until
					// resetMediaPlayer's prepared, error or exception path sets it again.
					isPrepared = false;
					setIndex--;
					setIndexView.setText("第" + (setIndex + 1) + "集");
					resetMediaPlayer(setIndex);					
				}			
				
			}
		});

		nextImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(isPrepared){
					// The last index is size minus one; with 5 episodes, index 4 shows the toast.
					if (setIndex == setVoiceList.size() - 1) {
						Toast.makeText(VoicePlayerActivity.this, "已是最后一集",
								Toast.LENGTH_SHORT).show();
						return;
					}
					isPrepared = false;
					setIndex++;
					setIndexView.setText("第" + (setIndex + 1) + "集");
					resetMediaPlayer(setIndex);
				}				
			}
		});
	}
	
	
	/**
	 * Each call builds a fresh handler and a runnable that reposts itself. The runnable sends an
	 * empty message and reschedules itself every 1000 ms, and the handler reads the player's
	 * position to update the label and seek bar on the main thread.
	 */
	private void updateProress() {
		updateProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				currentPositionView.setText(formatLongToTimeStr(mediaPlayer.getCurrentPosition()));
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
			}
		};
		updateProgressRunnable = new Runnable() {
			@Override
			public void run() {
				updateProgressHandler.sendEmptyMessage(0);
				updateProgressHandler.postDelayed(this, 1000);
			}
		};
		updateProgressHandler.postDelayed(updateProgressRunnable,1000);

	}

	private void initControls() {
		preImageView = (ImageView) findViewById(R.id.pre_btn);
		pauseImageView = (ImageView) findViewById(R.id.pause_btn);
		nextImageView = (ImageView) findViewById(R.id.next_btn);
		setIndexView = (TextView) findViewById(R.id.pageIndex);
		backButton = (ImageButton) findViewById(R.id.ibtn_top_back);
		downLoadView = (ImageView) findViewById(R.id.voice_download_ico);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VoicePlayerActivity.this.finish();
			}
		});
		
		downLoadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The icon is hidden before the download starts; FileHelper also receives the
				// view.
				downLoadView.setVisibility(View.GONE);
				// Uses the same "voiceJoke" folder and the same title-based name pattern that the
				// load paths check with FileHelper.isFileExist.
				FileHelper.downLoadFile(downLoadView, VoicePlayerActivity.this, 
						currentVoiceSetInfo.getPlayUrl(), "voiceJoke", voiceTitle +"_"+currentVoiceSetInfo.getTitle()+".map3");
			}
		});
		
		imageView = (ImageView) findViewById(R.id.default_image);
		currentPositionView = (TextView) findViewById(R.id.start_time);
		maxDurtionView = (TextView) findViewById(R.id.end_time);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				// Only user drags seek; the poll's setProgress calls arrive with fromUser false,
				// so they don't move the player back.
				if (fromUser&&mediaPlayer!=null) {
					// The label shows the position from before the seek; the next poll shows the
					// new one.
					currentPositionView.setText(formatLongToTimeStr(mediaPlayer.getCurrentPosition()));
					mediaPlayer.seekTo(progress);
				}

			}
		});
	}

	/**
	 * Sets the episode's source on the calling thread and prepares it asynchronously; playback
	 * starts once the source is ready. On any exception the trace is printed, and on any exception
	 * or preparation error isPrepared is set again.
	 */
	private void resetMediaPlayer(int setIndex) {
		VoiceJokeInfo setInfo = setVoiceList.get(setIndex);
		// Updated first so the download button targets the episode that is now loading.
		currentVoiceSetInfo = setInfo;
		String fileName = voiceTitle+"_"+setInfo.getTitle()+".map3";
		boolean isFileExist = FileHelper.isFileExist(
				this, "voiceJoke",fileName);
		String path;
		if(isFileExist){
			path = FileHelper.getFile(VoicePlayerActivity.this, "voiceJoke", fileName).getPath();
		}else{
			path = setInfo.getPlayUrl();
		}
		// The field is null after onStop or when create returned null, so a fresh player is made
		// here.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// reset returns the player to the idle state, the only state in which setDataSource is
		// allowed.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					isPlaying = true;
					pauseImageView.setImageResource(R.drawable.pause);
					seekBar.setMax(mp.getDuration());
					maxDurtionView.setText(formatLongToTimeStr(mp.getDuration()));
					currentPositionView.setText("0:00");
					isPrepared = true;
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// An error after preparation returns false, so MediaPlayer treats it as
					// unhandled and calls the completion listener if one is set.
					if (isPrepared) {
						return false;
					}
					// An error during preparation re-enables the buttons and returns true to mark
					// the error handled.
					isPrepared = true;
					return true;
				}
			});
			// Returns at once; onPrepared or onError later ends the load.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			isPrepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			isPrepared = true;
		} catch (IOException e) {
			e.printStackTrace();
			isPrepared = true;
		}

	}

	public void createMediaPlayer(final String fileName, final String url) {
		// Each call builds a new cached pool and runs this one task on it.
		ExecutorService executorServiceForSet = Executors
				.newCachedThreadPool();
		executorServiceForSet.execute(new Runnable() {

			@Override
			public void run() {
				
				boolean isFileExist = FileHelper.isFileExist(
						VoicePlayerActivity.this, "voiceJoke",fileName);
				Uri uri;
				if(isFileExist){
					uri = Uri.fromFile(FileHelper.getFile(VoicePlayerActivity.this, "voiceJoke", fileName));
				}else{
					uri = Uri.parse(url);
				}				
				// create returns an already prepared player. stop moves it to the stopped state,
				// from which the prepare below is allowed. The worker keeps its own reference, since
				// onStop may release the player and null the field meanwhile.
				final MediaPlayer player = MediaPlayer.create(VoicePlayerActivity.this, uri);
				mediaPlayer = player;
				// A null from create ends the task without posting a message, so isPrepared stays
				// false and the buttons stay inert.
				if (player == null) {
					return;
				}
				player.stop();				
				// Advances to the next episode when one ends and stops after the last. Because the
				// worker thread has no Looper, MediaPlayer delivers this callback on the main
				// thread, where changing views is allowed.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						if (setIndex == setVoiceList.size() - 1) {
							return;
						}
						setIndex++;
						setIndexView.setText("第" + (setIndex + 1) + "集");
						resetMediaPlayer(setIndex);
					}

				});
				// prepare blocks this worker thread; failures are only printed, and the message
				// below is still posted.
				try {
					player.prepare();
					player.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// loadHandler was created on the main thread in onCreate, so its handleMessage
				// runs there.
				Message message = new Message();
				loadHandler.sendMessage(message);

			}

		});
		
	}
	
	/**
	 * Converts milliseconds to "m:ss", dropping any remainder under a second and padding seconds
	 * below 10. Example: 65000 gives 65 s, which is minute 1 and second 5, so "1:05". Minute
	 * counts above 60 are reduced modulo 60: 3725000 gives 62 minutes and is shown as "2:05".
	 */
	private String formatLongToTimeStr(int miSec) { 
	      int minute = 0; 
	      int second = miSec/1000; 
	       
	      if(second>=60){ 
	         minute = second/60; 
	         second = second%60; 
	      } 
	      if(minute>60){ 
	         minute = minute%60; 
	      }
	      String strtime;
	      
	      if(second<10){
	    	  strtime = minute + ":0" + second;
	      }else{
	    	  strtime = minute + ":" + second;
	      }
	      
	      return strtime; 
	 } 
	
	@Override
	public void onStop() {
		// The handler is null if the first load never reached updateProress.
		if(updateProgressHandler!=null){
			updateProgressHandler.removeCallbacks(updateProgressRunnable);
		}
		// After this the field is null; a later previous or next tap makes a new player in
		// resetMediaPlayer, while the pause button does nothing.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}	
		super.onStop();
	}
	
    

}
