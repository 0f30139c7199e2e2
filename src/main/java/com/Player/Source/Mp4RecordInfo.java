/*
 * Holds counters for one recording; frameRate divides frames by elapsed seconds, e.g. 250 frames
 * over 10000 ms gives 25, floored at 1.
 */
package com.Player.Source;

/**
 * 录制的信息
 * 
 *
 */
 public class Mp4RecordInfo{
	 public int iVideoFrameRate;//视频的帧率
	 public int framesTotal=0;//当前录制帧
	 public long startTime=0;//录制影像开始的时间
	 public long size=0;//录制影像的大小
	 public long endTime=0;//录制影像结束的时间
	 
	 public int  frameRate(){
		 
		 int frameRate= (int) (framesTotal/((endTime-startTime)/1000.0));
		 if(frameRate==0)frameRate=1;
		 return frameRate;
	 }
}
