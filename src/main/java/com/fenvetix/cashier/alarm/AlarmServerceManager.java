/*
 * Schedules and cancels the app's AlarmManager alarms, all delivered to AlarmReceiver and told
 * apart by action string. Each alarm is a broadcast PendingIntent keyed by action plus request
 * code (categoryID, huandai id, or 0 for push, time-repeat and data-statistics alarms), and
 * setting an alarm again with the same key replaces the pending one, with FLAG_UPDATE_CURRENT
 * swapping in the new extras. The one-shot and monthly schedulers pick year and month by comparing
 * the wanted day and time with now and moving to the next month when it has already passed. Cancel
 * methods rebuild an intent with the same action and request code, since extras take no part in
 * PendingIntent matching.
 */
package com.fenvetix.cashier.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvetix.cashier.util.ErrorReporter;
import com.fenvetix.cashier.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 闹钟类
 */
public class AlarmServerceManager {

	/**
	 * Created lazily by getInstance; the class holds no other state, so all scheduling data
	 * travels in the intents themselves.
	 */
	private static AlarmServerceManager instance = null;

	private AlarmServerceManager() {

	}

	/**
	 * 重复提醒类型标志
	 */
	public static final String ACTION_REPEAT = "com.fenvetix.cashier.notify.repeat";

	/**
	 * 普通提醒(只提醒一次)
	 */
	public static final String ACTION = "com.fenvetix.cashier.notify";

	/**
	 * 换贷提醒(只提醒一次)
	 */
	public static final String HUANDAI_ACTION = "com.fenvetix.cashier.huandai";

	/**
	 * 换贷提醒(重复提醒)
	 */
	public static final String HUANDAI_REPEAT_ACTION = "com.fenvetix.cashier.huandai.repeat";

	/**
	 * 定时重复操作
	 */
	public static final String TIME_REPEAT_ACTION = "com.fenvetix.cashier.settimerepeat";

	/**
	 * 推送闹钟
	 */
	public static final String ACTION_Push = "com.fenvetix.cashier.Push";

	/**
	 * 数据统计闹钟，按固定间隔重复广播
	 */
	public static final String DataStatisticsAlarm_ACTION = "com.fenvetix.cashier.DataStatistics";

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized AlarmServerceManager getInstance() {
		if (instance == null) {
			instance = new AlarmServerceManager();
		}
		return instance;
	}

	/**
	 * 设置提醒时间显示信息
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void scheduleNotify(Context context, int categoryID, int hour,
			int min, int notifyDay, boolean notify, String content ) {

		try {
			Calendar cal = Calendar.getInstance();
			// Year and month come from compareWithNow: if notifyDay at hour:min in the current
			// month has already passed, the next month is used, and December rolls to January of
			// the following year. Example: on 20 Dec with notifyDay 15 at 09:00 this gives 15 Jan
			// of next year.
			cal.set(Calendar.YEAR, getYearOf(notifyDay, hour, min));
			cal.set(Calendar.MONTH, getMonthOf(notifyDay, hour, min));
			// Calendar is lenient by default, so a notifyDay beyond the month's length, such as 31
			// in a 30-day month, rolls into the first days of the next month.
			cal.set(Calendar.DATE, notifyDay);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);

			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// 创建一个AlarmReceiver内容的PendingIntent
			Intent intent = new Intent(context,
					AlarmReceiver.class);
			// notify selects the receiver branch: ACTION_REPEAT reschedules after firing, ACTION
			// does not.
			if (notify) {
				intent.setAction(ACTION_REPEAT);// 重复提醒标志
			} else {
				intent.setAction(ACTION);
			}
			intent.putExtra("categoryID", categoryID);
			// 闹钟带着它该响的时间, 再设下一次时从它数起; UPDATE_CURRENT 让已有的 PendingIntent 换上这次的时间
			intent.putExtra("notifyTime", cal.getTimeInMillis());
			// categoryID as request code keeps each category's alarm separate; scheduling the same
			// category and action again replaces the pending alarm.
			PendingIntent pIntent = PendingIntent.getBroadcast(context,
					categoryID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 取得闹钟服务，并设置闹钟
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		} catch (Exception e) {
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 重复设置提醒: 刚响过的那次之后的第一个 notifyDay 日 hour:min (月里没有这一天的, 同 scheduleNotify 一样顺延到下月初)
	 * 
	 * @param context
	 * @param lastTime 刚响过的那次该响的时间
	 */
	public void scheduleRepeatNotify(Context context,
			int categoryID, int hour, int min, int notifyDay,
			boolean notify, String content, long lastTime) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(lastTime);
			// Keeps the year and month of lastTime and moves to notifyDay at hour:min within that
			// month.
			cal.set(Calendar.DAY_OF_MONTH, notifyDay);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// If that point is not after lastTime, move one month on; the lenient Calendar turns
			// month 12 into January of the next year. Example: lastTime 15 Dec 09:00 with
			// notifyDay 15 at 09:00 gives 15 Jan 09:00, while a notifyDay later than lastTime in
			// the same month stays in that month.
			if (cal.getTimeInMillis() <= lastTime) {
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
			}

