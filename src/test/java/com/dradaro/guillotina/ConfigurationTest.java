/*
 * Drives MainActivity through the phases of a configuration. Each test serves JSON from the
 * harness's local server, launches an activity and runs the service that launch started. Later
 * configurations are picked up by idling to the next poll and running the service again. Instants
 * in the JSON come from System.currentTimeMillis, so where a phase must change at an instant the
 * test also sleeps in real time.
 */
package com.dradaro.guillotina;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs that rest on the configuration: fetched from a server, handed on by EventBus. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	/**
	 * Looper time in milliseconds; after POLL the activity has started the configuration service
	 * again, which every second runService in these tests relies on.
	 */
	private static final long SECOND = 1000;
	private static final long HOUR = 3600 * SECOND;
	private static final int POLL = 20000;
	private final Harness harness = new Harness();

	@Before
	public void startServer() throws Exception {
		harness.startServer();
	}

	@After
	public void close() {
		harness.close();
	}

	/**
	 * Every field is sent as a JSON string, numbers included: serve("1", 5, "", t) gives
	 * {"activa":"1","duracio":"5","video":"","novaguillotina":"t"}.
	 */
	private void serve(String activa, int duracio, String video, long novaguillotina) {
		harness.serve(200, "{\"activa\":\"" + activa + "\",\"duracio\":\"" + duracio + "\",\"video\":\"" + video
				+ "\",\"novaguillotina\":\"" + novaguillotina + "\"}");
	}

	private static boolean shown(MainActivity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/**
	 * For example "RRRRRRRGGG" in both halves gives 7.
	 */
	private static int redLights(MainActivity activity) {
		String lights = Harness.lights(activity);
		String red = lights.substring(0, 10);
		assertEquals("both rows alike", red, lights.substring(10));
		assertTrue("red lights are a prefix: " + red, red.matches("R*G*"));
		return red.replace("G", "").length();
	}

	/** Waits on the wall clock until the instant has passed, then lets the one-second tick run. */
	private static void tickAfter(long instant) throws InterruptedException {
		// The 100 ms margin puts the tick clearly after the instant, and Math.max gives no sleep
		// once the instant has passed.
		Thread.sleep(Math.max(0, instant + 100 - System.currentTimeMillis()));
		Harness.idle(SECOND);
	}

	@Test
	public void waitingCountsDownWithAndWithoutDaysThenTurnsActiveOnTheTick() throws Exception {
		// The start is 2 days, 3 h, 4 min and 5.5 s ahead, so after the first tick the countdown
		// reads 2 dies 03:04:0x, with 3 to 5 allowed for elapsed time and rounding.
		serve("1", 5, "", System.currentTimeMillis() + 2 * 24 * HOUR + 3 * HOUR + 4 * 60 * SECOND + 5500);
		MainActivity activity = harness.launch();
		harness.runService(activity);
		assertTrue(shown(activity, R.id.guillotinaEsperaLayout));
		assertFalse(shown(activity, R.id.loadingLayout));
		Harness.idle(SECOND);
		TextView temps = (TextView) activity.findViewById(R.id.tempsGuillotinaEspera);
		assertTrue(temps.getText().toString(), temps.getText().toString().matches("2 dies 03:04:0[345]"));

		long start = System.currentTimeMillis() + 4000;
		serve("1", 5, "", start);
		// With the one-second idle above, this makes one POLL, so a service start is queued for
		// runService.
		Harness.idle(POLL - SECOND);
		harness.runService(activity);
		Harness.idle(SECOND);
		// At most 4 s remain, yet the phase stays waiting: the new instant alone does not switch
		// it.
		assertTrue(temps.getText().toString(), temps.getText().toString().matches("00:00:0[0-3]"));
		assertTrue(shown(activity, R.id.guillotinaEsperaLayout));

		tickAfter(start);
		assertTrue(shown(activity, R.id.guillotinaActivaLayout));
		assertFalse(shown(activity, R.id.guillotinaEsperaLayout));
	}

	@Test
	public void activeLightsRedInProportionToTimeLeftThenFinished() throws Exception {
		// With duracio 1, the second half shows a 60 s run; about 45 of 60 s are left, 7.5 tenths,
		// and the row shows 7 red.
		serve("1", 1, "", System.currentTimeMillis() - 15 * SECOND);
		MainActivity activity = harness.launch();
		harness.runService(activity);
		assertTrue(shown(activity, R.id.guillotinaActivaLayout));
		Harness.idle(SECOND);
		assertEquals(7, redLights(activity));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {0, 35, 180, 25}, shadowOf(vibrator).getPattern());

		// A run ending in 3 s has under a tenth left, so no light is red, but the phase turns
		// finished only on the tick after the end.
		long end = System.currentTimeMillis() + 3000;
		serve("1", 1, "", end - 60 * SECOND);
		activity = harness.launch();
		harness.runService(activity);
		Harness.idle(SECOND);
		assertEquals(0, redLights(activity));
		assertTrue(shown(activity, R.id.guillotinaActivaLayout));
		tickAfter(end);
		assertTrue(shown(activity, R.id.guillotinaFinalitzadaLayout));
		assertFalse(shown(activity, R.id.guillotinaActivaLayout));
	}

	@Test
	public void activaOtherThanOneShowsDisabled() {
		serve("0", 5, "", System.currentTimeMillis() + HOUR);
		MainActivity activity = harness.launch();
		harness.runService(activity);
		assertTrue(shown(activity, R.id.guillotinaDesactivadaLayout));
		assertFalse(shown(activity, R.id.loadingLayout));
		assertFalse(shown(activity, R.id.guillotinaEsperaLayout));
	}

	@Test
	public void videoShowsSpinnerUntilPreparedAndRetriesAfterError() throws Exception {
		long start = System.currentTimeMillis() + 24 * HOUR;
		serve("1", 5, "", start);
		MainActivity activity = harness.launch();
		harness.runService(activity);
		VideoView video = (VideoView) activity.findViewById(R.id.video);
		assertTrue(shown(activity, R.id.videoDisabled));
		assertFalse(video.isShown());
		assertFalse(shown(activity, R.id.loadingViewVideo));

		String stream = "http://127.0.0.1:9080/stream";
		serve("1", 5, stream, start);
		Harness.idle(POLL);
		harness.runService(activity);
		assertEquals(stream, shadowOf(video).getVideoURIString());
		assertTrue(video.isShown());
		assertFalse(shown(activity, R.id.videoDisabled));
		assertTrue(shown(activity, R.id.loadingViewVideo));

		// Robolectric's MediaPlayer needs media info registered for a source before prepare: 60 s
		// long, no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(stream);
		player.prepare();
		// The listener is called by hand with a prepared player; the activity then hides the
		// spinner and starts playback.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		assertFalse(shown(activity, R.id.loadingLayoutVideo));
		assertTrue(player.isPlaying());

		shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(shown(activity, R.id.loadingViewVideo));
		// Clearing the listener lets the next assertion pass only if the activity sets itself
		// again during the poll, which is its retry after an error.
		video.setOnPreparedListener(null);
		Harness.idle(POLL);
		assertSame(activity, shadowOf(video).getOnPreparedListener());
	}

	@Test
	public void failureShowsToastAndKeepsThePhase() {
		serve("1", 5, "", System.currentTimeMillis() + HOUR);
		MainActivity activity = harness.launch();
		harness.runService(activity);
		assertTrue(shown(activity, R.id.guillotinaEsperaLayout));
		assertNull(ShadowToast.getLatestToast());

		harness.serve(500, "{}");
		Harness.idle(POLL);
		harness.runService(activity);
		assertEquals(activity.getString(R.string.toastInternet), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(activity, R.id.guillotinaEsperaLayout));

		// The reset makes the next assertion pass only on a new toast; a stopped server must give
		// the same toast and keep the phase.
		ShadowToast.reset();
		harness.stopServer();
		Harness.idle(POLL);
		harness.runService(activity);
		assertEquals(activity.getString(R.string.toastInternet), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(activity, R.id.guillotinaEsperaLayout));
	}
}
