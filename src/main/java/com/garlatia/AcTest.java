package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.web.response.DevItemInfo;
import com.garlatia.adapter.TestPointAdapter;
import com.garlatia.entity.DemoInfo;
import com.garlatia.entity.NodeType;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.Constants;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo points to try the app without a device of one's own: the channels of the demo device
 * named in Constants (umid, user, password). Tapping one opens its live view.
 */
public class AcTest extends Activity implements AdapterView.OnItemClickListener {

	/** channels of the demo device, one demo point each */
	private static final int DEMO_CHANNELS = 4;

	private final List<DemoInfo> demos = new ArrayList<DemoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_test);
		List<TDemoDevInfo> points = new ArrayList<TDemoDevInfo>();
		// One point per channel; names count from 1, so channel 0 shows as 1.
		for (int ch = 0; ch < DEMO_CHANNELS; ch++) {
			DemoInfo demo = new DemoInfo();
			demo.setDevId(Constants.UMID);
			demo.setDevUserName(Constants.user);
			demo.setDevUserPwd(Constants.password);
			demo.setDevChNo(ch);
			TDemoDevInfo info = new TDemoDevInfo();
			info.sDevName = getString(R.string.test_point_name, ch + 1);
			info.sShareName = Constants.UMID;
			demo.setInfo(info);
			// demos and points grow together in the same order, so a list position indexes demos.
			demos.add(demo);
			points.add(info);
		}
		TestPointAdapter adapter = new TestPointAdapter(this);
		ListView listView = (ListView) findViewById(R.id.lv_test);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.setNodeList(points);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DemoInfo demo = demos.get(position);
		// A channel node of the demo device, as the device list would have it.
		DevItemInfo item = new DevItemInfo();
		item.node_name = demo.getInfo().sDevName;
		item.node_type = NodeType.CAMERA;
		item.conn_mode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		item.vendor_id = demo.getVendorId();
		item.umid = demo.getDevId();
		item.dev_user = demo.getDevUserName();
		item.dev_ch_no = demo.getDevChNo();
		// DEMO_CHANNELS goes in as the device's channel count, with this point's channel selected.
		item.conn_params = DevItemInfo.toConnectParams(demo.getVendorId(), demo.getDevId(), demo.getDevIp(),
				demo.getDevPort(), demo.getDevUserName(), demo.getDevUserPwd(), DEMO_CHANNELS, demo.getDevChNo(),
				demo.getDevStreamNo());
		// AcLive reads the node from the "node" extra.
		startActivity(new Intent(this, AcLive.class).putExtra("node", PlayNode.ChangeData(item)));
	}
}
