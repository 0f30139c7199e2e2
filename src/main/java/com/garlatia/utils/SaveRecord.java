/*
 * Writes alarm events and the PTZ step to local XML files through WriteXML, creating each file
 * first if needed. FileOutputStream opens the file for overwriting, so each call replaces the
 * earlier contents instead of appending.
 */
package com.garlatia.utils;

import com.garlatia.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 保存报警信息数据
 */
public class SaveRecord {
	
	/**
	 * Returns WriteXML's result, or false when creating or opening the file throws; the finally
	 * block closes the writer either way.
	 */
	public static boolean saveEventXml(String xmlName,List<MessageInfo> records) {
		boolean success = false;
		File file;
		OutputStreamWriter writer = null;
		file = new File(xmlName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			writer = new OutputStreamWriter(new FileOutputStream(file));
			success = WriteXML.WriteEvent(records, writer);
		} catch (Exception e) {
			System.out.println("保存记录出错");
			e.printStackTrace();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return success;
	}

	/**
	 * Returns nothing; failures are only printed, so callers cannot tell whether the step was
	 * saved.
	 */
	public static void saveLocalConfig(int ptzStep,String xmlName) {
		File file;
		OutputStreamWriter writer = null;
		try {
			file = new File(xmlName);
			if (!file.exists()) {
				file.createNewFile();
			}
			writer = new OutputStreamWriter(new FileOutputStream(file));
			WriteXML.WriteLocalConfig(ptzStep, writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
