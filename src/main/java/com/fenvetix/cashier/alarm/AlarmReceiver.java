/*
 * Dispatches alarm broadcasts scheduled by AlarmServerceManager according to their action string.
 * Category alarms look up the stored CategoryAlarm by the categoryID extra and post a
 * notification, and the repeating kind then cancels and reschedules itself from the notifyTime
 * extra. Huandai alarms carry their settings as a string array, notify only when the current hour
 * matches the scheduled hour, and then set an alarm for the next month. Any exception in a branch
 * is reported through ErrorReporter and that broadcast is dropped.
 */
package com.fenvetix.cashier.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.cashier.datadefine.CategoryAlarm;
import com.fenvetix.cashier.util.ErrorReporter;
import com.fenvetix.cashier.util.ResourceUtils;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.ui.custom.NotificationCreator;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;

import java.util.Calendar;

/**
 * 广播的接收者
 * 说明：PushMessageThread放入子线程进行处理
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Hour of day at delivery time; the huandai branches compare it with the scheduled
			// hour, so a broadcast delivered in another hour posts nothing.
			int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			StringUtils.logInfo("AlarmReceiver onReceive action:" + intent.getAction());
			// Defaults to 0 when the extra is absent; scheduleNotify and scheduleRepeatNotify both
			// put it for the two category actions.
			int categoryID = intent.getIntExtra("categoryID", 0);
			if (intent.getAction().equals(AlarmServerceManager.ACTION_REPEAT)) {
				CategoryAlarm categoryAlarm = CategoryAlarmStore
						.getInstance().getAlarm(context,
								categoryID);
				NotificationCreator.getInstance().createNotification(context, categoryAlarm.title,
                        ResourceUtils.getDrawableId(context, "fenvetix_back_nor"), categoryAlarm.title,
                        categoryAlarm.content);
				AlarmServerceManager.getInstance().cancelNotify(context,
						categoryID);// 先取消上一次的消息通知
				// The next occurrence is counted from notifyTime, the time this alarm was due, not
				// from now; if the extra is missing the current time is used instead. Example: due
				// 15 Mar 09:00 with notifyDay 15 gives 15 Apr 09:00.
				AlarmServerceManager.getInstance().scheduleRepeatNotify(
						context, categoryID, categoryAlarm.hour,
						categoryAlarm.minute, categoryAlarm.notifyDay,
						categoryAlarm.repeat, categoryAlarm.title,
						intent.getLongExtra("notifyTime", System.currentTimeMillis()));
			} else if (intent.getAction().equals(AlarmServerceManager.ACTION)) {
				// Plain ACTION alarms notify and are not rescheduled here, so each fires once.
				CategoryAlarm categoryAlarm = CategoryAlarmStore
						.getInstance().getAlarm(context,
								categoryID);
				if (!categoryAlarm.repeat) {
                    NotificationCreator.getInstance().createNotification(
                            context, categoryAlarm.title,
                            ResourceUtils.getDrawableId(context, "fenvetix_back_nor"), categoryAlarm.title,
                            categoryAlarm.content);
				} else {
					NotificationCreator.getInstance().createNotification(
							context, categoryAlarm.title,
							ResourceUtils.getDrawableId(context, "fenvetix_back_nor"), categoryAlarm.title,
							categoryAlarm.content);
				}
			} else if (intent.getAction().equals(
					AlarmServerceManager.ACTION_Push)) {
				// 推送闹钟在此不做处理
			} else if (intent.getAction().equals(
					AlarmServerceManager.DataStatisticsAlarm_ACTION)) {
				TaskRegistry.startThread("upLoadstt", new Runnable() {
					@Override
					public void run() {
					}
				});

			} else if (intent.getAction().equals(
					AlarmServerceManager.HUANDAI_ACTION)) {
				// Layout is fixed by scheduleHuanDai and scheduleHuanDaiRepeat: [0] id, [1] hour,
				// [2] minute, [3] day, [4] text. A missing array or a non-numeric entry throws and
				// ends in the catch below.
				String[] data = intent.getStringArrayExtra("content");
				int id = Integer.parseInt(data[0]);
				int hour = Integer.parseInt(data[1]);
				int minute = Integer.parseInt(data[2]);
				int day = Integer.parseInt(data[3]);
				String text = (data[4]).toString();
				// Example: scheduled hour 9 delivered at 09:05 notifies and reschedules; delivered
				// at 10:01 nothing is posted and no further alarm is set for this id.
				if (hour == hours) {
					NotificationCreator.getInstance().createNotification(
							context, MainEntranceActivity.class, "收银台",
							ResourceUtils.getDrawableId(context, "fenvetix_back_nor"),
							"收银台", text, 0);
					// Clears both the one-shot and the repeat PendingIntent for this id before the
					// next-month alarm is set.
					AlarmServerceManager.getInstance()
							.cancelHuanDai(context, id);
					AlarmServerceManager.getInstance().scheduleHuanDaiRepeat(
							context, id, hour, minute, day, text);
				}
					
			} else if (intent.getAction().equals(
					AlarmServerceManager.HUANDAI_REPEAT_ACTION)) {
				// Same handling as the one-shot huandai branch, which keeps the monthly chain
				// going after each delivery.
				String[] data = intent.getStringArrayExtra("content");
				int id = Integer.parseInt(data[0]);
				int hour = Integer.parseInt(data[1]);
				int minute = Integer.parseInt(data[2]);
				int day = Integer.parseInt(data[3]);
				String text = (data[4]).toString();
				if (hour == hours) {
					NotificationCreator.getInstance().createNotification(
							context, MainEntranceActivity.class, "收银台",
							ResourceUtils.getDrawableId(context, "fenvetix_back_nor"),
							"收银台", text, 0);
					AlarmServerceManager.getInstance()
							.cancelHuanDai(context, id);
					AlarmServerceManager.getInstance().scheduleHuanDaiRepeat(
							context, id, hour, minute, day, text);
				}
			} else if (intent.getAction().equals(
					AlarmServerceManager.TIME_REPEAT_ACTION)) {
				TaskRegistry.startThread("PushMessageThread", new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		} catch (Exception e) {
			// Catching here keeps one bad alarm from crashing the receiver's process; an alarm
			// that fails before rescheduling is not set again.
			new ErrorReporter().report(e);
		}
	}
}
