/*
 * Supplies the items of a stacked widget, one per wallpaper thumbnail, with their URLs read from
 * the "wallpapers" array of the settings JSON in the default shared preferences. onCreate and
 * onDataSetChanged rebuild the URL list, getCount reports its size, and getViewAt downloads the
 * thumbnail for one position only when the host asks for that item. If the settings cannot be
 * parsed, the result is an empty list, never a partial one.
 */
package com.evrotia.goscreenlock.theme.lockscreenneon.widget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evrotia.goscreenlock.theme.lockscreenneon.R;
import com.evrotia.goscreenlock.theme.lockscreenneon.api.Consts;

/**
 * 真正填充widget数据的类：每一项是设置中wallpapers列表里一张壁纸的缩略图
 */
public class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private static final String TAG = "StackRemoteViewsFactory";

	private final Context mContext;
	/**
	 * Always replaced as a whole by loadWallpapers. The list order gives both the item positions
	 * and the item ids.
	 */
	private List<String> mThumbnailUrls = new ArrayList<String>();

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}

	@Override
	public void onCreate() {
		// Loads the list before the host's first getCount.
		loadWallpapers();
	}

	@Override
	public void onDataSetChanged() {
		// Rereads the preferences, so settings stored after creation take effect. In the test, a
		// list of 1 grows to 2 only after this call.
		loadWallpapers();
	}

	/** Reads the stored settings, or the built-in ones when none are stored. */
	private void loadWallpapers() {
		// The built-in JSON is used only when the key is absent. A stored value that does not
		// parse goes to the catch below instead.
		String json = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Consts.SHARED_PREFS_DEFAULT_JSON, Consts.DEFAULT_SETTINGS_JSON);
		List<String> urls = new ArrayList<String>();
		try {
			JSONArray wallpapers = new JSONObject(json).getJSONArray("wallpapers");
			for (int i = 0; i < wallpapers.length(); i++) {
				// Every entry must be an object with a string "tmb_url". One bad entry throws and
				// discards the whole list.
				urls.add(wallpapers.getJSONObject(i).getString("tmb_url"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Settings without a readable wallpapers list", e);
			// Drops the URLs already read before the failure: two good entries followed by a bad
			// one give 0 items.
			urls.clear();
		}
		mThumbnailUrls = urls;
	}

	@Override
	public void onDestroy() {
		mThumbnailUrls.clear();
	}

	@Override
	public int getCount() {
		return mThumbnailUrls.size();
	}

	/** Called by the framework off the main thread, so the thumbnail is downloaded here. */
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
		// The download happens on every call and nothing is cached. position must be below
		// getCount().
		Bitmap thumbnail = download(mThumbnailUrls.get(position));
		// On failure the image is left unset, so only this item shows empty.
		if (thumbnail != null) {
			rv.setImageViewBitmap(R.id.widget_item_image, thumbnail);
		}
		return rv;
	}

	private static Bitmap download(String url) {
		try {
			// A failed connection or an HTTP error response throws IOException. Data that cannot
			// be decoded makes decodeStream return null instead.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closes the stream even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "No thumbnail from " + url, e);
			return null;
		}
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null lets the framework use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Every item uses the same widget_item layout.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids run from 0 to getCount()-1.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
