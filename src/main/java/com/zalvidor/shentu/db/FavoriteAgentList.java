package com.zalvidor.shentu.db;

/**
 * The player's favourite agents, saved as RecentLoginAgentList saves its own.
 */
public class FavoriteAgentList extends RecentLoginAgentList
{
	/**
	 * A separate instance from RecentLoginAgentList's, with its own file.
	 */
	private static FavoriteAgentList instance = null;

	private FavoriteAgentList(){
		// The list stays empty until parseXml reads this file.
		super("FavoriteAgentList.xml");
	}

	public static FavoriteAgentList getInstance(){
		if(instance == null)
		{
			instance = new FavoriteAgentList();
		}
		return instance;
	}
}
