/*
 * Reads a remote device's network settings (DHCP flag, IP, netmask, gateway, two DNS servers, TCP,
 * HTTP and client ports, MTU) through PlayerClient.CallCustomFunc and writes edited values back.
 * onCreate looks up the node from the "currentId" intent extra and picks a direct route (vendor
 * id, address, port) or a cloud route (device id), then getData reads on a worker thread. Worker
 * threads report only through the main-thread handler, by message codes 0 to 3. devIpInfo is the
 * shared state: code 3 loads it, the save button and the DHCP checkbox edit it, and
 * createInputJson serializes it.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevIpInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

/**
 * 获取远程设备IP
 */
public class AcDevNetConfig extends Activity implements View.OnClickListener {
	private AppMain appMain;
	/**
	 * True only while a DHCP toggle write is pending; it tells handler code 0 to keep the screen
	 * open and resync the checkbox instead of finishing.
	 */
	private boolean isSwitch = false;
	private CheckBox ck_is_auto_getIp;
	private EditText ed_ip, ed_netmask, ed_gateway, ed_dns_st, ed_dns_ed,
			ed_tcp, ed_http, ed_client_port, ed_mtu;
	private Button back;
	public ShowProgress pd;
	PlayerClient pc;
	/**
	 * Reference taken just before each write; handler code 1 assigns it back to devIpInfo.
	 */
	private DevIpInfo tempDevIpInfp;
	/**
	 * Null until a read succeeds; saving and toggling DHCP do nothing while it is null.
	 */
	private DevIpInfo devIpInfo;
	private String curId;
	public int devPort;
	public String dev_user, dev_pwd;
	TDevNodeInfor curInfo;
	PlayNode curNoede;
	String devAddr;
	public String umid;
	public int iVendorId;

