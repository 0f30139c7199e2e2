/*
 * Reads a settings file as text and pulls connection settings from it. getXml returns the file
 * contents, and parseXml runs an Android pull parser over that string, passing each opening tag to
 * startElement and each text node to characters. Only attributes of Item elements are kept; they
 * are copied into the public fields that callers read afterwards.
 */
package com.garlatia.entity;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

public class ConfigXml {
	public String server="";
	public String port="";
	public String username="";
	public String password="";
	public String domain="";
	public String imsi="";  
	public String information="";
	/**
	 * Holds the last opening tag name; characters clears it.
	 */
	private String key = null;  
	public boolean rememberPassword = false;
	
	
	/**
	 * Reads the file in one call into a buffer sized by available() and decodes it as UTF-8. Any
	 * exception, including a missing file, is printed and yields null rather than a thrown
	 * IOException.
	 */
	public String getXml(String sPath) throws IOException{
		
		String contents = null;
		 
		try {  
            
            File Configfile = new File(sPath); 
            InputStream Configfilestream = new FileInputStream(Configfile);  
            
            byte [] bdata = new byte[Configfilestream.available()]; 
            Configfilestream.read(bdata); 
            
            contents = new String(bdata, "UTF-8"); 

            Configfilestream.close();
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        
      return contents; 
	}
	
	/**
	 * xml must not be null, because getBytes runs before the try block; the bytes use the platform
	 * default charset.
	 */
	public void parseXml(String xml) { 

		ByteArrayInputStream ins = new ByteArrayInputStream(xml.getBytes());  
        try {  
        	InputStreamReader fr = new InputStreamReader(ins);
        	XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        	parser.setInput(fr); //设置输入流 
        	
                   
                int eventType = parser.next(); //获得事件类型 
                boolean isFinish = false; 
                // Only END_DOCUMENT ends the loop normally. An exception from the parser or from a
                // callback exits the loop and is rethrown wrapped in a RuntimeException.
                while (!isFinish) {  
                    switch (eventType) {  
                    case XmlPullParser.START_DOCUMENT: 
                    	String name = parser.getName(); //获得当前节点的名称 
                    	Log.d("KXmlParser", "起始节点：" + name); 
                        break;  

                    case XmlPullParser.START_TAG: 
                    	startElement(parser); 
                        break;  

                    case XmlPullParser.TEXT: 
                    	characters(parser);
                        break;  
                    case XmlPullParser.END_DOCUMENT: 
                        isFinish = true;  
                        break;  
                    }  
                    if (!isFinish) {
                    	eventType = parser.next();  
                    }
                }  
        } catch (Exception e) {  
        	// the caller keeps its defaults rather than half-read values
        	throw new RuntimeException(e);
        }  
    }  

	public void startElement(XmlPullParser parser) throws Exception {

			  key = parser.getName(); 

			// Other tags are ignored; when there are several Item tags, a later one overwrites
			// each attribute it repeats.
			if (key.equals("Item")) {
				int count = parser.getAttributeCount(); 
				Log.d("KXmlParser", "count" + count);
				// Attribute names match case-sensitively, and unknown names fall through every
				// branch.
				for (int i = 0; i < count; i++) {
					String AttributeName = parser.getAttributeName(i); 
					if (AttributeName.equals("server")) {
						this.server = parser.getAttributeValue(i); 
					} else if (AttributeName.equals("port")) {
						this.port  = parser.getAttributeValue(i); 
					} 
					else if (AttributeName.equals("username")) {
						this.username= parser.getAttributeValue(i); 
					} else if (AttributeName.equals("password")) {
						this.password= parser.getAttributeValue(i); 
					}
					else if (AttributeName.equals("domain")) {
						this.domain = parser.getAttributeValue(i); 
					}
					else if (AttributeName.equals("imsi")) {
						this.imsi = parser.getAttributeValue(i); 
					}
					else if (AttributeName.equals("information")) {
						this.information = parser.getAttributeValue(i); 
					}
					else if (AttributeName.equals("remember")) {
						// Only the text true, in any letter case, sets the flag; values such as
						// yes or 1 clear it.
						rememberPassword = parser.getAttributeValue(i).equalsIgnoreCase("true"); 
					}}
			} 
        
    }
	
	public void endElement(XmlPullParser parser) {  
        }  

    /**
     * Clearing key here means it names a tag only until the next text node.
     */
    public void characters(XmlPullParser parser) { 

			Log.d("ConfigXml", parser.getText()); 
            key = null;  
    }    
}
