/*
 * Plays a single video whose URL and title come from a serialized JokeInfo in the launching
 * intent, drawing onto a SurfaceView with play, pause, seek and exit controls. Creating the
 * surface starts a PlayVideo thread that prepares the shared MediaPlayer. The Ok listener then
 * enables the controls, applies any resume position and starts the upDateSeekBar loop, which asks
 * mHandler once a second to refresh the seek bar and elapsed time while flag is true. postSize
 * holds the position to resume at across surface loss. Exiting by the back key or the two top
 * buttons writes position, duration and play state to JokeApplication static fields, releases the
 * player and finishes.
 */
package com.torvenix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.entity.JokeInfo;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class VideoPlayActivity extends Activity implements View.OnClickListener {

	/**
	 * Runnable that drives the once-a-second progress refresh by reposting itself to mHandler
	 * while flag is true.
	 */
	private VideoPlayActivity.upDateSeekBar update;
	private MediaPlayer mediaPlayer;
	private SeekBar seekbar;
	private ImageButton btn_play;
	private SurfaceView surfaceView;
	private ImageButton joke_video_restart;
	private ImageButton change_screenSize;
	/**
	 * Gates the refresh loop: upDateSeekBar reposts itself only while this is true; completion and
	 * surface loss set it false, and pressing play while it is false starts a new loop.
	 */
	private boolean flag = true;
	/**
	 * Playback position in milliseconds to resume at, saved on pause or when the surface is
	 * destroyed; surfaceCreated consumes it and resets it to 0.
	 */
	private int postSize;
	private ImageButton backButton;
	/**
	 * Whether the last surface click showed the controls; the next click hides them when true.
	 */
	private boolean display;
	/**
	 * Start position in milliseconds from the videoSeek extra, used only when there is no saved
	 * postSize.
	 */
	private int seekSeekValue;
	/**
	 * Seek bar progress from the videoProgress extra; mHandler shows it once in place of the
	 * computed value, then clears it.
	 */
	private int seekProgressValue;
	private JokeInfo videoJokeInfos;
	private TextView TotalProgress;
	private TextView updateProgress;
	private RelativeLayout joke_video_progress;
	private RelativeLayout joke_video_seekBar;
	/**
	 * When non-empty at prepare time, Ok seeks once to the seek bar position and then clears it.
	 */
	String currentProTime_intent;
	private String url;
	private TextView joke_videotitle;
	/**
	 * Last progress computed by mHandler; on exit it is turned back into a millisecond position
	 * for JokeApplication.
	 */
	private int seekbarProgress = 0;
	private ProgressBar mainProgressBar;
	/**
	 * Start time that timesHandler message 1 measures the loading timeout against.
	 */
	private long sysstarttime;
	/**
	 * Runnable that keeps sending message 1 to timesHandler every 500 ms while the player is
	 * absent or not playing.
	 */
	private VideoPlayActivity.userInit userInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity上面的标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on for the whole window, in addition to the surface holder's own
		// keep-screen-on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		setListener();

	}

	private void init() {

		setContentView(R.layout.video_play);
		backButton = (ImageButton) findViewById(R.id.back);
		change_screenSize = (ImageButton) findViewById(R.id.change_screenSize);
		change_screenSize.setOnClickListener(this);
		backButton.setOnClickListener(this);

		seekbar = (SeekBar) findViewById(R.id.seekBar);// 实例化
		joke_video_restart = (ImageButton) findViewById(R.id.joke_video_restart);// 实例化

		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_play.setImageResource(R.drawable.restart_selector);

		// Both extras default to 0, which means no resume point.
		seekSeekValue = this.getIntent().getIntExtra("videoSeek", 0);
		seekProgressValue = this.getIntent().getIntExtra("videoProgress", 0);

		joke_video_restart.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		joke_video_restart.setEnabled(false);

		surfaceView = (SurfaceView) this.findViewById(R.id.joke_vodeo);
		// Fixes the surface buffer at screen width with a 4:3 height; a 1080-pixel-wide screen
		// gives 1080 by 810.
		surfaceView.getHolder().setFixedSize(
				getScreenWidth(getApplicationContext()),
				getScreenWidth(getApplicationContext()) * 3 / 4);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		// Playback does not start here; it waits for surfaceCreated, because the player needs the
		// holder as its display.
		surfaceView.getHolder().addCallback(new surFaceView());

		// The title and video URL are read from this extra immediately below.
		videoJokeInfos = (JokeInfo) this.getIntent().getExtras()
				.getSerializable("videoJokeInfo");
		TotalProgress = (TextView) this.findViewById(R.id.TotalProgress);
		updateProgress = (TextView) this.findViewById(R.id.updateProgress);
		joke_videotitle = (TextView) this.findViewById(R.id.joke_videotitle);
		joke_videotitle.setText(videoJokeInfos.getTitle());

		joke_video_progress = (RelativeLayout) findViewById(R.id.joke_video_progress);
		joke_video_seekBar = (RelativeLayout) findViewById(R.id.joke_video_seekBar);
		url = videoJokeInfos.getVideourl();
		mainProgressBar = (ProgressBar) findViewById(R.id.mainProgressBar);

		mediaPlayer = new MediaPlayer();
		update = new upDateSeekBar();
		userInit = new userInit();	
		// The play buttons stay unclickable until the player is prepared or loading fails.
		controlView(false);

	}

	/**
	 * 监听视频等相关对象
	 */
	private void setListener() {

		// 缓冲更新监听
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int percent) {

					}
				});

		// 播放完毕监听
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Ends the refresh loop after its next tick and shows the restart icon; with flag
			// false, the next play press starts a fresh loop.
			public void onCompletion(MediaPlayer mp) {
				flag = false;
				joke_video_restart.setImageResource(R.drawable.restart_selector);
				btn_play.setImageResource(R.drawable.restart_selector);

			}
		});

		// 准备完毕监听
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

			}
		});

		// 播放栏监听
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Maps bar progress to milliseconds: progress 50 of max 100 on a 120000 ms video
				// gives 60000.
				int value = seekbar.getProgress()
						* mediaPlayer.getDuration() / seekbar.getMax();
				mediaPlayer.seekTo(value);
				// Repeats the same seek, then refreshes the elapsed-time label.
				updateTime(seekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (display) {
					fullScreenControll(View.GONE);
					display = false;

				} else {
					if (mediaPlayer.isPlaying()) {
						joke_video_restart
								.setImageResource(R.drawable.pause_selector);
					} else {

						joke_video_restart
								.setImageResource(R.drawable.restart_selector);
					}
					fullScreenControll(View.VISIBLE);
					// 设置surfaceview的大小
					android.view.ViewGroup.LayoutParams lp = surfaceView
							.getLayoutParams();
					// Each showing pass also stretches the surface view to fill its parent.
					lp.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
					lp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;

					surfaceView.setLayoutParams(lp);
					display = true;

				}

			}
		});
	}

	/**
	 * Seeks to the position the seek bar represents, then writes the player's current position to
	 * the elapsed label.
	 */
	public void updateTime(SeekBar seekBar) {
		int value = seekbar.getProgress() * mediaPlayer.getDuration()
				/ seekbar.getMax();
		mediaPlayer.seekTo(value);
		updateProTime(getShowTime(mediaPlayer.getCurrentPosition()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both exit paths already release the player and set it to null, so this releases only
		// when the activity ends some other way, avoiding a second release.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			postSize = 0;
		}
		
		  System.gc();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
		case R.id.change_screenSize:
			// Rebuilds the position from the last refresh: progress 25 of max 100 on a 200000 ms
			// video stores 50000 ms.
			JokeApplication.mediaPlayCurrentPostion = seekbarProgress
					* mediaPlayer.getDuration() / seekbar.getMax();
			JokeApplication.mediaPlayGetDuration = mediaPlayer.getDuration();
			JokeApplication.isPlaying = mediaPlayer.isPlaying();

			// Only a playing player is stopped before release; once released it is unusable, hence
			// the null.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			} else {
				mediaPlayer.release();
			}
			mediaPlayer = null;
			postSize = 0;
			seekSeekValue = 0;

			this.finish();
			break;
		case R.id.joke_video_restart:
		case R.id.btn_play:
			if (mediaPlayer.isPlaying()) {

				mediaPlayer.pause();
				// Records where playback paused so that a surface loss resumes from here.
				postSize = mediaPlayer.getCurrentPosition();
				joke_video_restart.setBackgroundResource(0);
				joke_video_restart.destroyDrawingCache();
				joke_video_restart.setImageResource(R.drawable.restart_selector);
				btn_play.setImageResource(R.drawable.restart_selector);
				joke_video_restart.setVisibility(View.VISIBLE);
			} else {

				// After completion the refresh loop has ended, so it is restarted before playing.
				if (!flag) {
					flag = true;
					new Thread(update).start();
				}

				mediaPlayer.start();
				joke_video_restart.setVisibility(View.GONE);
				btn_play.setImageResource(R.drawable.pause_selector);
			}

			break;
		}
	}

	public void updateProTime(String s) {
		// An empty string means read the live player position instead.
		if (TextUtils.isEmpty(s)) {
			updateProgress
					.setText(getShowTime(mediaPlayer.getCurrentPosition()));
		} else {
			updateProgress.setText(s);
		}
	}

	/**
	 * 视频播放线程
	 * 
	 */
	class PlayVideo extends Thread {

		int post = 0;

		public PlayVideo(int post) {
			this.post = post;
		}

		/**
		 * prepare() blocks, so it runs on this worker thread; the Ok listener continues once it
		 * finishes.
		 */
		public void run() {
			Message message = Message.obtain();

			try {
				
				// reset returns the player to idle so a data source can be set again, including
				// when a recreated surface resumes.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setOnPreparedListener(new VideoPlayActivity.Ok(post));
				mediaPlayer.prepare();

			} catch (Exception e) {
				// Any failure sends message 2, which hides the spinner, re-enables the buttons and
				// shows a load-error toast.
				message.what = 2;
				timesHandler.sendMessage(message);
			}
			super.run();
		}
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();

	}

	@SuppressLint("SimpleDateFormat")
	public String getShowTime(long time) {
		SimpleDateFormat sdf;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Switches to HH:mm:ss for times of 60 minutes or longer. Example: 75000 ms shows as
		// "01:15".
		if ((time / (1000 * 60)) >= 60) {
			sdf = new SimpleDateFormat("HH:mm:ss");
		} else {
			sdf = new SimpleDateFormat("mm:ss");
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String showTime = sdf.format(calendar.getTime());
		return showTime;
	}

	class Ok implements MediaPlayer.OnPreparedListener {
		/**
		 * Shadows the activity's postSize and holds the resume position handed in by PlayVideo.
		 */
		int postSize;

		public Ok(int postSize) {
			this.postSize = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mainProgressBar.setVisibility(View.GONE);
			joke_video_restart.setVisibility(View.GONE);
			joke_video_restart.setEnabled(true);
			controlView(true);

			// Starts the surface-click toggle in the controls-hidden state.
			display = false;
			Message msg = new Message();
			msg.what = 0;
			// Message 0 fills in the total duration and the starting elapsed time.
			timesHandler.sendMessage(msg);

			if (currentProTime_intent != null && !TextUtils.isEmpty(currentProTime_intent)) {
				updateTime(seekbar);
				currentProTime_intent = null;
			}
			if (mediaPlayer != null) {
				boolean isplaying = VideoPlayActivity.this.getIntent()
						.getBooleanExtra("isplaying", false);
				// Auto-starts only when the intent's isplaying extra is true; otherwise it waits
				// for the play button.
				if (isplaying) {
					mediaPlayer.start();
					btn_play.setImageResource(R.drawable.pause_selector);
				} else {
					btn_play.setImageResource(R.drawable.restart_selector);
				}

				// A resume position from the surface takes precedence over the intent's videoSeek
				// value.
				if (postSize > 0) {
					mediaPlayer.seekTo(postSize);
				} else if (seekSeekValue > 0) {
					mediaPlayer.seekTo(seekSeekValue);

					postSize = seekSeekValue;
				}
				seekbar.setProgress(seekProgressValue);
				// Starts the refresh loop; flag decides whether it keeps rescheduling.
				new Thread(update).start();
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so it may touch views; a null player ends the loop by
			// clearing flag.
			if (mediaPlayer == null) {
				flag = false;
			} else if (mediaPlayer.isPlaying()) {
				updateProTime("");
				flag = true;
				int position = mediaPlayer.getCurrentPosition();
				int mMax = mediaPlayer.getDuration();
				int sMax = seekbar.getMax();
				// Example: 30000 ms into a 120000 ms video with max 100 gives progress 25.
				seekbarProgress = position * sMax / mMax;
				if (seekProgressValue != 0) {
					seekbar.setProgress(seekProgressValue);
					seekProgressValue = 0;

				} else {
					seekbar.setProgress(position * sMax / mMax);
				}
			}
		}

	};

	Handler timesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				TotalProgress
				.setText("/"
						+ getShowTime(mediaPlayer
								.getDuration()));
				updateProgress
				.setText(getShowTime(mediaPlayer
								.getCurrentPosition()));
				break;
			case 1:
				long sysendtime = System.currentTimeMillis();
				long time = (sysendtime - sysstarttime) / 1000;
				// Elapsed whole seconds: 16000 ms gives 16, over the 15-second limit, so loading
				// is abandoned with a timeout toast.
				if (time > 15) {
					mainProgressBar.setVisibility(View.GONE);
					controlView(true);
					Toast.makeText(VideoPlayActivity.this, "网络连接超时,请重试!", Toast.LENGTH_SHORT)
							.show();
					timesHandler.removeCallbacks(userInit);
				} else {
					// Under the limit, the check runs again in a second.
					timesHandler.postDelayed(userInit, 1000);
				}
				break;
			case 2:
				mainProgressBar.setVisibility(View.GONE);
				controlView(true);
				Toast.makeText(VideoPlayActivity.this, "视频加载失败,请重试!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	class upDateSeekBar implements Runnable {
		/**
		 * The first tick comes from the thread that starts this runnable; later ticks run on the
		 * main thread through postDelayed.
		 */
		public void run() {
			mHandler.sendMessage(Message.obtain());
			if (flag) {
				mHandler.postDelayed(update, 1000);
			}
		}
	}

	private class surFaceView implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Three cases: resume from postSize after surface loss, start from the intent's
			// videoSeek, or start at 0.
			if (postSize > 0 && url != null) {
				new PlayVideo(postSize).start();
				flag = true;
				int sMax = seekbar.getMax();

				int mMax = mediaPlayer.getDuration();
				// Sets the bar from the saved position before postSize is cleared; PlayVideo
				// already holds its own copy.
				seekbar.setProgress(postSize * sMax / mMax);
				postSize = 0;

			} else if (seekSeekValue > 0) {

				mediaPlayer.seekTo(seekSeekValue);
				postSize = seekSeekValue;
				new PlayVideo(postSize).start();
				flag = true;
				seekbar.setProgress(seekProgressValue);

			} else {

				new PlayVideo(0).start();
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			// Only a playing player saves its position; clearing flag stops the refresh loop until
			// playback resumes.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
			}

		}
	}

	/**
	 * The parameter is a View visibility constant that shadows the field, applied to every overlay
	 * control together.
	 */
	private void fullScreenControll(int flag) {
		joke_video_progress.setVisibility(flag);
		change_screenSize.setVisibility(flag);
		joke_video_seekBar.setVisibility(flag);
		btn_play.setVisibility(flag);
		joke_videotitle.setVisibility(flag);
		backButton.setVisibility(flag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// This local flag shadows the field; true reports the back key as handled.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mainProgressBar.setVisibility(View.GONE);
			controlView(true);
			// Same save-and-release steps as the back button click.
			JokeApplication.mediaPlayCurrentPostion = seekbarProgress
					* mediaPlayer.getDuration() / seekbar.getMax();

			JokeApplication.mediaPlayGetDuration = mediaPlayer.getDuration();
			JokeApplication.isPlaying = mediaPlayer.isPlaying();

			if (mediaPlayer.isPlaying()) {

				mediaPlayer.stop();
				mediaPlayer.release();

			} else {
				mediaPlayer.release();
			}

			mediaPlayer = null;
			postSize = 0;
			seekSeekValue = 0;

			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	class userInit implements Runnable {
		public void run() {
				// Keeps polling while nothing is playing; each pass sends message 1 for the
				// timeout check.
				if (mediaPlayer==null||!mediaPlayer.isPlaying()) {					
				Message msg=new Message();
				msg.what = 1;
				timesHandler.sendMessage(msg);
				timesHandler.postDelayed(userInit, 500);
			}
		}
	}
	
/**
 * Changes only clickability; visibility is handled by the other methods.
 */
public void controlView (boolean isClickable ) { 
	
	if(isClickable){
		btn_play.setClickable(true);
		joke_video_restart.setClickable(true);
	}else{		
		btn_play.setClickable(false);
		joke_video_restart.setClickable(false);		
	}
	}

}