	/**
	 * Built during field initialization on the main thread, so it runs on the main looper and may
	 * touch views. Every message first dismisses the progress dialog. Codes: 0 write succeeded, 1
	 * write failed, 2 read failed, 3 read succeeded with a DevIpInfo in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				Show.toast(AcDevNetConfig.this, R.string.set_ok);
				// A successful save closes the screen. After a toggle the checkbox is set from
				// Net_DHCP, which the toggle already flipped to match, so normally nothing changes
				// and the listener does not fire again.
				if (!isSwitch) {
					AcDevNetConfig.this.finish();
				} else {
					ck_is_auto_getIp
							.setChecked(devIpInfo.Net_DHCP == 1 ? true : false);
					isSwitch = false;
				}
				break;
			case 1:
				// Cleared here so that the next successful write, if it is a save, finishes the
				// screen.
				isSwitch = false;
				devIpInfo = tempDevIpInfp;
				Show.toast(AcDevNetConfig.this, R.string.set_fail);
				break;
			case 2:
				// Without device data there is nothing to edit, so the screen closes.
				Show.toast(AcDevNetConfig.this, R.string.get_failed);
				AcDevNetConfig.this.finish();
				break;
			case 3:
				devIpInfo = (DevIpInfo) msg.obj;
				if (devIpInfo != null) {
					// Filling the form is not a DHCP toggle: the listener is off meanwhile.
					ck_is_auto_getIp.setOnCheckedChangeListener(null);
					ck_is_auto_getIp
							.setChecked(devIpInfo.Net_DHCP == 1 ? true : false);
					Log.d("ConfigTest", "devIpInfo: " + "Net_IPAddr = "
							+ devIpInfo.Net_IPAddr + "\n Net_Netmask = "
							+ devIpInfo.Net_Netmask + "\n Net_Gateway ="
							+ devIpInfo.Net_Gateway + "\n Net_MainDNS = "
							+ devIpInfo.Net_PreferredDNS + "\n Net_SpareDNS = "
							+ devIpInfo.Net_SpareDNS + "\n Net_TcpPort = "
							+ devIpInfo.Net_TCPPort + "\n Net_HttpPort = "
							+ devIpInfo.Net_HTTPPort + "\n Net_ClientPort = "
							+ devIpInfo.Net_ClientPort + "\n Net_Mtu = "
							+ devIpInfo.Net_MTU);
					// setText calls setChecked again, still while the listener is detached.
					setText(devIpInfo);
					ck_is_auto_getIp.setOnCheckedChangeListener(onCheckedChangerListener);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_ip);
		appMain = (AppMain) getApplicationContext();
		appMain.getPlayerclient();

		ck_is_auto_getIp = (CheckBox) findViewById(R.id.ck_isauto_get_ip);
		ed_ip = (EditText) findViewById(R.id.ed_ip);
		ed_netmask = (EditText) findViewById(R.id.ed_netmask);
		ed_gateway = (EditText) findViewById(R.id.ed_gateway);
		ed_dns_st = (EditText) findViewById(R.id.ed_dns_st);
		ed_dns_ed = (EditText) findViewById(R.id.ed_dns_ed);
		ed_tcp = (EditText) findViewById(R.id.ed_tcp_set);
		ed_http = (EditText) findViewById(R.id.ed_http_set);
		ed_client_port = (EditText) findViewById(R.id.ed_client_port);
		ed_mtu = (EditText) findViewById(R.id.ed_mtu);

		// 先取出当前播放的节点id
		curId = getIntent().getStringExtra("currentId");
		// The node's connection mode, copied into curInfo, decides the route for every later read
		// and write.
		curNoede = CommonData.getPlayNode(appMain.getNodeList(), curId); // 再根据id取出节点
		curInfo = TDevNodeInfor.changeToTDevNodeInfor(curNoede.getDeviceId(),
				curNoede.node.iConnMode);
		// The direct route needs vendor id, address and port; the cloud route needs only the
		// device id. Both routes use the user and password read below.
		if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			iVendorId = curInfo.dwVendorId;
			devAddr = curInfo.pAddress;
			devPort = curInfo.devport;
			Log.d("ConfigTest", "AcDevNet --- iVendorId = " + iVendorId
					+ ",devAddr = " + devAddr + ",devPort = " + devPort);
		} else if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
			umid = curInfo.pDevId;
			Log.d("ConfigTest", "AcDevIp --- umid = " + umid);
		}
		dev_user = curInfo.pDevUser;
		dev_pwd = curInfo.pDevPwd;
		Log.d("ConfigTest", "AcDevIp --- devuser = " + dev_user);
		findViewById(R.id.net_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_ip_reset).setOnClickListener(this);
		findViewById(R.id.btn_ip_save).setOnClickListener(this);
		ck_is_auto_getIp.setOnCheckedChangeListener(onCheckedChangerListener);
		// initData blanks the DNS and port fields before the read; getData then shows the progress
		// dialog until a handler message arrives.
		initData();
		getData(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only dismisses the dialog; the worker thread keeps running, so its message can
		// still arrive later and fill the form or call finish. super still handles the key, so the
		// activity closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				Show.toast(this, "已取消远程数据获取");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 取得设备数据后回调进行显示 */
	protected void setText(DevIpInfo devIpInfo) {
		// Integer fields become text by concatenation, e.g. port 80 becomes "80".
		ck_is_auto_getIp.setChecked(devIpInfo.Net_DHCP == 1 ? true
				: false);
		ed_ip.setText(devIpInfo.Net_IPAddr);
		ed_netmask.setText(devIpInfo.Net_Netmask);
		ed_gateway.setText(devIpInfo.Net_Gateway);
		ed_dns_st.setText(devIpInfo.Net_PreferredDNS);
		ed_dns_ed.setText(devIpInfo.Net_SpareDNS);
		ed_tcp.setText(devIpInfo.Net_TCPPort + "");
		ed_http.setText(devIpInfo.Net_HTTPPort + "");
		ed_client_port.setText(devIpInfo.Net_ClientPort + "");
		ed_mtu.setText(devIpInfo.Net_MTU + "");
	}

