/*
 * Logging front end that prints to logcat and, once IniteWriteLog has run, also appends each d, e,
 * i and w message to a timestamped log file through the static logLisenter. Until IniteWriteLog is
 * called, logLisenter is null and those methods reach logcat only. The f method and the Context
 * overloads never write to the file. Every method is gated by isShow, and notifySystemToScan asks
 * the media scanner to index whichever file IniteWriteLog chose.
 */
package com.Player.Source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogOut {
	static public boolean isShow = true;
	private static File currentFile;// 当前写入的文件
	public static LogLisenter logLisenter;
	
	static public String defultString = "keymatch";
	static public String DEFULT = "NewLivePlayer.jar";
	
	@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
	public static void IniteWriteLog(Context con,File file) {
		try {
			// Without a usable existing file, a fresh file is named under /sdcard/<package>/,
			// after empty leftover logs in that folder are deleted.
			if (file==null||!file.exists()) {
				String dirPath = "/sdcard/" + con.getPackageName() + "/";
				File floderFile = new File(dirPath);
				if (!floderFile.exists()) {
					floderFile.mkdirs();
				}
				// 过滤掉空的日志文件
				File[] files = floderFile.listFiles();
				if (files != null && files.length > 0) {
					for (File log : files) {
						if (log.length() == 0) {
							log.delete();
						}
					}
				}
				// "ssss" is one seconds field zero-padded to four digits, so 12:30:45 ends the
				// name in 12300045; two calls within the same second pick the same name.
				String data = new SimpleDateFormat("yyyyMMddHHmmssss")
						.format(new Date(System.currentTimeMillis()));
				// Only the File object is made here; the append-mode FileOutputStream creates the
				// file on the first write.
				currentFile = new File(dirPath + data + ".log");// 当前的log文件
			}else{
				currentFile = file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is replaced on every call, even when the try failed; if currentFile stayed
		// null, each write returns at once.
		logLisenter = new LogLisenter() {
			
			@Override
			public void OnLogLisenter(int logColor,String tag, String msg) {
				// Each message opens the file in append mode, writes one line "timestamp:tag->
				// msg" ended by CRLF, and closes it; closing the BufferedWriter in finally flushes
				// the text and closes the stream under it.
				if(currentFile==null||TextUtils.isEmpty(msg))return;
				FileOutputStream fos=null;
				BufferedWriter bw=null;
				try {
					fos=new FileOutputStream(currentFile, true);
					bw=new BufferedWriter(new OutputStreamWriter(fos));
					String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
							.format(new Date(System.currentTimeMillis()));
			
					
					bw.write( data + ":" + tag + "-> " + msg);
					bw.write("\r\n");//换行
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(bw!=null){
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}
	
	public static void IniteWriteLog(Context con) {
		IniteWriteLog(con, null);
	}

	/**
	 * Logs under defultString only, with no caller tag and no file output.
	 */
	public static void f(String msg) {
		if (isShow) {
			Log.d(defultString, msg);
		}

	}

	/**
	 * Logcat gets the fixed tag DEFULT with the caller tag folded into the message, while the file
	 * line keeps tag and message apart.
	 */
	public static void d(String tag, String msg) {
		if (isShow) {
			Log.d(DEFULT, tag + "----->" + msg);
			if(logLisenter!=null){
				logLisenter.OnLogLisenter(Color.BLUE, tag, msg);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (isShow) {
			Log.e(DEFULT, tag + "----->" + msg);
			if(logLisenter!=null){
				logLisenter.OnLogLisenter(Color.RED, tag, msg);
			}
		}

	}

	public static void i(String tag, String msg) {
		if (isShow) {
			Log.i(DEFULT, tag + "----->" + msg);
			if(logLisenter!=null){
				logLisenter.OnLogLisenter(Color.GREEN, tag, msg);
			}
		}

	}

	public static void w(String tag, String msg) {
		if (isShow) {
			Log.w(DEFULT, tag + "----->" + msg);
			if(logLisenter!=null){
				logLisenter.OnLogLisenter(Color.rgb(172, 116, 3), tag, msg);
			}
		}

	}

	/**
	 * These overloads tag by the context's simple class name and bypass the file listener.
	 */
	public static void d(Context con, String msg) {
		if (isShow) {
			Log.d(con.getClass().getSimpleName(), msg);
		}

	}

	public static void e(Context con, String msg) {
		if (isShow) {
			Log.e(con.getClass().getSimpleName(), msg);
		}

	}

	public static void i(Context con, String msg) {
		if (isShow) {
			Log.i(con.getClass().getSimpleName(), msg);
		}

	}

	public static void LogWarring(Context con, String msg) {
		if (isShow) {
			Log.w(con.getClass().getSimpleName(), msg);
		}

	}
	
	/**
	 * Does nothing until IniteWriteLog has set currentFile.
	 */
	public static void notifySystemToScan(Context context) {
		if(currentFile==null)return;
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        intent.setData(Uri.fromFile(currentFile));
	        context.sendBroadcast(intent);
	    }

	
}
