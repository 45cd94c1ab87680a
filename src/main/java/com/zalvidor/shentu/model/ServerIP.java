package com.zalvidor.shentu.model;

/**
 * An ip element of the server list: its id and its addresses, "host:port" separated by ';'.
 */
public class ServerIP
{
	private int id;
	/**
	 * An empty string, not null, until setIpPorts is called.
	 */
	private String ipPorts = "";

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	public String getIpPorts(){
		return ipPorts;
	}

	public void setIpPorts(String ipPorts){
		this.ipPorts = ipPorts;
	}
}
