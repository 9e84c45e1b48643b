/*
 * Checks, under Robolectric, that an added widget's stack is wired to the service. The test stores
 * settings with two thumbnails, adds a widget through the host helper, then inspects the remote
 * adapter the framework attached to the stack.
 */
package com.evrotia.goscreenlock.theme.lockscreenneon.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsAdapter;
import android.widget.StackView;

@RunWith(RobolectricTestRunner.class)
public class WallpapersWidgetProviderTest {
	@Test
	public void addedWidgetsStackIsFilledByTheService() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WallpapersWidgetServiceTest.storeSettings(context,
				WallpapersWidgetServiceTest.settingsWith("http://127.0.0.1/a.png", "http://127.0.0.1/b.png"));

		int widgetId = WidgetHostExample.addWidget(context);
		StackView stack = WidgetHostExample.stackOf(context, widgetId);

		// The cast holds because setRemoteAdapter gives the stack a RemoteViewsAdapter once its
		// view sits in a host view.
		RemoteViewsAdapter adapter = (RemoteViewsAdapter) stack.getAdapter();
		Intent intent = adapter.getRemoteViewsServiceIntent();
		assertEquals(WallpapersWidgetService.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the assertion.
		assertEquals(widgetId, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Two settings entries give 2 items. Counting needs no download, so nothing has to listen
		// at these URLs.
		assertEquals(2, adapter.getCount());
	}
}
