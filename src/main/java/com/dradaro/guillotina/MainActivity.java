/*
 * Shows a countdown screen driven by configuration maps received as HashMap events on the default
 * EventBus. GetConfigurationIntentService is started at creation and again on a 20-second poll.
 * Each map sets the stat field to one of the STAT_ states and shows the matching layout. A
 * one-second loop in updateScreen then moves STAT_ESPERANT to STAT_ACTIVA and STAT_ACTIVA to
 * STAT_FINALITZADA as time passes, refreshing the countdown text and the twenty lights. A stream
 * named in the configuration plays in a VideoView and is reloaded every 20 seconds until
 * onPrepared marks it running; the repeating loops exist only between onResume and onPause.
 */
package com.dradaro.guillotina;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dradaro.guillotina.task.GetConfigurationIntentService;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class MainActivity extends ActionBarActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	public static final String FIRST_TIME = "firstTime";
	
	/**
	 * Screen states kept in stat; the repeating runnables and updateScreen branch on them, and
	 * each mostrar method sets exactly one of them.
	 */
	public static final int STAT_LOADING = -1;
	public static final int STAT_DESACTIVADA = 0;
	public static final int STAT_ESPERANT = 1;
	public static final int STAT_ACTIVA = 2;
	public static final int STAT_FINALITZADA = 3;

	/**
	 * Delays in milliseconds: the screen refresh runs every second, the configuration poll and the
	 * video reload every 20 seconds.
	 */
	private static final int DELAY_SCREEN_HANDLER = 1000;
	private static final int DELAY_DOWNLOAD_HANDLER = 20000;
	private static final int DELAY_PLAY_VIDEO_HANDLER = 20000;
	
	
	private int stat = STAT_LOADING; 
	
	View guillotinaButton = null;
	
	Handler updateScreenHandler= null;
	Handler downloadHandler = null;
	Handler playVideoHandler = null;
	/**
	 * Last values read from a configuration map: activa is compared with "1", duracio is the
	 * active period in minutes, videoStream the URI to play, and novaguillotina the start instant
	 * built from milliseconds since the epoch.
	 */
	String activa = null;
	Integer duracio = null;
	String videoStream = null;
	Date novaguillotina = null;
	
	private VideoView video = null;
	private ImageView videoDisabled = null;
	/**
	 * Set by onPrepared and cleared by onError; while it is true the 20-second video runnable does
	 * not reload the URI.
	 */
	private boolean videoRunning = false;
	
	private View loadingLayout = null;
	private View loadingLayoutVideo = null;
	private View loadingView = null;
	private View loadingViewVideo = null;
	private Animation loadingAnimation = null;
	
	private View guillotinaDesactivadaLayout = null;
	private View guillotinaFinalitzadaLayout = null;
	
	private View guillotinaEsperaLayout = null;
	private TextView tempsGuillotinaEspera = null;
	
	private View guillotinaActivaLayout = null;
	private ImageView llum1A = null;
	private ImageView llum2A = null;
	private ImageView llum3A = null;
	private ImageView llum4A = null;
	private ImageView llum5A = null;
	private ImageView llum6A = null;
	private ImageView llum7A = null;
	private ImageView llum8A = null;
	private ImageView llum9A = null;
	private ImageView llum10A = null;
	
	private ImageView llum1B = null;
	private ImageView llum2B = null;
	private ImageView llum3B = null;
	private ImageView llum4B = null;
	private ImageView llum5B = null;
	private ImageView llum6B = null;
	private ImageView llum7B = null;
	private ImageView llum8B = null;
	private ImageView llum9B = null;
	private ImageView llum10B = null;

	private View splash = null;
	
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private View actualDrawer;
	private ActionBar actionBar;
	
	/**
	 * Pads hours, minutes and seconds to two digits, so 7 is shown as "07".
	 */
	NumberFormat dosDigitsNumberFormat = new DecimalFormat("00");
	/**
	 * Light images, loaded on the first gestionarLlumsApagades call and then shared by every light
	 * view.
	 */
	Drawable llumVerda = null;
	Drawable llumVermella = null;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, because it looks up the drawer views, and before
        // onPostCreate, which calls syncState on the toggle it creates.
        gestionarDrawer();
        
        guillotinaButton = findViewById(R.id.guillotinaButton);
        guillotinaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vibrator v = (Vibrator) MainActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(20);
			}
		});
        
        splash = findViewById(R.id.splash);
        Handler h = new Handler();
        // The splash view fades out and is hidden two seconds after creation, whether or not any
        // configuration has arrived.
        h.postDelayed(new Runnable() {
			@Override
			public void run() {
				splash.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out));
				splash.setVisibility(View.INVISIBLE);
			}
		}, 2000);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loadingrotation);
        
        loadingView = findViewById(R.id.loadingView);
        
        loadingViewVideo = findViewById(R.id.loadingViewVideo);
        
        videoDisabled = (ImageView) findViewById(R.id.videoDisabled);
        
        video = (VideoView) findViewById(R.id.video);
        
        loadingLayout = findViewById(R.id.loadingLayout);

        loadingLayoutVideo = findViewById(R.id.loadingLayoutVideo);
        
        guillotinaEsperaLayout = findViewById(R.id.guillotinaEsperaLayout);
        
        guillotinaDesactivadaLayout = findViewById(R.id.guillotinaDesactivadaLayout);

        guillotinaFinalitzadaLayout = findViewById(R.id.guillotinaFinalitzadaLayout);
        
        guillotinaActivaLayout = findViewById(R.id.guillotinaActivaLayout);
        
        tempsGuillotinaEspera = (TextView) findViewById(R.id.tempsGuillotinaEspera);
        
        llum1A = (ImageView) findViewById(R.id.llum1A);
        llum2A = (ImageView) findViewById(R.id.llum2A);
        llum3A = (ImageView) findViewById(R.id.llum3A);
        llum4A = (ImageView) findViewById(R.id.llum4A);
        llum5A = (ImageView) findViewById(R.id.llum5A);
        llum6A = (ImageView) findViewById(R.id.llum6A);
        llum7A = (ImageView) findViewById(R.id.llum7A);
        llum8A = (ImageView) findViewById(R.id.llum8A);
        llum9A = (ImageView) findViewById(R.id.llum9A);
        llum10A = (ImageView) findViewById(R.id.llum10A);

        llum1B = (ImageView) findViewById(R.id.llum1B);
        llum2B = (ImageView) findViewById(R.id.llum2B);
        llum3B = (ImageView) findViewById(R.id.llum3B);
        llum4B = (ImageView) findViewById(R.id.llum4B);
        llum5B = (ImageView) findViewById(R.id.llum5B);
        llum6B = (ImageView) findViewById(R.id.llum6B);
        llum7B = (ImageView) findViewById(R.id.llum7B);
        llum8B = (ImageView) findViewById(R.id.llum8B);
        llum9B = (ImageView) findViewById(R.id.llum9B);
        llum10B = (ImageView) findViewById(R.id.llum10B);
        
        // One shared instance keeps the click-sequence state across the four views it checks; the
        // other lights get no click listener.
        AdminOnClickListener oc = new AdminOnClickListener(this);
        llum1A.setOnClickListener(oc);
        llum10B.setOnClickListener(oc);
        llum1B.setOnClickListener(oc);
        llum10A.setOnClickListener(oc);
        
        // Requests configuration at once instead of waiting for the first 20-second poll.
        startService(new Intent(this, GetConfigurationIntentService.class));
        
        // Registration lets EventBus deliver to the onEventMainThread methods on the main thread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        
       	mostrarLoading();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
        // When a stream is already known from an earlier configuration, the video spinner is shown
        // again; the video runnable reloads the stream after 20 seconds if it is not running.
        if (videoStream!=null && !videoStream.equals("")) {
        	loadingViewVideo.startAnimation(loadingAnimation);
			loadingLayoutVideo.setVisibility(View.VISIBLE);
		}
        
        updateScreenHandler = new Handler();
        // Each repeating runnable reposts itself only while its handler field is non-null. onPause
        // drops the pending runs and clears the fields, so every loop stops there.
        updateScreenHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
	        	updateScreen();
				if (updateScreenHandler!=null)
					updateScreenHandler.postDelayed(this, DELAY_SCREEN_HANDLER);
				// While active, each one-second tick also pulses the vibrator: no delay, 35 ms on,
				// 180 ms off, 25 ms on, with -1 meaning the pattern is not repeated.
				if (stat==STAT_ACTIVA) {
					Vibrator v = (Vibrator) MainActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
					long[] pattern = {0, 35, 180, 25};
					v.vibrate(pattern, -1);
				}
			}
		}, DELAY_SCREEN_HANDLER);
        
        
        downloadHandler = new Handler();
        downloadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Configuration is fetched only while loading, waiting or finished; in the active
				// and deactivated states the screen keeps running from the last map received.
				if (stat==STAT_LOADING || stat==STAT_ESPERANT || stat==STAT_FINALITZADA) {
					startService(new Intent(MainActivity.this, GetConfigurationIntentService.class));
				}
				if (updateScreenHandler!=null)
					updateScreenHandler.postDelayed(this, DELAY_DOWNLOAD_HANDLER);
			}
		}, DELAY_DOWNLOAD_HANDLER);
	
        playVideoHandler = new Handler();
        playVideoHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reloads the stream every 20 seconds until onPrepared sets videoRunning; after
				// onError clears the flag, the next tick tries again.
				if (!videoRunning) {
					if (videoStream!=null && !videoStream.equals("")) {
						loadingViewVideo.startAnimation(loadingAnimation);
						loadingLayoutVideo.setVisibility(View.VISIBLE);
						video.setVideoURI(Uri.parse(videoStream));
						video.setOnPreparedListener(MainActivity.this);
					}
				}
				if (playVideoHandler!=null) {
					playVideoHandler.postDelayed(this, DELAY_PLAY_VIDEO_HANDLER);
				}
			}
		}, DELAY_PLAY_VIDEO_HANDLER);
	}
	
	@Override
	protected void onPause() {
		// Drops the pending runs, so no old loop reposts on the handlers of the next onResume. The
		// runnables check these fields before reposting, and onResume starts fresh ones.
		updateScreenHandler.removeCallbacksAndMessages(null);
		downloadHandler.removeCallbacksAndMessages(null);
		playVideoHandler.removeCallbacksAndMessages(null);
		updateScreenHandler = null;
		downloadHandler = null;
		playVideoHandler = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Applies one configuration map: first updates the video state, then picks the screen from
	 * activa, novaguillotina and duracio. The keys activa and duracio are read with no null
	 * checks, and so is novaguillotina when activa is "1".
	 */
	public void onEventMainThread(HashMap<String, String> configuration) {
		Log.i("CONFIGURATION", "" + configuration);
		
		activa = configuration.get("activa");
		duracio = Integer.valueOf(configuration.get("duracio"));
		String newVideoStream = configuration.get("video");
		if (newVideoStream!=null && !newVideoStream.equals("")) {
			// The URI is set only when the stream changes, so repeated polls naming the same
			// stream do not restart playback.
			if (videoStream==null || !newVideoStream.equals(videoStream)) {
				videoStream = newVideoStream;
				video.setVideoURI(Uri.parse(videoStream));
				video.setOnPreparedListener(this);
				video.setOnErrorListener(this);
				loadingViewVideo.startAnimation(loadingAnimation);
				loadingLayoutVideo.setVisibility(View.VISIBLE);
			}
			video.setVisibility(View.VISIBLE);
			videoDisabled.setVisibility(View.INVISIBLE);
		} else {
			// A missing or empty video value stops playback and shows the disabled image instead
			// of the video.
			videoStream = null;
			video.stopPlayback();
			video.setVisibility(View.INVISIBLE);
			loadingViewVideo.clearAnimation();
			loadingLayoutVideo.setVisibility(View.INVISIBLE);
			videoDisabled.setVisibility(View.VISIBLE);
		}
		
		// Example: novaguillotina at 10:00 and duracio 30 give the waiting screen before 10:00,
		// the active screen from 10:00 until just before 10:30, and the finished screen from 10:30
		// on. Any activa value other than "1" shows the deactivated screen.
		if (activa.equals("1")) {
			novaguillotina = new Date(Long.valueOf(configuration.get("novaguillotina")));
			GregorianCalendar novaGuillotinaGC = new GregorianCalendar();
			novaGuillotinaGC.setTime(novaguillotina);
			GregorianCalendar araGC = new GregorianCalendar();
			if (araGC.before(novaGuillotinaGC)) {
				mostrarGuillotinaEspera();
			} else {
				// Moves the calendar to the end of the active period, so the next comparison tells
				// active from finished.
				novaGuillotinaGC.add(GregorianCalendar.MINUTE, duracio);
				if (araGC.before(novaGuillotinaGC)) {
					mostrarGuillotinaActiva();
				} else {
					mostrarGuillotinaFinalitzada();
				}
			}
		} else {
			mostrarGuillotinaDesactivada();
		}
	}
	
	public void onEventMainThread(Exception e) {
		// Every Exception event only shows the connection toast; stat and the visible layout stay
		// as they were.
		Toast.makeText(this, R.string.toastInternet, Toast.LENGTH_LONG).show();
	}
	
	@SuppressWarnings("deprecation")
	private void mostrarLoading() {
		stat = STAT_LOADING;

		loadingLayout.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnimation);
		
		guillotinaActivaLayout.setVisibility(View.GONE);
		
	}
	
	@SuppressWarnings("deprecation")
	private void mostrarGuillotinaEspera() {
		stat = STAT_ESPERANT;
		
		loadingView.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		
		// Fades in only when coming from GONE, so the once-per-second calls from updateScreen do
		// not replay the animation.
		if (guillotinaEsperaLayout.getVisibility()==View.GONE) {
			guillotinaEsperaLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}
		
		guillotinaActivaLayout.setVisibility(View.GONE);
		guillotinaDesactivadaLayout.setVisibility(View.GONE);
		guillotinaEsperaLayout.setVisibility(View.VISIBLE);
		guillotinaFinalitzadaLayout.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void mostrarGuillotinaActiva() {
		stat = STAT_ACTIVA;
		
		loadingView.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		
		if (guillotinaActivaLayout.getVisibility()==View.GONE) {
			guillotinaActivaLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}
		
		// When switching from waiting to active, the waiting layout fades out before it is set to
		// GONE below.
		if (guillotinaEsperaLayout.getVisibility()==View.VISIBLE) {
			guillotinaEsperaLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		}
		
		guillotinaActivaLayout.setVisibility(View.VISIBLE);
		guillotinaDesactivadaLayout.setVisibility(View.GONE);
		guillotinaEsperaLayout.setVisibility(View.GONE);
		guillotinaFinalitzadaLayout.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void mostrarGuillotinaFinalitzada() {
		stat = STAT_FINALITZADA;
		
		loadingView.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		
		// When the period ends, the active layout fades out before it is hidden below.
		if (guillotinaActivaLayout.getVisibility()==View.VISIBLE) {
			guillotinaActivaLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		}
		
		guillotinaActivaLayout.setVisibility(View.GONE);
		guillotinaDesactivadaLayout.setVisibility(View.GONE);
		guillotinaEsperaLayout.setVisibility(View.GONE);
		guillotinaFinalitzadaLayout.setVisibility(View.VISIBLE);
	}

	
	@SuppressWarnings("deprecation")
	private void mostrarGuillotinaDesactivada() {
		stat = STAT_DESACTIVADA;
		
		loadingView.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		
		guillotinaActivaLayout.setVisibility(View.GONE);
		
		guillotinaDesactivadaLayout.setVisibility(View.VISIBLE);
		guillotinaEsperaLayout.setVisibility(View.GONE);
		guillotinaFinalitzadaLayout.setVisibility(View.GONE);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingLayoutVideo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		loadingLayoutVideo.setVisibility(View.INVISIBLE);
		Log.i("VIDEO", "onPrepared()");
		videoRunning = true;
		video.setVisibility(View.VISIBLE);
		mp.start();
	}
	
	/**
	 * Runs every second. The three ifs are sequential rather than else-if, so a state change made
	 * in one block is handled in the same tick: a countdown that has gone below zero switches to
	 * active and draws the lights at once.
	 */
	private void updateScreen() {
		
		if (stat==STAT_ESPERANT) {	
			mostrarGuillotinaEspera();
			long resta = novaguillotina.getTime() - System.currentTimeMillis();
			if (resta<0) {
				stat = STAT_ACTIVA;
			} else {
				
				// Splits the remaining milliseconds into units by repeated division and
				// subtraction. Example: 93,784,000 ms gives 1 day, leaving 7,384,000; then 2
				// hours, leaving 184,000; then 3 minutes, leaving 4,000; then 4 seconds.
				long dies = resta/1000/60/60/24;
				resta = resta - (dies * 24 * 60 * 60 * 1000);
				long hores = resta/1000/60/60;
				resta = resta - (hores * 60 * 60 * 1000);
				long minuts = resta/1000/60;
				resta = resta - (minuts * 60 * 1000);
				long segons = resta/1000;
				
				// Days are shown only when non-zero, which decides between the tempsAmbHora and
				// tempsSenseHora strings.
				if (dies != 0) {
					tempsGuillotinaEspera.setText(getString(R.string.tempsAmbHora, dies, dosDigitsNumberFormat.format(hores), dosDigitsNumberFormat.format(minuts), dosDigitsNumberFormat.format(segons)));
				} else {
					tempsGuillotinaEspera.setText(getString(R.string.tempsSenseHora, dosDigitsNumberFormat.format(hores), dosDigitsNumberFormat.format(minuts), dosDigitsNumberFormat.format(segons)));
				}
			}
		}
		if (stat==STAT_ACTIVA) {
			mostrarGuillotinaActiva();
			
			GregorianCalendar novaGuillotinaGC = new GregorianCalendar();
			novaGuillotinaGC.setTime(novaguillotina);
			GregorianCalendar araGC = new GregorianCalendar();
			novaGuillotinaGC.add(GregorianCalendar.MINUTE, duracio);
			// Seconds left until the start instant plus duracio minutes; integer division drops
			// the fraction.
			long segonsQueQueden = (novaGuillotinaGC.getTimeInMillis() - System.currentTimeMillis())/1000;
			
			long segonsTotals = duracio * 60;
			
			// Example: duracio 10 gives segonsTotals 600, and 270 seconds left gives 10*270/600 =
			// 4, so lights 1 to 4 on both rows are red and 5 to 10 green. At the start 600 seconds
			// left gives 10, all red, and the value falls toward 0 as time runs out.
			long llumsApagades = 10 * segonsQueQueden / segonsTotals;
			gestionarLlumsApagades(llumsApagades);
			
			Log.i("ACTIVA", "Queden " +  segonsQueQueden + " segons");
			// Finishes once the current time reaches the end instant; the third if below then
			// shows the finished layout in the same tick.
			if (!araGC.before(novaGuillotinaGC)) {
				stat = STAT_FINALITZADA;
			}
		}
		if (stat==STAT_FINALITZADA) {
			mostrarGuillotinaFinalitzada();
		}
	}
	
	/**
	 * Light n on each row, A and B, is green when llumsApagades is below n and red otherwise;
	 * values of 10 or more make all twenty red, and values below 1 make them all green.
	 */
	private void gestionarLlumsApagades(long llumsApagades) {
		
		if (llumVerda==null) {
			llumVerda = getResources().getDrawable(R.drawable.llum_verda);
		}
		if (llumVermella==null) {
			llumVermella = getResources().getDrawable(R.drawable.llum_vermella);
		}
		
		if (llumsApagades<1) {
			llum1A.setImageDrawable(llumVerda);
			llum1B.setImageDrawable(llumVerda);
		} else {
			llum1A.setImageDrawable(llumVermella);
			llum1B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<2) {
			llum2A.setImageDrawable(llumVerda);
			llum2B.setImageDrawable(llumVerda);
		} else {
			llum2A.setImageDrawable(llumVermella);
			llum2B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<3) {
			llum3A.setImageDrawable(llumVerda);
			llum3B.setImageDrawable(llumVerda);
		} else {
			llum3A.setImageDrawable(llumVermella);
			llum3B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<4) {
			llum4A.setImageDrawable(llumVerda);
			llum4B.setImageDrawable(llumVerda);
		} else {
			llum4A.setImageDrawable(llumVermella);
			llum4B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<5) {
			llum5A.setImageDrawable(llumVerda);
			llum5B.setImageDrawable(llumVerda);
		} else {
			llum5A.setImageDrawable(llumVermella);
			llum5B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<6) {
			llum6A.setImageDrawable(llumVerda);
			llum6B.setImageDrawable(llumVerda);
		} else {
			llum6A.setImageDrawable(llumVermella);
			llum6B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<7) {
			llum7A.setImageDrawable(llumVerda);
			llum7B.setImageDrawable(llumVerda);
		} else {
			llum7A.setImageDrawable(llumVermella);
			llum7B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<8) {
			llum8A.setImageDrawable(llumVerda);
			llum8B.setImageDrawable(llumVerda);
		} else {
			llum8A.setImageDrawable(llumVermella);
			llum8B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<9) {
			llum9A.setImageDrawable(llumVerda);
			llum9B.setImageDrawable(llumVerda);
		} else {
			llum9A.setImageDrawable(llumVermella);
			llum9B.setImageDrawable(llumVermella);
		}
		if (llumsApagades<10) {
			llum10A.setImageDrawable(llumVerda);
			llum10B.setImageDrawable(llumVerda);
		} else {
			llum10A.setImageDrawable(llumVermella);
			llum10B.setImageDrawable(llumVermella);
		}

	}

	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		loadingViewVideo.startAnimation(loadingAnimation);
		loadingLayoutVideo.setVisibility(View.VISIBLE);
		Log.i("VIDEO", "onError()");
		video.setVisibility(View.GONE);
		videoRunning = false;
		return true;
	}
	
	
	/**
	 * Sets up the drawer toggle on the action bar, and opens actualDrawer only on the first
	 * launch, as recorded under FIRST_TIME in the default shared preferences.
	 */
	private void gestionarDrawer() {
		
		actionBar = this.getSupportActionBar();
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        actualDrawer = this.findViewById(R.id.actualDrawer);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerClosed(View view) {
				actionBar.setTitle(R.string.app_name);
				MainActivity.this.supportInvalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				actionBar.setTitle(R.string.app_name);
				MainActivity.this.supportInvalidateOptionsMenu();
			}
		};
		drawerToggle.setDrawerIndicatorEnabled(true);

		drawerLayout.setDrawerListener(drawerToggle);
		
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setHomeButtonEnabled(true);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean first = prefs.getBoolean(FIRST_TIME, true);
        if (first) {
        	drawerLayout.openDrawer(actualDrawer);
        	// The flag is written as soon as the drawer opens, so every later launch starts with
        	// the drawer closed.
        	prefs.edit().putBoolean(FIRST_TIME, false).commit();
        }
		
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate so the toggle icon matches the drawer's restored open or closed
        // state.
        drawerToggle.syncState();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home button toggles actualDrawer open or closed and consumes the event; all other
        // items go to the superclass.
        case android.R.id.home:
        	if (drawerLayout.isDrawerOpen(actualDrawer)) {
        		drawerLayout.closeDrawers();
        	} else {
        		drawerLayout.openDrawer(actualDrawer);
        	}
        	return true;
        default:
        	return super.onOptionsItemSelected(item);  
        }
	}
    
}
