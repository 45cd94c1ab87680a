/*
 * Holds the native library's version, file name and download address. parseXML reads them from a
 * small XML file, and the download steps read them back through the getters. name starts as
 * Constants.NATIVE_SO_NAME and url as empty; each is replaced only when its element appears, so an
 * absent element keeps the earlier value.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The native library's version file: &lt;ver&gt;, &lt;name&gt; and the &lt;url&gt; to fetch it from.
 */
public class SoInfo
{
	private static SoInfo instance = null;
	private String version = "";
	private String name = Constants.NATIVE_SO_NAME;
	private String url = "";

	private SoInfo(){
	}

	public static SoInfo getInstance(){
		if(instance == null)
		{
			instance = new SoInfo();
		}
		return instance;
	}

	public String getVersion(){
		return version;
	}

	public String getName(){
		return name;
	}

	public String getUrl(){
		return url;
	}

	//so 下载后保存的位置
	public String getSoPath(){
		// getWritablePath has no trailing slash, hence the '/' added here.
		return MainApplication.getInstance().getWritablePath() + "/" + name;
	}

	/**
	 * Returns false when the file cannot be read or names no version.
	 */
	public boolean parseXML(File file){
		try(InputStream is = new FileInputStream(file))
		{
			XmlPullParser app = XmlPullParserFactory.newInstance().newPullParser();
			app.setInput(is, "utf-8");
			String ver = "";
			int evenType = app.getEventType();
			while(evenType != XmlPullParser.END_DOCUMENT){
				if(evenType == XmlPullParser.START_TAG){
					String tag = app.getName();
					if(tag.equals("ver")){
						// nextText returns the element's text and moves to its end tag, so the
						// following next() goes past that element.
						ver = Tools.trimString(app.nextText());
					}else if(tag.equals("name")){
						name = Tools.trimString(app.nextText());
					}else if(tag.equals("url")){
						url = Tools.trimString(app.nextText());
					}
				}
				evenType = app.next();
			}
			// version is set only after the whole file has parsed; an exception leaves the old
			// version, though name or url may already have changed.
			version = ver;
			return version.length() > 0;
		}catch(XmlPullParserException e){
			Tools.printExceptionInfo(e);
		}catch(IOException e){
			Tools.printExceptionInfo(e);
		}
		return false;
	}
}
