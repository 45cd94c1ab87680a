/*
 * A server group's id, display name and app id, filled through setters; the multi-server screen
 * shows the name as a group row.
 */
package com.zalvidor.shentu.model;

public class ServerGroup
{
	private int id;
	private String name = "";
	private String appID = "";

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setAppID(String appID){
		this.appID = appID;
	}
}
