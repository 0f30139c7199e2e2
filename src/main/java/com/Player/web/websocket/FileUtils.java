/*
 * Reads and writes UTF-8 text files, walks a device tree from a native player client, and packs
 * device fields into a DevItemInfo. writeFile and readFile each create the file first if it is
 * missing, so a path that does not exist yet still works. GetDevList uses one static PlayerClient,
 * created on first use, for the whole recursive walk, and appends results to the caller's list.
 * toDevItemInfo only copies fields and builds the connection string.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class FileUtils {

	/**
	 * Created lazily by GetDevList and then reused by every later call, including the recursive
	 * ones.
	 */
	static PlayerClient playerclient;

	/**
	 * 保存记录，内容为空时删除文件
	 * 
	 * @param strFilePath
	 * @param strBuffer
	 * @return
	 */
	public static boolean writeFile(String strFilePath, String strBuffer) {
		boolean result = false;
		File file = new File(strFilePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// An empty or null buffer deletes the file, so the file is created above only to be
			// removed again. Either way the call reports true.
			if (TextUtils.isEmpty(strBuffer)) {
				file.delete();
			} else {
				// FileOutputStream truncates, so the new text replaces the old contents instead of
				// adding to them.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file), "UTF-8"));
				writer.write(strBuffer);
				writer.close();
			}

			// Set only when creating, deleting or writing threw nothing; any exception leaves it
			// false.
			result = true;
		} catch (Exception e) {
			LogOut.e("writeFile", "保存记录出错");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取记录
	 * 
	 * @param strFilePath
	 * @return
	 */
	public static String readFile(String strFilePath) {
		StringBuilder sb = new StringBuilder();
		File file = new File(strFilePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// 打开文件
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String line;
			// readLine strips line breaks, so a file with lines "a" and "b" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			LogOut.e("readFile", "读取记录出错");
			e.printStackTrace();
			// A read failure gives an empty string, the same as an empty file.
			return "";
		}
		return sb.toString();
	}

	public static boolean GetDevList(String dwQueryNodeId,
			List<TFileListNode> tFileListNodes) {
		if (playerclient == null) {
			playerclient = new PlayerClient();
		}
		// The id must parse as an int, so "0" queries the root. A handle of 0 means the query
		// failed.
		long hDevList = playerclient.DevListQuery(Integer
				.parseInt(dwQueryNodeId));
		if (hDevList != 0) {
			playerclient.DevListMoveFirst(hDevList);
			while (true) {
				TFileListNode tmpFileListNode = playerclient
						.DevListGetNextNode(hDevList);
				if (tmpFileListNode == null) {
					break;
				}
				// When querying the root, children are given parent "0" whatever the client
				// reported.
				if (dwQueryNodeId.equals("0")
						|| TextUtils.isEmpty(dwQueryNodeId)) {
					tmpFileListNode.dwParentNodeId = "0";
				}
				// Types 0 and 1 are recursed into, type 2 is added as a leaf, and any other type
				// is skipped. The walk is depth-first: a root directory "5" is followed by all of
				// its descendants before the root's next sibling.
				if (tmpFileListNode.iNodeType == 0
						|| tmpFileListNode.iNodeType == 1) {
					// 目录节点：加入后递归查询其子节点
					LogOut.d("GetDevList", tmpFileListNode.toString());
					tFileListNodes.add(tmpFileListNode);
					GetDevList(tmpFileListNode.dwNodeId, tFileListNodes);
				} else if (tmpFileListNode.iNodeType == 2) {
					LogOut.d("GetDevList", tmpFileListNode.toString());
					tFileListNodes.add(tmpFileListNode);
				}
			}
		} else {
			LogOut.e("GetDevList", "读取列表失败:" + hDevList);
		}
		// Each level of the recursion releases its own handle once its nodes are used up.
		playerclient.DevListRelease(hDevList);
		// This tests the shared list, not only this call's nodes, so entries the caller added
		// beforehand also make it true.
		if (tFileListNodes.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	public static DevItemInfo toDevItemInfo(String node_name,
			String parent_node_id, int node_type, int conn_mode, int vendor_id,
			String node_id, String dev_umid, String dev_addr, int dev_port,
			String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no,
			int dev_stream_no, int dev_type, List<String> sub_names) {
		DevItemInfo devItemInfo = new DevItemInfo();
		devItemInfo.conn_mode = conn_mode;
		devItemInfo.node_name = node_name;
		devItemInfo.parent_node_id = parent_node_id;
		devItemInfo.node_type = node_type;
		devItemInfo.vendor_id = vendor_id;
		devItemInfo.node_id = node_id;
		devItemInfo.dev_ch_no = dev_ch_no;
		devItemInfo.dev_ch_num = dev_ch_num;
		devItemInfo.dev_user = dev_user;
		// The address and umid go into the ip and umid fields. dev_port is used only inside
		// conn_params below.
		devItemInfo.ip = dev_addr;
		devItemInfo.umid = dev_umid;
		devItemInfo.dev_passaword = dev_passwd;
		devItemInfo.dev_stream_no = dev_stream_no;
		devItemInfo.dev_type = dev_type;
		devItemInfo.sub_names = sub_names;
		devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id,
				dev_umid, dev_addr, dev_port, dev_user, dev_passwd,
				dev_ch_num, dev_ch_no, dev_stream_no);
		return devItemInfo;
	}

}
