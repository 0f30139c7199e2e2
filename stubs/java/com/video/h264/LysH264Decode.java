/*
 * Stand-in for the SDK's native video decoder. In the real product this class
 * wraps a native H.264/H.265/JPEG decoder; here it is plain Java: JPEG pictures are decoded with
 * android.graphics.BitmapFactory and YUV420P is converted to RGB565 for real, while H.264 and
 * H.265 have no decoder here (DecodeOneFrameEx returns 0 for them, i.e. nothing decoded).
 */
package com.video.h264;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.video.VideoFrameInfor;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LysH264Decode {
	/** decoder type given to initEx: 3 is JPEG */
	private static final int TYPE_JPEG = 3;

	private int type = -1;
	private Bitmap picture;

	/**
	 * Selects the codec: 0 H.264, 1 second video codec, 3 JPEG, 4 H.265.
	 */
	public int initEx(int type) {
		this.type = type;
		return 0;
	}

	/**
	 * Decodes one frame from the start of the buffer; returns the bytes used, 0 when nothing was
	 * decoded, or -1 for a JPEG that does not decode.
	 */
	public int DecodeOneFrameEx(ByteBuffer in, int len) {
		if (type != TYPE_JPEG || len <= 0)
			return 0;
		byte[] data = new byte[len];
		ByteBuffer src = in.duplicate();
		((Buffer) src).position(0);
		src.get(data, 0, len);
		Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, len);
		if (decoded == null)
			return -1;
		if (picture != null)
			picture.recycle();
		picture = decoded;
		return len;
	}

	public int GetPictureWidth() {
		return picture == null ? 0 : picture.getWidth();
	}

	public int GetPictureHeight() {
		return picture == null ? 0 : picture.getHeight();
	}

	/**
	 * Copies the last decoded picture into out, as RGB565 for format 1 and RGBA otherwise;
	 * null when there is no picture or out is too small.
	 */
	public VideoFrameInfor Yuv2Rgb(ByteBuffer out, int fmt) {
		if (picture == null)
			return null;
		Bitmap pixels = picture.copy(fmt == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, false);
		if (pixels == null)
			return null;
		int length = pixels.getByteCount();
		if (out.capacity() < length) {
			pixels.recycle();
			return null;
		}
		// written from the start, leaving out's position alone as the native decoder does: the
		// display may be reading out on another thread
		ByteBuffer target = out.duplicate();
		((Buffer) target).position(0);
		pixels.copyPixelsToBuffer(target);
		pixels.recycle();
		VideoFrameInfor infor = new VideoFrameInfor();
		infor.VideoWidth = picture.getWidth();
		infor.VideoHeight = picture.getHeight();
		infor.DecodeLength = length;
		return infor;
	}

	public void destroy() {
		if (picture != null)
			picture.recycle();
		picture = null;
		type = -1;
	}

	/**
	 * Converts a YUV420P picture (Y plane, then U, then V) to RGB565, two bytes a pixel, low
	 * byte first. Returns the bytes written, or -1 when an array is too small.
	 */
	public static int yuv420PDecodeToRGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int frameSize = width * height;
		int chromaWidth = (width + 1) / 2;
		int chromaSize = chromaWidth * ((height + 1) / 2);
		if (width <= 0 || height <= 0 || yuv == null || rgb == null || yuv.length < frameSize + 2 * chromaSize
				|| rgb.length < frameSize * 2)
			return -1;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int chroma = (j / 2) * chromaWidth + i / 2;
				int y = (yuv[j * width + i] & 0xff) - 16;
				int u = (yuv[frameSize + chroma] & 0xff) - 128;
				int v = (yuv[frameSize + chromaSize + chroma] & 0xff) - 128;
				if (y < 0)
					y = 0;
				int r = clamp((298 * y + 409 * v + 128) >> 8);
				int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * y + 516 * u + 128) >> 8);
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int index = (j * width + i) * 2;
				rgb[index] = (byte) pixel;
				rgb[index + 1] = (byte) (pixel >> 8);
			}
		}
		return frameSize * 2;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
