package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.landaria.R;

/**
 * 服务器管理页面
 */
public class AcServerMangaer extends Activity {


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

        // The handler runs on the thread that built it; a null msg.obj or missing header is
        // treated as a network failure.
        mClient.getServerList(new Handler(){ public void handleMessage(Message msg) {
            ResponseGetServerList response = (ResponseGetServerList)msg.obj;
            if (response != null && response.h!=null)
            {
                // Only a 200 code with a non-null server array counts as success.
                if (response.h.e == 200 && response.b.srvs!=null)
                {
                    ServerListInfo[] serverListInfos = response.b.srvs;
                    for(int i=0; i<serverListInfos.length; i++)
                    {
                    }
                }
                else
                {
                    // Reached also when the code is 200 but the array is null, so the logged code
                    // may be 200.
                    Log.e("WebSdkApi_Error", "获取服务器列表失败! code="+response.h.e);
                    Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
                }
            }
            else
            {
                Log.e("WebSdkApi_Error", "获取服务器列表失败! error="+msg.what);
                Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
            }
            super.handleMessage(msg);
        }});
    }

}
