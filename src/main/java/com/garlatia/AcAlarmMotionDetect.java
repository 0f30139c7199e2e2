/*
 * Picker screen that lists the sensor types from the sensor_type string array as radio items and
 * returns the chosen one to the caller. A tap ends the screen with RESULT_OK and puts the choice
 * in the Sensor extra. The back button ends the screen without setting a result.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.garlatia.adapter.RadioAdapter;
import com.landaria.R;

public class AcAlarmMotionDetect extends Activity {
    TAlarmMotionDetect alarmMotion;
    String deviceId, deviceName;
    AppMain appMain;
    PlayerCore pc;
    private ListView radioButtonList;
    private RadioAdapter adapter;
    private String[] sensorTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alarm_motiondetect);
        appMain = (AppMain) getApplicationContext();
        deviceId = getIntent().getStringExtra("currentId");
        deviceName = getIntent().getStringExtra("deviceName");
        radioButtonList = (ListView) findViewById(R.id.list);
        // The order of this array fixes the number returned for each sensor type.
        sensorTypes = getResources().getStringArray(R.array.sensor_type);
        adapter = new RadioAdapter(this, sensorTypes);
        radioButtonList.setAdapter(adapter);
        radioButtonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Sensor is 1-based: the first item, at position 0, comes back as 1, and
                        // the third as 3.
                        setResult(RESULT_OK, new Intent().putExtra("Sensor", position + 1));
                        finish();
                    }
                }
        );
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
