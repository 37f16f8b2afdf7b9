package com.dradaro.guillotina;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.dradaro.guillotina.task.GetConfigurationIntentService;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, its host here, for -Dseconds (60 by default), doing
 * the host's part only: it starts MainActivity as a launch does, runs each configuration service
 * the app starts, keeps the main looper in step with the wall clock, prints once a second what the
 * screen shows, and at the end draws the window into target/screen.png.
 * Run: mvn test -Dtest=Start -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Order matters: screen reports the first one shown, so the splash wins while it covers the
	 * rest.
	 */
	private static final int[] PHASES = {R.id.splash, R.id.loadingLayout, R.id.guillotinaDesactivadaLayout,
			R.id.guillotinaEsperaLayout, R.id.guillotinaActivaLayout, R.id.guillotinaFinalitzadaLayout};

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long last = System.currentTimeMillis();
		// Long.getLong reads the system property "seconds".
		long end = last + 1000 * Long.getLong("seconds", 60);
		long nextPrint = last;
		Toast toast = null;
		while (last < end) {
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			Harness.idle(now - last);
			last = now;
			// Services are started and left to run on their own threads; their results show in
			// later turns.
			for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
				Robolectric.buildService(GetConfigurationIntentService.class, intent).create().startCommand(0, 1);
			}
			// Compared by identity, so each new toast prints once.
			if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (now >= nextPrint) {
				// Advancing by a fixed 1000 keeps prints on a one-second grid; if a turn runs
				// long, the following turns print until it catches up.
				nextPrint += 1000;
				System.out.println(screen(activity));
			}
		}
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String screen(MainActivity activity) {
		String phase = "";
		for (int id : PHASES) {
			if (phase.isEmpty() && activity.findViewById(id).isShown()) phase = activity.getResources().getResourceEntryName(id);
		}
		if (phase.equals("guillotinaEsperaLayout")) {
			phase += " " + ((TextView) activity.findViewById(R.id.tempsGuillotinaEspera)).getText();
		} else if (phase.equals("guillotinaActivaLayout")) {
			phase += " red lights: " + Harness.lights(activity).replace("G", "").length() + " of 20";
		}
		// %tT prints the time of day as hours, minutes and seconds.
		return String.format("%tT %s", System.currentTimeMillis(), phase);
	}
}
