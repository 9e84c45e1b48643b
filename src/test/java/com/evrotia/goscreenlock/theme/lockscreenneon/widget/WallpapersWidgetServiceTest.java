/*
 * Drives the factory through the real service under Robolectric, with a local HTTP server serving
 * generated PNGs so thumbnails arrive over real connections. Each test stores settings JSON under
 * the preference key the factory reads, binds a factory, and checks the item count or decoded
 * bitmap sizes. Each image gets a different size, so items shown in the wrong order would fail the
 * size checks.
 */
package com.evrotia.goscreenlock.theme.lockscreenneon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.evrotia.goscreenlock.theme.lockscreenneon.api.Consts;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class WallpapersWidgetServiceTest {
	private Context context;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port. servePng reads it back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, so the next test starts on a fresh port.
		server.stop(0);
	}

	/** Serves a PNG of the given size under path and returns its address. */
	private String servePng(String path, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is left black, since only its width and height are checked.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		server.createContext(path, exchange -> {
			// The body length is known up front, so it is sent as a fixed content length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * commit writes synchronously, so a factory bound next reads the new value.
	 */
	static void storeSettings(Context context, String json) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(Consts.SHARED_PREFS_DEFAULT_JSON, json).commit();
	}

	/**
	 * Builds the shape loadWallpapers parses. The factory never reads "img_url".
	 */
	static String settingsWith(String... thumbnailUrls) throws Exception {
		JSONArray wallpapers = new JSONArray();
		for (String url : thumbnailUrls) {
			wallpapers.put(new JSONObject().put("img_url", url).put("tmb_url", url));
		}
		return new JSONObject().put("wallpapers", wallpapers).toString();
	}

	private RemoteViewsFactory bindFactory() {
		Intent intent = new Intent(context, WallpapersWidgetService.class);
		RemoteViewsFactory factory = Robolectric.buildService(WallpapersWidgetService.class, intent)
				.create().get().onGetViewFactory(intent);
		// With no host present, onCreate must be called by hand before getCount or getViewAt.
		factory.onCreate();
		return factory;
	}

	private Bitmap thumbnailAt(RemoteViewsFactory factory, int position) {
		// Inflates the item's RemoteViews. The cast means the test expects the item layout's root
		// to be the image.
		ImageView image = (ImageView) factory.getViewAt(position).apply(context, new FrameLayout(context));
		BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
		// A null drawable means getViewAt set no bitmap.
		return drawable == null ? null : drawable.getBitmap();
	}

	@Test
	public void showsEachStoredWallpapersThumbnail() throws Exception {
		// The sizes 30x20 and 12x40 differ, so each item is matched to its own URL.
		storeSettings(context, settingsWith(servePng("/a.png", 30, 20), servePng("/b.png", 12, 40)));

		RemoteViewsFactory factory = bindFactory();

		assertEquals(2, factory.getCount());
		Bitmap first = thumbnailAt(factory, 0);
		assertEquals(30, first.getWidth());
		assertEquals(20, first.getHeight());
		Bitmap second = thumbnailAt(factory, 1);
		assertEquals(12, second.getWidth());
		assertEquals(40, second.getHeight());
	}

	@Test
	public void fallsBackToBuiltInWallpapersWhenNothingIsStored() {
		// A fresh application has nothing stored, so the built-in settings apply, and the test
		// expects 78 entries in them.
		assertEquals(78, bindFactory().getCount());
	}

	@Test
	public void missingThumbnailLeavesOnlyItsItemEmpty() throws Exception {
		// No context is registered for this path, so the server answers 404 and download returns
		// null.
		String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png";
		storeSettings(context, settingsWith(missing, servePng("/b.png", 8, 6)));

		RemoteViewsFactory factory = bindFactory();

		assertNull(thumbnailAt(factory, 0));
		// The failed first item does not stop the second from loading.
		assertEquals(8, thumbnailAt(factory, 1).getWidth());
	}

	@Test
	public void unreadableSettingsGiveNoItems() {
		// The key now exists, so the built-in default is skipped and parsing fails into an empty
		// list.
		storeSettings(context, "{not json");

		assertEquals(0, bindFactory().getCount());
	}

	@Test
	public void changedSettingsShowAfterDataSetChanged() throws Exception {
		storeSettings(context, settingsWith("http://127.0.0.1/a.png"));
		RemoteViewsFactory factory = bindFactory();

		storeSettings(context, settingsWith("http://127.0.0.1/a.png", "http://127.0.0.1/b.png"));
		// Without this call the count would still be 1.
		factory.onDataSetChanged();

		assertEquals(2, factory.getCount());
	}
}
