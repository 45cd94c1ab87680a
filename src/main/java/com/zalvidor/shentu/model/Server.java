/*
 * Holds one server list entry, set once in the constructor with no setters; the server screens
 * read its area id, group id, name, status and the new and recommended flags.
 */
package com.zalvidor.shentu.model;

/**
 * One server entry of the OEM server list. Status: 0 normal, 1 hot, 2 stopped.
 */
public class Server
{
	private int ipId;
	private int areaId;
	private int groupId;
	private String name;
	private String resType;
	private int clientNo;
	private boolean isNew;
	private boolean isRecomend;
	private int status;

	public Server(int ipId, int areaId, int groupId, String name, String resType, int clientNo,
			boolean isNew, boolean isRecomend, int status) {
		this.ipId = ipId;
		this.areaId = areaId;
		this.groupId = groupId;
		this.name = name;
		this.resType = resType;
		this.clientNo = clientNo;
		this.isNew = isNew;
		this.isRecomend = isRecomend;
		this.status = status;
	}

	public int getAreaId(){
		return areaId;
	}

	public int getGroupId(){
		return groupId;
	}

	public String getName(){
		return name;
	}

	public boolean isNew(){
		return isNew;
	}

	public boolean isRecomend(){
		return isRecomend;
	}

	/**
	 * BaseLayout.serverRow shows any status other than 1 or 2 as normal.
	 */
	public int getStatus(){
		return status;
	}
}
