/*
 * Displays decoded video frames in an ImageView from the thread this Handler runs on. A message
 * with what 0 empties the view and recycles the bitmap, but only when playercore.bCleanLastView is
 * set. Any other message carries the frame width and height in arg1 and arg2. For those, the
 * bitmap is created, or recreated when the size changes, then filled from pRGBBuffer, which other
 * code supplies, and shown. After an OutOfMemoryError the bitmap is dropped and the player is
 * stopped on a separate thread; the next nine frame messages are skipped and the tenth retries the
 * allocation.
 */
package com.video.h264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;

import java.nio.ByteBuffer;

public class DisplayHandler  extends Handler { 

	 /**
	  * Size the current bitmap was built for; a frame with any other size forces a new bitmap.
	  */
	 private int LastVideoWidth = 352;
	 private int LastVideoHeight = 288;
	 public int VideoWidth=352;
	 public int VideoHeight=288;
	 
	 private PlayerCore playercore;
	 private ImageView mImageView;
	 public Bitmap bm;
     public ByteBuffer pRGBBuffer=null;
     
     /**
      * Set after an allocation failure; BmpOutOfMemoryIndex counts the frames skipped since then.
      */
     boolean BmpHaveOutOfMemory=false;
     int BmpOutOfMemoryIndex=0;
	 
