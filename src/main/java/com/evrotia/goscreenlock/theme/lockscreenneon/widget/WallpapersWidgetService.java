/*
 * Hands the widget host a new StackRemoteViewsFactory for each view-factory request.
 */
package com.evrotia.goscreenlock.theme.lockscreenneon.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * RemoteViews转换服务，返回一个可供widget显示数据的RemoteViewFactory 但真正填充数据的StackRemoteViewsFactory类
 * 由于是远程服务（RemoteViews是可以跨进程传递），所以需要在AndroidManifest中声明
 */
public class WallpapersWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The factory gets the application context, not this service, and receives the incoming
		// intent as is.
		return new StackRemoteViewsFactory(this.getApplicationContext(),
				intent);
	}
}
