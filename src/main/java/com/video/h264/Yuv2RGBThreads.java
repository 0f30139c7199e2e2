package com.video.h264;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Spreads YUV to RGB565 conversion over up to 4 worker threads and hands results back in
 * round-robin order through currentRGBIndex.
 */
public class Yuv2RGBThreads  
{
	 DecodeTread[] decodeTread;
	 int threads = 2;
	 
	 int currentRGBIndex = 0;

	 public volatile boolean isStopDecode = false;
	 
	 public Yuv2RGBThreads(int threads)
	 {
	  setThreads(threads);
	 }
	 
	 public void setThreads(int threadsCount)
	 {
	  if(decodeTread==null)
	  {  
	   // The pool is sized once; later calls leave the existing array alone.
	   if(threadsCount>4)
	    threadsCount = 4;
	   threads = threadsCount;
	   decodeTread = new DecodeTread[threadsCount];
	  }
	 }
	 
	 public synchronized byte[] decode(byte[] yuvData,int w,int h)
	 {
	  //循环占线程空间，保持排队处理
	  if(decodeTread!=null)
	   for(int i=0;i<decodeTread.length;i++)
	   {
	    boolean isInit = false;
	    //初始化线程的数据
	    if(decodeTread[i]==null)
	    {
	     isInit = true;
	     decodeTread[i] = new DecodeTread();
	     decodeTread[i].start();
	    }
	    //将yuv数据分配给线程
	    if(decodeTread[i].yuvDatas==null&&!decodeTread[i].isDecoding())
	    {
	     // The size first: the worker starts on the frame as soon as it sees yuvDatas.
	     decodeTread[i].width = w;
	     decodeTread[i].height = h;
	     decodeTread[i].yuvDatas = yuvData;
	     // The first frame given to a just-started worker returns null, so the first frames of a
	     // run produce no output.
	     if(isInit)
	      return null;
	     else
	      break;
	    }
	   }
	  else
	   return null;
	  
	  /**
	   * 由于rgb可能尚未转完,需要等待其完成此次处理
	   */
	  // A worker that was never started has no result: the first worker's is taken instead.
	  if(decodeTread[currentRGBIndex]==null)
	   currentRGBIndex = 0;
	  DecodeTread current = decodeTread[currentRGBIndex];
	  // The worker clears yuvDatas once it has converted the frame it was given.
	  while(current.yuvDatas!=null)
	  {
	   try {
	    if(isStopDecode)
	     return null;
	    Thread.sleep(5);
	   } catch (InterruptedException e) {
	    e.printStackTrace();
	    return null;
	   }
	  }
	  //返回当前取得的rgb, a copy, as the worker reuses its buffer for its next frame
	  byte[] rgbDatas = current.rgbDatas.array().clone();
	  if(rgbDatas!=null)
	  {
	   decodeTread[currentRGBIndex].clearData();
	   // Advances to the next worker, wrapping after threads-1, e.g. 0,1,0,1 with two threads.
	   if(currentRGBIndex==threads-1)
	    currentRGBIndex = 0;
	   else
	    currentRGBIndex++;
	   Log.d("yuvThreads.decode", "yuvData : "+currentRGBIndex);
	   return rgbDatas;
	  }
	  return null;
	 }
	 public void stopDecode()
	 {
	  // Set first, so a caller waiting in decode returns null and lets go of the lock.
	  isStopDecode = true;
	  synchronized(this)
	  {
	  if(decodeTread!=null)
	  {
	   for(int i=0;i<decodeTread.length;i++)
	    if(decodeTread[i]!=null)
	    {
	     decodeTread[i].stopDecode();
	     decodeTread[i] = null;
	    }
	   decodeTread = null;
	  }
	  }
	 }
	 
	 
	 class DecodeTread extends Thread {
	  public int width;
	  public int height;
	  volatile byte[] yuvDatas;
	  ByteBuffer rgbDatas;
	  public boolean isDecoding = false;
	  
	  boolean isAlive = true;
	  
	  public DecodeTread()
	  {
	  }
	  
	  public void clearData() {
	   yuvDatas = null;
	  }
	  
	  public void stopDecode() {
	   isAlive = false;
	   isDecoding = false;
	  }
	  
	  public boolean isDecoding() {
	   return isDecoding;
	  }
	  
	  public void inputYuv(byte[] yuv)
	  {
	   yuvDatas = yuv;
	  }
	  
	  @Override
	  public void run() {
	   try {
	    while(isAlive)
	    {
	     if(yuvDatas==null)
	     {
	      Thread.sleep(10);
	      continue;
	     }
	     isDecoding = true;
	     if(rgbDatas==null||rgbDatas.capacity()<((width+10)*height*3<<1))
	      rgbDatas = ByteBuffer.allocateDirect((width+10)*height*3<<1);
	     rgbDatas.position(0);
	     int ret = LysH264Decode.yuv420PDecodeToRGB565(yuvDatas, rgbDatas.array(),width,height);
	     if(rgbDatas==null)
		      Log.d("yuvThreads.decode", "yuvThreads.decode isNull ");
		  else
		      Log.d("yuvThreads.decode", "yuvThreads.decode : "+rgbDatas.capacity()+",ret="+ret);
	     isDecoding = false;
	     // Clearing the input marks the worker free to take the next frame in decode.
	     yuvDatas = null;
	    }
	   } catch (InterruptedException e) {
	    e.printStackTrace();
	   }
	   isDecoding = false;
	  }
	 }
	}
