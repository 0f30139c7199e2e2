/*
 * Reads and edits a device's general settings (date and time display format, separator, language,
 * VideoFormat, Harddisk, BootWizard and the device clock) over one custom command. onCreate turns
 * the chosen node into either direct-address or cloud credentials, builds the views, then getData
 * asks the device for its settings on a worker thread. Worker threads never touch views; they post
 * result codes to handler, which runs on the main thread, fills the widgets through setData, and
 * closes the screen on a failed load or a successful save. Save copies the widgets and the picked
 * date and time into devGenInfo before sendData writes it back.
 */
package com.garlatia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TimePicker;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevGeneralInfo;
import com.garlatia.entity.json.DevGeneralInfoRet;
import com.garlatia.entity.json.DevGeneralSysTimeInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.util.Calendar;

/**
 * 设备基础配置
 * 
 */
public class AcDevGeneralConfig extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, View.OnTouchListener
{
    /**
     * Connection details decoded from the node in onCreate; its iConnMode picks which
     * CallCustomFunc overload getData and sendData use.
     */
    TDevNodeInfor curInfo;
    PlayNode curNoede;
    public ShowProgress pd;
    ViewHolder holder;
    private AppMain appMain;
    /**
     * Filled only for the matching connection mode: iVendorId, devAddr and devPort for direct
     * nodes, umid for cloud nodes; the other group keeps its default.
     */
    public int iVendorId;
    public int devPort;
    public String devAddr;
    public String umid;
    public String dev_user;
    public String dev_pwd;
    private String curId;
    /**
     * Settings last received from the device, or created empty on Save. After a load,
     * tempdevGenInfo points to this same object and sysTimeInfo and tempSysTimeInfo to its
     * SystemTime, so an edit made through any of them changes what sendData serialises.
     */
    private DevGeneralInfo devGenInfo;
    private DevGeneralSysTimeInfo sysTimeInfo;
    private DevGeneralSysTimeInfo tempSysTimeInfo;
    private DevGeneralInfo tempdevGenInfo;
    /**
     * Item text of the spinners, seeded in initData with each string array's first entry and
     * replaced only by touch-driven selections. Being static, these are shared by every instance
     * of this screen. Save reads spinner positions, not these strings.
     */
    private static String DateFormat;
    private static String DateSeparator;
    private static String TimeFormat;
    private static String LanguageChoose;
    private static String VideoType;
    private static String WhileFull;
    /**
     * Message codes that worker threads post to handler; each one decides whether the screen
     * toasts, refreshes or closes.
     */
    public static final int GET_FAILED = 1;
    public static final int GET_SUCCESS = 2;
    public static final int SET_FAILED = 3;
    public static final int SET_SUCCESS = 4;
    
    /**
     * Set by any touch on a spinner and cleared after every selection callback, so onItemSelected
     * can tell a user's pick from one made by setSelection in setData.
     */
    static boolean isTouched = false;
    
