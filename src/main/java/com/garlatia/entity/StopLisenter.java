package com.garlatia.entity;

/**
 * Called once stopping a VideoCanvas has finished.
 */
public interface StopLisenter {
	/**
	 * 停止已完成
	 * @param canvas 已停止的VideoCanvas对象
	 */
	public void complete(VideoCanvas canvas);
}
