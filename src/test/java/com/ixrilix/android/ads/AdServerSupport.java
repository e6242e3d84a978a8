/*
 * Shared base for the engine tests. Before each test it starts a MockWebServer, gives AdManager
 * the server's /ad URL, and answers each request from the replies map while recording its path and
 * query. The listener is a dynamic proxy over AdListener that records each call's method name.
 * Tests can then wait on callbacks with await and check tracking with count or awaitRequest. Tests
 * set the next /ad reply with reply, serve picture bytes with picture, and take started intents
 * with nextIntent.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A local ad server for the engines' tests, with the listener's calls and the requests made. */
public abstract class AdServerSupport {
	protected final MockWebServer server = new MockWebServer();
	/** Replies by path; a path that has none gets an empty 200, as a track request does. */
	protected final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
	/**
	 * Paths as requested, query included, in arrival order; the server's thread writes them while
	 * the test reads.
	 */
	protected final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Listener method names in call order. OnRecvSms also carries its second argument after a
	 * colon, for example "OnRecvSms:SMS:YES To:10086".
	 */
	protected final List<String> calls = new CopyOnWriteArrayList<>();
	/** What the listener answers to OnRecvSms. */
	protected volatile boolean smsAllowed = true;
	protected final AdListener listener = (AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
			new Class<?>[] { AdListener.class }, (proxy, method, args) -> {
				calls.add(method.getName() + (method.getName().equals("OnRecvSms") ? ":" + args[1] : ""));
				// Methods returning boolean answer smsAllowed; every other method returns null.
				return method.getReturnType() == boolean.class ? smsAllowed : null;
			});
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request.getPath());
				// The lookup uses the path without its query, so a request to /ad?fc=... matches
				// the "/ad" key.
				MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
				return reply != null ? reply : new MockResponse();
			}
		});
		server.start();
		AdManager.setAdserverUrl(server.url("/ad").toString());
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	protected final String url(String path) {
		return server.url(path).toString();
	}

	/** An XML reply holding the fields given as name, value pairs. */
	protected final void reply(String... fields) {
		StringBuilder xml = new StringBuilder("<ad>");
		for (int i = 0; i < fields.length; i += 2) {
			// Each value sits in CDATA so URLs holding & or ? stay literal text; fields must come
			// in name, value pairs.
			xml.append('<').append(fields[i]).append("><![CDATA[").append(fields[i + 1]).append("]]></").append(fields[i]).append('>');
		}
		// Replaces any earlier /ad reply, so the engine's next refresh request gets the new one.
		replies.put("/ad", new MockResponse().setBody(xml.append("</ad>").toString()));
	}

	protected final void picture(String path) throws Exception {
		// Reads the PNG from the project's assets path, resolved against the working directory.
		replies.put(path, new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/assets/upflag.png")))));
	}

	protected final long count(String path) {
		// Prefix match on path plus query, so count("/ad") counts every ad request whatever its
		// parameters.
		return requests.stream().filter(r -> r.startsWith(path)).count();
	}

	/** Runs the main thread's messages until condition holds, for twenty seconds at most. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		// Once the deadline passes, the condition is checked one last time and the test fails with
		// "timed out" if it still does not hold.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected final void awaitRequest(String path) throws InterruptedException {
		await(() -> count(path) > 0);
	}

	protected final Intent nextIntent() throws InterruptedException {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The peek waits without consuming; the get then removes the intent, so the next call sees
		// the intent that follows.
		return shadowOf(app).getNextStartedActivity();
	}
}
