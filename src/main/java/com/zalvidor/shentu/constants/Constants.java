/*
 * Holds the build-wide settings read by the updater and server-list code, plus the enums naming
 * platforms, dialogs, alert actions, error codes, layouts and download steps. All fields are
 * static and final, so changing a value takes a rebuild.
 */
package com.zalvidor.shentu.constants;

public final class Constants
{
	/**
	 * Any value other than common makes OEMServerList copy the config's wxappid into GlobalStatus,
	 * so with single that copy happens.
	 */
	public static final PlatformType CUR_PLATFORM = PlatformType.single;
	public static final boolean IS_AUTO_UPDATE = true;
	public static final boolean IS_DEBUG_MODE = false;
	public static final boolean IS_WHOLE_PACKAGE = false;
	public final static String NATIVE_SO_NAME = "libcocos2dcpp.so";
	public final static String LOG_UPLOAD_URL = "http://update.example/mobilebugreport.do?file=Android/";
	//客户端版本文件；运行和测试时由系统属性 shentu.update.url 指向本机的更新服务器
	public final static String CLIENT_VERSION_URL = "http://update.example/Android/version.xml";
	
	/**
	 * These codes line up with DialogType ordinals: NULL is 0, ALERT 1, LOADING 2, DOWNLOAD_RES 3,
	 * DOWNLOAD_APP 4, REPAIR 5.
	 */
	public final static int DIALOG_ALERT = 1;
	public final static int DIALOG_LOADING = 2;
	public final static int DIALOG_DOWNLOAD_RES = 3;
	public final static int DIALOG_DOWNLOAD_APP = 4;
	public final static int DIALOG_REPAIR = 5;
	

	//平台类型
	public enum PlatformType
	{
		common,  //通用
		single,  //单机 
		yqw
	}
	
	public enum DialogType
	{
		NULL,
		ALERT,
		LOADING,
		DOWNLOAD_RES,
		DOWNLOAD_APP,
		REPAIR
	}
	
	public enum AlertDialogType
	{
		NULL,
		EXIT,                   //退出客户端
		DOWNLOAD_NEXT,          //继续下载资源
		RETRY_DOWNLOAD          //不继续下载资源
	}
	
	/**
	 * An enum constant's ordinal is its position, so inserting a constant here shifts the ordinal
	 * of every constant after it.
	 */
	public enum ErrorCode
	{
		NULL,
		//更新客户端错误
		CLIENT_VERSION_DOWN,
		APP_DOWN,
		SO_XML_DOWN,
		SO_DOWN,
		SO_NOT_EXIST,
		SO_MD5,
		SO_SIZE_SERVER_NOT_EQUAL_LIST,
		SO_SIZE_SERVER_NOT_EQUAL_DOWN,
		UNZIP,
		LINK_NOT_EXIST,
		FILE_SAVE,
		AGENT_LIST_DOWN,  //代理商列表错误
		//更新服务器列表，版本信息，公告配置信息错误
		OEMSERVERLIST_DOWN,
		OEMSERVERLIST_SIZE_ZERO,
		OEMSERVERLIST_UPDATEINFO,
		UPDATEINFO_DOWN,
		//正式资源的默认包下载
		OFFICIAL_LIST_DOWN,
		OFFICIAL_DOWN,
		OFFICIAL_NOT_EXIST,
		OFFICIAL_MD5,
		OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST,
		OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN,
		//正式资源的补充包下载
		EXTRA_LIST_DOWN,
		EXTRA_DOWN,
		EXTRA_NOT_EXIST,
		EXTRA_MD5,
		EXTRA_SIZE_SERVER_NOT_EQUAL_LIST,
		EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN,
		
		UNZIP_DOWNRES,
		UNZIP_RES,
		NO_NET,

		//正式测试服so
		TEST_SO_XML_DOWN,
		TEST_SO_DOWN,
		TEST_SO_NOT_EXIST,
		TEST_SO_MD5,
		TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST,
		TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN
	}
	
	public enum LayoutType
	{
		NO,
		AGNET_LIST,
		MULTI_SERVER_LIST,	
		SINGLE_SELECT_SERVER,
		SINGLE_SELECT_SERVER2
	}
	public enum DownloadStep
	{
		NULL,
		CLIENT_VERSION,
		APP,
		NATIVE_SO_VERSION,
		NATIVE_SO,
		AGENT_LIST,
		OEMSERVERLIST,
		UPDATEINFO,
		OFFICIAL_CATALOG,
		EXTRA_CATALOG,
		
		OFFICIAL_FILES,
		EXTRA_FILES,

		//正式测试包
		TEST_SO_VERSION,
		TEST_SO,
		
		FINISH
	}
}
