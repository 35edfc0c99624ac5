/*
 * Plays one video from a list passed in the intent on a full-screen surface, with overlay
 * controls, a screenshot preview, a video-list overlay, an equalizer and an optional auto-stop
 * timer. Playback state is shared through PreferenceStore preferences ("songPath", "file_pos",
 * "cur_pos", "count") and a stored resume list. The order is: onCreate builds the MediaPlayer in
 * loadMedia, surfaceCreated attaches the display and starts an asynchronous prepare, and
 * onPrepared starts playback, seeks and attaches the equalizer. Next, previous and a return from
 * the background never reuse the player: they write the new state to preferences, start a fresh
 * instance of this activity and finish this one. PlayerControls drives playback through the
 * Listener methods near the end.
 */
package com.zenlavex.toolbox.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.adapter.VideoAdapter;
import app.callbacks.IndexListener;
import app.model.RecentVideo;
import app.model.ResumedVideo;
import app.prefs.ClickCounter;
import app.prefs.PlayerControls;
import app.prefs.PreferenceHolder;
import app.prefs.PreferenceStore;
import app.player.equalizer.PlaybackStopTask;
import helpers.AdsInitializer;

import com.zenlavex.toolbox.R;
import com.zenlavex.toolbox.Utills.SV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VPActivity extends AppCompatActivity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, PlayerControls.Listener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener,IndexListener
		 {
	public SV videoSurface;
	/**
	 * Created in loadMedia and released and nulled in exit and surfaceDestroyed. The Listener
	 * methods below check for null because either of those may already have run.
	 */
	public MediaPlayer mediaPlayer;
	/**
	 * Set to this in onCreate, so finishing through it is the same as calling finish().
	 */
	public Activity parentActivity;
	public View loadingView;
	public PlayerControls playerControls;
	/**
	 * Set true by the completion wrapper installed in onPrepared, and cleared when a choice is
	 * made in the resume dialog.
	 */
	public boolean videoFinished;

	public PreferenceStore appPrefs;
	/**
	 * Index into videoList read from "file_pos" in onCreate and used to pick the title. playNext
	 * and playPrevious read the preference again into locals of the same name.
	 */
	public int filePosition;
	/**
	 * Cycles 0, 1, 2, 0 on each tap of the bottom rotation button. It selects stretch, then half
	 * size, then aspect fit.
	 */
	public int rotationState = 0;
	public SurfaceHolder videosurfaceHolder;


	/*forward backward layer*/
	public LinearLayout forwardBackwardLayout,backwardAnimationLayout,forwardAnimationLayout;

	/**
	 * Set only in onPause. onResume reads it to decide whether to restart the activity.
	 */
	public boolean paused = false;
	/* Video Player lock unlock button */

	public ImageButton lockButton;

	/**
	 * True while next or previous hands over to a new instance, so the following onPause writes 0
	 * to "cur_pos" instead of the live position.
	 */
	public boolean switchingVideo=false;

	/* Bottom Fragment Pause button */
	public ImageView pauseButton;

	/**
	 * Created on every prepare in initEqualizer and released in onDestroy.
	 */
	public Equalizer equalizer;

	/*night moon*/
	public boolean nightMode=false;



	/**
	 * Reported to PlayerControls through isComplete. Set by onCompletion and cleared wherever
	 * playback is started.
	 */
	public boolean		playbackEnded=false;

	/*VideoList Layout*/
	public List<RecentVideo> videoList;



	/**
	 * Non-null only when the system recreates the activity. onPrepared then seeks to the saved
	 * "pos" instead of offering a resume.
	 */
	public Bundle savedState;
	/*screenshot*/
	public LinearLayout screenshotLayout;
	public Button screenshotSaveButton,screenshotShareButton;
	public ImageView screenshotHolder;
	/**
	 * Filled by PixelCopy when the screenshot button is pressed. The save and share buttons read
	 * it when they are pressed.
	 */
	public Bitmap screenshotBitmap;

	/**
	 * Points at the shared PreferenceHolder instance, which initEqualizer creates on first use.
	 */
	public PreferenceHolder equalizerHelper;

	/*back press***********/
	public LinearLayout videoListLayout;

	/*adapter**********/
	public RecyclerView videoRecyclerView;
	public VideoAdapter videoAdapter;
	public GridLayoutManager gridLayoutManager;

	/**
	 * Loaded once in onCreate. It is shown on back press after more than one counted click, or
	 * when a screenshot is saved, and only if loading has finished.
	 */
	public InterstitialAd interstitialAd;


	/**
	 * The screenshot button's listener; the task that shows the copied frame reads the player
	 * through it.
	 */
	public abstract class StopRunnable implements View.OnClickListener {
		/**
		 * Captured when the listener is built, so it always refers to the instance that created
		 * the screenshot button listener.
		 */
		public final VPActivity activity = VPActivity.this;
	}

	@Override
	public void exit() {
		// Reset, release and null, in the same order as surfaceDestroyed, so later null checks
		// skip the player instead of touching a released one.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		finish();

	}



	/**
	 * Called from onPrepared with the player's audio session, so the effect applies only to this
	 * video's audio. It needs the player to exist, which onPrepared guarantees.
	 */
	public void initEqualizer(int audioSessionId) {
		if (PreferenceHolder.instance == null) {
			PreferenceHolder.instance = new PreferenceHolder();
		}
		equalizerHelper = PreferenceHolder.instance;
		// The static preferences and editor are overwritten on each call, so every player instance
		// reads the same "equalizerPreference" file.
		PreferenceHolder.preferences = VPActivity.this.getSharedPreferences("equalizerPreference", Context.MODE_PRIVATE);
		PreferenceHolder.editor = PreferenceHolder.preferences.edit();

		// Priority 1000 asks for control of the effect ahead of lower-priority users of the same
		// session.
		equalizer = new Equalizer(1000, audioSessionId);
		equalizer.setEnabled(true);

		int presetPos = PreferenceHolder.preferences.getInt("position", 0);

		// A stored "position" of 0 means custom band levels. Any other value n selects preset n -
		// 1, so position 1 maps to preset 0.
		if (presetPos == 0) {

			for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
				int progress = PreferenceHolder.preferences.getInt("seek_" + i, 1500);

				final short minEqualizer = equalizer.getBandLevelRange()[0];
				Log.i("seek_" + i, ":" + progress);

				// Stored seek values start from 0, so the band's minimum level in millibels is
				// added back. With a range starting at -1500, the default of 1500 gives 0 mB,
				// which is flat.
				equalizer.setBandLevel(i, (short) (progress + minEqualizer));
			}
		} else
			equalizer.usePreset((short) (presetPos - 1));
	}

	/**
	 * Builds a new single-column adapter each time the list overlay is opened. It passes the
	 * stored "path" (empty when preferences are missing) and the "player" tag.
	 */
	public void loadVideos(View view) {

		videoRecyclerView = view.findViewById(R.id.video_RecyclerView);
		gridLayoutManager = new GridLayoutManager(this, 1);
		videoAdapter = new VideoAdapter(this, videoList,
				appPrefs.preferences != null ? appPrefs.preferences.getString("path", "") : "", "player");
		videoRecyclerView.setHasFixedSize(true);
		videoRecyclerView.setLayoutManager(gridLayoutManager);
		videoRecyclerView.setAdapter(videoAdapter);

	}

	/*stop timer code*/
	public int elapsedSeconds = 0;
	/**
	 * Auto-stop limit in seconds, read from "myTimer" in loadMedia. The timer finishes the
	 * activity when elapsedSeconds reaches it.
	 */
	public int timerLimit = 0;
	/**
	 * Created only when the "switch" preference is on, and cancelled in onDestroy.
	 */
	public Timer countdownTimer;

	/*back press***********/
	@Override
	public void onBackPressed() {
		// Back closes the topmost overlay first, the video list and then the screenshot preview.
		// Only when neither is visible does it leave the player.
		if (videoListLayout.getVisibility()==View.VISIBLE){
		videoListLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.fade_transition_right_to_left_animations));
		videoListLayout.setVisibility(View.GONE);
		// The static flag must be cleared together with the visibility, or PlayerControls would
		// keep treating the list as open.
		PlayerControls.videoListOpen =false;
		playerControls.setEnabled(true);
		playerControls.showControls(0);
		}else {
			if (screenshotLayout.getVisibility()==View.VISIBLE){
				screenshotLayout.setVisibility(View.GONE);
				playerControls.setEnabled(true);
				playerControls.setVisibility(View.VISIBLE);
			}else {
				// The ad is considered only after more than one counted click, and only if it has
				// loaded. The activity finishes in every case.
				if (ClickCounter.count>1){
				if (interstitialAd.isLoaded()){
					interstitialAd.show();
				}
			}

				parentActivity.finish();
			}

		}

	}

	/**
	 * Set by onResume when the resume list has an entry for the current "songPath". It makes
	 * onPrepared show the resume dialog instead of starting at once.
	 */
	public boolean resumeAvailable=false;
	/**
	 * Position in milliseconds taken from the matching resume entry. The Resume button in the
	 * dialog seeks to it.
	 */
	public int resumePosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before setContentView, because requestWindowFeature
		// has no effect once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on for as long as this window is shown during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);




		savedState = savedInstanceState;
		setContentView(R.layout.activity_video_player);
		AdsInitializer.initialize(this);



		/*Interstitial Ad load function*/

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		AdRequest adRequest = requestBuilder.build();
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);


		forwardBackwardLayout=findViewById(R.id.forwardBackwardAnimationLayout);

		backwardAnimationLayout=findViewById(R.id.backwardAnimationLayout);
		forwardAnimationLayout=findViewById(R.id.forwardAnimationLayout);

		/*Video List get function************/
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Next, previous and the restart in onResume all pass the same list forward under this
			// extra.
			videoList = extras.getParcelableArrayList("videoList");

		}

		screenshotLayout=findViewById(R.id.screenshotHolderLayout);
		screenshotSaveButton=findViewById(R.id.screenshotSaveBtn);
		screenshotShareButton=findViewById(R.id.screenshotShareBtn);
		screenshotHolder=findViewById(R.id.screenshotHolder);


		parentActivity = this;
		/*Check and set screen orientation*/
		appPrefs = PreferenceStore.getInstance(this);
		// The stored "screen" flag fixes the starting orientation, so each new instance opens in
		// the orientation last chosen with the rotate button.
		boolean isLandscape=appPrefs.preferences != null ? appPrefs.preferences.getBoolean("screen", false) : false;
		if (isLandscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if (!isLandscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		videoSurface = findViewById(R.id.videoSurface);
		loadingView = findViewById(R.id.loading);



		lockButton = findViewById(R.id.lock_unlock);

		// Stays hidden until the lock button in the controls hides the controls and shows it.
		lockButton.setVisibility(View.GONE);

		String[] proj = {MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.TITLE};



		videosurfaceHolder = videoSurface.getHolder();
		// The surface callbacks drive preparation: surfaceCreated calls prepareAsync and
		// surfaceDestroyed releases the player.
		videosurfaceHolder.addCallback(this);
		loadingView.setVisibility(View.VISIBLE);

		filePosition = appPrefs.preferences != null ? appPrefs.preferences.getInt("file_pos", 0) : 0;

		int mCurrentPosition = appPrefs.preferences != null ? appPrefs.preferences.getInt("cur_pos", 0) : 0;
		Log.d("newfilepos", String.valueOf(filePosition));
		String mediaPlayerData=appPrefs.preferences != null ? appPrefs.preferences.getString("songPath", "") : "";
		// The player is created here, synchronously. surfaceCreated arrives later, after layout,
		// and relies on it already existing.
		loadMedia(mediaPlayerData);

		// An audio session id exists as soon as the MediaPlayer is constructed, so it can be
		// stored before preparation.
		int sessionId = mediaPlayer.getAudioSessionId();
		appPrefs.preferences.edit().putInt("sessionId", sessionId).apply();



		videoSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				playerControls.handleSurfaceTouch(0);
				// Returning false leaves the touch unconsumed after PlayerControls has been told
				// about it.
				return false;
			}
		});
		/**
		 * Player controls Action mode defined in here
		 *  ***************/

		PlayerControls.Builder builder = new PlayerControls.Builder(this, this);
		builder.surfaceView = videoSurface;
		builder.canSeekVideo = true;
		builder.canControlVolume = true;
		builder.canControlBrightness = true;
		builder.exitIcon = R.drawable.video_top_back;
		builder.pauseIcon = R.drawable.ic_media_pause;
		builder.playIcon = R.drawable.ic_media_play;
		builder.shrinkIcon = R.drawable.ic_media_fullscreen_shrink;
		builder.stretchIcon = R.drawable.ic_media_fullscreen_stretch;
		builder.scaleIcon = R.drawable.ic_stretch;
		builder.rotationIcon = R.drawable.ic_rotation;

		builder.surfaceContainer = findViewById(R.id.videoSurfaceContainer);

		// The control views are inflated by PlayerControls. The buttons below are looked up inside
		// its root view, not in the activity layout.
		playerControls = new PlayerControls(builder);

		View rootView = playerControls.getRootView();

		final ImageView bottomRotation = rootView.findViewById(
				R.id.bottom_rotation);
		bottomRotation.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Most buttons bump ClickCounter.count, which onBackPressed checks before
						// it shows the ad.
						ClickCounter.count++;
						// Example on a 1080x1920 portrait screen with a 16:9 video: stretch gives
						// 1080x1920, shrink gives 540x303 and fit gives 1080x607. The icon is
						// changed each time to match the new state.
						switch (rotationState) {
							case 0:
								int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
								int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

								ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();
								layoutParams.height = screenHeight;
								layoutParams.width = screenWidth;
								videoSurface.setLayoutParams(layoutParams);
								rotationState++;
								bottomRotation.setImageResource(R.drawable.ic_100);
								break;
							case 1:

								shrinkSurface();
								rotationState++;
								bottomRotation.setImageResource(R.drawable.ic_fit_screen);
								break;
							case 2:

								fitSurfaceToScreen();
								rotationState = 0;
								bottomRotation.setImageResource(R.drawable.ic_stretch);
								break;
						}
					}
				});


		final ImageButton screenRotation = rootView.findViewById(
				R.id.scrn_rot_btn);
		screenRotation.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCounter.count++;
						// This reads the display rotation. A rotation of 90 or 180 degrees picks an
						// orientation, but the isLandscape branch below always overrides that
						// choice, so only the toggle and the stored "screen" flag take effect.
						int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
						switch (rotation) {
							case Surface.ROTATION_180:
								setRequestedOrientation(
										ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								break;
							case Surface.ROTATION_90:
								setRequestedOrientation(
										ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								break;
						}
						// Toggles using the requested orientation, not the physical one. The
						// result is committed to "screen" synchronously, so instances started
						// later open the same way.
						if (isLandscape()) {
							setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							SharedPreferences.Editor editor = appPrefs.preferences.edit();
							editor.putBoolean("screen", false);
							editor.commit();
						} else {
							setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							SharedPreferences.Editor editor = appPrefs.preferences.edit();
							editor.putBoolean("screen", true);
							editor.commit();
						}

					}
				});

		ImageView lockScreenButton = rootView.findViewById(
				R.id.lock_scrn);
		lockScreenButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCounter.count++;
						Toast.makeText(VPActivity.this, "Lock", Toast.LENGTH_SHORT).show();
						// Locking only hides the controls and shows the unlock button. Playback
						// and surface touches are left alone.
						playerControls.setVisibility(View.GONE);
						lockButton.setVisibility(View.VISIBLE);
					}
				});

		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickCounter.count++;

				playerControls.setVisibility(View.VISIBLE);
				lockButton.setVisibility(View.GONE);

			}
		});


		ImageButton headphonesButton = rootView.findViewById(
				R.id.headphones_btn);
		headphonesButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks "audio_status" and saves the current position before finishing.
						// The onPause that follows finish also writes the position.
						SharedPreferences.Editor editor = appPrefs.preferences.edit();
						editor.putBoolean("audio_status", true);
						editor.commit();

						appPrefs.preferences.edit().putInt("cur_pos", mediaPlayer.getCurrentPosition()).apply();
						finish();
					}
				});

		final ImageView nightButton = rootView.findViewById(
				R.id.night_btn);
		nightButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCounter.count++;
						View nightView=findViewById(R.id.night_view);
						// The night view is an overlay that is shown or hidden. Only this flag
						// tracks which state it is in.
						if (!nightMode) {
							nightMode=true;
							nightView.setVisibility(View.VISIBLE);
							nightButton.setImageResource(R.drawable.blue_moon);
						} else {
							nightMode=false;
							nightView.setVisibility(View.GONE);
							nightButton.setImageResource(R.drawable.normal_moon);

						}
					}
				});


		/**
		Screenshot code
		 */
		ImageView screenshotButton = rootView.findViewById(
				R.id.screenshotBtn);
		screenshotButton.setOnClickListener(
				new StopRunnable() {
					@Override
					public void onClick(View v) {

						ClickCounter.count++;

						// The bitmap takes the surface's current size. createBitmap throws when
						// the width or height is zero, so the surface must already be laid out.
						screenshotBitmap = Bitmap.createBitmap(
								videoSurface.getWidth(), videoSurface.getHeight(),
								Bitmap.Config.ARGB_8888);
						// The copy result arrives on this dedicated thread, not the UI thread, so
						// success is passed to runOnUiThread. The thread quits after the single
						// callback, whatever the result.
						HandlerThread handlerThread = new HandlerThread("PixelCopier");
						handlerThread.start();
						PixelCopy.request(
								videoSurface,
								 screenshotBitmap,
								copyResult -> {
									if (copyResult == PixelCopy.SUCCESS) {
											runOnUiThread(new PlaybackStopTask(this));
									} else {
										Toast.makeText(VPActivity.this, "Failed to copyPixels: "
												+ copyResult, Toast.LENGTH_LONG).show();
									}
									handlerThread.quitSafely();
								},
								new Handler(handlerThread.getLooper())
						);

						// Both preview listeners are replaced on every screenshot click. They read
						// screenshotBitmap when pressed, so each uses the latest copy.
						screenshotSaveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Saving shows the ad if it has loaded and resets the click count,
								// so the back-press ad waits for new clicks.
								if (interstitialAd.isLoaded()){
									interstitialAd.show();
									ClickCounter.count=0;
								}

								screenshotLayout.setVisibility(View.GONE);
								playerControls.setEnabled(true);

								// insertImage stores the bitmap in the device gallery and returns
								// a content URI string.
								Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), screenshotBitmap, "title", null));
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("image/jpg");
								i.putExtra(Intent.EXTRA_STREAM, uri);
								i.putExtra(Intent.EXTRA_TEXT, "");
								playerControls.setVisibility(View.VISIBLE);


							}
						});

						screenshotShareButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ClickCounter.count++;

								screenshotLayout.setVisibility(View.GONE);
								playerControls.setEnabled(true);
								playerControls.setVisibility(View.VISIBLE);


								// Each press of share inserts another copy into the gallery and
								// then opens the system chooser.
								Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), screenshotBitmap, "title", null));
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("image/jpg");
								i.putExtra(Intent.EXTRA_STREAM, uri);
								i.putExtra(Intent.EXTRA_TEXT, "This Screenshot is sent from HD Video Player");
								startActivity(Intent.createChooser(i, "Share using"));

							}
						});



					}

				});


		/*VideoList code Starts Here*/
		ImageView innerVideoListIcon = rootView.findViewById(R.id.innerVideoListIcon);
		videoListLayout = rootView.findViewById(R.id.innerVideoListHolderLayout);
		// Tapping the overlay outside its list closes it, with the same steps as the back key.
		videoListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickCounter.count++;

					videoListLayout.setAnimation(AnimationUtils.loadAnimation(VPActivity.this,R.anim.fade_transition_right_to_left_animations));
					videoListLayout.setVisibility(View.GONE);
					PlayerControls.videoListOpen =false;
					playerControls.setEnabled(true);
					playerControls.showControls(0);

			}
		});

		innerVideoListIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickCounter.count++;

				videoListLayout.setVisibility(View.VISIBLE);
				// PlayerControls.videoListOpen is static, so it is shared by every instance,
				// until the next instance's overlay clears it.
				PlayerControls.videoListOpen =true;
				videoListLayout.setAnimation(AnimationUtils.loadAnimation(VPActivity.this,R.anim.fade_transition_left_to_right_animation));
				// Controls are disabled while the list is open and re-enabled when it closes, by
				// back or by a tap on the overlay.
				playerControls.setEnabled(false);
				/*Video List show function***************/
				loadVideos(rootView);


			}
		});



