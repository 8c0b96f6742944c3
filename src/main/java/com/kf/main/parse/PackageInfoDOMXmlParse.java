/*
 * Holds two overloads of pare. The one taking a GameServer fills detail fields (times, servers,
 * intro, contact text and image list) from a DOM built with DOCTYPE disabled where supported. The
 * one taking only a stream reads the root's first child as a comma-separated package-name list,
 * stores the whole list locally through AppPackageInfoUtil, then returns a PackageInfo for each
 * nonempty name not containing com.kf.main. Both overloads catch and print every exception; the
 * list overload then returns the entries gathered so far.
 */
package com.kf.main.parse;

import android.text.TextUtils;

import com.kf.main.domain.GameServer;
import com.kf.main.domain.PackageInfo;
import com.kf.main.utils.AppPackageInfoUtil;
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

public class PackageInfoDOMXmlParse {

	/**
	 * Log tag for the debug line written after a GameServer is filled.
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
			// A missing contact or contimgs container throws inside the helper and skips the
			// remaining steps, including the log line.
			tempGameServer.setContact(getValueContactByElement(contElement, "contact"));
			tempGameServer.setContImgList(getContImgValueByElement(contElement, "contimgs"));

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
			if(brElement.getChildNodes() != null && brElement.getChildNodes().getLength()>0) {
				String resultValue = brElement.getChildNodes().item(0).getNodeValue();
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
		// Empty string is the result for an absent tag or a childless element.
		String resultValue = "";
		NodeList subNodes = contElement.getElementsByTagName(key);
		if(subNodes != null && subNodes.getLength() > 0) {
			// Fetches the same first match again; getElementsByTagName searches every depth below
			// contElement.
			Element keyElement = (Element) contElement.getElementsByTagName(key).item(0);
			if(keyElement.getChildNodes() != null && keyElement.getChildNodes().getLength()>0) {
				resultValue = keyElement.getChildNodes().item(0).getNodeValue();
			}
		}
		return resultValue;
	}

	/**
	 * 解析包名列表，保存到本地并排除本应用自身的包名
	 * @param resultInputStream XML输入流
	 * @return
	 */
	public static List<PackageInfo> pare(InputStream resultInputStream) {
		List<PackageInfo> resultList = new ArrayList<PackageInfo>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				//禁止DOCTYPE，防止外部实体注入
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(resultInputStream);

			Element contElement = document.getDocumentElement();
			//以逗号分隔的包名列表
			String packNames = contElement.getFirstChild().getNodeValue().replaceAll(" ", "");
			if(!TextUtils.isEmpty(packNames)) {
				// split drops trailing empty pieces, so "a,b," gives two names, while ",a" keeps a
				// leading empty one that the loop skips.
				String[] packageNamess = packNames.split("[,]");
				if(packageNamess != null && packageNamess.length > 0) {
					// The full string is saved before filtering, so the stored list still includes
					// names rejected below.
					AppPackageInfoUtil.addAllPackageNamesToLocal(packNames);
					for(String eachPackageName: packageNamess) {
						// Names containing this app's own package prefix are left out, e.g.
						// com.kf.main.test.
						if(TextUtils.isEmpty(eachPackageName) || eachPackageName.contains("com.kf.main")) continue;
						resultList.add(new PackageInfo(eachPackageName));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when parsing failed early or the text held no usable names.
		return resultList;
	}

}
