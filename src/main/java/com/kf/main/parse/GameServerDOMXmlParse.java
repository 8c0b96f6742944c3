/*
 * Fills detail fields of an existing GameServer from one detail XML document: each scalar field
 * comes from the first element with that tag anywhere under the root, the contact text is joined
 * from br elements, and image addresses are collected from contimg elements. pare parses the
 * stream into a DOM, then calls the setters in a fixed order. Any exception is printed and ends
 * pare, so setters after the failing one are not applied and earlier values stay on the object.
 */
package com.kf.main.parse;

import com.kf.main.domain.GameServer;
import com.kf.main.utils.component.log.COLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GameServerDOMXmlParse {

	/**
	 * Log tag for the debug line written once the server is filled.
	 */
	public static final String TAG = "GameServerDOMXmlParse";
	
	/**
	 * 解析XML输入流，将详情信息填入传入的GameServer对象
	 * @param contentInputStream XML输入流
	 * @param tempGameServer 被填充的游戏服务器对象
	 */
	public static void pare(InputStream contentInputStream,
			GameServer tempGameServer) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				//禁止DOCTYPE，防止外部实体注入
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(contentInputStream);
			Element contElement = document.getDocumentElement();

			tempGameServer.setKfTime(getValueByElement(contElement, "kftime"));
			tempGameServer.setKfServer(getValueByElement(contElement, "kfserver"));
			
			tempGameServer.setActName(getValueByElement(contElement, "actname"));
			tempGameServer.setActTime(getValueByElement(contElement, "acttime"));
			tempGameServer.setActServer(getValueByElement(contElement, "actserver"));
			
			
			
			tempGameServer.setContIntro(getValueByElement(contElement, "contintro"));
			// The contact and image helpers expect their container tag to be present; if it is
			// absent, item(0) is null, the helper throws and every later setter here is skipped.
			tempGameServer.setContact(getValueContactByElement(contElement, "contact"));
			tempGameServer.setContImgList(getContImgValueByElement(contElement, "contimgs"));
			tempGameServer.setServerversion(getValueByElement(contElement, "serverversion"));

			COLog.d(TAG, "解析出游戏服务器对象" + tempGameServer);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 获取联系方式，各br段落以换行拼接
	 * @param contElement
	 * @param tagName
	 * @return
	 */
	private static String getValueContactByElement(Element contElement, String tagName) {
		Element element = (Element) contElement.getElementsByTagName(tagName).item(0);
		String br = "br";
		NodeList nodes = element.getElementsByTagName(br);
		int size = nodes.getLength();
		StringBuffer resultStringBuffer = new StringBuffer();
		for(int i = 0; i < size; i++) {
			Element brElement = (Element) nodes.item(i);
			// br elements without children add nothing to the result.
			if(brElement.getChildNodes() != null && brElement.getChildNodes().getLength()>0) {
				String resultValue = brElement.getChildNodes().item(0).getNodeValue();
				// With br texts a and b the result is "a\nb"; a newline follows every br except
				// the last one in the list.
				resultStringBuffer.append(resultValue);
				//换行
				if(i < size-1) {
					resultStringBuffer.append("\n");
				}
			}
		}
		return resultStringBuffer.toString();
	}
	
	
	/**
	 * 获取更新信息中图片地址列表
	 * @param contElement
	 * @param tagName
	 * @return
	 */
	private static List<String> getContImgValueByElement(Element contElement, String tagName) {
		// Returns an empty list when the container holds no contimg elements; addresses keep
		// document order.
		List<String> resultList = new ArrayList<String>();
		Element element = (Element) contElement.getElementsByTagName(tagName).item(0);
		String contimg = "contimg";
		NodeList nodes = element.getElementsByTagName(contimg);
		int size = nodes.getLength();
		for(int i = 0; i < size; i++) {
			Element urlElement = (Element) nodes.item(i);
			if(urlElement.getChildNodes() != null && urlElement.getChildNodes().getLength()>0) {
				String resultValue = urlElement.getChildNodes().item(0).getNodeValue();
				resultList.add(resultValue);
			}
		}
		return resultList;
	}

	/**
	 * 获取节点的值
	 * @param contElement
	 * @param key 节点名称
	 * @return 
	 */
	private static String getValueByElement(Element contElement, String key) {
		// Returns "" when the tag is missing or empty, otherwise only the first child node's value
		// of the first match at any depth.
		String resultValue = "";
		NodeList subNodes = contElement.getElementsByTagName(key);
		if(subNodes != null && subNodes.getLength() > 0) {
			Element keyElement = (Element) contElement.getElementsByTagName(key).item(0);
			if(keyElement.getChildNodes() != null && keyElement.getChildNodes().getLength()>0) {
				resultValue = keyElement.getChildNodes().item(0).getNodeValue();
			}
		}
		return resultValue;
	}

}
