package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Names of the agents the player chose lately, read from the saved file
 * &lt;agents&gt;&lt;agent name="..."/&gt;&lt;/agents&gt;. FavoriteAgentList reads its own file
 * the same way.
 */
public class RecentLoginAgentList
{
	private static RecentLoginAgentList instance = null;
	private final String fileName;
	private ArrayList<String> agents = new ArrayList<String>();

	/**
	 * Protected so that FavoriteAgentList can reuse the parsing with another file name.
	 */
	protected RecentLoginAgentList(String fileName){
		this.fileName = fileName;
	}

	public static RecentLoginAgentList getInstance(){
		if(instance == null)
		{
			instance = new RecentLoginAgentList("RecentLoginAgentList.xml");
		}
		return instance;
	}

	/**
	 * This is the live list. After parseXml it is a new object, so references taken earlier go
	 * stale.
	 */
	public ArrayList<String> getList(){
		return agents;
	}

	public void parseXml(){
		// A missing file gives an empty list.
		agents = RecentLoginServerList.readAttributes(
				new File(MainApplication.getInstance().getWritablePath(), fileName), "agent", "name");
	}
}
