/*
 * Fetches the server list from ClientCore and shows each server's scs_ip in a list. Tapping an
 * entry finishes with RESULT_OK and puts the address in the "server" extra. The reply arrives
 * through a Handler created during onCreate, so handleMessage runs on the main thread and can
 * build the ListView directly. A failed reply only logs and shows a toast, leaving the list empty.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器管理页面: lists the servers; the one tapped goes back to the login screen's server box
 * as the result "server".
 */
public class AcServerMangaer extends Activity {

    /**
     * Filled only inside the reply handler; the adapter shows this same list, so the position from
     * an item click indexes the address that was tapped.
     */
    private final List<String> servers = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_server_manager);
        initServerList();

    }

    /**
     * 联网获取服务器列表
     */
    private void initServerList() {

        ClientCore mClient = ClientCore.getInstance();

        // The no-argument Handler binds to the calling thread's looper, here the main one, which
        // is what lets the callback touch views.
        mClient.getServerList(new Handler(){ public void handleMessage(Message msg) {
            ResponseGetServerList response = (ResponseGetServerList)msg.obj;
            if (response != null && response.h!=null)
            {
                // Success needs both code 200 and a non-null srvs; a 200 reply with no srvs falls
                // to the else branch and logs code=200.
                if (response.h.e == 200 && response.b.srvs!=null)
                {
                    ServerListInfo[] serverListInfos = response.b.srvs;
                    for(int i=0; i<serverListInfos.length; i++)
                    {
                        // Only each server's scs_ip is kept, and duplicates stay as separate rows.
                        servers.add(serverListInfos[i].scs_ip);
                    }
                    ListView list = (ListView) findViewById(R.id.lv_server);
                    list.setAdapter(new ArrayAdapter<String>(AcServerMangaer.this,
                            android.R.layout.simple_list_item_1, servers));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The returned address is the exact list text; leaving without a tap
                            // sets no result, so the caller gets RESULT_CANCELED.
                            setResult(RESULT_OK, new Intent().putExtra("server", servers.get(position)));
                            finish();
                        }
                    });
                }
                else
                {
                    Log.e("WebSdkApi_Error", "获取服务器列表失败! code="+response.h.e);
                    Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
                }
            }
            else
            {
                // No response header exists here, so msg.what is logged instead of a server code.
                Log.e("WebSdkApi_Error", "获取服务器列表失败! error="+msg.what);
                Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
            }
            super.handleMessage(msg);
        }});
    }

}
