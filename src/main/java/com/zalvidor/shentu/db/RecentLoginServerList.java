/*
 * Keeps the recent server area ids in memory, latest first, and loads them from and writes them
 * back to an XML file in the writable directory. add moves an id to the front. save rewrites the
 * whole file. parseXml replaces the in-memory list with the file's contents, so calling parseXml
 * before save discards unsaved adds. readAttributes is the shared pull-parser reader that the
 * agent lists also use.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Area ids of the servers the player entered, the latest first, saved as
 * &lt;servers&gt;&lt;server id="..."/&gt;&lt;/servers&gt;.
 */
public class RecentLoginServerList
{
	private static RecentLoginServerList instance = null;
	/**
	 * getList hands out this list itself, so callers see later adds and clears.
	 */
	private ArrayList<Integer> areaIds = new ArrayList<Integer>();

	private RecentLoginServerList(){
	}

	public static RecentLoginServerList getInstance(){
		if(instance == null)
		{
			instance = new RecentLoginServerList();
		}
		return instance;
	}

	private File getFile(){
		return new File(MainApplication.getInstance().getWritablePath(), "RecentLoginServerList.xml");
	}

	public ArrayList<Integer> getList(){
		return areaIds;
	}

	//放到最前面，去掉重复的
	public void add(int areaId){
		// Integer.valueOf makes this remove by value, not by index: for [5, 3, 7], add(3) removes
		// 3 and then inserts it at 0, giving [3, 5, 7].
		areaIds.remove(Integer.valueOf(areaId));
		areaIds.add(0, areaId);
	}

	public void parseXml(){
		areaIds.clear();
		try{
			for(String id : readAttributes(getFile(), "server", "id")){
				// A non-numeric id ends the loop; the ids before it are kept and later ones are
				// dropped.
				areaIds.add(Integer.parseInt(id));
			}
		}catch(NumberFormatException e){
			Tools.printExceptionInfo(e);
		}
	}

	/**
	 * The attribute attr of every element tag in the file; empty when the file is missing.
	 * The agent lists read their files with it too.
	 */
	static ArrayList<String> readAttributes(File file, String tag, String attr){
		ArrayList<String> values = new ArrayList<String>();
		if(!file.exists()){
			return values;
		}
		try(InputStream is = new FileInputStream(file))
		{
			XmlPullParser app = XmlPullParserFactory.newInstance().newPullParser();
			app.setInput(is, "utf-8");
			int evenType = app.getEventType();
			while(evenType != XmlPullParser.END_DOCUMENT){
				if(evenType == XmlPullParser.START_TAG && app.getName().equals(tag)){
					values.add(Tools.trimString(app.getAttributeValue(null, attr)));
				}
				evenType = app.next();
			}
		}catch(XmlPullParserException | IOException e){
			// A parse error keeps whatever values were read before it.
			Tools.printExceptionInfo(e);
		}
		return values;
	}

	public void save(){
		StringBuilder sb = new StringBuilder("<servers>");
		for(int areaId : areaIds){
			// Ids are ints, so they need no XML escaping.
			sb.append("<server id=\"").append(areaId).append("\"/>");
		}
		sb.append("</servers>");
		try(OutputStream os = new FileOutputStream(getFile()))
		{
			os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}catch(IOException e){
			Tools.printExceptionInfo(e);
		}
	}
}
