/*
 * Collects split-screen statistics in two static holders and sends them as string maps to the
 * tracking library. Callers bump menu counters through getMenuOperationInfo, and
 * reportMenuOperations sends them. On entering split, trackUsage records the start time and gives
 * split-mode apps the up and bottom slots; on leaving, it closes both intervals, computes the
 * total and reports. flushStatistics handles swapping the two apps. Each report clears its holder
 * after sending.
 */
package com.oplus.splitscreen.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.oplus.app.OplusAppInfo;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackDividerStatisticUtils {

	/**
	 * These holders are shared by every caller in the process, and all methods read and write
	 * their fields directly.
	 */
	private static SplitScreenUsagesInfo usagesInfo = new SplitScreenUsagesInfo();

	private static SplitScreenMenuOperationInfo menuOperationInfo = new SplitScreenMenuOperationInfo();

	public static SplitScreenMenuOperationInfo getMenuOperationInfo() {
		return menuOperationInfo;
	}

	public static void reportMenuOperations(Context context) {
		int openCount = menuOperationInfo.openMenuCount;
		int closeCount = menuOperationInfo.closeMenuCount;
		int switchCount = menuOperationInfo.switchCount;
		int dragCount = menuOperationInfo.dragCount;

		// An idle period with all four counters at zero sends no event.
		if (openCount == 0 && closeCount == 0 && switchCount == 0 && dragCount == 0) {
			return;
		}

		HashMap<String, String> map = new HashMap<>();
		map.put("open_split_menu", openCount + "");
		map.put("close_split_menu", closeCount + "");
		map.put("switch_split_screen", switchCount + "");
		map.put("drag_split_line", dragCount + "");
		LogUtil.logDebug("SplitScreeenStaticsUtils",
				"onSplitScreenMenuOperation(), eventID:split_screen_menu_operation,logMap" + map);
		try{
			OplusTrack.onCommon(context, "20232",
					"20232001", "split_screen_menu_operation", map);
		}catch(NoSuchMethodError e){
			Log.e("StackDividerStatisticUtils","OplusTrack no method onCommon!!");
		}
		// The counters are cleared even when the tracking call threw, so counts from a failed send
		// are dropped.
		menuOperationInfo.reset();
	}

	public static void reportUsages(Context context) {
		HashMap<String, String> map = new HashMap<>();
		String upWindowUsage = usagesInfo.getUpWindowUsage();
		String bottomWindowUsage = usagesInfo.getBottomWindowUsage();
		long totalDuration = usagesInfo.totalDuration;

		// Entries under one second are left out of both strings, so a session with zero total and
		// only sub-second usage sends nothing.
		if (totalDuration == 0 && upWindowUsage.equals("") && bottomWindowUsage.equals("")) {
			return;
		}

		map.put("up_window_usage", upWindowUsage);
		map.put("bottom_window_usage", bottomWindowUsage);
		map.put("split_window_total_duration", totalDuration + "");
		LogUtil.logDebug("SplitScreeenStaticsUtils", "onSplitScreenUsagesInfo(), eventID:split_screen_usages_info,logMap" + map);
		try{
			OplusTrack.onCommon(context, "20232",
					"20232001", "split_screen_usages_info", map);
		}catch(NoSuchMethodError e){
			Log.e("StackDividerStatisticUtils","OplusTrack no method onCommon!!");
		}
		// reset also clears the start times and current packages, so usage counts again only after
		// the next trackUsage start.
		usagesInfo.reset();
	}

	public static void trackUsage(Context context, boolean isSplit, Handler handler, int what){
		if (!isSplit) {
			//split disabled, send a message
			if (handler.hasMessages(what)) {
				handler.removeMessages(what);
			}
			handler.sendEmptyMessageDelayed(what, what);

			// Timestamps are whole seconds, so every duration in the holder is in seconds and
			// sub-second time is truncated.
			long currentTime = System.currentTimeMillis() / 1000;
			// Intervals must close before the total and report, because reportUsages resets the
			// holder. Example: split and up app started at 1000; leaving at 1090 adds 90 to the up
			// app and sets the total to 90.
			StackDividerStatisticUtils.usagesInfo.accumulateUpUsage(currentTime);
			StackDividerStatisticUtils.usagesInfo.accumulateBottomUsage(currentTime);
			StackDividerStatisticUtils.usagesInfo.computeTotalDuration(currentTime);
			reportUsages(context);
		} else {
			//split enabled, track the usages
			long currentTime = System.currentTimeMillis() / 1000;
			StackDividerStatisticUtils.usagesInfo.markSplitStart(currentTime);

			// If the app list cannot be fetched, the split start is still recorded but neither
			// slot is opened.
			List<OplusAppInfo> topAppInfos = SplitScreenUtils.getAllTopAppInfos();
			if (topAppInfos == null) {
				return;
			}
			boolean upAssigned = false;
			for (OplusAppInfo info : topAppInfos) {
				if (info.windowingMode != 3) {//1为全屏，3为左右分屏
					continue;
				}
				if (info.appInfo == null) {
					continue;
				}
				String packageName = info.appInfo.packageName;
				if (packageName == null) {
					continue;
				}

				// The first qualifying app gets the up slot and each later one takes over the
				// bottom slot. With three split apps [A, B, C], C ends as bottom and B's entry
				// stays at 0.
				if (!upAssigned) {
					StackDividerStatisticUtils.usagesInfo.beginUpUsage(packageName, currentTime);
					upAssigned = true;
				} else {
					StackDividerStatisticUtils.usagesInfo.beginBottomUsage(packageName, currentTime);
				}
			}
		}
	}

	public static void flushStatistics(Context context) {
		// A swap also counts as a switch operation. Example: A up and B bottom both started at
		// 100; a flush at 130 adds 30 to A (up) and 30 to B (bottom), then B runs up and A runs
		// bottom from 130.
		menuOperationInfo.recordSwitch();

		long currentTime = System.currentTimeMillis() / 1000;
		StackDividerStatisticUtils.usagesInfo.accumulateUpUsage(currentTime);
		StackDividerStatisticUtils.usagesInfo.accumulateBottomUsage(currentTime);

		// swap the up and bottom packages
		String oldUpPackage = StackDividerStatisticUtils.usagesInfo.currentUpPackage;
		StackDividerStatisticUtils.usagesInfo.beginUpUsage(StackDividerStatisticUtils.usagesInfo.currentBottomPackage, currentTime);
		StackDividerStatisticUtils.usagesInfo.beginBottomUsage(oldUpPackage, currentTime);
	}

	/**
	 * Counters only grow until reportMenuOperations reads and resets them through the private
	 * reset.
	 */
	public static class SplitScreenMenuOperationInfo {

		//打开、关闭分屏菜单次数
		private int openMenuCount = 0;
		private int closeMenuCount = 0;

		//切换前后分屏应用次数
		private int switchCount = 0;

		//拖动分屏几次
		private int dragCount = 0;

		public void recordOpenMenu() {
			openMenuCount++;
		}

		public void recordCloseMenu() {
			closeMenuCount++;
		}

		public void recordSwitch() {
			switchCount++;
		}

		public void recordDrag() {
			dragCount++;
		}

		private void reset() {
			openMenuCount = 0;
			closeMenuCount = 0;
			switchCount = 0;
			dragCount = 0;
		}
	}

	/**
	 * Holds seconds per package for each slot plus each slot's open interval; a start time of 0
	 * means no interval is open.
	 */
	public static class SplitScreenUsagesInfo {

		//组合窗口使用情况统计, 单位：s,Map<String,Long>表示包名和使用时间
		private Map<String, Long> upWindowDurations = new HashMap<>();
		private Map<String, Long> bottomWindowDurations = new HashMap<>();

		//分屏使用总时长, 单位：s
		private long totalDuration = 0;

		//分屏开始时间
		private long splitStartTime = 0;
		private long upStartTime = 0;
		private long bottomStartTime = 0;

		private String currentUpPackage = "";
		private String currentBottomPackage = "";

		public String getUpWindowUsage() {
			String result = "";

			// Builds "package##seconds" entries joined by "&&", drops packages under one second
			// and cuts the trailing separator. Example: A=30, B=0 gives "A##30". Order follows
			// HashMap iteration.
			for (Map.Entry<String, Long> entry : upWindowDurations.entrySet()) {
				long duration = entry.getValue();
				if (duration < 1) {
					continue;
				}
				result += entry.getKey();
				result += "##";
				result += duration;
				result += "&&";
			}

			if (result.length() > 0) {
				result = result.substring(0, result.length() - 2);
			}

			return result;
		}

		public void accumulateUpUsage(long currentTime) {
			// Time is added only while an interval is open for a package with an entry. Clearing
			// the start afterwards stops a repeated call from counting the same interval twice.
			if (upStartTime != 0) {
				if (upWindowDurations.containsKey(currentUpPackage)) {
					// Example: an existing 20 with start 100 and now 160 becomes 80.
					upWindowDurations.put(currentUpPackage, upWindowDurations.get(currentUpPackage) + currentTime - upStartTime);
					upStartTime = 0;
				}
			}
		}

		public String getBottomWindowUsage() {
			String result = "";

			for (Map.Entry<String, Long> entry : bottomWindowDurations.entrySet()) {
				long duration = entry.getValue();
				if (duration < 1) {
					continue;
				}
				result += entry.getKey();
				result += "##";
				result += duration;
				result += "&&";
			}

			if (result.length() > 0) {
				result = result.substring(0, result.length() - 2);
			}

			return result;
		}

		public void accumulateBottomUsage(long currentTime) {
			if (bottomStartTime != 0) {
				if (bottomWindowDurations.containsKey(currentBottomPackage)) {
					bottomWindowDurations.put(currentBottomPackage, bottomWindowDurations.get(currentBottomPackage) + currentTime - bottomStartTime);
					bottomStartTime = 0;
				}
			}
		}

		public void computeTotalDuration(long currentTime) {
			// With no recorded start the total is left as it was. Otherwise it is overwritten, not
			// added to, so it covers only the span since the latest markSplitStart.
			if (splitStartTime == 0) {
				return;
			}
			totalDuration = currentTime - splitStartTime;
		}

		public void markSplitStart(long currentTime){
			splitStartTime = currentTime;
		}

		public void beginUpUsage(String packageName, long currentTime) {
			// A package seen before keeps its accumulated seconds; beginning it again only opens a
			// new interval.
			if (!upWindowDurations.containsKey(packageName)) {
				upWindowDurations.put(packageName, (long)0);
			}
			upStartTime = currentTime;
			currentUpPackage = packageName;
		}

		public void beginBottomUsage(String packageName, long currentTime) {
			if (!bottomWindowDurations.containsKey(packageName)) {
				bottomWindowDurations.put(packageName, (long)0);
			}
			bottomStartTime = currentTime;
			currentBottomPackage = packageName;
		}

		private void reset() {
			upWindowDurations.clear();
			bottomWindowDurations.clear();
			totalDuration = 0;
			splitStartTime = 0;
			upStartTime = 0;
			bottomStartTime = 0;
			currentUpPackage = "";
			currentBottomPackage = "";
		}

	}
}
