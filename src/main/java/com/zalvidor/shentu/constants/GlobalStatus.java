package com.zalvidor.shentu.constants;

/**
 * Values shared between the launcher's screens while the process runs.
 */
public final class GlobalStatus
{
	//正式资源目录，以 / 结尾
	public static String sOfficialPath = "";
	//选好服务器并点击开始后为 true，enterToGameActivity 才会进入游戏
	public static boolean sEnterGame = false;
	//服务器列表 config 中的 wxappid
	public static String WechatAPPID = "";
}
