/*
 * Drives the memo home-screen widget. onUpdate wires each widget's list to MemoRemoteService and
 * binds the list items and the edit, photo and voice buttons to broadcasts sent back to this
 * provider. onReceive catches those custom actions and opens MemoActivity with a memo id or with
 * an image or audio flag. For UPDATE_DATA it instead tells every instance's list to reload.
 */
package com.aldelin.sgcp.widget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MemoActivity;
import com.aldelin.sgcp.android.service.MemoRemoteService;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetMemo extends AppWidgetProvider {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.aldelin.sgcp.memolist.VIEW_ACTION")) {
			// The memo id comes from the EXTRA_ACTION extra, or -2 when it is absent. The edit
			// button sends the template intent with no fill-in, so a tap on it arrives here with
			// memoid -2.
			final int VievIndex = intent.getIntExtra(
					"com.aldelin.sgcp.memolist.EXTRA_ACTION", -2);
			Intent intentView = new Intent(context, MemoActivity.class);
			// NEW_TASK is needed because the receiver's context is not an activity.
			intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentView.putExtra("memoid", VievIndex);
			context.startActivity(intentView);
			intent = intentView;
		}

		if (action.equals("com.aldelin.sgcp.memolist.UPDATE_DATA")) {
			ComponentName cn = new ComponentName(context,
					WidgetMemo.class);
			// Looks up every widget id of this provider and makes each one's list reload its data.
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(
							AppWidgetManager.getInstance(context)
									.getAppWidgetIds(cn), R.id.appwidget_listview);
		}
		
		if(action.equals("com.aldelin.sgcp.memolist.IMAGE_BTN_ACTION")){
			Intent intentImage =new Intent(context, MemoActivity.class);
			intentImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentImage.putExtra("isImageBtn", true);
			context.startActivity(intentImage);
			intent = intentImage;
		}
		
		if(action.equals("com.aldelin.sgcp.memolist.AUDIO_BTN_ACTION")){
			Intent intentAudio =new Intent(context, MemoActivity.class);
			intentAudio.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentAudio.putExtra("isAudioBtn", true);
			context.startActivity(intentAudio);
			intent = intentAudio;
		}
		// For the three launch actions the intent was replaced by the activity intent, which has
		// no action, so the base class matches none of its standard actions for them.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {

			// Views are rebuilt from scratch for each id, carrying the list adapter and all click
			// bindings.
			RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_memo_layout);
			ComponentName thisWidget = new ComponentName(context,
					WidgetMemo.class);
			mRemoteViews.setRemoteAdapter(R.id.appwidget_listview, new Intent(
					context, MemoRemoteService.class));

			Intent intent = new Intent(context, WidgetMemo.class);
			intent.setAction("com.aldelin.sgcp.memolist.VIEW_ACTION");
			intent.putExtra("appWidgetId", widgetId);
			// The three broadcasts share request code 0 but differ by action, so each is its own
			// PendingIntent. FLAG_UPDATE_CURRENT replaces appWidgetId with the last widgetId of
			// the loop. The list items fill in their memo id, so this one is mutable.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			mRemoteViews.setPendingIntentTemplate(R.id.appwidget_listview,
					pendingIntent);
			
			//设置跳转编辑按钮
			mRemoteViews.setOnClickPendingIntent(R.id.appwidget_edit_btn, pendingIntent);
			
			//选择图片，点击事件
			Intent intentImage = new Intent(context, WidgetMemo.class);
			intentImage.setAction("com.aldelin.sgcp.memolist.IMAGE_BTN_ACTION");
			PendingIntent pendingIntentImage = PendingIntent.getBroadcast(context, 0, intentImage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mRemoteViews.setOnClickPendingIntent(R.id.appwidget_photo_btn, pendingIntentImage);
			
			//选择语音，点击事件
			Intent intentAudio = new Intent(context, WidgetMemo.class);
			intentAudio.setAction("com.aldelin.sgcp.memolist.AUDIO_BTN_ACTION");
			PendingIntent pendingIntentAudio = PendingIntent.getBroadcast(context, 0, intentAudio, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mRemoteViews.setOnClickPendingIntent(R.id.appwidget_voice_btn, pendingIntentAudio);
			
			// updateAppWidget with a ComponentName updates every instance of this provider. Each
			// pass therefore overwrites all widgets, and the views built for the last widgetId are
			// the ones that remain.
			appWidgetManager.updateAppWidget(thisWidget, mRemoteViews);
		}
	}

	

}