    /**
     * Date and time used by the picker dialogs and sent on Save; sMonth is zero-based as in
     * Calendar, so January is 0.
     */
    public  int sYear;
    public  int sMonth;
    public  int sDay;
    public  int sHour=0;
    public  int sMinute=0;
    public  int sSecound=0;
    /**
     * Built once in initEvent with the phone's current date and time and reused on every tap of
     * the date or time field.
     */
    DatePickerDialog dp ;
    TimePickerDialog tp ;
    /**
     * Created as a field, so it binds to the looper of the thread constructing the activity (the
     * main thread), and messages from the worker threads are handled there.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Closes the progress dialog opened by getData or sendData whatever the result, before
            // the case-specific handling.
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
            switch (msg.what)
            {
                case GET_FAILED:
                    Show.toast(AcDevGeneralConfig.this, R.string.get_failed);
                    // Without loaded settings there is nothing to edit, so the screen closes.
                    finish();
                    break;
                
                case GET_SUCCESS:
                    
                    // msg.obj is devGenInfoRet.Value; if it is null the screen stays open with the
                    // defaults from the layout.
                    devGenInfo = (DevGeneralInfo) msg.obj;
                    if(null  != devGenInfo)
                    {

                     if (tempSysTimeInfo == null)
                        {
                            tempSysTimeInfo = new DevGeneralSysTimeInfo();
                        }
                        if (sysTimeInfo == null)
                        {
                            sysTimeInfo = new DevGeneralSysTimeInfo();
                        }
                        // The two objects allocated above are replaced at once by the device's own
                        // SystemTime object, so after this line sysTimeInfo and
                        // devGenInfo.SystemTime are the same instance.
                        sysTimeInfo = devGenInfo.SystemTime;
                        Log.i("ConfigTest", "DevGeneralSysTimeInfo: "
                                + sysTimeInfo.Year + "/" + sysTimeInfo.Month
                                + "/" + sysTimeInfo.Day + " - "
                                + sysTimeInfo.Hour + ":" + sysTimeInfo.Minute
                                + ":" + sysTimeInfo.Second);
                        
                        tempdevGenInfo = devGenInfo;
                        tempSysTimeInfo = tempdevGenInfo.SystemTime;
                        Log.i("ConfigTest", "DevGenInfo: "
                                + "devGenInfo.date_Format = "
                                + devGenInfo.DateFormat
                                + "devGenInfo.date_Separator = "
                                + devGenInfo.Separator
                                + "devGenInfo.time_Format = "
                                + devGenInfo.TimeFormat
                                + "devGenInfo.language_Choose = "
                                + devGenInfo.Language
                                + "devGenInfo.video_Type = "
                                + devGenInfo.VideoFormat
                                + "devGenInfo.while_Full = "
                                + devGenInfo.Harddisk);
                        // Fills spinners, checkbox and date and time fields from the loaded
                        // values.
                        setData(devGenInfo);
                    }
                    
                    break;
                    
                case SET_FAILED:
                    Show.toast(AcDevGeneralConfig.this, R.string.set_fail);
                    break;
                    
                case SET_SUCCESS:
                    
                    Show.toast(AcDevGeneralConfig.this, R.string.set_ok);
                    
                    // A successful write also closes the screen, right after the confirmation
                    // toast.
                    finish();
                    break;
                
                default:
                    break;
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_general_config);
        
        // Assumes the application object is AppMain; it supplies the node list and the shared
        // PlayerClient.
        appMain = (AppMain) this.getApplicationContext();
        curId = this.getIntent().getStringExtra("currentId");
        // Looks up the node whose id came in the "currentId" extra; curNoede is used right away,
        // so the id has to match a node in the list.
        curNoede = CommonData.getPlayNode(appMain.getNodeList(), curId);
        curInfo = TDevNodeInfor.changeToTDevNodeInfor(curNoede.getDeviceId(),
                curNoede.node.iConnMode);
        
        // A direct connection needs vendor id, address and port; a cloud connection needs only the
        // device id in umid. Any other mode sets neither, and the device calls in getData and
        // sendData are skipped.
        if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
        {
            iVendorId = curInfo.dwVendorId;
            devAddr = curInfo.pAddress;
            devPort = curInfo.devport;
            Log.d("ConfigTest", "AcDevNet --- iVendorId = " + iVendorId
                    + ",devAddr = " + devAddr + ",devPort = " + devPort);
        }
        else if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
        {
            umid = curInfo.pDevId;
            Log.d("ConfigTest", "AcDevIp --- umid = " + umid);
        }
        // User name and password are sent in both modes.
        dev_user = curInfo.pDevUser;
        dev_pwd = curInfo.pDevPwd;
        // Views must exist before initData, because the loaded settings are written straight into
        // them.
        initView();
        initData();
    }

    void initView()
    {
        holder = new ViewHolder();
        holder.sp_date_format = (Spinner) findViewById(R.id.sp_date_format);
        holder.sp_date_separator = (Spinner) findViewById(R.id.sp_date_separator);
        holder.sp_time_format = (Spinner) findViewById(R.id.sp_time_format);
        holder.sp_language_choose = (Spinner) findViewById(R.id.sp_language_choose);
        holder.sp_while_full = (Spinner) findViewById(R.id.sp_while_full);
        holder.sp_video_type = (Spinner) findViewById(R.id.sp_video_type);
        holder.btn_dstSet = (Button) findViewById(R.id.iptext_left);
        holder.ed_dayOfDate = (EditText) findViewById(R.id.ed_day_config);
        holder.ed_timeOfDate = (EditText) findViewById(R.id.ed_time_show);
        holder.ck_isDst = (CheckBox) findViewById(R.id.ck_isDst);
        holder.dc_time = (TextClock) findViewById(R.id.dc_hour_config);
        holder.ck_guide = (CheckBox) findViewById(R.id.ck_general_guide);
        
        
        initEvent();
    }
    void initEvent()
    {
        // The button next to the DST checkbox is usable only while the box is ticked; its
        // background switches to show the state.
        holder.ck_isDst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
               if(holder.ck_isDst.isChecked())
               {
                   holder.btn_dstSet.setEnabled(true);
                   holder.btn_dstSet.setBackgroundResource(R.drawable.more_logout_btn);
               }
               else
               {
                   holder.btn_dstSet.setEnabled(false);
                   holder.btn_dstSet.setBackgroundResource(R.color.gray);
               }
                
            }
        });
        /**
         * 时间设置监听器初始化
         */
        getCurrentPhoneTme();
        holder.ed_dayOfDate.setInputType(InputType.TYPE_NULL);/** 设置其为不可编辑 */
        holder.ed_dayOfDate.setOnClickListener(this);
        // The date dialog starts at today's phone date; onDateSet overwrites sYear, sMonth and
        // sDay, which Save then sends.
        dp = new DatePickerDialog(AcDevGeneralConfig.this,R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener(){
    
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth)
                    {
                        sYear = year;
                        sMonth = monthOfYear;
                        sDay = dayOfMonth;
                        // Adds 1 to show the usual month number, e.g. a pick stored as sMonth 2
                        // shows as "/3/".
                        holder.ed_dayOfDate.setText(sYear+"/"+(sMonth+1)+"/"+sDay);
                    }
            
                }, sYear,sMonth, sDay);
        
        holder.ed_timeOfDate.setInputType(InputType.TYPE_NULL);/** 设置其为不可编辑 */
        holder.ed_timeOfDate.setOnClickListener(this);
        // The last argument asks for a 24-hour picker. Only hour and minute change here; sSecound
        // keeps the value read from the phone clock.
        tp = new TimePickerDialog(AcDevGeneralConfig.this,R.style.MyDatePickerDialogTheme,
                new TimePickerDialog.OnTimeSetListener()
                {
                    
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                            int minute)
                    {
                        sHour = hourOfDay;
                        sMinute = minute;
                        // Values are not zero-padded, so 9:05 shows as "9:5".
                        holder.ed_timeOfDate.setText(sHour+":"+sMinute);
                    }
                }, sHour, sMinute, true);
        
        // Pattern the TextClock uses when the system is in 24-hour mode; the clock shows the
        // phone's time, not the device's.
        holder.dc_time.setFormat24Hour("yyyy-MM-dd hh:mm:ss, EEEE");
        holder.dc_time.setEnabled(true);
        findViewById(R.id.general_back_btn).setOnClickListener(this);
        findViewById(R.id.rl_gen_all).setOnClickListener(this);
        findViewById(R.id.btn_general_save).setOnClickListener(this);
        findViewById(R.id.btn_general_refresh).setOnClickListener(this);
        
        // Each spinner gets both listeners: the touch listener flags a user action and the
        // selection listener then records the chosen item text.
        holder.sp_date_format.setOnTouchListener(this);
        holder.sp_date_format.setOnItemSelectedListener(this);
        holder.sp_date_separator.setOnItemSelectedListener(this);
        holder.sp_date_separator.setOnTouchListener(this);
        holder.sp_language_choose.setOnItemSelectedListener(this);
        holder.sp_language_choose.setOnTouchListener(this);
        holder.sp_time_format.setOnItemSelectedListener(this);
        holder.sp_time_format.setOnTouchListener(this);
        holder.sp_video_type.setOnItemSelectedListener(this);
        holder.sp_video_type.setOnTouchListener(this);
        holder.sp_while_full.setOnItemSelectedListener(this);
        holder.sp_while_full.setOnTouchListener(this);
    }
    void initData()
    {
        // Seeds the static item texts with each array's first entry before the device's values are
        // known.
        DateFormat = getResources().getStringArray(R.array.date_format)[0].toString();
        DateSeparator = getResources().getStringArray(R.array.date_separator)[0].toString();
        TimeFormat = getResources().getStringArray(R.array.time_format)[0].toString();
        LanguageChoose =   getResources().getStringArray(R.array.language_choose)[0].toString();
        VideoType = getResources().getStringArray(R.array.video_type)[0].toString();
        WhileFull = getResources().getStringArray(R.array.while_full)[0].toString();
        
        // Settings are read for channel 0.
        getData(0);
    }
    private void getData(final int iChNo)
    {
        // The dialog stays up until handler dismisses it, or until Back is pressed.
        showProgressDialog("");
        new Thread()
        {
            
            @Override
            public void run()
            {
                // Runs off the main thread because CallCustomFunc talks to the device.
                PlayerClient pc = appMain.getPlayerclient();
                int funcID = 3;
                int type = 0;
                int channl = iChNo;
                // Load and save use the same command value; the "Request_Type" field (0 here, 1 in
                // sendData) separates reading from writing.
                int command = 2306867;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Operation", funcID);
                jsonObject.put("Request_Type", type);
                String inputJson = jsonObject.toString();
                // Preallocated buffer; it is replaced by the call's return value whenever a
                // connection mode matches, and a null return counts as failure.
                byte[] ret = new byte[99];
                if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
                {
                    ret = pc.CallCustomFunc(iVendorId, devAddr,
                            devPort, dev_user, dev_pwd, command, inputJson.getBytes());
                }
                else if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
                {
                    ret = pc.CallCustomFunc(umid,dev_user, dev_pwd, command, inputJson.getBytes());
                }

                if (null != ret)
                {
                    // trim strips leading and trailing characters up to the space code, including
                    // any NUL padding, before the text goes to the JSON parser.
                    String jsonString = new String(ret).trim();
                    Log.d("ConfigTest", "CallCustomFunc:" + jsonString);

                    // Success needs both a parsable reply and Result equal to 1; only the Value
                    // part goes on to the handler.
                    DevGeneralInfoRet devGenInfoRet = JSON.parseObject(jsonString, DevGeneralInfoRet.class);
                    if (null != devGenInfoRet
                            && devGenInfoRet.Result == 1)
                    {// 成功,解析得到数据更新界面
                        handler.sendMessage(handler.obtainMessage(GET_SUCCESS, devGenInfoRet.Value));
                    }
                    else
                    {// 失败
                        handler.sendEmptyMessage(GET_FAILED);
                    }
                }
                else
                {
                    // 失败
                    handler.sendEmptyMessage(GET_FAILED);
                }
                // Thread was created without a Runnable, so this base run does nothing more.
                super.run();
            }
        }.start();
        
    }
    /*
     * 点击保存后发送数据给设备端并设置参数，设备端保存
     * */
    private void sendData(final int iChNo)
    {
        showProgressDialog("");
        new Thread()
        {

            @Override
            public void run()
            {
                // onClick creates devGenInfo before calling here; if it were still null, no
                // message would be posted and the progress dialog would stay open.
                if(null != devGenInfo)
                {
                    PlayerClient pcc = appMain.getPlayerclient();
                    int Operation = 3;
                    int requestType = 1;
                    int channl = iChNo;
                    int command = 2306867;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Operation", Operation);
                    jsonObject.put("Request_Type", requestType);
                    // fastjson serialises the whole settings object, SystemTime included, as the
                    // nested "Value" field.
                    jsonObject.put("Value", devGenInfo);
                    String inputJson = jsonObject.toString();
                    Log.d("ConfigTest", "inputJson: " + inputJson);
                    byte[] ret = new byte[99];
                    if(curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
                    {
                        ret = pcc.CallCustomFunc(iVendorId, devAddr, devPort,
                                    dev_user, dev_pwd, command, inputJson.getBytes());
                    }
                    else if(curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
                    {
                        ret = pcc.CallCustomFunc(umid,dev_user, dev_pwd, command, inputJson.getBytes());
                    }
                    Log.d("ConfigTest", "ret: " + ret);
                    if (null != ret)
                    {
                        String jsonString = new String(ret).trim();
                        Log.d("ConfigTest", "CallCustomFunc jsonString:" + jsonString);
                        // The write reply is parsed with the network-config result type; only its
                        // Result field is checked, with 1 meaning success.
                        DevNetInfoRet devNetInfoRet = JSON.parseObject(jsonString, DevNetInfoRet.class);
                        if (null != devNetInfoRet
                                && devNetInfoRet.Result == 1)
                        {// 成功
                            handler.sendEmptyMessage(SET_SUCCESS);
                        }
                        else
                        {// 失败
                            handler.sendEmptyMessage(SET_FAILED);
                        }
                    }
                    else
                    {// 失败
                        handler.sendEmptyMessage(SET_FAILED);
                    }

                }
                super.run();
            }

        }.start();
        
    }
    private void getCurrentPhoneTme()
    {
        // Reads the phone's local time once; these values stay in place until a picker or a device
        // load changes them.
        Calendar calender = Calendar.getInstance();
        sYear = calender.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; onDateSet and Save both add 1 when the month leaves this
        // class.
        sMonth = calender.get(Calendar.MONTH);
        sDay = calender.get(Calendar.DATE);
        sHour = calender.get(Calendar.HOUR_OF_DAY);
        sMinute = calender.get(Calendar.MINUTE);
        sSecound = calender.get(Calendar.SECOND);
        Log.d("ConfigTest","Y M D = "+sYear+":"+sMonth+":"+sDay);
    }
    private void setData(DevGeneralInfo generalInfo)
    {
        // Spinner positions are the raw index values sent by the device, so each string array's
        // order has to match the device's numbering.
        holder.sp_date_format.setSelection(generalInfo.DateFormat);
        holder.sp_date_separator.setSelection(generalInfo.Separator);
        holder.sp_time_format.setSelection(generalInfo.TimeFormat);
        holder.sp_language_choose.setSelection(generalInfo.Language);
        holder.sp_video_type.setSelection(generalInfo.VideoFormat);
        holder.sp_while_full.setSelection(generalInfo.Harddisk);
        // BootWizard 1 ticks the box; any other value clears it.
        holder.ck_guide.setChecked(generalInfo.BootWizard == 1);
        String dayOfDate = "";
        String timeOfDate = "";
       // DateFormat picks the field order (0 year first, 1 month first, 2 day first) and Separator
       // the joiner (0 '.', 1 '-', 2 '/'). For example DateFormat 2 with Separator 1, Day 5 and
       // Month 7 gives "5-7-" followed by the year. Values outside 0 to 2 leave the field empty.
       switch(generalInfo.DateFormat)
       {
        case 0:
            if(generalInfo.Separator == 0)
            {
                dayOfDate = generalInfo.SystemTime.Year+"."+generalInfo.SystemTime.Month
                		+"."+generalInfo.SystemTime.Day;
            }
            else if(generalInfo.Separator == 1)
            {
                dayOfDate = generalInfo.SystemTime.Year+"-"+generalInfo.SystemTime.Month
                		+"-"+generalInfo.SystemTime.Day;
            }
            else if(generalInfo.Separator == 2)
            {
                dayOfDate =generalInfo.SystemTime.Year+"/"+generalInfo.SystemTime.Month
                		+"/"+generalInfo.SystemTime.Day;
            }
            break;
            
        case 1:
            if(generalInfo.Separator == 0)
            {
                dayOfDate = generalInfo.SystemTime.Month+"."+generalInfo.SystemTime.Day
                		+"."+generalInfo.SystemTime.Year;
            }
            else if(generalInfo.Separator == 1)
            {
                dayOfDate = generalInfo.SystemTime.Month+"-"+generalInfo.SystemTime.Day
                		+"-"+generalInfo.SystemTime.Year;
            }
            else if(generalInfo.Separator == 2)
            {
                dayOfDate = generalInfo.SystemTime.Month+"/"+generalInfo.SystemTime.Day
                		+"/"+generalInfo.SystemTime.Year;
            }
            break;
            
        case 2:
            if(generalInfo.Separator == 0)
            {
                dayOfDate = generalInfo.SystemTime.Day+"."+generalInfo.SystemTime.Month
                		+"."+generalInfo.SystemTime.Year;
            }
            else if(generalInfo.Separator == 1)
            {
                dayOfDate = generalInfo.SystemTime.Day+"-"+generalInfo.SystemTime.Month
                		+"-"+generalInfo.SystemTime.Year;
            }
            else if(generalInfo.Separator == 2)
            {
                dayOfDate = generalInfo.SystemTime.Day+"/"+generalInfo.SystemTime.Month
                		+"/"+generalInfo.SystemTime.Year;
            }
            break;
       }
       
       // The only caller passes devGenInfo, so reading its TimeFormat here sees the same value as
       // generalInfo. Format 0 shows the 24-hour clock as sent.
       if(devGenInfo.TimeFormat == 0)
       {
           timeOfDate = generalInfo.SystemTime.Hour+":"
       + generalInfo.SystemTime.Minute + ":" + generalInfo.SystemTime.Second;
       }
       else if(devGenInfo.TimeFormat == 1)
       {
             
           // In 12-hour mode 15 is shown as "3:..PM" and hour 0 as "12:..AM".
           int hour = generalInfo.SystemTime.Hour % 12 == 0 ? 12 : generalInfo.SystemTime.Hour % 12;
           if(generalInfo.SystemTime.Hour >= 12)
           {
               // The suffix follows the seconds with no space and nothing is padded, e.g. hour 9,
               // minute 5, second 7 gives "9:5:7AM".
               timeOfDate = hour+":"+ generalInfo.SystemTime.Minute 
                       + ":" + generalInfo.SystemTime.Second + "PM";
           }
           else
           {
               timeOfDate = hour+":"+generalInfo.SystemTime.Minute + 
                       ":" + generalInfo.SystemTime.Second + "AM";
           }
       }
       // Loaded dates go into these fields as device values, without the +1 that onDateSet
       // applies.
       holder.ed_dayOfDate.setText(dayOfDate);
       holder.ed_timeOfDate.setText(timeOfDate);
    }
    public void showProgressDialog(String message)
    {
        // One progress dialog is created lazily and reused for every load and save; taps outside
        // it do not cancel it.
        if (pd == null)
        {
            pd = new ShowProgress(this);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(message);
        pd.show();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_general_refresh:
                // Refresh reloads channel 0 and overwrites anything edited since the last load.
                getData(0);
                break;
            case R.id.btn_general_save:
              // Ensures there is an object to fill even if no load has filled devGenInfo.
              if(devGenInfo == null)
              {
                  devGenInfo = new DevGeneralInfo();
              }
                if(sysTimeInfo == null)
              {
                  sysTimeInfo = new DevGeneralSysTimeInfo();
              }
              tempdevGenInfo = devGenInfo;
              tempSysTimeInfo = sysTimeInfo;
              // Save sends the date and time picked in the dialogs; without a pick, the phone's
              // clock as read when the screen opened.
              sysTimeInfo.Hour = sHour;
              sysTimeInfo.Minute = sMinute;
              sysTimeInfo.Second = sSecound;
              sysTimeInfo.Year = sYear;
              // the device counts months from 1, Calendar from 0
              sysTimeInfo.Month = sMonth + 1;
              sysTimeInfo.Day = sDay;
              // Attaches the edited time so that it is part of the serialised "Value".
              devGenInfo.SystemTime = sysTimeInfo;
              // Sends each spinner's index, the same numbering setData used to select it.
              devGenInfo.DateFormat = holder.sp_date_format.getSelectedItemPosition();
              devGenInfo.Separator = holder.sp_date_separator.getSelectedItemPosition();
              devGenInfo.TimeFormat = holder.sp_time_format.getSelectedItemPosition();
              devGenInfo.Language = holder.sp_language_choose.getSelectedItemPosition();
              devGenInfo.VideoFormat= holder.sp_video_type.getSelectedItemPosition();
              devGenInfo.Harddisk= holder.sp_while_full.getSelectedItemPosition();
              devGenInfo.BootWizard =  holder.ck_guide.isChecked() ? 1 : 0;
              
              // Result arrives as SET_SUCCESS or SET_FAILED in handler.
              sendData(0);
                break;

            case R.id.ed_day_config:
                // Reopens the same dialog, which still holds the previous pick or the start-up
                // phone date.
                dp.show();
                break;
            case R.id.ed_time_show:
                tp.show();
                break;
            
            case R.id.general_back_btn:
                finish();
                break;
            case R.id.rl_gen_all:
                // A tap on the surrounding layout closes either picker without changing the chosen
                // values.
                dp.dismiss();
                tp.dismiss();
                break;
            default:
                break;
        }
        
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns false so the spinner still gets the event and opens its list.
        isTouched = true;
        return false;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
            long id)
    {
        // sp_video_type has no case here, so VideoType keeps its initData value.
        switch (parent.getId())
        {
            case R.id.sp_date_format:
                if(isTouched)
                {
                    
                DateFormat = parent.getItemAtPosition(position).toString();
                }
                 break;
            case R.id.sp_date_separator:
                 if(isTouched)
                {
                    
                    DateSeparator = parent.getItemAtPosition(position).toString();
                }
                break;
            case R.id.sp_language_choose:
                if(isTouched)
                {
                    
                 LanguageChoose = parent.getItemAtPosition(position).toString();
                }
                break;
            case R.id.sp_time_format:
                if(isTouched)
                {
                    
                TimeFormat = parent.getItemAtPosition(position).toString();
                }
                break;
            case R.id.sp_while_full:
                if(isTouched)
                {
                   
                   WhileFull = parent.getItemAtPosition(position).toString();
                }
                break;
            default:
                break;
        }
        // Cleared after every selection, touched or not, so the next programmatic setSelection is
        // not taken for a user pick.
        isTouched = false;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Closing the dialog does not stop the worker thread; its result still reaches
            // handler.
            if ((pd != null) && pd.isShowing())
            {
                pd.dismiss();
                Show.toast(AcDevGeneralConfig.this, "已取消远程数据获取");
            }
        }

        // Back then falls through to the default handling, which closes the activity.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Keeps the widget references found once in initView, so later code does no further
     * findViewById lookups.
     */
    static class ViewHolder
    {
        private Spinner sp_date_format;
        private Spinner sp_date_separator;
        private Spinner sp_time_format;
        private Spinner sp_language_choose;
        private Spinner sp_while_full;
        private Spinner sp_video_type;
        private Button btn_dstSet;
        private EditText ed_dayOfDate;
        private EditText ed_timeOfDate;
        private CheckBox ck_isDst;
        private TextClock dc_time;
        private CheckBox ck_guide;
    }
}
