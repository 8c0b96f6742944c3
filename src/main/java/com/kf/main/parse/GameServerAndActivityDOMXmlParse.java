/*
 * Turns one XML list document into domain objects: every cont element anywhere under the root
 * becomes a GameServer and every act element becomes a GameActivity, appended to the caller's
 * lists in document order. parse builds a DOM with DOCTYPE declarations disabled when the parser
 * supports that, then walks the two element lists in turn, reading each child value through
 * getValueByElement. All servers are added before any activity is read. Any exception stops
 * parsing and is only printed, so the lists keep whatever was appended before the failure.
 */
package com.kf.main.parse;

import com.kf.main.domain.GameActivity;
import com.kf.main.domain.GameServer;
import com.kf.main.utils.component.log.COLog;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GameServerAndActivityDOMXmlParse {

	/**
	 * Log tag for the debug line written after each parsed server.
	 */
	public static final String TAG = "GameServerAndActivityDOMXmlParse";


	/**
	 * 解析XML输入流，cont节点解析为GameServer，act节点解析为GameActivity，并加入对应集合
	 * @param contentInputStream XML输入流
	 * @param gameServerList 存放解析出的游戏服务器
	 * @param gameActivityList 存放解析出的游戏活动
	 */
	public static void parse(InputStream contentInputStream,
			List<GameServer> gameServerList, List<GameActivity> gameActivityList) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// If the parser rejects this feature, the exception is swallowed and parsing goes on
			// with DOCTYPE declarations allowed.
			try {
				//禁止DOCTYPE，防止外部实体注入
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(contentInputStream);
			Element contElement = document.getDocumentElement();

			// getElementsByTagName matches at any depth, so cont elements nested inside other
			// elements are included too.
			NodeList contNodes = contElement.getElementsByTagName("cont");
			int nodeCount= contNodes.getLength();
			for(int i = 0; i < nodeCount; i ++) {
				Element myContNode = (Element)contNodes.item(i);
				GameServer tempGameServer = new GameServer();
				
				//类别
				int type = Integer.parseInt(myContNode.getAttribute("type"));
				// Server types are shifted by 100, so type="3" is stored as 103; a missing or
				// non-numeric attribute throws and ends the whole parse.
				tempGameServer.setType(type+100);

				// appId has no empty check, so a cont without a numeric appId child makes parseInt
				// throw and stops parsing at this entry.
				int appId = Integer.parseInt(getValueByElement(myContNode, "appId"));
				tempGameServer.setAppId(appId);
				
				//游戏链接
				tempGameServer.setContUrl(getValueByElement(myContNode, "conturl"));

				//游戏图标
				tempGameServer.setContIcon(getValueByElement(myContNode, "conticon"));

				//游戏时间
				tempGameServer.setContTime(getValueByElement(myContNode, "conttime"));

				//游戏名称
				tempGameServer.setContName(getValueByElement(myContNode, "contname"));

				//游戏区服
				tempGameServer.setContServer(getValueByElement(myContNode, "contserver"));

				//游戏类型
				tempGameServer.setContType(getValueByElement(myContNode, "conttype"));
				
				//合作运营商
				tempGameServer.setContCO(getValueByElement(myContNode, "contco"));

				//下载地址
				tempGameServer.setDownUrl(getValueByElement(myContNode, "downurl"));

				//版本
				tempGameServer.setVersion(getValueByElement(myContNode, "version"));

				//包名
				tempGameServer.setPackageName(getValueByElement(myContNode, "packagename"));

				
				//服务器版本
				tempGameServer.setServerversion(getValueByElement(myContNode, "serverversion"));
				
				// The empty check keeps parseInt away from "", so a missing or empty contgift
				// leaves the gift count unset instead of aborting.
				if(!(getValueByElement(myContNode, "contgift")).equals("")){
					//礼品码个数
					int contGift = Integer.parseInt(getValueByElement(myContNode, "contgift"));
					tempGameServer.setContGift(contGift);
				}
				
				gameServerList.add(tempGameServer);

				COLog.d(TAG, "解析出游戏服务器对象" + tempGameServer);

			}
			
			//解析出某个活动数据
			NodeList actNodes = contElement.getElementsByTagName("act");
			int actNoteCount= actNodes.getLength();
			for(int i = 0; i < actNoteCount; i ++) {
				Element myActNode = (Element)actNodes.item(i);
				GameActivity tempGameActivity = new GameActivity();

				//类别
				int type = Integer.parseInt(myActNode.getAttribute("type"));
				// Activity types are shifted by 200, so type="3" becomes 203.
				tempGameActivity.setType(type+200);
				
				//游戏图标
				tempGameActivity.setContIcon(getValueByElement(myActNode, "conticon"));

				//游戏链接
				tempGameActivity.setContUrl(getValueByElement(myActNode, "conturl"));

				//活动时间
				tempGameActivity.setContTime(getValueByElement(myActNode, "conttime"));

				//游戏名称
				tempGameActivity.setContName(getValueByElement(myActNode, "contname"));

				//下载地址
				tempGameActivity.setDownUrl(getValueByElement(myActNode, "downurl"));
				
				//包名
				tempGameActivity.setPackageName(getValueByElement(myActNode, "packagename"));

				//活动参与
				tempGameActivity.setActjion(getValueByElement(myActNode, "actjoin"));

				//活动类型int
				int acttype = Integer.parseInt(getValueByElement(myActNode, "acttype"));
				tempGameActivity.setActtype(acttype);
				
				// Like acttype, actid must be present and numeric; otherwise the exception skips
				// this and every later activity.
				int actid = Integer.parseInt(getValueByElement(myActNode, "actid"));
				tempGameActivity.setActid(actid);
				
				gameActivityList.add(tempGameActivity);
			}
			
		} catch (Exception e) {
			// Errors are not rethrown, so callers only see lists that may be partly filled.
			e.printStackTrace();
		}

	}

	/**
	 * 获取节点的值
	 * @param contElement
	 * @param key 节点名称
	 * @return 
	 */
	private static String getValueByElement(Element contElement, String key) {
		// Stays "" when the tag is absent or the element has no children.
		String resultValue = "";
		// The search covers all descendants, so the first match in document order wins even if it
		// sits inside a nested element.
		NodeList subNodes = contElement.getElementsByTagName(key);
		if(subNodes != null && subNodes.getLength() > 0) {
			Element keyElement = (Element) contElement.getElementsByTagName(key).item(0);
			if(keyElement.getChildNodes() != null && keyElement.getChildNodes().getLength()>0) {
				// Only the first child node is read, so text split into several nodes yields just
				// its first piece, and an element as first child gives null.
				resultValue = keyElement.getChildNodes().item(0).getNodeValue();
			}
		}
		return resultValue;
	}

}