     public DisplayHandler(PlayerCore playercore,ImageView mImageView )
     {
   	  super();   	 
   	  this.playercore=playercore;
   	  this.mImageView=mImageView;
     }
     
     
     public void handleMessage(Message msg) {   
        if(msg.what == 0)
        {
        	if(playercore.bCleanLastView)
        	{
        	    if(mImageView!=null)   
        	    mImageView.setImageBitmap(null);
        	    if(mImageView!=null) 
            	mImageView.postInvalidate();   
            	
            	if(bm!=null)
            	{
            		synchronized (bm) 
					{ 
            		if(!bm.isRecycled())
            		{
            			bm.recycle();
            			bm=null;
            		}
					}
            	}
        	}
        }
        else
        {
             int tmpVideoWidth =0;
             int tmpVideoHeight =0;
             
             tmpVideoWidth =msg.arg1;
             tmpVideoHeight =msg.arg2;
             
             // The public size is stored before the 242 adjustment below, so with DisplayMode 1 a
             // 242-high frame gets a 242-high bitmap, while other modes get 240.
             VideoWidth=tmpVideoWidth;
             VideoHeight=tmpVideoHeight;
             mImageView.invalidate();
             if(tmpVideoHeight==242)
            	 tmpVideoHeight=240;
             
             // Each dimension must lie in 1..4500; anything else is only logged and nothing is
             // drawn.
             if(tmpVideoWidth>0&&tmpVideoHeight>0&&tmpVideoWidth<=4500&&tmpVideoHeight<=4500)
             {
             try
             {
            	if(bm==null)
             	{
            		// After a failure the index runs 1..9 on the next nine messages, each
            		// returning early; on the tenth it reaches 10 and allocation is tried again.
            		if(BmpHaveOutOfMemory==true)
            		{
            			   BmpOutOfMemoryIndex++;
            			   if(BmpOutOfMemoryIndex<10)
            			   {
            				   Log.e("BmpOutOfMemoryIndex","BmpOutOfMemoryIndex is "+BmpOutOfMemoryIndex);
            				   return;
            			   }
            		}
            		 
                  	LastVideoWidth=tmpVideoWidth;
                  	LastVideoHeight=tmpVideoHeight;
            		// DisplayMode 1 always uses RGB_565 at the unadjusted size; otherwise FMT_RGB
            		// of 1 selects RGB_565 (2 bytes per pixel), and anything else selects
            		// ARGB_8888 (4 bytes per pixel).
            		if(playercore.DisplayMode==1)   
            		{
            			bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
            		}
            		else
            		{
            		  if(playercore.FMT_RGB==1)
            		    bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.RGB_565);
            		  else
            		    bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
            		}
            		// A successful allocation ends the out-of-memory back-off.
            		BmpOutOfMemoryIndex=0;
            		BmpHaveOutOfMemory=false;
             	}
             	else
             	{
             		 // A bitmap cannot change size, so it is recycled and replaced. The last size
             		 // is updated first, so the next frame of the same size reuses the new bitmap.
             		 if( (tmpVideoWidth!=LastVideoWidth)||(tmpVideoHeight!=LastVideoHeight))
             		 {
             			 synchronized (bm) 
                 		 { 
            			 if(!bm.isRecycled())
                 		    bm.recycle();
                 		 bm=null;
               		     RealeaseGC();
             			 LastVideoWidth=tmpVideoWidth;
                 	     LastVideoHeight=tmpVideoHeight;
                 	     
             			 Log.w("Draw....","tmpVideoWidth is: "+tmpVideoWidth +" tmpVideoHeight is:"+tmpVideoHeight); 

             			 if(playercore.DisplayMode==1)   
  		                 {
  		            			bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
  		            	}  
             			 else
             			 {
             			   if(playercore.FMT_RGB==1)
             				 bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.RGB_565);
             			   else
                 			  bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
           			     }
                 		   
                 		 }
             		  }
             	 }
                 }catch(OutOfMemoryError e)
                 {
                 	  Log.e("OutOfMemoryError","Bitmap OutOfMemoryError.........");	 
                 	  try {
                 		  // Frees whatever was allocated and empties the view so it no longer
                 		  // points at a recycled bitmap, then marks the failure. The counter
                 		  // restarts at 0 for the back-off above.
                 		  if (bm != null) {
                 			synchronized (bm) {
								if (!bm.isRecycled()) {
									bm.recycle();
									Log.e("bm.recycle()", "bm.recycle()");
								}
								bm = null;
							}

                 	    }
                 	    
                 	  	mImageView.setImageBitmap(null);
                 	    
                 	    StopPlayerCore();
                 	    
                 	    RealeaseGC();
                 	    
                 	    BmpHaveOutOfMemory=true;
                 	    BmpOutOfMemoryIndex=0;
                 	    return;
            	    }catch (Exception exception) {
                		   exception.printStackTrace();	 
                		   e.printStackTrace();
            	    }
                 }
             	   
                 
                 if(pRGBBuffer!=null)
                 {
                   synchronized (pRGBBuffer) 
           		   { 
                	   if(pRGBBuffer==null)
                		   return;
                	  
                	   // Rewinds the buffer so the copy reads pixels from its start. The buffer is
                	   // expected to hold at least the bitmap's byte count in the chosen format.
                	   pRGBBuffer.position(0); 

                	   if(bm!=null && pRGBBuffer!=null)
                	      bm.copyPixelsFromBuffer(pRGBBuffer);
           		   }

                   if(bm!=null)
                   {
              		 synchronized (bm) 
					 {
              			 if(!bm.isRecycled())
                          if(playercore.ThreadisTrue) 
                          { 
                             mImageView.setImageBitmap(bm); 
                          } 
					 }
                   }
                 }
             }
             else
             {
            	 Log.e("DisplayHandler","tmpVideoWidth Invalid or tmpVideoHeight Invalid");	 
             }
        }
    }
    
    
 /**
  * Starts a short-lived thread that requests garbage collection and then sleeps 100 ms. The caller
  * does not wait for it.
  */
 public void  RealeaseGC()
 {
		Thread ThreadRealeaseGC = new Thread(new Runnable() { 
		
		public synchronized void run() {  

			 try { 
				 Log.e("ThreadRealeaseGC","ThreadRealeaseGC run");	 
				 System.gc();                  
				 Thread.sleep(100);
			  } catch (Exception e) {
			   e.printStackTrace();
			   } 
			}
		}); 
		ThreadRealeaseGC.start();
 }
 
 
 
 /**
  * Calls playercore.Stop() on a new thread, so the stop does not run inside handleMessage.
  */
 public void StopPlayerCore()
 {
	    Thread ThreadStopPlayerCore = new Thread(new Runnable() { 
		
				public synchronized void run() {  

					 try { 
						 Log.e("ThreadStopPlayerCore","ThreadStopPlayerCore run");	 
						 playercore.Stop();
					  } catch (Exception e) {
					   e.printStackTrace();
					   } 
					}
				}); 
		  
		ThreadStopPlayerCore.start();
 }
    
    
}
