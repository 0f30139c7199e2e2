/*
 * Both writers build the XML with Android's pull serializer on a writer the caller owns, which
 * they flush but never close. WriteEvent reports failure through its return value, while
 * WriteLocalConfig lets IOException reach the caller; both write each leaf through element.
 */
package com.garlatia.utils;

import android.util.Xml;

import com.garlatia.entity.MessageInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Writes the local XML files that ReadXML reads back: the event list (one Event element per
 * message) and the local config (ptzStep).
 */
public class WriteXML {

	/**
	 * &lt;Events&gt;&lt;Event&gt;&lt;Name/&gt;&lt;Type/&gt;&lt;Message/&gt;&lt;Time/&gt;&lt;ID/&gt;&lt;AlarmId/&gt;&lt;New/&gt;&lt;/Event&gt;...&lt;/Events&gt;;
	 * false if writing failed.
	 */
	public static boolean WriteEvent(List<MessageInfo> records, OutputStreamWriter writer) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			// The header declares UTF-8, so the caller's writer must also encode UTF-8 for the
			// file to match its declaration.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "Events");
			// A null list still gives an empty Events root.
			if (records != null) {
				for (MessageInfo record : records) {
					serializer.startTag(null, "Event");
					element(serializer, "Name", record.getName());
					element(serializer, "Type", String.valueOf(record.getType()));
					element(serializer, "Message", record.getMessage());
					element(serializer, "Time", record.getTime());
					element(serializer, "ID", record.getId());
					element(serializer, "AlarmId", record.getAlarmId());
					element(serializer, "New", String.valueOf(record.isNew()));
					serializer.endTag(null, "Event");
				}
			}
			serializer.endTag(null, "Events");
			serializer.endDocument();
			writer.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * &lt;Config&gt;&lt;LocalConfig&gt;&lt;ptzStep&gt;n&lt;/ptzStep&gt;&lt;/LocalConfig&gt;&lt;/Config&gt;
	 */
	public static void WriteLocalConfig(int ptzStep, OutputStreamWriter writer) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "Config");
		serializer.startTag(null, "LocalConfig");
		element(serializer, "ptzStep", String.valueOf(ptzStep));
		serializer.endTag(null, "LocalConfig");
		serializer.endTag(null, "Config");
		serializer.endDocument();
		writer.flush();
	}

	private static void element(XmlSerializer serializer, String name, String text) throws IOException {
		serializer.startTag(null, name);
		// Null becomes empty text, so a missing field still gets its element and every Event keeps
		// the same shape.
		serializer.text(text == null ? "" : text);
		serializer.endTag(null, name);
	}
}
