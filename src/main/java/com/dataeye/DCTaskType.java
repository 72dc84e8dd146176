/*
 * Enumerates task categories with fixed integer codes 1 to 6 used in task events; fromCode maps a
 * code back to its constant.
 */
package com.dataeye;

/**
 * 任务类型。
 */

public enum DCTaskType {
	DC_GuideLine(1, "新手任务"), DC_MainLine(2, "主线任务"), DC_BranchLine(3, "支线任务"), DC_Daily(4, "日常任务"), DC_Activity(5, "活动任务"), DC_Other(
			6, "其他任务");

	private DCTaskType(int code, String name) {
		this.code = code;
	}

	int code;

	public int getCode() {
		return code;
	}

	public static DCTaskType fromCode(int code) {
		switch (code) {
		case 1:
			return DC_GuideLine;
		case 2:
			return DC_MainLine;
		case 3:
			return DC_BranchLine;
		case 4:
			return DC_Daily;
		case 5:
			return DC_Activity;
		case 6:
			return DC_Other;
		}

		// Any code outside 1 to 6, such as 0 or 7, falls back to DC_Other.
		return DC_Other;
	}
}
