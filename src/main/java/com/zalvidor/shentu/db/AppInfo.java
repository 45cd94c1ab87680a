/*
 * Keeps one shared record of the installed app's version data and of a server-side version
 * descriptor read from an XML file. setClientVersion fills the local fields from the package
 * manager, parseXML fills the server fields, isNeedUpgrade compares the two, and getAgentListUrl
 * builds a signed request from parsed values. The getters return 0 or empty strings until the
 * matching call has run.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInfo
{
	private static AppInfo instance = null;
	private int serverVersion = 0;
	private int clientVersion = 0;
	private String clientName = "";
	private String soVersionUrl = "";
	private String appUrl = "";
	private boolean isParsedXml = false;
	private String agentListUrl = "";
	private String agentListKey = "";
	private String packageName = "";
	private String appName = "";
	private ArrayList<String> oemSvrLstUrlList = new ArrayList<String>();
	private boolean isCheckedVersion = false;
	private AppInfo() {

	}
	
	/**
	 * The instance is created on the first call, and every later call shares its fields.
	 */
	public static AppInfo getInstance(){
		if(instance == null)
		{
			instance = new AppInfo();
		}
		return instance;
	}
	
	public int getVersion(){
		return serverVersion;
	}
	
	public String getAppUrl(){
		return appUrl;
	}
	
	//获取oem服务器列表的url
	public String getOemSvrLstUrl(int i) {
		
		// An index at or past the end yields an empty string instead of throwing.
		return i < oemSvrLstUrlList.size() ? oemSvrLstUrlList.get(i) : "";
	}
	
	//获取oem列表的个数
	public int getOemNum() {
		return oemSvrLstUrlList.size();
	}
	
	public String getSoVersionURL(){
		return soVersionUrl;
	}
	
	/**
	 * A null activity leaves every field unchanged. Any exception is printed and skips the
	 * remaining assignments, so fields set before it keep their new values.
	 */
	public void setClientVersion(Activity activity){
		if(activity != null){
			try{
				PackageManager pm = activity.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
				clientVersion = pi.versionCode;
				clientName = pi.versionName;
				this.packageName = pi.packageName;
				int stringId = pi.applicationInfo.labelRes;
				appName = activity.getResources().getString(stringId);
				Tools.log("app name = " + appName);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public String getAppName()
	{
		return appName;
	}
	
	public String getVersionName()
	{
		return clientName;
	}
	
	public int getClientVersion(){
		return clientVersion;
	}
	
	public int getServerVersion(){
		return serverVersion;
	}
	
	public String getAgentListUrl(){
		// The sign is the upper-cased MD5 of the time string followed by the parsed key: for time
		// T and key K the URL ends with &unixtime=T&sign=MD5(T+K). Only & separators are appended,
		// so the parsed URL must already hold a query part.
		String srtUnixTime = Tools.getUnixTime();
		String sign = MD5Util.getStrMD5(srtUnixTime + agentListKey);
		return agentListUrl + "&unixtime=" + srtUnixTime + "&sign=" + sign.toUpperCase();
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	/**
	 * Compares the versionCode from setClientVersion with the ver value from parseXML: client 5
	 * against server 6 needs an upgrade, 6 against 6 does not, and before parsing the server side
	 * is 0.
	 */
	public boolean isNeedUpgrade(){
		isCheckedVersion = true;
		Tools.log("client version = " + clientVersion);
		Tools.log("server version = " + serverVersion);
		return getClientVersion() < getServerVersion();
	}
	
	public void parseXML(File file){
		// isParsedXml becomes true only after the whole document has been read, so a parse that
		// throws leaves it false and a later call reads the file again.
		if(isParsedXml == false){
			InputStream is = null;
			try
			{
				is = new FileInputStream(file);
				XmlPullParserFactory factoty = XmlPullParserFactory.newInstance();
				factoty.setNamespaceAware(true);
				XmlPullParser app = factoty.newPullParser();
				app.setInput(is , "utf-8");
				//事件类型
				int evenType = app.getEventType();
				while(evenType != XmlPullParser.END_DOCUMENT){
					switch(evenType){
					case XmlPullParser.START_TAG:
						String tag = app.getName();
						if(tag.equals("ver")){
							serverVersion = Integer.parseInt(app.nextText());
						}else if(tag.equals("url")){
							appUrl = app.nextText(); 	
						}else if(tag.equals("OEMServerList")){
							//解析resurl
							String str = app.nextText();	
							// Entries are appended in order; a trailing semicolon adds nothing
							// because split drops trailing empty strings, but a doubled one adds
							// an empty URL.
							String[] oemList = str.split(";"); 
							if(oemList.length > 0){
								for(int i = 0; i < oemList.length; i++){
									Tools.log("oem = " + oemList[i]);
									oemSvrLstUrlList.add(oemList[i]);
								}
							}
						}
						else if(tag.equals("SoVersion")){
							soVersionUrl = app.nextText(); 
						}else if(tag.equals("AgentListUrl")){
							agentListUrl = app.nextText();
						}else if(tag.equals("AgentListKey")){
							agentListKey = app.nextText();
						}
						break;
					default:
						break;
					}
					evenType = app.next();
				}
				isParsedXml = true;
			}catch(XmlPullParserException e){
				Tools.printExceptionInfo(e);
			}catch(IOException e)
			{
				Tools.printExceptionInfo(e);
			}finally{
				if(is != null){
					try{
						is.close();
					}catch(IOException e){
						Tools.printExceptionInfo(e);
					}
				}
			}
		}
	}
}
