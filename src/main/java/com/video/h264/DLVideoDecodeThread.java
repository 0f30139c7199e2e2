/*
 * Decodes queued video frames on a background thread and shows them in an ImageView. run takes
 * frames from the head of the shared list, picks or rebuilds a LysH264Decode for the frame's codec
 * id, decodes into the RGB ByteBuffer and posts the picture size to a main-thread Handler. That
 * Handler sizes the Bitmap, copies the buffer into it and sets it on the view. The buffer, bitmap
 * and view are shared by both threads and guarded by locking on the objects themselves. When the
 * loop ends, run posts a message that releases the view and bitmap, then drops the buffer and
 * destroys the decoder.
 */
package com.video.h264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Source.FileStartCallback;
import com.video.VideoFrameInfor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class DLVideoDecodeThread extends Thread {
	private List<FileStartCallback> mFrames;
	public volatile boolean isRunning = true;
	private LysH264Decode myH264Decode;
	private ByteBuffer pRGBBuffer;
	private Bitmap bm;
	/**
	 * Codec id of the previous frame; a frame with a different id makes run destroy the decoder
	 * and build a new one.
	 */
	private int lastvideoencode = 0;

	/**
	 * Set after an RGB buffer allocation fails; with the index below it makes createRGBBuffer skip
	 * several frames before trying to allocate again.
	 */
	private boolean RgbHaveOutOfMemory;
	private int RgbOutOfMemoryIndex;
	/**
	 * Picture size the RGB buffer was last sized for, compared against each decoded size in
	 * createRGBBuffer.
	 */
	private int LastDecodeVideoWidth = 352;
	private int LastDecodeVideoHeight = 288;
	/**
	 * Output format argument passed to Yuv2Rgb.
	 */
	private int FMT_RGB = 4;
	private ImageView imageView;
	private int VideoWidth;
	private int VideoHeight;
	public boolean isPause;

	private final String TAG = DLVideoDecodeThread.class.getSimpleName();
	/**
	 * When true, run stops as soon as the frame list is empty and calls the listener's
	 * onFrameLoadFinished.
	 */
	public boolean onlyFramesDecodeExit;//是否为只加载帧后解码

	public DLVideoDecodeThread(List<FileStartCallback> frames, ImageView imageView,
			OnlyFrameDecodeExitListener listener) {
		this.mFrames = frames;
		this.imageView = imageView;
		this.listener = listener;
	}

	/**
	 * Clears the view's bitmap, drops the view reference so later handler messages skip it, and
	 * recycles the bitmap; it does not stop the loop, which only ends through isRunning, the
	 * empty-list check or an interrupt.
	 */
	public void shutDownNow() {
		if (imageView != null) {
			synchronized (imageView) {
				if (imageView != null) {
					imageView.setImageBitmap(null);
					imageView = null;
				}
			}
		}

		if (bm != null && !bm.isRecycled()) {
			synchronized (bm) {
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
					bm = null;
				}
			}
		}
	}

	@Override
    public void run() {
		try {
			while (isRunning) {
				if (onlyFramesDecodeExit && mFrames.isEmpty()) {
					isRunning = false;
					if (listener != null) {
						listener.onFrameLoadFinished();
					}
					break;
				}
				if (isPause) {
					continue;
				}
				Thread.sleep(10);
				try {
					// On an empty list remove(0) throws, and the catch below turns that into
					// another pass of the loop, so an empty queue is polled every 10 ms.
					FileStartCallback mFrame = mFrames.remove(0);
					// Only codec ids 1 to 4 are decoded; null frames and other ids are dropped.
					if (mFrame == null || mFrame.iVideoCodecId < 1 || mFrame.iVideoCodecId > 4) {
						continue;
					}

					// JPEG/JFIF header: treat the frame as JPEG
					if (mFrame.in_pBuffer[0] == (byte) 0xFF && mFrame.in_pBuffer[1] == (byte) 0xD8
							&& mFrame.in_pBuffer[2] == (byte) 0xFF
							&& mFrame.in_pBuffer[3] == (byte) 0xE0
							&& mFrame.in_pBuffer[6] == (byte) 0x4A
							&& mFrame.in_pBuffer[7] == (byte) 0x46
							&& mFrame.in_pBuffer[8] == (byte) 0x49
							&& mFrame.in_pBuffer[9] == (byte) 0x46) {
						mFrame.iVideoCodecId = 3;
					}
					// The wrapped buffer's limit is in_dwBufLen, so bytes of in_pBuffer past that
					// length are not seen by the decoder.
					ByteBuffer pInBuffer = ByteBuffer.wrap(mFrame.in_pBuffer, 0, mFrame.in_dwBufLen);
					((Buffer) pInBuffer).position(0);
					if (pRGBBuffer != null) {
						((Buffer) pRGBBuffer).position(0);
					}

					// A codec change destroys the current decoder so that the null check below
					// creates one for the new id.
					if (myH264Decode != null && mFrame.iVideoCodecId != lastvideoencode) {
						synchronized (myH264Decode) {
							if (myH264Decode != null) {
								myH264Decode.destroy();
							}
							myH264Decode = null;
							System.gc();
						}
					}

					int iLen = mFrame.in_dwBufLen;
					lastvideoencode = mFrame.iVideoCodecId;
					if (myH264Decode == null) {
						myH264Decode = createDecodeByType(mFrame.iVideoCodecId);
						if (myH264Decode == null) {
							return;
						}
					}

					int DecodeLength = 0;
					VideoFrameInfor tmpFrameInfor = null;
					if (myH264Decode != null) {
						synchronized (myH264Decode) {
							// A positive return means a picture is ready; its size then drives the
							// RGB buffer check before conversion.
							int ret = myH264Decode.DecodeOneFrameEx(pInBuffer, iLen);
							if (ret > 0) {
								int tmpwidht = myH264Decode.GetPictureWidth();
								int tmpheight = myH264Decode.GetPictureHeight();
								// If the buffer cannot be provided, this frame is skipped and the
								// next one is taken.
								if (!createRGBBuffer(tmpwidht, tmpheight))
									continue;

								// under the buffer's lock, which the main thread holds while copying it
								synchronized (pRGBBuffer) {
									tmpFrameInfor = myH264Decode.Yuv2Rgb(pRGBBuffer, FMT_RGB);
								}
							} else {
								Log.w("DisplayThread", "Decode fail....");
							}
						}

						// A failed decode or conversion zeroes the size and length, so no display
						// message is sent for this frame.
						if (tmpFrameInfor != null) {
							VideoWidth = tmpFrameInfor.VideoWidth;
							VideoHeight = tmpFrameInfor.VideoHeight;
							DecodeLength = tmpFrameInfor.DecodeLength;
						} else {
							VideoWidth = 0;
							VideoHeight = 0;
							DecodeLength = 0;
						}
					}

					// The main thread gets only the size; the pixels stay in pRGBBuffer until the
					// handler copies them.
					if (DecodeLength > 0) {
						Message message = Message.obtain();
						message.arg1 = VideoWidth;
						message.arg2 = VideoHeight;
						message.what = 1;
						displayHandler.sendMessage(message);
					} else {
						Log.e("Decode statu",
								"Decode fail... mFrame.iLen is:" + mFrame.in_dwBufLen
										+ ",编码类型：" + mFrame.iVideoCodecId);
					}
				} catch (Exception e) {
					continue;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Sent on every normal or interrupted exit of the loop so the main thread releases the
		// view and bitmap.
		displayHandler.sendEmptyMessage(0);
		RgbOutOfMemoryIndex = 0;
		RgbHaveOutOfMemory = false;

		if (pRGBBuffer != null) {
			synchronized (pRGBBuffer) {
				((Buffer) pRGBBuffer).clear();
				pRGBBuffer = null;
			}
		}

		if (myH264Decode != null) {
			synchronized (myH264Decode) {
				if (myH264Decode != null) {
					myH264Decode.destroy();
					myH264Decode = null;
				}
			}
		}

		Log.d("VideoThreadDecode", "VideoThreadDecode exit");
	}

	/**
	 * Runs on the main looper: what 0 releases the display, what 1 shows the frame now in
	 * pRGBBuffer at the size given in arg1 and arg2.
	 */
	private Handler displayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (imageView != null) {
					synchronized (imageView) {
						if (imageView != null) {
							imageView.setImageBitmap(null);
							imageView = null;
						}
					}
				}

				if (bm != null && !bm.isRecycled()) {
					synchronized (bm) {
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
							bm = null;
						}
					}
				}
			} else if (msg.what == 1) {
				int tmpVideoWidth = msg.arg1;
				int tmpVideoHeight = msg.arg2;

				// A height of 242 is shown as 240, so the bitmap gets two rows fewer than the
				// decoded picture.
				if (tmpVideoHeight == 242)
					tmpVideoHeight = 240;

				// Sizes outside 1 to 4500 on either side are logged and no bitmap is made, though
				// the copy step below still runs with any existing bitmap.
				if (tmpVideoWidth > 0 && tmpVideoHeight > 0 && tmpVideoWidth <= 4500 && tmpVideoHeight <= 4500) {
					try {
						if (bm == null) {
							bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
						} else {
							// A picture of another size than the bitmap's gets a new bitmap.
							if (tmpVideoWidth != bm.getWidth() || tmpVideoHeight != bm.getHeight()) {
								synchronized (bm) {
									if (bm != null && !bm.isRecycled()) {
										bm.recycle();
									}
									bm = null;
									bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight,
											Bitmap.Config.ARGB_8888);
								}
							}
						}
					} catch (OutOfMemoryError e) {
						Log.e("OutOfMemoryError", "Bitmap OutOfMemoryError.........");
						if (bm != null) {
							synchronized (bm) {
								if (bm != null && !bm.isRecycled()) {
									bm.recycle();
									Log.e("bm.recycle()", "bm.recycle()");
								}
								bm = null;
							}
						}

						if (imageView != null) {
							synchronized (imageView) {
								if (imageView != null) {
									imageView.setImageBitmap(null);
								}
							}
						}

						e.printStackTrace();
					}
				} else {
					Log.e("DisplayHandler", "tmpVideoWidth Invalid or tmpVideoHeight Invalid");
				}

				// The buffer is rewound before copying so copyPixelsFromBuffer reads from the
				// first pixel.
				if (pRGBBuffer != null) {
					synchronized (pRGBBuffer) {
						if (pRGBBuffer != null) {
							((Buffer) pRGBBuffer).position(0);
							if (bm != null && !bm.isRecycled()) {
								synchronized (bm) {
									if (bm != null && !bm.isRecycled()) {
										bm.copyPixelsFromBuffer(pRGBBuffer);
										Log.e(TAG, "copy buffer:" + pRGBBuffer.position());
									}
								}
							}
						}
					}
					if (imageView != null) {
						synchronized (imageView) {
							if (imageView != null && bm != null && !bm.isRecycled()) {
								synchronized (bm) {
									if (bm != null && !bm.isRecycled()) {
										imageView.setImageBitmap(bm);
										Log.e(TAG, "display image");
									}
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Maps codec id 1 to init mode 0, 2 to 1, 3 to 3 and 4 to 4; any other id returns a decoder on
	 * which initEx was never called.
	 */
	public static LysH264Decode createDecodeByType(int iCodecId) {
		LysH264Decode myH264Decode = new LysH264Decode();
		if (iCodecId == 1) {
			myH264Decode.initEx(0);
		} else if (iCodecId == 4) {
			myH264Decode.initEx(4);
		} else if (iCodecId == 3) {
			myH264Decode.initEx(3);
		} else if (iCodecId == 2) {
			myH264Decode.initEx(1);
		}
		return myH264Decode;
	}

	/**
	 * Returns false only while backing off after an allocation failure or when a first allocation
	 * fails; otherwise true, even if a later growth attempt failed.
	 */
	public boolean createRGBBuffer(int tmpwidht, int tmpheight) {
		if (pRGBBuffer == null) {
			// After a failure, calls that bring the index to 1 through 9 return false, and the
			// call that brings it to 10 tries to allocate again.
			if (RgbHaveOutOfMemory) {
				RgbOutOfMemoryIndex++;
				if (RgbOutOfMemoryIndex < 10) {
					Log.e("RgbOutOfMemoryIndex", "RgbOutOfMemoryIndex is " + RgbOutOfMemoryIndex);
					return false;
				}
			}

			try {
				LastDecodeVideoWidth = myH264Decode.GetPictureWidth();
				LastDecodeVideoHeight = myH264Decode.GetPictureHeight();
				// Four bytes per pixel with 10 spare pixels per row, for example 352 by 288 gives
				// (362 * 288) << 2 = 417,024 bytes.
				pRGBBuffer = ByteBuffer.allocate((tmpwidht + 10) * tmpheight << 2);
			} catch (OutOfMemoryError e) {
				Log.e("OutOfMemoryError", "pRGBBuffer OutOfMemoryError.........");
				RgbHaveOutOfMemory = true;
				RgbOutOfMemoryIndex = 0;
				e.printStackTrace();
				return false;
			}
			RgbOutOfMemoryIndex = 0;
			RgbHaveOutOfMemory = false;
		} else {
			if (LastDecodeVideoWidth != tmpwidht || LastDecodeVideoHeight != tmpheight) {
				try {
					// The buffer is replaced only when the new picture has more pixels than the
					// last one; a smaller picture reuses the larger buffer.
					if (LastDecodeVideoWidth * LastDecodeVideoHeight < tmpwidht * tmpheight) {
						synchronized (pRGBBuffer) {
							pRGBBuffer = null;
							System.gc();
							pRGBBuffer = ByteBuffer.allocate((tmpwidht + 10) * tmpheight << 2);
						}
					}
				} catch (OutOfMemoryError e) {
					Log.e("OutOfMemoryError", "pRGBBuffer OutOfMemoryError.........");
					e.printStackTrace();
				}
				// The new size is recorded whether or not the buffer was grown, so the next frame
				// of the same size skips this check.
				LastDecodeVideoWidth = tmpwidht;
				LastDecodeVideoHeight = tmpheight;
			}
		}
		return true;
	}

	private OnlyFrameDecodeExitListener listener;

	public interface OnlyFrameDecodeExitListener {
		void onFrameLoadFinished();
	}
}