/*Video List Code Ends Here*/


		/*
		 Player Back button defined actions
		 */
		ImageButton backButton = rootView.findViewById(
				R.id.palyer_back);
		backButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCounter.count++;

						// Leaves without the ad check that onBackPressed applies.
						parentActivity.finish();
					}
				});
		/*
		Next Button defined actions
		 */

		ImageView nextButton = rootView.findViewById(
				R.id.next_btn);
		nextButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCounter.count++;

						playNext();

					}
				});

		/*
		Previous Button defined actions
		 */
		ImageView previousButton = rootView.findViewById(
				R.id.pre_btn);
		previousButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickCounter.count++;

						playPrevious();

					}
				});

		/*
		Pause Button
		 */
		pauseButton = rootView.findViewById(
				R.id.bottom_pause);


		TextView songDetails = rootView.findViewById(R.id.top_title);

		// Needs videoList from the extras, with filePosition within its bounds.
		songDetails.setText(videoList.get(filePosition).title);



	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("destroy","destroy");
		// Clears "cur_pos" as the instance dies. The position saved in onPause stays in the resume
		// list, and onResume restores it from there.
		appPrefs.preferences.edit().putInt("cur_pos", 0).apply();
		// Cancelling stops the countdown from finishing an activity that is already gone.
		if (countdownTimer!=null)
		countdownTimer.cancel();
		if (equalizer!=null)
		equalizer.release();

	}


	@Override
	public void onPause() {
		super.onPause();

		paused = true;
		if (mediaPlayer != null) {
			// During next or previous, "cur_pos" is cleared for the incoming video, while the
			// resume list below still records where the outgoing one stopped.
			if (switchingVideo){
				appPrefs.preferences.edit().putInt("cur_pos", 0).apply();
				switchingVideo=false;
			}else {
				appPrefs.preferences.edit().putInt("cur_pos", mediaPlayer.getCurrentPosition()).apply();
			}


			// A video paused at its end, with position equal to duration, is not added. For
			// example, with a duration of 60000 ms and a position of 60000 it is skipped.
			if (mediaPlayer.getDuration()>mediaPlayer.getCurrentPosition()){

				boolean videoAlreadyExist=false;

				// Works on a copy of the stored list, then removes one entry for this path before
				// appending the new one. Repeated pauses of one video therefore replace its entry
				// instead of adding more.
				ArrayList<ResumedVideo> resumedVideos=new ArrayList<>();

				if (PreferenceStore.instance.getResumedVideos()!=null) {
					for (ResumedVideo resumedVideo : PreferenceStore.instance.getResumedVideos()) {

						resumedVideos.add(resumedVideo);

					}
				}
				ResumedVideo tempResume= new ResumedVideo(
						appPrefs.preferences != null ? appPrefs.preferences.getString("tempSongPath", "") : "",
						mediaPlayer.getCurrentPosition());

				for (ResumedVideo resumedVideo : resumedVideos) {


					// The key is "tempSongPath", the path snapshotted in the last onResume, not
					// the live "songPath", which playNext may already have changed.
					if (resumedVideo.url.equals(appPrefs.preferences != null ? appPrefs.preferences.getString("tempSongPath", "") : "")){
						videoAlreadyExist=true;
						tempResume=resumedVideo;
					}




				}



				if (videoAlreadyExist){
					resumedVideos.remove(tempResume);
				}

				resumedVideos.add(new ResumedVideo(
						appPrefs.preferences != null ? appPrefs.preferences.getString("tempSongPath", "") : "",
						mediaPlayer.getCurrentPosition()));
				PreferenceStore.instance.setResumedVideos(resumedVideos);


			}

		}

	}


	@Override
	public void onPrepared(MediaPlayer player) {


						loadingView.setVisibility(View.GONE);
						videoSurface.setVisibility(View.VISIBLE);

						// Three starts are possible. A recreated activity seeks to its saved "pos"
						// (0 if absent). A known resume point asks the user first. Otherwise
						// playback starts at "cur_pos", which is 0 after next or previous.
						if (savedState != null) {
							mediaPlayer.start();
							mediaPlayer.seekTo(savedState.getInt("pos"));
							fitSurfaceToScreen();
							playbackEnded=false;

						} else if (resumeAvailable){
							// Playback waits for a choice in the dialog. Dismissing it without
							// choosing leaves the player prepared but not started.
							final Dialog dialog = new Dialog(this);
							dialog.setContentView(R.layout.video_resume_dialog);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							TextView txtResume=dialog.findViewById(R.id.txtResume);
							TextView txtStartOver=dialog.findViewById(R.id.txtStartOver);
							txtResume.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mediaPlayer.start();
									mediaPlayer.seekTo(resumePosition);
									fitSurfaceToScreen();
									playbackEnded=false;
									videoFinished=false;

									dialog.dismiss();
								}
							});

							txtStartOver.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mediaPlayer.start();
									mediaPlayer.seekTo(0);
									fitSurfaceToScreen();
									playbackEnded=false;
									videoFinished=false;

									dialog.dismiss();
								}
							});

							dialog.show();

						}else {
							mediaPlayer.start();
							// This local shadows the field resumePosition and reads the preference
							// instead.
							int  resumePosition=appPrefs.preferences != null ? appPrefs.preferences.getInt("cur_pos", 0) : 0;
							mediaPlayer.seekTo(resumePosition);
							fitSurfaceToScreen();
							playbackEnded=false;

						}


						// Attached on every prepare, so stored band levels or presets apply to
						// each new video.
						initEqualizer(mediaPlayer.getAudioSessionId());


		// This replaces the activity itself as completion listener (set in loadMedia). From here
		// on, completion sets videoFinished and hands on to onCompletion below, which updates
		// playbackEnded and the pause icon.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoFinished=true;
				VPActivity.this.onCompletion(mp);
			}
		});

	}



	@Override
	public void onResume() {

		super.onResume();
		resumeAvailable=false;



		boolean alreadyExist;

		ArrayList<ResumedVideo> resumedVideoStore = PreferenceStore.instance.getResumedVideos();

		ArrayList<ResumedVideo> uniqueResumedVideos = new ArrayList<>();

		// Keeps the first entry seen for each url. For example, [A@5000, B@12000, A@9000] becomes
		// [A@5000, B@12000].
		if (resumedVideoStore != null) {

			for (ResumedVideo s : resumedVideoStore) {
				alreadyExist = false;
				for (ResumedVideo kept : uniqueResumedVideos) {
					if (kept != null) {
						if (kept.url.equals(s.url)) {
							alreadyExist = true;
							break;
						}
					}
					if (kept.equals(s)) {
						alreadyExist = true;
						break;
					}
				}
				if (!alreadyExist) {
					uniqueResumedVideos.add(s);
				}
			}


		}

		// Scans until an entry matches "songPath". Each earlier non-match writes 0 to "cur_pos",
		// and the match overwrites that. For example, with [A@5000, B@12000] and songPath B,
		// "cur_pos" ends at 12000 and resumePosition is 12000. An empty list leaves "cur_pos"
		// untouched.
		for (ResumedVideo resumedVideo : uniqueResumedVideos) {
			if ((appPrefs.preferences != null ? appPrefs.preferences.getString("songPath", "") : "").equals(resumedVideo.url)){
				if (mediaPlayer!=null){
					appPrefs.preferences.edit().putInt("cur_pos", resumedVideo.position).apply();
					resumeAvailable=true;
					resumePosition=resumedVideo.position;

				}
				break;
			}else {
				appPrefs.preferences.edit().putInt("cur_pos", 0).apply();
				resumeAvailable=false;
			}


		}

		String tempSongPath=appPrefs.preferences != null ? appPrefs.preferences.getString("songPath", "") : "";
		// Snapshot of the path playing in this instance. onPause keys the resume entry by it even
		// if "songPath" changes first.
		appPrefs.preferences.edit().putString("tempSongPath", tempSongPath).apply();


		// paused is set only in onPause. Returning from the background therefore never resumes
		// this instance: a fresh VPActivity is started and this one finishes, so the new one
		// rebuilds the player and offers the position saved in onPause.
		if (paused){
			// The new instance receives this intent's extras, which include the video list.
			Intent intent=new Intent(VPActivity.this,VPActivity.class);
			intent.putExtras(getIntent());

			if (appPrefs.preferences != null) {
				appPrefs.preferences.getInt("file_pos", 0);
			}
			startActivity(intent);
			finish();


		}


	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display must be set before prepareAsync so that decoded frames have a surface.
		// onPrepared follows later.
		mediaPlayer.setDisplay(holder);
		mediaPlayer.prepareAsync();
	}

	public void playNext() {

		// Bounds come from the stored "count", not videoList.size(). For example, with count 5,
		// position 3 plays index 4, and position 4 shows the toast.
		int filePosition = appPrefs.preferences != null ? appPrefs.preferences.getInt("file_pos", 0) : 0;
		int fileCount = appPrefs.preferences != null ? appPrefs.preferences.getInt("count", 0) : 0;
		if (filePosition + 1 < fileCount) {
			switchingVideo=true;
			Intent intent = new Intent(VPActivity.this, VPActivity.class);

			Bundle dataBundle = new Bundle();
			dataBundle.putParcelableArrayList("videoList", (ArrayList<? extends Parcelable>) videoList);

			int filePositionNew = (appPrefs.preferences != null ? appPrefs.preferences.getInt("file_pos", 0) : 0) + 1;

			// apply updates the in-memory preferences at once, so the new instance reads the new
			// path and index in its onCreate.
			appPrefs.preferences.edit().putString("songPath", videoList.get(filePositionNew).path).apply();
			appPrefs.preferences.edit().putInt("file_pos", filePositionNew).apply();


			SharedPreferences.Editor editor = appPrefs.preferences.edit();
			editor.putInt("cur_pos", 0);
			editor.commit();

			Log.d("newfilepos", String.valueOf(filePositionNew)+"  new");
			intent.putExtras(dataBundle);
			startActivity(intent);
			// The new video is appended to recently played. Duplicates are not filtered here.
			ArrayList<RecentVideo> recentVideos=new ArrayList<>();
			if (PreferenceStore.instance.getRecentlyPlayed()!=null) {
				for (RecentVideo recentVideo : PreferenceStore.instance.getRecentlyPlayed()) {

					recentVideos.add(recentVideo);

				}
				}
			RecentVideo recentVideo = videoList.get(filePositionNew);
			recentVideos.add(recentVideo);
			PreferenceStore.instance.setRecentlyPlayed(recentVideos);

			// finish triggers onPause, where switchingVideo stores 0 for "cur_pos".
			finish();

		} else {
			Toast.makeText(this, "No More Vid Files", Toast.LENGTH_SHORT).show();
		}

	}

	public void playPrevious() {
		// switchingVideo is set before the bounds check and cleared again on the first file, so the
		// next onPause there stores the real position.
		switchingVideo=true;
		Intent intent = new Intent(VPActivity.this, VPActivity.class);

		Bundle dataBundle = new Bundle();
		dataBundle.putParcelableArrayList("videoList", (ArrayList<? extends Parcelable>) videoList);

		int filePosition = appPrefs.preferences != null ? appPrefs.preferences.getInt("file_pos", 0) : 0;
		// Index 0 has no previous file. For example, position 2 moves to 1, while position 0 shows
		// the toast.
		if (filePosition > 0) {
			int filePositionNew = filePosition - 1;

			appPrefs.preferences.edit().putString("songPath", videoList.get(filePositionNew).path).apply();
			appPrefs.preferences.edit().putInt("file_pos", filePositionNew).apply();


			SharedPreferences.Editor editor = appPrefs.preferences.edit();

			editor.putInt("cur_pos", 0);
			editor.commit();
			Log.d("newfilepos", String.valueOf(filePositionNew)+"  new");
			intent.putExtras(dataBundle);
			startActivity(intent);
			ArrayList<RecentVideo> recentVideos=new ArrayList<>();
			if (PreferenceStore.instance.getRecentlyPlayed()!=null) {
				for (RecentVideo recentVideo : PreferenceStore.instance.getRecentlyPlayed()) {

					recentVideos.add(recentVideo);

				}
				}
			RecentVideo recentVideo = videoList.get(filePositionNew);
			recentVideos.add(recentVideo);

			PreferenceStore.instance.setRecentlyPlayed(recentVideos);
			finish();
		} else {
			Toast.makeText(this, "No More Files In Backward Position", Toast.LENGTH_SHORT).show();
			switchingVideo=false;
		}

	}



	/**
	 * A file that can't be opened (deleted, or an empty path) closes the screen with a toast before
	 * it is shown. Other failures in setDataSource are only logged, and the player stays unprepared.
	 */
	public void loadMedia(String path) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnVideoSizeChangedListener(this);
		try {
			// The auto-stop timer starts here, before the data source is set, whenever the
			// "switch" preference is on.
			boolean isStop = appPrefs.preferences != null ? appPrefs.preferences.getBoolean("switch", false) : false;
			if (isStop) {
				timerLimit = appPrefs.preferences != null ? appPrefs.preferences.getInt("myTimer", 0) : 0;
				startAutoStopTimer();
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			Log.d("gettingpath",path);
			mediaPlayer.setDataSource(this,Uri.parse(path));
			// These listeners are set only after setDataSource succeeds. If it throws, onPrepared
			// never runs.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "File doesn't exist", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// Clearing the flag here keeps isComplete false once PlayerControls restarts a
			// finished video.
			playbackEnded=false;
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int i) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(i);
		}
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Always 0, so PlayerControls gets no buffering progress from this player.
		return 0;
	}

	@Override
	public boolean isLandscape() {
		// Reads the requested orientation, which onCreate and the rotate button always set, not
		// the sensor state.
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean isComplete() {
		return playbackEnded;
	}

	@Override
	public void toggleOrientation() {
		// Unlike the rotate button, this does not store "screen", so new instances go back to the
		// stored orientation.
		setRequestedOrientation(
				(isLandscape()) ?
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
		);
	}



	@Override
	public void onCompletion(MediaPlayer mp) {
		// Runs directly until onPrepared installs its wrapper, and through that wrapper
		// afterwards. Either way it marks the end and shows the play icon.
		playbackEnded=true;
		Log.d("adadasdas","Completed");
		pauseButton.setImageResource(R.drawable.ic_media_play);
	}

	@Override
	public void onIndexChanged(int i) {
		// Index 1 shows the backward indicator and any other value the forward one. Each is hidden
		// again after 700 ms.
		if (i==1){

			forwardBackwardLayout.setVisibility(View.VISIBLE);
			backwardAnimationLayout.setVisibility(View.VISIBLE);

			backwardAnimationLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha));

			// The no-argument Handler uses the calling thread's looper, so the UI thread is
			// expected here.
			final Handler delayhandler= new Handler();

			delayhandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					forwardBackwardLayout.setVisibility(View.GONE);
					backwardAnimationLayout.setVisibility(View.GONE);
				}
			},700);
		}else {

			forwardBackwardLayout.setVisibility(View.VISIBLE);
			forwardAnimationLayout.setVisibility(View.VISIBLE);
			forwardAnimationLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha));
			final Handler delayhandler= new Handler();

			delayhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					forwardBackwardLayout.setVisibility(View.GONE);
					forwardAnimationLayout.setVisibility(View.GONE);
				}
			},700);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity handles itself. Otherwise the activity
		// is recreated and the savedState path in onPrepared applies.
		fitSurfaceToScreen();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A position is saved only once a duration is known. Without it, "pos" is absent and
		// onPrepared seeks to 0.
		if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
			outState.putInt("pos", mediaPlayer.getCurrentPosition());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/*
	Fits the surface to the screen, keeping the video aspect ratio
	 */

	public final void fitSurfaceToScreen() {
		// Fits the video inside the screen on its limiting side. For example, a 16:9 video on a
		// 1080x1920 portrait screen gives 1080x607, and a 4:3 video on a 1920x1080 landscape
		// screen gives 1440x1080.
		float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / (float) screenHeight;

		ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();

		if (videoProportion > screenProportion) {
			layoutParams.width = screenWidth;
			layoutParams.height = (int) ((float) screenWidth / videoProportion);
		} else {
			layoutParams.width = (int) (videoProportion * (float) screenHeight);
			layoutParams.height = screenHeight;
		}
		videoSurface.setLayoutParams(layoutParams);
	}

	/*
	Same as fitSurfaceToScreen, but at half the size
	*/
	public void shrinkSurface() {
		float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / (float) screenHeight;
		ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();

		// Same choice as fitSurfaceToScreen, with integer halving. For example, a 16:9 video on a
		// 1080x1920 screen gives 540 wide and 607 / 2 = 303 high.
		if (videoProportion > screenProportion) {
			layoutParams.width = screenWidth / 2;
			layoutParams.height = (int) ((float) screenWidth / videoProportion) / 2;

		} else {
			layoutParams.width = (int) (videoProportion * (float) screenHeight) / 2;
			layoutParams.height = screenHeight / 2;
		}
		videoSurface.setLayoutParams(layoutParams);
	}


	public void startAutoStopTimer() {

		// Ticks every second from time 0. With a limit of 3, the ticks at 0, 1 and 2 s count up,
		// and the tick at 3 s cancels the timer and finishes. A limit of 0 finishes on the first
		// tick.
		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Each tick is moved to the UI thread, so elapsedSeconds is read and changed only
				// there, and finish runs on the main thread.
				runOnUiThread(new TimerTask() {
					public void run() {
						if (timerLimit == elapsedSeconds) {
							countdownTimer.cancel();
							parentActivity.finish();
						}
						elapsedSeconds++;
					}
				});
			}
		}, 0, 1000);
	}

}
