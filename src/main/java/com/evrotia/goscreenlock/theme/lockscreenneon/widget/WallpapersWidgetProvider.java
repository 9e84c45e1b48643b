/*
 * For each widget id in the update, points that widget's stack view at WallpapersWidgetService
 * through a remote-adapter intent that carries the widget id. It then pushes the layout to that
 * widget. The items themselves come from the service named in the intent.
 */
package com.evrotia.goscreenlock.theme.lockscreenneon.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.evrotia.goscreenlock.theme.lockscreenneon.R;

/**
 * 壁纸堆叠widget：StackView的数据由WallpapersWidgetService提供
 */
public class WallpapersWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, WallpapersWidgetService.class);
			// The service side can read this extra to tell which widget it serves.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data makes each widget's intent distinct, so each gets its own factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			// The host fills the stack through the intent rather than from views built here.
			rv.setRemoteAdapter(R.id.widget_stack, intent);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		// Called after the loop, once every id has been updated.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
