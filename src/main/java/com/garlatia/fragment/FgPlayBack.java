/*
 * Wraps a PlayBackLayout in a playback screen whose view is inflated once. Callers feed it either
 * one node through addNode and initePlaybackDataAndPlay, or a list through setNodeList and
 * initePlaybackListAndPlay. Player state comes back through the StateChange listener, which
 * updates button icons and unlocks rotation only while playing. Orientation changes switch between
 * portrait, with title and menu bars, and full-screen landscape with the sliding menu locked.
 * Lifecycle callbacks pass stop and resume requests on to the layout, and the page size is kept in
 * this class's own preferences under ROW_TOTAL.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.garlatia.AcAddToPlay;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.entity.VideoListResult;
import com.garlatia.utils.SeekTimeBar;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class FgPlayBack extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private ImageButton btnStop;
    private ImageButton btnStopAll;
    private Button btnList;
    private Button btnMenu;
    private View view;
    private View layoutMenu;
    private View layoutTitle;
    public PlayBackLayout playLayout;
    TextView tvTitle;
    private Activity con;
    public AppMain appMain;
    TextView tvState;
    TextView tvState1;
    private List<PlayNode> nodeList = new ArrayList<PlayNode>(16);
    private PlayNode playNode;
    private static final String ROW_TOTAL = "ROW_TOTAL";
    private SharedPreferences sp;
    private SlidingMenu sm;
    ImageButton btnSnap;
    ImageButton btnRecord;
    private ImageButton btnSound;
    SeekTimeBar seekTimeBar;
    Activity context;
    LayoutInflater inflater;
    ViewGroup container;

    /**
     * 播放状态。
     */
    public static int playerState = 0;
    /**
     * Both fields are public and static, so every instance and other classes see one shared value;
     * configuration sets isLand and StateChange sets playerState.
     */
    public static boolean isLand = false;
    private String titleName;
    public static final int requestCode = 4;
    final String TAG = "FgPlayBack--->";

    /**
     * Copies the given nodes into the fragment's own list, so later changes to the caller's list
     * are not seen; the argument must not be null, since addAll would throw.
     */
    public void setNodeList(List<PlayNode> nodeList) {
        if (this.nodeList == null) {
            this.nodeList = new ArrayList<PlayNode>();
        }
        this.nodeList.clear();
        this.nodeList.addAll(nodeList);
    }

    /**
     * Only the last node set here is kept, and only initePlaybackDataAndPlay uses it.
     */
    public void addNode(PlayNode node) {
        this.playNode = node;
    }

    public FgPlayBack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        titleName = getString(R.string.main_category_live);
        // The screen starts locked to portrait; StateChange lets it follow the sensor only while a
        // stream is playing.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The preferences file is named after this class, so ROW_TOTAL is kept apart from other
        // screens' settings.
        sp = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        Log.i("slide", TAG + "--->onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("slide", "ActivityFragment->onCreateView");
        this.inflater = inflater;
        this.container = container;
        con = this.getActivity();
        appMain = (AppMain) con.getApplicationContext();
        // Views are built once and kept across view recreation; the parent check below detaches
        // the kept view, because Android throws when a view that already has a parent is added
        // again.
        if (view == null) {
            initeView(inflater, container);
        }
        Log.i("ActivityFragment", TAG + "--->onCreateView");
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fg_playback, container, false);// 关联布局

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        layoutTitle = view.findViewById(R.id.title_layout);
        btnMenu = (Button) view.findViewById(R.id.menu_btn);
        btnList = (Button) view.findViewById(R.id.menu_btn1);
        tvState = (TextView) view.findViewById(R.id.tvState);
        tvState1 = (TextView) view.findViewById(R.id.tvState1);
        btnMenu.setOnClickListener(this);
        btnList.setOnClickListener(this);
        layoutMenu = view.findViewById(R.id.menu_layout);

        btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
        btnRecord = (ImageButton) view.findViewById(R.id.btn_record);
        btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
        btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
        btnStopAll = (ImageButton) view.findViewById(R.id.playview_cloud_stop_all);
        seekTimeBar = (SeekTimeBar) view.findViewById(R.id.seekbar);
        btnStop.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnSnap.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnStopAll.setOnClickListener(this);
        initePlayLayout();
    }

    public void initePlaybackDataAndPlay(TDateTime startDateTime, TDateTime endTDateTime,
            int tmpStreamType, VideoListResult data) {
        // Does nothing until addNode has supplied a node; audio is switched off after playback is
        // started.
        if (playNode != null) {
            playLayout.initeData(playNode, startDateTime, endTDateTime, seekTimeBar,
                    tmpStreamType, data);
            tvTitle.setText(playNode.getName());
            playLayout.playBack();
            playLayout.setIsAudio(false);
        }
    }

    public void initePlaybackListAndPlay(TDateTime startDateTime, TDateTime endTDateTime,
            int tmpStreamType, List<VideoListResult> videoListResults) {
        // The list is handed over first, and the current page starts playing only when the layout
        // calls complete; the title then shows the first node's name, or the default title when
        // the list is empty.
        if (nodeList != null) {
            playLayout.initeData(nodeList, startDateTime, endTDateTime, seekTimeBar, tmpStreamType,
                    videoListResults, new StopLisenter() {

                        @Override
                        public void complete(VideoCanvas videoCanvas) {
                            if (nodeList.size() > 0) {
                                tvTitle.setText(nodeList.get(0).getName());
                            } else {
                                tvTitle.setText(titleName);
                            }
                            playLayout.playCurrentPage();
                        }
                    });
        }
    }

    public void initePlayLayout() {
        playLayout = (PlayBackLayout) view.findViewById(R.id.play_layout);
        playLayout.setTitleView(tvTitle);
        playLayout.setStateChangeListener(new StateChange());
        playLayout.initeData(con, nodeList, false);
        // Nodes per page come from ROW_TOTAL, defaulting to 4; a value saved by
        // setSharedSharedPreferences takes effect the next time this runs.
        int OnePageNum = sp.getInt(ROW_TOTAL, 4);
        playLayout.setOnePageNum(OnePageNum);
        // Applying the current configuration here makes the first layout match the screen's
        // present orientation before any change event arrives.
        configuration(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration(newConfig);
    }

    public void configuration(Configuration newConfig) {
        // Landscape hides the title and menu bars, shows the content side of the sliding menu and
        // disables sliding so it cannot be swiped open, then goes full screen; portrait restores
        // the bars and sliding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
            layoutTitle.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.GONE);
            if (sm != null) {
                sm.showContent();
                sm.setSlidingEnabled(false);
            }
            fullScreenChange(isLand);
            playLayout.setLand(isLand);
        } else {
            isLand = false;
            layoutTitle.setVisibility(View.VISIBLE);
            layoutMenu.setVisibility(View.VISIBLE);
            if (sm != null) {
                sm.setSlidingEnabled(true);
            }
            fullScreenChange(isLand);
            playLayout.setLand(isLand);
        }
    }

    public void fullScreenChange(boolean fullScreen) {
        Window win = context.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (!fullScreen) {
            // FULLSCREEN is changed through the window attributes, while LAYOUT_NO_LIMITS is added
            // or cleared with the window's flag methods; the two always change together.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.setAttributes(lp);
            win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(lp);
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onPause() {
        if (playLayout != null) {
            // The layout gets a stop request with a delay of 5000 rather than an immediate stop;
            // onResume calls stopDelayed again with false and 0, then startGetState.
            playLayout.stopDelayed(true, 5000);
        }
        super.onPause();
        Log.i("ActivityFragment", TAG + "--->onPause");
    }

    class StateChange implements StateChangeListener {
        @Override
        public void stateChange(int index, int state, String frameRate, String name, int onePageNum) {
            playerState = state;
            // Rotation follows the sensor only in the PLAYING state; any other state locks
            // portrait again, so full-screen landscape is reachable only during playback.
            if (state == PlayLayout.PLAYING) {
                con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void isPlaying(int index, boolean isPlaying) {
            if (isPlaying) {
                btnStop.setImageResource(R.drawable.playview_play);
            } else {
                btnStop.setImageResource(R.drawable.playview_puase);
            }
        }

        @Override
        public void isTalk(int index, boolean isTalk) {

        }

        @Override
        public void isAudio(int index, boolean isAudio) {
            if (isAudio) {
                btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
            } else {
                btnSound.setImageResource(R.drawable.playview_cloud_sound);
            }
        }

        @Override
        public void isMainStream(int index, int isMainStream) {

        }

        @Override
        public void isRecord(int index, boolean isRecord) {
            if (isRecord) {
                btnRecord.setImageResource(R.drawable.playback_cut_stay);
            } else {
                btnRecord.setImageResource(R.drawable.playback_cut);
            }
        }

        @Override
        public void showControlBtn(int index, boolean isShow) {
            Log.w(TAG + "isShow", "isShow :---->" + isShow);
        }

        /**
         * Maps a state code to display text: the named PlayLayout states and the literal codes
         * each pick a string resource, and any unlisted code falls back to the same connect-fail
         * text as CONNECTTING_FAIL.
         */
        String showState(int state) {
            String stateShow = "";
            if (state == PlayLayout.CONNECTTING) {
                stateShow = context.getString(R.string.connecting);
            } else if (state == PlayLayout.PLAYING) {
                stateShow = context.getString(R.string.playing);
            } else if (state == PlayLayout.CONNECTTING_FAIL) {
                stateShow = context.getString(R.string.connect_fail);
            } else if (state == PlayLayout.STOP) {
                stateShow = context.getString(R.string.stop);
            } else if (state == -102) {
                stateShow = context.getString(R.string.passworderro);
            } else if (state == -101) {
                stateShow = context.getString(R.string.usererro);
            } else if (state == -111) { // 主控拒绝
                stateShow = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
            } else if (state == PlayLayout.READY) {
                stateShow = context.getString(R.string.ready);
            } else if (state == 10) {
                stateShow = context.getString(R.string.buffering);
            } else {
                stateShow = context.getString(R.string.connect_fail);
            }
            return stateShow;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playview_cloud_stop_all:
                playLayout.StopAll();
                break;
            case R.id.playview_cloud_stop:
                playLayout.playAndStop();
                break;
            case R.id.playview_cloud_sound:
                // The toggle reads the layout's current audio setting rather than a flag kept
                // here.
                if (!playLayout.getAudio()) {
                    playLayout.setIsAudio(true);
                } else {
                    playLayout.setIsAudio(false);
                }
                break;
            case R.id.btn_snap:
                // Exceptions from snap and record are caught and printed, so a failure does not
                // end the click handling.
                try {
                    playLayout.snap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_record:
                try {
                    // When record returns false the icon is reset to playback_cut; the other icon
                    // is set only by the isRecord callback.
                    if (!playLayout.record()) {
                        btnRecord.setImageResource(R.drawable.playback_cut);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_btn1:
                // Started from the activity with request code 3, so the result reaches the
                // activity's onActivityResult, not this fragment's; the isPlayBack extra is set to
                // true.
                getActivity().startActivityForResult(new Intent(con, AcAddToPlay.class)
                        .putExtra("isPlayBack", true), 3);
                break;
            case R.id.menu_btn:
                if (sm != null) {
                    sm.showMenu();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                break;
        }
    }

    public void setSharedSharedPreferences(int rowTotal) {
        // commit writes synchronously; the new row total is read only when initePlayLayout runs
        // again.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(ROW_TOTAL, rowTotal);
        editor.commit();
    }

    public void Stop() {
        playLayout.stopRun();
        // The title is reset only while the fragment is visible.
        if (isVisible()) {
            tvTitle.setText(titleName);
        }
    }

    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "FgPlayBack--->" + "--->onStop");
    }

    public long getDataCount() {
        // Returns 0 before the layout has been created.
        return playLayout == null ? 0 : playLayout.getDataCount();
    }

    public void stopAll() {
        // Unlike onPause, this also calls setRun(false) and uses a delay of 100 instead of 5000.
        playLayout.setRun(false);
        playLayout.stopDelayed(true, 100);
    }

    @Override
    public void onResume() {
        Log.i("ActivityFragment", TAG + "--->onResume");
        if (playLayout != null) {
            playLayout.stopDelayed(false, 0);
            playLayout.startGetState();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.i("ActivityFragment", TAG + "--->onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // The stop request is made before super.onDestroy, and the layout's data count is copied
        // into AppMain last so the count outlives this fragment.
        playLayout.stopDelayed(true, 5000);
        Log.i("ActivityFragment", TAG + "--->onDestroy");
        super.onDestroy();
        appMain.setDataCount(getDataCount());
    }

    @Override
    public void onDestroyView() {
        Log.i("ActivityFragment", TAG + "--->onDestroyView");
        super.onDestroyView();
    }

    @Override
    public View getView() {
        Log.i("ActivityFragment", TAG + "--->getView");
        return super.getView();
    }
}
