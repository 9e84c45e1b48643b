package com.evrotia.goscreenlock.theme.lockscreenneon.widget;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.StackView;

import com.evrotia.goscreenlock.theme.lockscreenneon.R;

/**
 * The start: plays a launcher's part, since Robolectric stands in for the device and no launcher
 * exists here. Run as {@code mvn -q test -Dtest=WidgetHostExample -Dsettings=FILE}; FILE is
 * stored as the app's settings, as its settings download would have left them, and without it the
 * built-in settings apply. Prints each item of one added widget with its thumbnail's size.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostExample {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String settings = System.getProperty("settings");
		if (settings != null && !settings.isEmpty()) {
			WallpapersWidgetServiceTest.storeSettings(context,
					new String(Files.readAllBytes(Paths.get(settings)), StandardCharsets.UTF_8));
		}

		Adapter adapter = stackOf(context, addWidget(context)).getAdapter();
		System.out.println(adapter.getCount() + " items");
		FrameLayout parent = new FrameLayout(context);
		for (int i = 0; i < adapter.getCount(); i++) {
			BitmapDrawable drawable = (BitmapDrawable) ((ImageView) adapter.getView(i, null, parent)).getDrawable();
			Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
			System.out.println(i + ": " + (bitmap == null ? "no image" : bitmap.getWidth() + "x" + bitmap.getHeight()));
		}
	}

	/**
	 * Adds one widget of the provider, then puts its view in a host view and updates it again, as a
	 * launcher does: the framework hands a remote adapter only to views inside an AppWidgetHostView.
	 */
	static int addWidget(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ShadowAppWidgetManager shadow = shadowOf(manager);
		int widgetId = shadow.createWidget(WallpapersWidgetProvider.class, R.layout.widget_layout);
		new AppWidgetHostView(context).addView(shadow.getViewFor(widgetId));
		shadow.getAppWidgetProviderFor(widgetId).onUpdate(context, manager, new int[] { widgetId });
		return widgetId;
	}

	static StackView stackOf(Context context, int widgetId) {
		return (StackView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId)
				.findViewById(R.id.widget_stack);
	}
}
