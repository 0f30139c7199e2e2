/*
 * Parses the alarm event and local settings XML files with the DOM parser, and reads one string
 * from the application's manifest meta-data. ReadoutEventXML builds one MessageInfo per Event
 * element and gives each unreadable field a default value. ReadLocalConfig takes ptzStep from
 * LocalConfig elements and defaults to 5.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garlatia.entity.MessageInfo;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML {
	
	public static ArrayList<MessageInfo> ReadoutEventXML(FileInputStream inStream) {
		ArrayList<MessageInfo> records = new ArrayList<MessageInfo>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			// getElementsByTagName searches every descendant of the root, so Event elements at any
			// depth are collected.
			NodeList items = root.getElementsByTagName("Event");
			for (int i = 0; i < items.getLength(); i++) {
				MessageInfo record = new MessageInfo();
				Element recordNode = (Element) items.item(i);
				NodeList childNodes = recordNode.getChildNodes();
				// Only element children are read, so whitespace text between tags is skipped.
				// Unknown tags are ignored, and a repeated tag overwrites the earlier value.
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node node = childNodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) node;
						if ("Name".equals(childNode.getNodeName())) {
							try {
								// An empty element such as <Name/> has no first child; the
								// resulting exception sets the default "" instead.
								record.setName(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setName("");
							}
						} else if ("Type".equals(childNode.getNodeName())) {
							try {
								// A missing or non-numeric Type, for example "abc", becomes -1.
								record.setType(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								record.setType(-1);
							}
						} else if ("Message".equals(childNode.getNodeName())) {
							try {
								record.setMessage(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setMessage("");
							}
						} else if ("Time".equals(childNode.getNodeName())) {
							try {
								record.setTime(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setTime("");
							}
						} else if ("ID".equals(childNode.getNodeName())) {
							try {
								record.setId(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setId("");
							}
						} else if ("AlarmId".equals(childNode.getNodeName())) {
							try {
								record.setAlarmId(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setAlarmId("");
							}
						} else if ("New".equals(childNode.getNodeName())) {
							try {
								// parseBoolean gives true only for "true" in any letter case; a
								// value such as "yes" gives false.
								record.setNew(Boolean.parseBoolean(childNode.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								record.setNew(false);
							}
						}
					}
				}
				// A record is added even when none of its children matched, so it keeps
				// MessageInfo's own defaults.
				records.add(record);
			}
			inStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return records;
	}
	
	public static int ReadLocalConfig(FileInputStream inStream) {
		int ptzStep = 5;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("LocalConfig");
			// When there are several LocalConfig elements or ptzStep tags, the last one read wins.
			for (int i = 0; i < items.getLength(); i++) {
				Element recordNode = (Element) items.item(i);
				NodeList childNodes = recordNode.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node node = childNodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) node;
						if ("ptzStep".equals(childNode.getNodeName())) {
							// This read has no guard of its own. An empty or non-numeric value
							// jumps to the outer catch, which returns 5 and discards any value
							// read earlier.
							ptzStep = Integer.parseInt(childNode.getFirstChild()
									.getNodeValue());
						}
					}
				}
			}
			inStream.close();
		} catch (Exception ex) {
			return 5;
		}
		return ptzStep;
	}

	public static String ReadAppMetaData(Context ctx, String key)
	{
	  // Returns null for a null context or an empty key. It also returns null when the key is
	  // absent or is not a string in the meta-data.
	  if(ctx==null||key.equals("")) return null;
	  String resultData=null;
	  try {
	   PackageManager packageManager=ctx.getPackageManager();
	   if(packageManager!=null)
	   {
	    ApplicationInfo applicationInfo=packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
	    if(applicationInfo!=null&&applicationInfo.metaData!=null)
	    {
	     resultData=applicationInfo.metaData.getString(key);
	    }

	   }
	  } catch (PackageManager.NameNotFoundException e) {
	   e.printStackTrace();
	  }
	  return resultData;
	}
}
