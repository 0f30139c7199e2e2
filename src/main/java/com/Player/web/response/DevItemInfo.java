/*
 * One node of a device list reply, with its login details and a connect string. toConnectParams
 * builds that string in the format that ConnectInfo.changetoConnectInfo and
 * TDevNodeInfor.changeToTDevNodeInfor read back.
 */
package com.Player.web.response;

import java.io.Serializable;
import java.util.List;

/**
 * 设备列表中的一个节点（目录、设备或通道）
 */
public class DevItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String node_id;
	public String parent_node_id;
	public String node_name;
	/** 节点类型 1设备 2设备通道 */
	public int node_type;
	/** 连接模式 0：IP 2：UMID */
	public int conn_mode;
	public int vendor_id;
	public String dev_id;
	public String umid;
	public String ip;
	public String dev_user;
	public String dev_passaword;
	public int dev_ch_num;
	public int dev_ch_no;
	public int dev_stream_no;
	public int dev_type;
	public List<String> sub_names;
	/** 连接串，格式见 toConnectParams */
	public String conn_params;
	public boolean isSelectToPlay;

	/**
	 * 生成连接串：逗号分隔的 Key=Value，密码放在最后，其值为 "DevUserPwd=" 之后的全部文本，
	 * 例如 VendorId=1009,DevId=abc,DevIp=,DevPort=0,DevUserName=admin,DevChNum=4,DevChNo=0,DevStreamNo=1,DevUserPwd=123
	 * 由 ConnectInfo.changetoConnectInfo 解析。
	 */
	public static String toConnectParams(int vendor_id, String dev_umid, String dev_addr, int dev_port,
			String dev_user, String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no) {
		// A null umid, address, user or password becomes empty text, so the string holds "DevIp="
		// with nothing after it; numbers are written as given. The password goes last because the
		// readers take all text after "DevUserPwd=", so it may contain commas.
		return "VendorId=" + vendor_id + ",DevId=" + (dev_umid == null ? "" : dev_umid)
				+ ",DevIp=" + (dev_addr == null ? "" : dev_addr) + ",DevPort=" + dev_port
				+ ",DevUserName=" + (dev_user == null ? "" : dev_user) + ",DevChNum=" + dev_ch_num
				+ ",DevChNo=" + dev_ch_no + ",DevStreamNo=" + dev_stream_no
				+ ",DevUserPwd=" + (dev_passwd == null ? "" : dev_passwd);
	}
}
