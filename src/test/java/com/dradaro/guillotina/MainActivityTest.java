/*
 * Tests MainActivity on its own, with no server: splash timing, the poll loop across pause and
 * resume, the first-launch drawer, the button's vibration and the admin light sequence. Services
 * the activity starts are only checked, never run.
 */
package com.dradaro.guillotina;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import com.dradaro.guillotina.task.GetConfigurationIntentService;
import de.greenrobot.event.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Harness harness = new Harness();

	@After
	public void close() {
		harness.close();
	}

	@Test
	public void startShowsLoadingFetchesConfigurationAndHidesSplashAfterTwoSeconds() {
		// Taken before launch, so the splash timing counts from creation.
		long created = SystemClock.uptimeMillis();
		// Showing the window moves Robolectric's clock by about a second.
		MainActivity activity = harness.launch();
		View splash = activity.findViewById(R.id.splash);
		assertTrue(splash.isShown());
		assertTrue(activity.findViewById(R.id.loadingLayout).isShown());
		assertNotNull(activity.findViewById(R.id.loadingView).getAnimation());
		assertEquals(GetConfigurationIntentService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(EventBus.getDefault().isRegistered(activity));
		// At 1.9 s after creation the splash is still visible; 300 ms more, at 2.2 s, it has gone.
		Harness.idle(created + 1900 - SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, splash.getVisibility());
		Harness.idle(300);
		assertEquals(View.INVISIBLE, splash.getVisibility());
	}

	@Test
	public void pauseAndResumeBeforeTheNextPollKeepOnePollLoop() {
		MainActivity activity = harness.launch();
		// Takes the launch's own service start, so only poll starts remain to count.
		shadowOf(activity).getNextStartedService();
		harness.launched.get(0).pause().resume();
		// Past one 20 s poll: exactly one start must follow, as a second would come from a loop
		// left running from before the pause.
		Harness.idle(21000);
		assertNotNull(shadowOf(activity).getNextStartedService());
		assertNull("the paused loop polled too", shadowOf(activity).getNextStartedService());
	}

	@Test
	public void drawerOpensOnFirstLaunchOnlyAndHomeButtonTogglesIt() {
		MainActivity first = harness.launch();
		DrawerLayout drawer = (DrawerLayout) first.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(first.findViewById(R.id.actualDrawer)));
		// The first launch writes FIRST_TIME as false, so the second launch finds it and leaves
		// the drawer closed.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(first).getBoolean(MainActivity.FIRST_TIME, true));

		MainActivity second = harness.launch();
		drawer = (DrawerLayout) second.findViewById(R.id.drawer_layout);
		View actualDrawer = second.findViewById(R.id.actualDrawer);
		assertFalse(drawer.isDrawerOpen(actualDrawer));
		// True means the activity handled the home item.
		assertTrue(shadowOf(second).clickMenuItem(android.R.id.home));
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(actualDrawer));
		shadowOf(second).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(actualDrawer));
	}

	/** Plays the drawer's slide: Robolectric draws no frames, and a frame's draw calls computeScroll. */
	private static void settle(DrawerLayout drawer) {
		// 60 frames of 16 ms, about a second of sliding.
		for (int frame = 0; frame < 60; frame++) {
			Harness.idle(16);
			drawer.computeScroll();
		}
	}

	@Test
	public void guillotinaButtonVibratesTwentyMilliseconds() {
		MainActivity activity = harness.launch();
		activity.findViewById(R.id.guillotinaButton).performClick();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void adminToastOnlyAfterTheFourLightsInOrder() {
		MainActivity activity = harness.launch();
		// The same four lights in the wrong order give no toast.
		for (int id : new int[] {R.id.llum1A, R.id.llum1B, R.id.llum10B, R.id.llum10A}) {
			activity.findViewById(id).performClick();
		}
		assertNull(ShadowToast.getLatestToast());

		// A fresh activity, so no progress from the wrong sequence carries over; the null check
		// before each click shows the toast comes only after the last.
		activity = harness.launch();
		for (int id : new int[] {R.id.llum1A, R.id.llum10B, R.id.llum1B, R.id.llum10A}) {
			assertNull(ShadowToast.getLatestToast());
			activity.findViewById(id).performClick();
		}
		assertEquals("ADMIN!", ShadowToast.getTextOfLatestToast());
	}
}