			// 创建一个AlarmReceiver内容的PendingIntent
			Intent intent = new Intent(context,
					AlarmReceiver.class);
			// Always ACTION_REPEAT, so each delivery keeps the chain going through the receiver.
			intent.setAction(ACTION_REPEAT);
			intent.putExtra("categoryID", categoryID);
			intent.putExtra("notifyTime", cal.getTimeInMillis());
			PendingIntent pIntent = PendingIntent.getBroadcast(context,
					categoryID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 取得闹钟服务，并设置闹钟
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendRepeatAlarm", e.getMessage());
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 设置换贷提醒
	 * 
	 * @param context
	 * @param id
	 * @param hour
	 * @param min
	 * @param day
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public void scheduleHuanDai(Context context, int id, int hour,
			int min, int day, String content) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// 取出年份
			int year = getTargetYear(day, hour, min);
			int month = getTargetMonth(day, hour, min);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// 创建一个AlarmReceiver内容的PendingIntent
			Intent intent = new Intent(context,
					AlarmReceiver.class);
			intent.setAction(HUANDAI_ACTION);
			// Settings travel as strings in this fixed order because AlarmReceiver parses them by
			// index and needs all of them to reschedule; the id also serves as request code.
			String[] parts = new String[5];
			parts[0] = String.valueOf(id);
			parts[1] = String.valueOf(hour);
			parts[2] = String.valueOf(min);
			parts[3] = String.valueOf(day);
			parts[4] = content;
			intent.putExtra("content", parts);
			PendingIntent pIntent = PendingIntent.getBroadcast(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 取得闹钟服务，并设置闹钟
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendHuanDaiAlarm", e.getMessage());
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 设置换贷重复提醒
	 * 
	 * @param context
	 * @param id
	 * @param hour
	 * @param min
	 * @param day
	 * @param content
	 */
	public void scheduleHuanDaiRepeat(Context context, int id, int hour,
			int min, int day, String content) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Always targets the next calendar month from now, whether or not day has passed this
			// month. Example: in December with day 10 at 08:30 it sets 10 January of the next year
			// at 08:30.
			int year = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? Calendar
					.getInstance().get(Calendar.YEAR) + 1
					: Calendar.getInstance().get(Calendar.YEAR);
			int month = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? Calendar.JANUARY
					: Calendar.getInstance().get(Calendar.MONTH) + 1;

			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DATE, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);

			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// 创建一个AlarmReceiver内容的PendingIntent
			Intent intent = new Intent(context,
					AlarmReceiver.class);
			// Distinct from HUANDAI_ACTION, so both variants can be pending for the same id until
			// cancelHuanDai clears them.
			intent.setAction(HUANDAI_REPEAT_ACTION);
			String[] parts = new String[5];
			parts[0] = String.valueOf(id);
			parts[1] = String.valueOf(hour);
			parts[2] = String.valueOf(min);
			parts[3] = String.valueOf(day);
			parts[4] = content;
			intent.putExtra("content", parts);
			PendingIntent pIntent = PendingIntent.getBroadcast(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 取得闹钟服务，并设置闹钟
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendRepeatAlarm", e.getMessage());
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 设置时间重复的时间段
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void setTimeRepeat(Context context, int time) {
		try {
			// 获取AlarmManager系统服务
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// 设置一个PendingIntent对象，发送广播
			Intent i = new Intent(context, AlarmReceiver.class);
			i.setAction(TIME_REPEAT_ACTION);
			// Request code 0 and no flags return any existing matching PendingIntent, and
			// setRepeating on it replaces the earlier schedule. The first delivery is now and then
			// every time minutes; RTC does not wake the device. Example: time 15 gives an interval
			// of 900000 ms.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			// 每多长时间重复一次
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), time
					* 60 * 1000, pi);
		} catch (Exception e) {
			Log.e("AlarmServerceManager.actionSetTimeRepeat", e.getMessage());
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 设置发送推送消息
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void schedulePush(Context context, int hour, int min) {
		try {
			// computeAlarmTime returns today if hour:min has not passed yet, otherwise tomorrow.
			AlarmTime time = computeAlarmTime(hour, min);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.YEAR, time.year);
			cal.set(Calendar.MONTH, time.month);
			cal.set(Calendar.DATE, time.day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// 创建一个AlarmReceiver内容的PendingIntent
			Intent intent = new Intent(context,
					AlarmReceiver.class);
			// Request code 0 with ACTION_Push; cancelPush must be given 0 to match this alarm.
			intent.setAction(ACTION_Push);
			// 每天几点出发执行
			intent.putExtra("hour", hour);
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 取得闹钟服务，并设置闹钟
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendPushAlarm", e.getMessage());
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 设置数据统计时间
	 * 
	 * @param context
	 * @param minute
	 *            每多长时间发送一次数据,单位为分钟
	 */
	@SuppressWarnings("deprecation")
	public void scheduleDataStatistics(Context context, int minute) {
		try {
			Intent i = new Intent(context, AlarmReceiver.class);
			i.setAction(DataStatisticsAlarm_ACTION);
			// Shares request code 0 with the push and time-repeat alarms but differs by action, so
			// none of them replaces another.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Interval in milliseconds, and the first delivery comes one interval after now.
			// Example: minute 30 gives 1800000 ms, so the first firing is 30 minutes after
			// scheduling.
			long time = minute * 60 * 1000;
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + time, time, pIntent);
		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendDataStatisticsAlarm",
					e.getMessage());
			new ErrorReporter().report(e);
		}
	}

	/**
	 * 组建时间节点
	 * 
	 * @param notifyDay
	 * @param timeHour
	 * @param timeMinute
	 * @return
	 */
	private Calendar buildTime(int notifyDay, int timeHour, int timeMinute) {
		// Formats a date string from the current year and month plus the given day and time and
		// parses it back; on a parse error the returned Calendar keeps the current time.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		String time = year + "-" + String.valueOf(month) + "-"
				+ String.valueOf(notifyDay) + " "
				+ StringUtils.formatTwoDigits(timeHour) + ":"
				+ StringUtils.formatTwoDigits(timeMinute) + ":00";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar tTime = Calendar.getInstance();
		try {
			tTime.setTime(dateFormat.parse(time));
		} catch (ParseException e) {
			new ErrorReporter().report(e);
		}
		return tTime;
	}

	private int getTargetYear(int day, int timeHour, int timeminute) {
		int year = 0;
		int i = compareDateTime(day, timeHour, timeminute);
		if (i == 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		} else if (i < 0) {
			year = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? Calendar
					.getInstance().get(Calendar.YEAR) + 1 : Calendar
					.getInstance().get(Calendar.YEAR);
		} else if (i > 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		return year;
	}

	private int getTargetMonth(int day, int timeHour, int timeminute) {
		int month = 0;
		int i = compareDateTime(day, timeHour, timeminute);
		if (i == 0) {
			month = Calendar.getInstance().get(Calendar.MONTH);
		} else if (i < 0) {
			month = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? Calendar.JANUARY
					: Calendar.getInstance().get(Calendar.MONTH) + 1;
		} else if (i > 0) {
			month = Calendar.getInstance().get(Calendar.MONTH);
		}
		return month;
	}

	/**
	 * Target and now strings share the same current year and month, so the sign depends only on
	 * day, hour and minute: negative means already passed this month, 0 means the same minute.
	 */
	private int compareDateTime(int day, int timeHour, int timeminute) {
		String time = Calendar.getInstance().get(Calendar.YEAR) + "-"
				+ Calendar.getInstance().get(Calendar.MONTH) + "-"
				+ day + " " + timeHour + ":"
				+ timeminute + ":00";
		String now = Calendar.getInstance().get(Calendar.YEAR) + "-"
				+ Calendar.getInstance().get(Calendar.MONTH) + "-"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "
				+ Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":"
				+ Calendar.getInstance().get(Calendar.MINUTE) + ":00";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar ctime = Calendar.getInstance();
		Calendar cnow = Calendar.getInstance();
		try {
			ctime.setTime(dateFormat.parse(time));
			cnow.setTime(dateFormat.parse(now));
		} catch (ParseException e) {
			new ErrorReporter().report(e);
		}
		return ctime.compareTo(cnow);
	}

	/**
	 * 判断当天是否已经超出设置时间
	 * 
	 * @return
	 */
	private int compareWithNow(int day, int timeHour, int timeminute) {
		// Both sides go through buildTime with the same year and month, so only day, hour and
		// minute decide the sign; seconds are dropped from now, so a target in the current minute
		// compares as 0.
		Calendar ctime = buildTime(day, timeHour, timeminute);
		Calendar cnow = buildTime(Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH), Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
				Calendar.MINUTE));
		return ctime.compareTo(cnow);
	}

	/**
	 * 返回时间中的具体月份
	 * 
	 * @return
	 */
	private int getMonthOf(int day, int timeHour, int timeminute) {
		// Results of 0 and above are treated alike and keep the current month.
		int result = compareWithNow(day, timeHour, timeminute);
		int month = 0;
		if (result == 0) {
			month = Calendar.getInstance().get(Calendar.MONTH);
		} else if (result < 0) {
			month = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? Calendar.JANUARY
					: Calendar.getInstance().get(Calendar.MONTH) + 1;
		} else if (result > 0) {
			month = Calendar.getInstance().get(Calendar.MONTH);
		}
		return month;
	}

	/**
	 * 返回时间中的具体年份
	 * 
	 * @return
	 */
	private int getYearOf(int day, int timeHour, int timeminute) {
		int result = compareWithNow(day, timeHour, timeminute);
		int year = 0;
		if (result == 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		} else if (result < 0) {
			year = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? Calendar
					.getInstance().get(Calendar.YEAR) + 1 : Calendar
					.getInstance().get(Calendar.YEAR);
		} else if (result > 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		return year;
	}

	/**
	 * 计算推送闹钟的日期
	 * 
	 * @param timeHour
	 * @param timeminute
	 * @return
	 */
	private AlarmTime computeAlarmTime(int timeHour, int timeminute) {
		AlarmTime alarmTime = new AlarmTime();
		int result = compareWithNow(Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH), timeHour, timeminute);
		if (result == 0) {
			alarmTime.day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			alarmTime.month = Calendar.getInstance().get(Calendar.MONTH);
			alarmTime.year = Calendar.getInstance().get(Calendar.YEAR);
		} else if (result < 0) {// 今天周期不存在
			if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < getMaxDayOfMonth()) {
				alarmTime.day = Calendar.getInstance().get(
						Calendar.DAY_OF_MONTH) + 1;
				alarmTime.month = Calendar.getInstance().get(Calendar.MONTH);
				alarmTime.year = Calendar.getInstance().get(Calendar.YEAR);
			} else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == getMaxDayOfMonth()) {
				alarmTime.day = 1;
				if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
					alarmTime.month = Calendar.JANUARY;
					alarmTime.year = Calendar.getInstance().get(Calendar.YEAR) + 1;
				} else {
					alarmTime.month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					alarmTime.year = Calendar.getInstance().get(Calendar.YEAR);
				}
			}
		} else if (result > 0) {// 今天存在
			alarmTime.day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			alarmTime.month = Calendar.getInstance().get(Calendar.MONTH);
			alarmTime.year = Calendar.getInstance().get(Calendar.YEAR);
		}
		return alarmTime;
	}

	/**
	 * 计算闹钟重复时间
	 * 
	 * @param timeminute
	 * @return
	 */
	private AlarmTime computeRepeatTime(int timeminute) {
		AlarmTime alarmTime = new AlarmTime();
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;

		if ((Calendar.getInstance().get(Calendar.MINUTE) + timeminute) > 59) {
			if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 == 24) {

				int cDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1;
				if (cDay + 1 <= getMaxDayOfMonth()) {
					month = Calendar.getInstance().get(Calendar.MONTH);
					year = Calendar.getInstance().get(Calendar.YEAR);
					day = cDay;
				} else if (cDay + 1 > getMaxDayOfMonth()) {
					if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
						month = Calendar.JANUARY;
						year = Calendar.getInstance().get(Calendar.YEAR) + 1;
						day = 1;
					} else {
						month = Calendar.getInstance().get(Calendar.MONTH);
						year = Calendar.getInstance().get(Calendar.YEAR);
						day = 1;
					}
				}
				hour = 0;
				minute = Calendar.getInstance().get(Calendar.MINUTE) - 50;
			} else {// 同一天
				month = Calendar.getInstance().get(Calendar.MONTH);
				year = Calendar.getInstance().get(Calendar.YEAR);
				day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				// 往后推一个小时
				hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
				minute = Calendar.getInstance().get(Calendar.MINUTE) - 50;
			}
		} else if ((Calendar.getInstance().get(Calendar.MINUTE) + timeminute) <= 59) {// 同一小时
			month = Calendar.getInstance().get(Calendar.MONTH);
			year = Calendar.getInstance().get(Calendar.YEAR);
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			minute = Calendar.getInstance().get(Calendar.MINUTE) + timeminute;
		}
		alarmTime.day = day;
		alarmTime.month = month;
		alarmTime.year = year;
		alarmTime.hour = hour;
		alarmTime.minute = minute;
		return alarmTime;
	}

	private AlarmTime computeNextDayTime(int timeHour, int timeminute) {
		int year = 0;
		int month = 0;
		// Starts from tomorrow's day of month; past the month's last day it resets to 1, and in
		// December the month becomes January of the next year.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1;
		if (day <= getMaxDayOfMonth()) {
			month = Calendar.getInstance().get(Calendar.MONTH);
			year = Calendar.getInstance().get(Calendar.YEAR);
		} else if (day > getMaxDayOfMonth()) {
			if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
				month = Calendar.JANUARY;
				year = Calendar.getInstance().get(Calendar.YEAR) + 1;
				day = 1;
			} else {
				month = Calendar.getInstance().get(Calendar.MONTH);
				year = Calendar.getInstance().get(Calendar.YEAR);
				day = 1;
			}
		}
		AlarmTime alarmTime = new AlarmTime();
		// Both times are built for the same day, so the comparison is only hour:min against the
		// current hour:min.
		Calendar ctime = buildTime(day, timeHour, timeminute);
		Calendar cnow = buildTime(day, Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
				Calendar.MINUTE));
		int result = ctime.compareTo(cnow);
		if (result == 0) {
			alarmTime.day = day;
			alarmTime.month = month;
			alarmTime.year = year;
		} else if (result < 0) {// 第二天周期不存在
			if (day < getMaxDayOfMonth()) {
				alarmTime.day = day + 1;
				alarmTime.month = month;
				alarmTime.year = year;
			} else if (day == getMaxDayOfMonth()) {
				alarmTime.day = 1;
				if (month == Calendar.DECEMBER) {
					alarmTime.month = Calendar.JANUARY;
					alarmTime.year = ++year;
				} else {
					alarmTime.month = month + 1;
					alarmTime.year = year;
				}
			}
		} else if (result > 0) {// 第二天存在
			alarmTime.day = day;
			alarmTime.month = month;
			alarmTime.year = year;
		}
		return alarmTime;
	}

	/**
	 * 计算本月总有多少天
	 * 
	 * @return
	 */
	private int getMaxDayOfMonth() {
		// clear() resets every field, so the day defaults to 1 and the maximum depends only on
		// year and month. Example: February of a leap year gives 29.
		Calendar c = Calendar.getInstance();
		c.clear();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 取消推送
	 * 
	 * @param context
	 */
	public void cancelPush(Context context, int requestCode) {
		// requestCode must equal the one used when scheduling, 0 for schedulePush, or the built
		// PendingIntent matches nothing and cancel has no effect.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION_Push);
		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	/**
	 * 取消提醒
	 * 
	 * @param context
	 */
	public void cancelNotify(Context context, int requestCode) {
		// Matching ignores extras, so action, component and categoryID are enough to find the
		// alarm set by scheduleNotify or scheduleRepeatNotify.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION);
		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
		// 重复的提醒是以 ACTION_REPEAT 设的
		am.cancel(PendingIntent.getBroadcast(context, requestCode, intent.setAction(ACTION_REPEAT), 0));
	}

	/**
	 * 取消换贷提醒
	 * 
	 * @param context
	 */
	public void cancelHuanDai(Context context, int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(HUANDAI_ACTION);
		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
		// 重复的提醒是以 HUANDAI_REPEAT_ACTION 设的
		am.cancel(PendingIntent.getBroadcast(context, requestCode, intent.setAction(HUANDAI_REPEAT_ACTION), 0));
	}

	/**
	 * 取消定时重复操作
	 * 
	 * @param context
	 */
	public void cancelTimeRepeat(Context context) {
		// Rebuilds the request-code-0 intent used by setTimeRepeat, so the repeating alarm it set
		// is the one removed.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(TIME_REPEAT_ACTION);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	/**
	 * 取消数据统计
	 * 
	 * @param context
	 */
	public void cancelDataStatistics(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(DataStatisticsAlarm_ACTION);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	/**
	 * month holds Calendar's zero-based month constants; hour and minute are filled only by
	 * computeRepeatTime.
	 */
	private class AlarmTime {

		public int year;
		public int month;
		public int day;
		public int minute;
		public int hour;

	}
}