	/** 取得设备网络信息 */
	private void getData(final int iChNo) {
		// The read request is {"Operation":1,"Request_Type":0} with no Value; it uses the same
		// custom function code as every write.
		showProgressDialog("");
		new Thread() {
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				int chNo = iChNo;
				int funcID = 1;
				int type = 0;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Operation", funcID); // 操作类型
				jsonObject.put("Request_Type", type);// 请求方式(0 请求数据，1 设置数据)
				String inputJson = jsonObject.toString();
				Log.d("ConfigTest", "inputJson:" + inputJson);
				// Placeholder array; either known connection mode replaces it with the call's
				// reply.
				byte[] ret = new byte[99];
				if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					ret = pc.CallCustomFunc(iVendorId, devAddr, devPort,
							dev_user, dev_pwd,
							2306867,
							inputJson.getBytes());
				} else {
					if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
						ret = pc.CallCustomFunc(umid, dev_user, dev_pwd,
								2306867,
								inputJson.getBytes());
					}
				}
				Log.d("ConfigTest", curInfo.iConnMode + " - " + ret);
				// A null or empty reply, an unparsable one or a Result other than 1 all send code
				// 2; Result 1 sends code 3 carrying the parsed Value.
				if (ret != null && ret.length > 0) {
					String jsonString = new String(ret).trim();
					Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
					DevNetInfoRet devNetInfoRet = JSON.parseObject(jsonString,
							DevNetInfoRet.class);
					if (devNetInfoRet != null && devNetInfoRet.Result == 1) {
						handler.sendMessage(Message.obtain(handler, 3,
								devNetInfoRet.Value));
						return;
					}
					handler.sendEmptyMessage(2);
					return;
				}
				handler.sendEmptyMessage(2);
				super.run();
			}
		}.start();
	}

	/** 设置 设备网络信息 */
	private void sendData(final int iVendorId, final String devAddr,
			final int devPort, final String dev_user, final String dev_pwd,
			final String inputJson) {
		// Direct-route write. Result 1 sends code 0; a null reply, a null parse or a Result other
		// than 1 and 200 sends code 1; Result 200 sends no message, so any shown dialog stays
		// open.
		new Thread() {
			@Override
			public void run() {
				pc = appMain.getPlayerclient();
				byte[] ret = pc.CallCustomFunc(iVendorId, devAddr, devPort,
						dev_user, dev_pwd,
						2306867,
						inputJson.getBytes());
				Log.d("ConfigTest", String.valueOf(ret));
				if (ret != null) {
					String jsonString = new String(ret).trim();
					Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
					DevNetInfoRet devNetInfoRet = JSON.parseObject(jsonString,
							DevNetInfoRet.class);
					if (devNetInfoRet != null && devNetInfoRet.Result == 1) {
						handler.sendEmptyMessage(0);
						return;
					} else if (devNetInfoRet == null || devNetInfoRet.Result != 200) {
						handler.sendEmptyMessage(1);
						return;
					}
					return;
				}
				handler.sendEmptyMessage(1);
				super.run();
			}
		}.start();
	}

	/** 设置 设备网络信息 */
	private void sendData(final String umid, final String dev_user,
			final String dev_pwd, final String inputJson) {
		// Cloud-route write with the same reply-to-code mapping as the direct-route overload.
		new Thread() {
			@Override
			public void run() {
				pc = appMain.getPlayerclient();
				byte[] ret = pc.CallCustomFunc(umid, dev_user, dev_pwd,
						2306867,
						inputJson.getBytes());
				Log.d("ConfigTest", String.valueOf(ret));
				if (ret != null) {
					String jsonString = new String(ret).trim();
					Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
					DevNetInfoRet devNetInfoRet = JSON.parseObject(jsonString,
							DevNetInfoRet.class);
					if (devNetInfoRet != null && devNetInfoRet.Result == 1) {
						handler.sendEmptyMessage(0);
						return;
					} else if (devNetInfoRet == null || devNetInfoRet.Result != 200) {
						handler.sendEmptyMessage(1);
						return;
					}
					return;
				}
				handler.sendEmptyMessage(1);
				super.run();
			}
		}.start();
	}

	/** 设置 设备网络信息 */
	private void sendData(final int iChNo) {
		// Builds the same write request as createInputJson and picks the route itself; while
		// devIpInfo is null it makes no call and sends no message.
		new Thread() {
			public void run() {
				if (devIpInfo != null) {
					PlayerClient pc = appMain.getPlayerclient();
					int funcID = 1;
					int type = 1;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Operation", funcID);// 操作类型
					jsonObject.put("Request_Type", type);// 请求方式(0 请求数据，1 设置数据)
					jsonObject.put("Result", 1);
					jsonObject.put("Value", devIpInfo);
					String inputJson = jsonObject.toString();
					Log.d("CallCustomFunc", "" + inputJson);
					byte[] ret = null;
					if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
						ret = pc.CallCustomFunc(iVendorId, devAddr, devPort,
								dev_user, dev_pwd,
								2306867,
								inputJson.getBytes());
					else if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
						ret = pc.CallCustomFunc(umid, dev_user, dev_pwd,
								2306867,
								inputJson.getBytes());
					Log.d("ConfigTest", String.valueOf(ret));
					if (ret != null) {
						String jsonString = new String(ret).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
						DevNetInfoRet devNetInfoRet = JSON.parseObject(
								jsonString, DevNetInfoRet.class);
						if (devNetInfoRet != null && devNetInfoRet.Result == 1) {
							handler.sendEmptyMessage(0);
							return;
						} else if (devNetInfoRet == null || devNetInfoRet.Result != 200) {
							handler.sendEmptyMessage(1);
							return;
						}
						return;
					}
					handler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();
	}

	/** 显示Dialog */
	public void showProgressDialog(String message) {
		// A single dialog is created once and reused; touching outside it does not cancel it.
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	/** 初始化数据 */
	private void initData() {
		// Clears the DNS and port fields only; IP, netmask and gateway stay as they are until
		// setText fills them.
		String fisrt_dns = "";
		String second_dns = "";
		String tcp_port = "";
		String http_port = "";
		ed_dns_st.setText(fisrt_dns);
		ed_dns_ed.setText(second_dns);
		ed_tcp.setText(tcp_port);
		ed_http.setText(http_port);
	}

	/**
	 * Clears every field; a save right after this stops at the port parse, because an empty string
	 * is not an integer.
	 */
	private void reset() {
		ed_tcp.setText("");
		ed_http.setText("");
		ed_dns_ed.setText("");
		ed_dns_st.setText("");
		ed_gateway.setText("");
		ed_netmask.setText("");
		ed_ip.setText("");
		ed_ip.requestFocus();
		ed_client_port.setText("");
		ed_mtu.setText("");
	}

	/**
	 * Request_Type 1 marks a write; Value carries the whole devIpInfo object, serialized by
	 * fastjson, so every field is sent, not just the changed ones.
	 */
	private String createInputJson() {
		int funcID = 1;
		int type = 1;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Operation", funcID);// 操作类型
		jsonObject.put("Request_Type", type);// 请求方式(0 请求数据，1 设置数据)
		jsonObject.put("Result", 1);
		jsonObject.put("Value", devIpInfo);
		String inputJson = jsonObject.toString();
		Log.d("CallCustomFunc", "" + inputJson);
		return inputJson;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_back_btn:
			AcDevNetConfig.this.finish();
			break;
		case R.id.btn_ip_reset:
			reset();
			break;
		case R.id.btn_ip_save:
			if (devIpInfo == null) {
				break;
			}
			// The edited text is copied into devIpInfo in place, so the validation steps below
			// start from the values already written there.
			tempDevIpInfp = devIpInfo;
			devIpInfo.Net_IPAddr = ed_ip.getText().toString().trim();
			devIpInfo.Net_Netmask = ed_netmask.getText().toString().trim();
			devIpInfo.Net_Gateway = ed_gateway.getText().toString().trim();
			devIpInfo.Net_PreferredDNS = ed_dns_st.getText().toString().trim();
			devIpInfo.Net_SpareDNS = ed_dns_ed.getText().toString().trim();
			// Port and MTU fields must hold whole numbers; an empty one (after reset) stops the
			// save with a message.
			try {
				devIpInfo.Net_TCPPort = Integer.parseInt(ed_tcp.getText()
						.toString().trim());
				devIpInfo.Net_HTTPPort = Integer.parseInt(ed_http.getText()
						.toString().trim());
				devIpInfo.Net_ClientPort = Integer.parseInt(ed_client_port
						.getText().toString().trim());
				devIpInfo.Net_MTU = Integer.parseInt(ed_mtu.getText().toString()
						.trim());
			} catch (NumberFormatException e) {
				Show.toast(this, R.string.input_not_empty);
				break;
			}
			// DNS 无效时只提示，不中断保存
			if (!isIPAddressValid(devIpInfo.Net_PreferredDNS)) {
				// pd already exists here, because getData created it during onCreate.
				pd.dismiss();
				Show.toast(this,
						getResources().getString(R.string.main_dns_invalid));
			} else if (!isIPAddressValid(devIpInfo.Net_SpareDNS)) {
				pd.dismiss();
				Show.toast(this,
						getResources().getString(R.string.spare_dns_invalid));
			}
			// IP, netmask and gateway must each pass; the first one that fails shows its message
			// and ends the save, while devIpInfo keeps the edited values.
			if (!isIPAddressValid(devIpInfo.Net_IPAddr)) {
				pd.dismiss();
				Show.toast(this, getResources().getString(R.string.ip_invalid));
				break;
			}
			if (!isIPAddressValid(devIpInfo.Net_Netmask)) {
				pd.dismiss();
				Show.toast(this,
						getResources().getString(R.string.netmask_invalid));
				break;
			}
			if (!isIPAddressValid(devIpInfo.Net_Gateway)) {
				pd.dismiss();
				Show.toast(this,
						getResources().getString(R.string.gateway_invalid));
				break;
			}
			// With a connection mode that is neither direct nor cloud, nothing is sent and no
			// message reaches the handler.
			if (devIpInfo != null) {
				String inputJson = createInputJson();
				if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					sendData(iVendorId, devAddr, devPort, dev_user, dev_pwd,
							inputJson);
				} else {
					if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
						sendData(umid, dev_user, dev_pwd, inputJson);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fires on a user tap, or on any setChecked change while it is attached. It flips Net_DHCP
	 * rather than reading isChecked, greys or enables the address fields, then immediately writes
	 * all settings with the dialog shown and isSwitch set.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangerListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (devIpInfo != null) {
				showProgressDialog("");
				isSwitch = true;
				tempDevIpInfp = devIpInfo;
				devIpInfo.Net_DHCP = devIpInfo.Net_DHCP == 1 ? 0 : 1;
				confirmCheckBoxState();
				String inputJson = createInputJson();
				if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					sendData(iVendorId, devAddr, devPort, dev_user, dev_pwd,
							inputJson);
				} else {
					if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
						sendData(umid, dev_user, dev_pwd, inputJson);
					}
				}
			}
		}
	};

	private void confirmCheckBoxState() {
		// Checked means the device gets its address by DHCP, so IP, netmask and gateway are
		// disabled and grey; unchecked re-enables them in front_black. DNS, port and MTU fields
		// stay editable in both cases.
		if (ck_is_auto_getIp.isChecked()) {
			ed_ip.setEnabled(false);
			ed_ip.setTextColor(Color.GRAY);
			ed_netmask.setEnabled(false);
			ed_netmask.setTextColor(Color.GRAY);
			ed_gateway.setEnabled(false);
			ed_gateway.setTextColor(Color.GRAY);
		} else {
			ed_ip.setEnabled(true);
			ed_ip.setTextColor(getResources().getColor(R.color.front_black));
			ed_netmask.setEnabled(true);
			ed_netmask.setTextColor(getResources()
					.getColor(R.color.front_black));
			ed_gateway.setEnabled(true);
			ed_gateway.setTextColor(getResources()
					.getColor(R.color.front_black));
		}
	}

	/**
	 * Check whether the device IP address is valid.
	 * 
	 * @param s
	 *            input IP address.
	 * @return whether the IP address is valid.
	 */
	private Boolean isIPAddressValid(String s) {
		String part[] = s.split("\\.");
		if (part.length == 4) {
			for (int i = 0; i < part.length; i++) {
				int len = part[i].length();
				try {
					int value = Integer.parseInt(part[i]);
					if (len < 0 || len > 3)
						return false;
					else if (len == 2) {
						if (value < 10 || value > 100)
							return false;
					} else if (len == 3) {
						if (value > 255 || value < 100)
							return false;
					} else if (len == 1) {
						if (value > 10 || value < 0)
							return false;
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
		} else
			return false;
		return true;
	}
}
