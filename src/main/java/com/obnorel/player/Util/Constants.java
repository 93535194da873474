/*
 * Gathers shared integer codes for play state, tabs, tool menu entries, login modes and PTZ
 * commands, plus one intent aimed at the video service.
 */
package com.obnorel.player.Util;

import android.content.ComponentName;
import android.content.Intent;

import com.obnorel.player.BuildConfig;

public class Constants {
	
	/**
	 * This is a single shared Intent instance, so any extra put on it is seen by every later user
	 * of SERVICE_INTENT.
	 */
	public static final Intent SERVICE_INTENT = new Intent();
	
	//播放状态，默认为播放
	public static final int PLAY = 0;
	public static final int PAUSE = 1;
	public static final int STOP = 2;
	public static final int RECORD = 3;
	
	//最大view个数
	public static final int MAX_VIEW = 16;
	
	//active
	public static final int TAB_LIVE_PAGE = 0;
	public static final int TAB_REMOTE_PAGE = 1;
	public static final int TAB_LOCAL_PAGE = 2;
	public static final int TAB_DEVICE_PAGE = 3;
	public static final int TAB_SETTING_PAGE = 4;
	
	/**
	 * Tool menu codes start at 1, so 0 is not a menu entry.
	 */
	public static final int TOOL_MENU_MODE = 1;
	public static final int TOOL_MENU_CAP = 2;
	public static final int TOOL_MENU_PTZ = 3;
	public static final int TOOL_MENU_STREAM = 4;
	public static final int TOOL_MENU_MORE = 5;
	
	//设备配置默认类型
	public static final int DEVICE_DEFAULT_TYPE = -1;
	//设备位置发送消息
	public static final String FLAG_DEVICE_POS = "device_pos";
	
	//登录服务器
	public static final int LOGIN_COMMON = 0;
	public static final int LOGIN_UID = 1;
	public static final int LOGIN_ER_WEI_MA = 2;
	
	//ptz command
	public static final int PTZ_CMD_STOP = 0;
	/**
	 * After stop at 0, the direction codes run from 1 to 8: first the four straight directions,
	 * then the four diagonals.
	 */
	public static final int PTZ_CMD_LEFT = 1;
	public static final int PTZ_CMD_RIGHT = 2;
	public static final int PTZ_CMD_UP = 3;
	public static final int PTZ_CMD_DOWN = 4;
	public static final int PTZ_CMD_LEFT_UP = 5;
	public static final int PTZ_CMD_LEFT_DOWN = 6;
	public static final int PTZ_CMD_RIGHT_UP = 7;
	public static final int PTZ_CMD_RIGHT_DOWN = 8;
	public static final int PTZ_CMD_NEAR = 9;
	public static final int PTZ_CMD_FAR = 10;
	public static final int PTZ_CMD_ZOOM_OUT = 11;
	public static final int PTZ_CMD_ZOOM_IN = 12;
	public static final int PTZ_CMD_IRIS_OPEN = 13;
	public static final int PTZ_CMD_IRIS_CLOSE = 14;
	public static final int PTZ_CMD_PRESET_SET = 15;
	public static final int PTZ_CMD_PRESET_GO = 16;
	public static final int PTZ_CMD_PRESET_DEL = 17;
	public static final int PTZ_CMD_CRUISE_CFG = 18;
	/**
	 * The numbering skips 19 and 21 among the cruise commands, so the PTZ values cannot be treated
	 * as one contiguous range.
	 */
	public static final int PTZ_CMD_CRUISE_SET = 20;
	public static final int PTZ_CMD_CRUISE_RUN = 22;
	public static final int PTZ_CMD_CRUISE_STOP = 23;
	public static final int PTZ_CMD_CRUISE_DEL = 24;
	public static final int PTZ_CMD_TRACK_START = 25;
	public static final int PTZ_CMD_TRACK_STOP = 26;
	public static final int PTZ_CMD_TRACK_SET = 27;
	public static final int PTZ_CMD_TRACK_DEL = 28;
	public static final int PTZ_CMD_AUTO_SCAN_START = 29;
	public static final int PTZ_CMD_AUTO_SCAN_STOP = 30;

	/**
	 * These values overlap the direction codes: 3 equals PTZ_CMD_UP and 5 equals PTZ_CMD_LEFT_UP.
	 * A value alone therefore does not tell which constant is meant.
	 */
	public static final int PTZ_CMD_ENTER_CURISE_MODE = 3;
	public static final int PTZ_CMD_LEAVE_CURISE_MODE = 5;
	/**
	 * At 240, this value lies far outside the 0 to 30 range used by the other PTZ commands.
	 */
	public static final int PTZ_CMD_RESET = 240;
	
	static {
		// Targets VideoService explicitly by the application id and class, set once when the class loads.
		SERVICE_INTENT.setComponent(new ComponentName(BuildConfig.APPLICATION_ID,
				"com.obnorel.player.service.VideoService"));
	}
}
