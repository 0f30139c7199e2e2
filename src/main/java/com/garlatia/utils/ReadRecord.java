/*
 * Loads the saved PTZ step and the alarm event list from local XML files through ReadXML, creating
 * an empty file when none exists. Neither method throws; they fall back to a step of 5 or to an
 * empty list.
 */
package com.garlatia.utils;

import com.garlatia.entity.MessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 从本地文件中读取数据类
 */
public class ReadRecord {

	public static int readLocalConfig(String xmlName){
		int ptzStep = 5;
		File file = null;
		try {
			file = new File(xmlName);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				ptzStep = ReadXML.ReadLocalConfig(new FileInputStream(file));

			}
		} catch (IOException e) {
			ptzStep = 5;
		}
		return ptzStep;
	}
	
	public static List<MessageInfo> readEventRecord(String filePath){
		List<MessageInfo> recordlist = null;
		File file = null;
		try {
			file = new File(filePath);
			if (file.exists()) {
				recordlist = ReadXML.ReadoutEventXML(new FileInputStream(file));
			} else {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The list is null when the file was missing or could not be opened, so callers receive an
		// empty list instead.
		if(recordlist==null){
			recordlist = new ArrayList<MessageInfo>();
		}
		return recordlist;
	}

}
