/*
 * Shows the device list kept in the application object as a swipe-refreshable list, and polls each
 * device's online state while the fragment is resumed. A pull-to-refresh, or an OK result from the
 * add-device request, calls ClientCore.getNodeList. The reply goes through GetDevListhandler to
 * getDevList, which converts the entries to PlayNodes and stores them in AppMain. RefreshListView
 * then runs GetList1, which reads AppMain off the UI thread and swaps nodeList and the adapter
 * rows on it. State polling starts in refreshDevState, which posts RefreshDevRunnable. Its reply
 * writes states into AppMain's nodes and signals updateDevStateHandler, which posts the runnable
 * again after 30 s until onPause clears isAlive.
 */
package com.garlatia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AcAddP2PDevice;
import com.garlatia.AcLive;
import com.garlatia.AcMain;
import com.garlatia.AppMain;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.AddDeviceDialog;
import com.garlatia.utils.CommonData;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class FgMkListManager extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated once and cached, so later onCreateView calls reuse the same view and adapter.
     */
    private View view;
    private ListView listView;
    public DeviceManagerAdapterNew deviceManagerAdapter;
    private Activity con;
    private SlidingMenu sm;
    /**
     * Set by refreshDevState and cleared in onPause; updateDevStateHandler only schedules the next
     * poll while this is true.
     */
    boolean isAlive = false;
    private Button btnAdd;
    private Button btnMenu;
    AddDeviceDialog ad;
    public AppMain appMain;
    /**
     * The rows currently shown. GetList1 replaces it as a whole, and onItemClick indexes into it
     * by list position, so it must stay the same list the adapter holds.
     */
    public List<PlayNode> nodeList = new ArrayList<>();
    public int clickPosition = 0;
    OnClickItemToAddListener onClickItemToAddListener;
    public boolean isExanble = false;
    private SwipeRefreshLayout swipeLayout;
    private List<PlayNode> addToPlayNodeList = new ArrayList<PlayNode>();
    /**
     * onActivityResult reloads the device list only for results that carry this code and
     * RESULT_OK.
     */
    public static int requestCode = 0x0A;

    public SlidingMenu getSm() {
        return sm;
    }

    /**
     * Must be called before the first onCreateView: initeView reads sm once and hides the menu
     * button for good when it is null.
     */
    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("slide", "liveFragment-onCreateView");
        con = getActivity();
        appMain = (AppMain) con.getApplication();
        addToPlayNodeList.clear();
        // Only the first call inflates; con and appMain are set just above because initeView and
        // RefreshListView read them.
        if (view == null) {
            initeView(inflater, container);
        }
        // Reloads rows from AppMain on every view creation, so changes made while the view was
        // detached become visible.
        RefreshListView();
        // The cached view may still be attached to the container from an earlier creation, and
        // returning a view that already has a parent makes the framework throw when it adds it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @SuppressLint("HandlerLeak")
    private Handler GetDevListhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getDevList(msg);
        }
    };
    RefreshDevRunnable refreshDevRunnable = new RefreshDevRunnable();

    @Override
    public void onResume() {
        Log.w("onResume", "onResume--------->FgListManagerNew");
        // First state poll runs after 100 ms; each later one is scheduled 30 s after the previous
        // reply.
        refreshDevState(100);
        super.onResume();
    }

    public OnClickItemToAddListener getOnClickItemToAddListener() {
        return onClickItemToAddListener;
    }

    public void setOnClickItemToAddListener(
            OnClickItemToAddListener onClickItemToAddListener) {
        this.onClickItemToAddListener = onClickItemToAddListener;
    }

    @SuppressLint("InlinedApi")
    public void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fg_mk_list_manager, container, false);
        btnMenu = (Button) view.findViewById(R.id.menu_btn);
        btnAdd = (Button) view.findViewById(R.id.btn_add);

        btnMenu.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.lvLive);
        deviceManagerAdapter = new DeviceManagerAdapterNew(con, this);
        deviceManagerAdapter
                .setOnClickItemToAddListener(onClickItemToAddListener);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(deviceManagerAdapter);

        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // 没有侧滑菜单时隐藏菜单按钮
        if (sm == null) {
            btnMenu.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing before onCreateView has set appMain; otherwise each call starts a new GetList1.
     */
    public void RefreshListView() {
        Log.d("RefreshListView", "RefreshListView---->");
        if (appMain != null)
            new GetList1().execute();
    }

    /**
     * Runs appMain.getDvrAndCamera() off the UI thread, then installs the result as nodeList and
     * adapter rows on the UI thread.
     */
    class GetList1 extends AsyncTask<Void, Void, Void> {
        boolean isRefresh = false;
        List<PlayNode> rows;

        public GetList1() {
        }

        public GetList1(boolean isRefresh) {
            super();
            this.isRefresh = isRefresh;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The field is replaced in onPostExecute, on the UI thread, together with the
            // adapter's rows, since onItemClick and RefreshDevRunnable index into it.
            rows = appMain.getDvrAndCamera();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Ends the pull-to-refresh spinner here, because a successful refresh always ends in a
            // list reload.
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            nodeList = rows;
            deviceManagerAdapter.setNodeList(nodeList);

            super.onPostExecute(result);
        }
    }

    @Override
    public void onPause() {
        // Clearing isAlive stops a reply that is still in flight from scheduling another poll;
        // removeCallbacks drops a run that is already posted.
        isAlive = false;
        updateDevStateHandler.removeCallbacks(refreshDevRunnable);
        super.onPause();
        Log.i("onPause", "onPause---->FgListManagerNew");
    }

    @Override
    public void onStop() {
        addToPlayNodeList.clear();
        super.onStop();
        Log.i("slide", "liveFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                back();
                break;
            case R.id.btn_add:
                // Asks whether a device by its cloud id, a device by its address or a folder is added.
                ad = new AddDeviceDialog(this);
                ad.show();
                break;
        }

    }

    /**
     * Casts the host to AcMain, so this fragment must be hosted by AcMain. In choose-to-play mode
     * it switches to fragment 0; otherwise it opens the sliding menu if there is one.
     */
    public void back() {
        AcMain acMain = (AcMain) con;
        if (AcMain.isChooseToPlay == true) {
            acMain.fragmentTransaction(0);
        } else {
            if (sm != null)
                sm.showMenu();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A DVR row toggles its expanded flag. The flag is also copied to the AppMain node with
        // the same dwNodeId, because the reload below rebuilds rows from AppMain and would
        // otherwise lose the toggle.
        if (nodeList.get(position).IsDvr()) {
            PlayNode node = nodeList.get(position);
            node.isExanble = !node.isExanble;
            for (int i = 0; i < appMain.getNodeList().size(); i++) {
                if (node.getNode().dwNodeId == appMain.getNodeList().get(i).getNode().dwNodeId) {
                    appMain.getNodeList().get(i).isExanble = node.isExanble;
                    break;
                }
            }
            RefreshListView();
            return;
        }
        // A camera row plays only when online. With an item listener set, the node goes to it
        // unless the adapter is in selection mode; without one, AcLive opens with the node as the
        // "node" extra.
        if (nodeList.get(position).isCamera()) {
            if (nodeList.get(position).isOnline()) {
                if (onClickItemToAddListener != null) {
                    if (deviceManagerAdapter.isShowSelecter() == false)
                        onClickItemToAddListener.playItemNode(nodeList.get(position));
                } else {
                    startActivity(new Intent(getActivity(), AcLive.class).putExtra("node", nodeList.get(position)));
                }
            } else {
                Show.toast(con, R.string.camera_offline);
            }
            return;

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Consumes the long press without doing anything.
        return true;
    }

    @Override
    public void onRefresh() {
        ClientCore clientCore = ClientCore.getInstance();
        // Pull-to-refresh fetches the full list from the server. The spinner is stopped later in
        // GetList1.onPostExecute, or in getDevList when the request fails.
        clientCore.getNodeList("", 0, 0, GetDevListhandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "fgListonActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == FgMkListManager.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ClientCore clientCore = ClientCore.getInstance();
                clientCore.getNodeList("", 0, 0, GetDevListhandler);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only header code 200 counts as success. For example, three returned entries with one of them
     * null give two PlayNodes. These replace AppMain's list, the rows are reloaded, and polling
     * restarts. removeCallbacks runs first, so only one poll stays pending, and the next poll
     * comes after 100 ms.
     */
    void getDevList(Message msg) {
        ResponseDevList devList = (ResponseDevList) msg.obj;
        // A missing reply or header, or a non-200 code, only logs and stops the spinner, leaving
        // the current list in place.
        if (devList != null && devList.h != null) {
            if (devList.h.e == 200) {

                List<DevItemInfo> items = devList.b.nodes;
                List<PlayNode> nodeList = new ArrayList<>();

                for (int i = 0; i < items.size(); i++) {
                    DevItemInfo devItemInfo = items.get(i);
                    if (devItemInfo != null) {
                        nodeList.add(PlayNode.ChangeData(devItemInfo));
                    }

                }
                CommonData.GetChildrenRoute(nodeList);
                appMain.setNodeList(nodeList);
                RefreshListView();
                updateDevStateHandler.removeCallbacks(refreshDevRunnable);
                refreshDevState(100);
            } else {
                Log.e("getNodeList", "获取设备列表失败!code=" + devList.h.e);
                swipeLayout.setRefreshing(false);
            }
        } else {
            Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Each message marks the end of one poll and schedules the next in 1000 * 30 = 30000 ms while
     * isAlive holds.
     */
    Handler updateDevStateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isAlive) {
                refreshDevState(1000 * 30);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Sets isAlive and posts a run without removing one that is already pending.
     */
    public void refreshDevState(int time) {
        this.isAlive = true;
        updateDevStateHandler.postDelayed(refreshDevRunnable, time);
    }

    class RefreshDevRunnable implements Runnable {

        @Override
        public void run() {

            Log.d("getDevState", "开始获取设备状态");
            ClientCore clientCore = ClientCore.getInstance();
            if (nodeList != null) {
                // Collects each non-empty umid once. For example, umids "a", "a" and "" give
                // ["a"], so the request names each device a single time.
                List<String> devs = new ArrayList<String>();
                for (int i = 0; i < nodeList.size(); i++) {
                    String umid = nodeList.get(i).umid;
                    String sDevId = nodeList.get(i).node.sDevId;

                    if (!devs.contains(umid) && !TextUtils.isEmpty(umid)) {
                        devs.add(umid);
                    }
                }
                // An empty umid list makes no request but still signals the handler, so polling
                // keeps going.
                if (devs.size() > 0) {
                    clientCore.getDevState(devs, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ResponseDevState devState = (ResponseDevState) msg.obj;
                            if (devState != null && devState.h != null
                                    && devState.h.e == 200 && devState.b != null
                                    && devState.b.devs != null) {
                                List<DevState> devStates = devState.b.devs;
                                // States are written into AppMain's nodes, not into nodeList. They
                                // show up after RefreshListView rebuilds the rows from AppMain.
                                // Every node whose umid equals dev_id gets the state.
                                List<PlayNode> nodeList = appMain.getNodeList();
                                for (int i = 0; i < devStates.size(); i++) {
                                    DevState dev = devStates.get(i);
                                    for (int j = 0; j < nodeList.size(); j++) {
                                        PlayNode node = nodeList.get(j);
                                        if (dev.dev_id.equals(nodeList.get(j).umid)) {
                                            node.node.ucDevState = dev.state;
                                        }
                                    }
                                }
                                RefreshListView();
                            }
                            // Sent whether or not the reply was valid, so a failed request still
                            // leads to the next poll.
                            updateDevStateHandler.sendEmptyMessage(0);
                            super.handleMessage(msg);
                        }
                    });
                } else {
                    updateDevStateHandler.sendEmptyMessage(0);
                }
            }

        }

    }
}
