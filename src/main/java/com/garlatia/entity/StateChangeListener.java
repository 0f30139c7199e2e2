package com.garlatia.entity;

/**
 * Reports per-window playback state to the UI. windowsIndex identifies the video window. The state
 * codes are listed on stateChange.
 */
public interface StateChangeListener {
	/**
	 * 步骤 ：0————开始连接 1————正在连接 2————连接成功 3————监视成功 4————连接停止 5————连接失败
	 * 6————监视失败
	 * 
	 * @param state
	 */
	public void stateChange(int windowsIndex, int state, String frameRate, String name, int onePageNum);

	/**
	 * 连接,暂停
	 * 
	 * @param isPlaying
	 */
	public void isPlaying(int windowsIndex, boolean isPlaying);

	/**
	 * 录像，结束录像
	 * 
	 * @param isRecord
	 */
	public void isRecord(int windowsIndex, boolean isRecord);

	/**
	 * 对讲，结束对讲
	 * 
	 * @param isTalk
	 */
	public void isTalk(int windowsIndex, boolean isTalk);

	/**
	 * 声音，关闭声音
	 * 
	 * @param isAudio
	 */
	public void isAudio(int windowsIndex, boolean isAudio);

	/**
	 * 主码流，子码流
	 * 
	 * @param stream
	 */
	public void isMainStream(int windowsIndex, int stream);
	
	/**
	 * 是否显示控制工具栏
	 * @param show
	 */
	public void showControlBtn(int windowsIndex, boolean show);
	
}
