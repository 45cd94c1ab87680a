/*
 * Parses a server-list XML file into one shared set of groups, IP entries, normal and test
 * servers, per-group server lists and a config key-value map. parseXML clears and rebuilds all of
 * that state once the file opens, and the getters read it afterwards. The test flag decides
 * whether server lookups use the normal or the test set. Per-group lists are keyed by a group's
 * position in serverGroups and keep file order unless sortServersDescByIDInGroupMap is called
 * after parsing.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OEMServerList
{
	private static OEMServerList instance = null;
	//config节点下的配置项，标签名为键
	private Map<String, String> configMap = new HashMap<String, String>();
	/**
	 * Chooses the set that getServerById and getSereverListByGroupIndex search: the test servers
	 * when true, the normal servers otherwise.
	 */
	private boolean isShowTestSerever = false;
	private ArrayList<ServerGroup> serverGroups = new ArrayList<ServerGroup>();
	private ArrayList<Server> mServers = new ArrayList<Server>();
	private ArrayList<Server> testServers = new ArrayList<Server>();
	private ArrayList<ServerIP> serverIPs = new ArrayList<ServerIP>();
	/**
	 * Keyed by a group's position in serverGroups, not by its id; each list holds that group's
	 * servers in document order until sorted.
	 */
	private Map<Integer, List<Server>> groupMap = new HashMap<Integer, List<Server>>(); 
	private Map<Integer, List<Server>> testGroupMap = new HashMap<Integer, List<Server>>(); 
				
	private OEMServerList(){
	}
	
	public static OEMServerList getInstance(){
		if(instance == null)
		{
			instance = new OEMServerList();
		}
		return instance;
	}
	
	public void setShowTestSerever(boolean b){
		this.isShowTestSerever = b; 
	}
	
	public boolean getShowTestSerever(){
		return isShowTestSerever;
	}
	
	public ArrayList<ServerGroup> getServerGroups(){
		return serverGroups;
	}
	
	/**
	 * Linear search by area id in the set picked by the test flag; the first match wins and no
	 * match gives null.
	 */
	public Server getServerById(int id){
		if(isShowTestSerever){
			for(int i  = 0; i< testServers.size(); i++){
				if(testServers.get(i).getAreaId() == id){
					return testServers.get(i);
				}
			}
		}else{
			for(int i = 0; i< mServers.size(); i++){
				if(mServers.get(i).getAreaId() == id){
					return mServers.get(i);
				}
			}
		}
		
		return null;
	}
	
	public ServerGroup getServerGroupById(int serverGroupID){
		for(int i = 0; i< serverGroups.size(); i++){
			ServerGroup serverGroup = serverGroups.get(i); 
			if(serverGroup.getId() == serverGroupID){
				return serverGroup;
			}
		}
		return null;
	}
	
	public ArrayList<ServerIP> getServerIPs(){
		return serverIPs;
	}
	
	public ServerIP getServerIpById(int id){
		for(int i =0; i< serverIPs.size(); i++){
			if(serverIPs.get(i).getId() == id){
				return serverIPs.get(i);
			}
		}
		return null;
	}
	
	/**
	 * A missing key reads as an empty string; parseXML seeds groupstyle, notice, TEL, QQ and WX,
	 * so those exist even when the file omits them.
	 */
	public String getMapInfo(String key){
		return configMap.get(key) != null ? configMap.get(key) : ""; 
	}
	
	public Map<String, String> getMap(){
		return configMap;
	}
	/**
	 * index is a position in serverGroups: if the second group closed in the file has id 7,
	 * servers with groupid 7 are found under index 1. A group with no servers gives null.
	 */
	public List<Server> getSereverListByGroupIndex(int index){
		if(isShowTestSerever){
			if(testGroupMap.containsKey(index) == true){
				return testGroupMap.get(index);
			}
		}else{
			if(groupMap.containsKey(index) == true){
				return groupMap.get(index);
			}
		}
	
		return null;
	}
	
	/**
	 * serverGroups is filled at each group's end tag, so only groups already closed can be
	 * matched. A server whose group is not listed yet stays out of the map, although the caller
	 * still adds it to mServers.
	 */
	private void updateGroupMap(Server server){
		int index = -1;
		int groupId = server.getGroupId();
		for(int i = 0; i< serverGroups.size(); i++){
			if(serverGroups.get(i).getId() == groupId){
				index = i;
				break;
			}
		}
		if(index != -1){
			if(groupMap.containsKey(index)){
				groupMap.get(index).add(server);
			}else{
				List<Server> tmpList = new ArrayList<Server>();
				tmpList.add(server);
				groupMap.put(index, tmpList);
			}
		}
	}
	
	/**
	 * Uses the same group positions as updateGroupMap, so test and normal lists share their index
	 * keys.
	 */
	private void updateTestGroupMap(Server server){
		int index = -1;
		int groupId = server.getGroupId();
		for(int i = 0; i< serverGroups.size(); i++){
			if(serverGroups.get(i).getId() == groupId){
				index = i;
				break;
			}
		}
		if(index != -1){
			if(testGroupMap.containsKey(index)){
				testGroupMap.get(index).add(server);
			}else{
				List<Server> tmpList = new ArrayList<Server>();
				tmpList.add(server);
				testGroupMap.put(index, tmpList);
			}
		}
	}
		
	/**
	 * Sorts each normal group list so higher area ids come first; test groups are not sorted. Servers
	 * with equal ids keep their order.
	 */
	public void sortServersDescByIDInGroupMap(){
		for(int key : groupMap.keySet()){
			List<Server> tmpList = groupMap.get(key);
			Collections.sort(tmpList, new Comparator<Server>(){
				@Override
				public int compare(Server object1, Server object2) {
					// Returning 1 when the first id is smaller puts larger ids first: area ids 3,
					// 9, 5 sort to 9, 5, 3.
					if(object1.getAreaId() < object2.getAreaId()){
						return 1;
					}else if(object1.getAreaId() == object2.getAreaId()){
						return 0;
					}
					return -1;
				}
			});
		}	
	}
	
	/**
	 * An empty or missing file has length 0 and returns false before anything is cleared, so
	 * earlier data survives. Otherwise any exception, including a number that fails to parse,
	 * makes the result false and keeps only what was read up to that point.
	 */
	public boolean parseXML(String fileName){
		boolean bret = true;
		InputStream is = null;
		try
		{
			File file = new File(fileName);
			if(file.length() == 0){
				return false;
			}
			is  = new FileInputStream(file);
			XmlPullParserFactory factoty = XmlPullParserFactory.newInstance();
			factoty.setNamespaceAware(true);
			XmlPullParser app = factoty.newPullParser();
			// The file is decoded as GB2312, unlike the UTF-8 version file that AppInfo reads.
			app.setInput(is , "GB2312");
			//事件类型
			int evenType = app.getEventType();
			boolean isConfig = false;
			ServerGroup serverGroup = null;
			//clear 
			configMap.clear();
			serverGroups.clear();
			mServers.clear();
			serverIPs.clear();
			groupMap.clear();	
			testServers.clear();
			testGroupMap.clear();
			
			// These flags record which server list element the parser is inside; each is reset by
			// its own end tag.
			boolean isShowServer = false;
			boolean isTestServer = false;
			configMap.put("groupstyle", "1");//默认支持小组模式
			configMap.put("notice", "");
			configMap.put("TEL", "");
			configMap.put("QQ", "");
			configMap.put("WX", "");
			while(evenType != XmlPullParser.END_DOCUMENT)
			{
				switch(evenType)
				{
				case XmlPullParser.START_TAG:
					String tag = app.getName().trim();
					if(tag.equals("group"))
					{
						serverGroup = new ServerGroup();
						// The id must parse as an integer, or the whole parse returns false.
						String id = Tools.trimString(app.getAttributeValue(null, "id"));
						serverGroup.setId(Integer.parseInt(id));
						String appID = app.getAttributeValue(null, "androidid");
						if(appID != null){
							appID = Tools.trimString(appID);
							serverGroup.setAppID(appID);
						}						
					}else if(tag.equals("name") && serverGroup != null){
						String name = Tools.trimString(app.nextText());
						serverGroup.setName(name);
					}else if(tag.equals("ip")){
						//ip
						//<ip id="ip序号">服务器ip</ip>
						ServerIP serverIP = new ServerIP();
						String id = Tools.trimString(app.getAttributeValue(null, "id"));	
						serverIP.setId(Integer.parseInt(id));	
						String ipports = Tools.trimString(app.nextText());
						serverIP.setIpPorts(ipports);
						serverIPs.add(serverIP);
					}
					
					else if(tag.equals("serverlistfortest")){
						isShowServer = false;
						isTestServer = true;
					}
					else if(tag.equals("serverlistv2")){
						isShowServer = true;
					}else if(isShowServer && tag.equals("server")){					
						String areaidStr = Tools.trimString(app.getAttributeValue(null, "realareaid"));
						int areadId = Integer.parseInt(areaidStr);
						String ipStr = Tools.trimString(app.getAttributeValue(null, "ip"));
						int ipId = Integer.parseInt(ipStr);
						String groupIdStr = Tools.trimString(app.getAttributeValue(null, "groupid"));
						int groupId = Integer.parseInt(groupIdStr);
						String clientNoStr = Tools.trimString(app.getAttributeValue(null, "clientverno"));
						int clientNo = Integer.parseInt(clientNoStr);
						String resType = Tools.trimString(app.getAttributeValue(null, "res"));
						// flag is matched by substring: new and recomend set their own booleans,
						// and stop beats hot, so "hot,stop" gives status 2, "new,hot" gives isNew
						// with status 1, and no flag leaves status 0.
						String serverStatus = app.getAttributeValue(null, "flag");
						boolean isNew = false;
						boolean isRecomend = false;
						int status = 0;
						if(serverStatus != null && serverStatus.equals("")==false){
							if(serverStatus.contains("new")){
								isNew = true;
							}
							
							if(serverStatus.contains("recomend")){
								isRecomend = true;
							}
							
							if(serverStatus.contains("stop")){
								status = 2;
							}else if(serverStatus.contains("hot")){
								status = 1;
							}else{
								status = 0;
							}		
						}
						
						//server description
						//获得描述值
						String name = Tools.trimString(app.nextText());
						if (name.equals("分割线") == false) {
							Server server = new Server(ipId, areadId, groupId,
									name, resType, clientNo, isNew, isRecomend,
									status);
							updateGroupMap(server);
							mServers.add(server);
						}
					}
					
					else if(isTestServer && tag.equals("server")){					
						String areaidStr = Tools.trimString(app.getAttributeValue(null, "realareaid"));
						int areadId = Integer.parseInt(areaidStr);
						String ipStr = Tools.trimString(app.getAttributeValue(null, "ip"));
						int ipId = Integer.parseInt(ipStr);
						String groupIdStr = Tools.trimString(app.getAttributeValue(null, "groupid"));
						int groupId = Integer.parseInt(groupIdStr);
						String clientNoStr = Tools.trimString(app.getAttributeValue(null, "clientverno"));
						int clientNo = Integer.parseInt(clientNoStr);
						String resType = Tools.trimString(app.getAttributeValue(null, "res"));
						String serverStatus = app.getAttributeValue(null, "flag");
						boolean isNew = false;
						boolean isRecomend = false;
						int status = 0;
						if(serverStatus != null && serverStatus.equals("") == false){
							if(serverStatus.contains("new")){
								isNew = true;
							}
							if(serverStatus.contains("recomend")){
								isRecomend = true;
							}
							if(serverStatus.contains("stop")){
								status = 2;
							}else if(serverStatus.contains("hot")){
								status = 1;
							}				
						}
						//server description
						String name = Tools.trimString(app.nextText());
						if(name.equals("分割线") == false)
						{
							Server server = new Server(ipId, areadId, groupId, name, 
									resType, clientNo, isNew, isRecomend, status);
							updateTestGroupMap(server);
							testServers.add(server);
						}
					}
					else if(tag.equals("config")){
						isConfig = true;
					}else if(isConfig){
						String info = Tools.trimString(app.nextText());
						if(Constants.CUR_PLATFORM != Constants.PlatformType.common){
							if(tag.equals("wxappid") && info != null){
								Tools.log("tag = "+ tag + "  wxappid = " + info);
								GlobalStatus.WechatAPPID = info;
							}
						}
						configMap.put(tag, info);
					}
					break;
				case XmlPullParser.END_TAG:
					// A group reaches serverGroups only at its end tag, and that order fixes the
					// index updateGroupMap assigns to its servers.
					if(app.getName().equalsIgnoreCase("group") && serverGroup != null){
						serverGroups.add(serverGroup);
						serverGroup = null;
					}else if(app.getName().equalsIgnoreCase("config") && isConfig){
						isConfig = false;
					}else if(app.getName().equalsIgnoreCase("serverlistv2")){
						isShowServer = false;
					}else if(app.getName().equalsIgnoreCase("serverlistfortest")){
						isTestServer = false;
					}

					break;
				default:
					break;
				}
				evenType = app.next();
			}
		}catch(IOException e)
		{
			Tools.log("OEMServerList.xml IOException");
			bret = false;
			Tools.printExceptionInfo(e);
		}catch(XmlPullParserException e)
		{
			Tools.log("OEMServerList.xml  XmlPullParserException");
			bret = false;
			Tools.printExceptionInfo(e);
		}
		catch(Exception e)
		{
			Tools.log("OEMServerList.xml Exception");
			bret =false;
			Tools.printExceptionInfo(e);
		}
		finally
		{
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
					Tools.printExceptionInfo(e);
				}
			}
		}
		
		return bret;
		
	}
}
