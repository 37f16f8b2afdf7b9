/*
 * Each test owns one Harness: startServer before it, serve to set the next answer, launch and
 * runService to drive the activity, close after it. The server thread records every request and
 * answers with whatever status and body were last set, so the fields it shares with the test
 * thread are volatile or thread-safe.
 */
package com.dradaro.guillotina;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import com.dradaro.guillotina.task.GetConfigurationIntentService;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * What the tests share: MainActivity launched as Robolectric does, its configuration service run
 * by hand, and a configuration server on 127.0.0.1:9080, where the tests' hosts file points
 * api.example.
 */
class Harness {
	/**
	 * Each entry is "METHOD URI body"; appended on the server's thread, read on the test's.
	 */
	final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Kept so close can end every activity; tests may also drive one's lifecycle.
	 */
	final List<ActivityController<MainActivity>> launched = new ArrayList<ActivityController<MainActivity>>();
	private volatile int status = 200;
	private volatile String body = "";
	private HttpServer server;

	void startServer() throws Exception {
		// The port is fixed, so the server must be stopped before the next test binds it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9080), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) received.write(b);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + received.toString("UTF-8"));
			byte[] bytes = body.getBytes("UTF-8");
			// -1 tells HttpServer there is no body; 0 would mean a chunked one.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	void serve(int status, String body) {
		this.status = status;
		this.body = body;
	}

	void stopServer() {
		// The null check lets close run after a test has already stopped the server.
		if (server != null) server.stop(0);
		server = null;
	}

	MainActivity launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		launched.add(controller);
		return controller.get();
	}

	/** Runs the next service the activity started, and lets EventBus deliver what it posted. */
	void runService(MainActivity activity) {
		// Each call takes one intent off the activity's queue; the service is built and started by
		// hand, as Robolectric does not run started services.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertTrue("no service started", intent != null);
		ServiceController<GetConfigurationIntentService> service =
				Robolectric.buildService(GetConfigurationIntentService.class, intent).create().startCommand(0, 1);
		// The service works on its own thread and stops itself when done, so this polls until
		// then.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		// What EventBus posts for the main thread waits on the main looper until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Fails the test after 20 s, checking every 10 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The lights 1A to 10A, then 1B to 10B: R for red, G for green. */
	static String lights(MainActivity activity) {
		String lights = "";
		for (String side : new String[] {"A", "B"}) {
			for (int n = 1; n <= 10; n++) {
				int id = activity.getResources().getIdentifier("llum" + n + side, "id", activity.getPackageName());
				// Drawables are compared by identity, so any drawable but llumVermella counts as
				// green.
				lights += ((ImageView) activity.findViewById(id)).getDrawable() == activity.llumVermella ? "R" : "G";
			}
		}
		return lights;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void close() {
		for (ActivityController<MainActivity> controller : launched) controller.pause().stop().destroy();
		stopServer();
	}
}
