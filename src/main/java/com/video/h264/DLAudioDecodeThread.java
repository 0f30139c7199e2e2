/*
 * Drains a shared list of audio frames on its own thread, decodes each frame by codec id into PCM
 * and streams it to an Android AudioTrack. Each pass waits 10 ms and removes the head frame. It
 * then lazily creates the track from that frame's sample rate and the matching decoder, writes the
 * decoded bytes, and replaces an AMR-NB, G.711A or AAC decoder whose decode yielded nothing.
 * Callers steer it through the public fields, and when the loop ends it cleans up the AAC and AMR
 * decoders and releases the track.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import com.Player.Source.FileStartCallback;
import com.audio.aacDecode;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;

import java.nio.ByteBuffer;
import java.util.List;

public class DLAudioDecodeThread extends Thread  {  

	/**
	 * While true the loop decodes nothing but keeps checking isRunning.
	 */
	public boolean isPause;
	public volatile boolean isRunning;									       // 线程
	/**
	 * When set and mFrames is empty, the thread clears isRunning and calls the listener instead of
	 * waiting for more frames.
	 */
	public boolean onlyFramesDecodeExit;  // 只播放已缓存的音频流 

	private g711adec g711a_dec;
	private adpcmdec adpcm_dec;
	private amrnbdec amrnb_dec;
	private amrwbdec amrwb_dec;
	private junjiadpcmdec junjiadpcm_dec;
	private aacDecode aAcDecode;

	private AudioTrack  audioTrack;

	private OnlyFrameDecodeExitListener listener;
	/**
	 * Consumed from the head with remove(0); the caller keeps filling the same list object.
	 */
	private List<FileStartCallback> mFrames; 								   // 音频帧
	/**
	 * Receives one frame's PCM at a time and is reused for every frame; only its first Pcmsize
	 * bytes are read back.
	 */
	private ByteBuffer pPcmBuffer = ByteBuffer.allocate(57600);   // 音频裸数据流
	private final String TAG = DLVideoDecodeThread.class.getSimpleName();

	/**
	 * 已缓存的音频帧播放完后回调
	 */
	public interface OnlyFrameDecodeExitListener {

		public void onFrameLoadFinished();
	}

	/**
	 * isRunning is set here so the loop runs as soon as start() is called.
	 */
	public DLAudioDecodeThread(List<FileStartCallback> frames, OnlyFrameDecodeExitListener listener) {
		super();  
		isRunning = true;
		mFrames = frames; 
		this.listener = listener;
	}
     

	@Override
	public void run() { 
		try {
			// Audio priority keeps playback from starving behind ordinary threads.
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			int Pcmsize = 0;
			while(isRunning)
			{
			    // Checked before sleeping, so a drained list ends the thread on the next pass.
			    if(onlyFramesDecodeExit && mFrames.isEmpty()) {
                    isRunning = false;
                    if(listener != null) {
                        listener.onFrameLoadFinished();
                    }
			        break;
                }

				if(!isPause){
					// An interrupt during this sleep leaves the loop through the outer catch and
					// goes straight to cleanup.
					Thread.sleep(10);
			
					FileStartCallback mFrame = null;
		       		try {
		       			// On an empty list this throws IndexOutOfBoundsException, which the last
		       			// catch swallows, so the loop simply polls again.
		       			mFrame = mFrames.remove(0); 
		       			if(mFrame == null)
		       				continue;
                        // Frames with ids outside 1..8 are dropped without playing.
                        if(mFrame.iAudioCodecId >= 1 && mFrame.iAudioCodecId <= 8) {
                            // The frame's rate is multiplied by 1000, so a value of 8 requests
                            // 8000 Hz mono 16-bit.
                            int iMinBufSize = AudioTrack.getMinBufferSize(mFrame.iAudioSampleRate*1000,
                                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                            
                            // An error result is only logged; construction below still uses it.
                            if(iMinBufSize == AudioTrack.ERROR_BAD_VALUE || 
                            		iMinBufSize == AudioTrack.ERROR) {
                    			Log.e("AudioTrack", "AudioTrack error----------------------------->iMinBufSize:" + iMinBufSize);
                            }

                            // The track is built once from the first accepted frame, and later
                            // frames reuse it whatever their rate.
                            if(audioTrack == null) {
                                try {
                                    audioTrack = new AudioTrack (AudioManager.STREAM_MUSIC,
                                            mFrame.iAudioSampleRate*1000,
                                            AudioFormat.CHANNEL_CONFIGURATION_MONO, // 单声道
                                            AudioFormat.ENCODING_PCM_16BIT,
                                            iMinBufSize,
                                            AudioTrack.MODE_STREAM);
                                } catch (OutOfMemoryError e) {
                                    Log.e("AudioDecode ", "new AudioTrack OutOfMemoryError.........");
                                    e.printStackTrace();
                                    // Skips this frame only; the next frame tries to build the
                                    // track again.
                                    continue;
                                }
                                audioTrack.play();
                            }

                            // The view is limited to in_dwBufLen, so decoders see only the valid
                            // bytes of the frame.
                            ByteBuffer pInBuffer = ByteBuffer.wrap(mFrame.in_pBuffer.clone(), 0, mFrame.in_dwBufLen);
                            pInBuffer.position(0);

                            if(mFrame.iAudioCodecId == 6) {
                                if(amrnb_dec == null) {
                                    amrnb_dec = new amrnbdec();
                                }
                                Pcmsize = amrnb_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
                            } else if(mFrame.iAudioCodecId == 2) {
                                if(g711a_dec == null) {
                                    g711a_dec = new g711adec();
                                }
                                synchronized (g711a_dec) {
                                    Pcmsize = g711a_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
                                }
                            } else if(mFrame.iAudioCodecId == 4) {
                                if(adpcm_dec == null) {
                                    adpcm_dec = new adpcmdec();
                                }
                                synchronized (adpcm_dec) {
                                    Pcmsize = adpcm_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
                                }
                            } else if(mFrame.iAudioCodecId == 7) {
                                if(junjiadpcm_dec == null) {
                                    junjiadpcm_dec = new junjiadpcmdec();
                                }
                                synchronized (junjiadpcm_dec) {
                                    Pcmsize = junjiadpcm_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
                                }
                            } else if(mFrame.iAudioCodecId == 1) {
                                if(aAcDecode == null) {
                                    aAcDecode = new aacDecode();
                                }
                                synchronized (aAcDecode) {
                                    // Only the AAC decoder takes an extra size argument, passed as
                                    // 10240.
                                    Pcmsize = aAcDecode.DecodeOneFrame(pInBuffer, pPcmBuffer, 10240);
                                }
                            } else {
                                // Ids 3, 5 and 8 land here, and their input bytes are played as
                                // raw PCM, copied into pPcmBuffer, which keeps its own array.
                                Log.e(TAG, "audio code not accepted: " + mFrame.iAudioCodecId);
                                Pcmsize = mFrame.in_dwBufLen;
                                pPcmBuffer.clear();
                                // A frame longer than the 57600-byte buffer makes put throw
                                // BufferOverflowException; the generic catch drops that frame.
                                pPcmBuffer.put(mFrame.in_pBuffer, 0, mFrame.in_dwBufLen);
                            }

                            // A result of zero or less counts as a failed decode.
                            if(Pcmsize > 0) {
                                if(pPcmBuffer != null)
                                    pPcmBuffer.position(0);

                                byte[] pcmData = new byte[Pcmsize];
                                pPcmBuffer.get(pcmData, 0, Pcmsize);
                                if(null != audioTrack) {
                                    audioTrack.write(pcmData, 0, Pcmsize);
                                }else{
                                    return;
                                }
                                continue;
                            } else {
                                // 解码失败，重置解码器
                                if(mFrame.iAudioCodecId == 6) {
                                    if(amrnb_dec != null) {
                                        synchronized (amrnb_dec) {
                                            amrnb_dec.Cleanup();
                                            amrnb_dec = null;
                                        }
                                    }
                                    amrnb_dec = new amrnbdec();
                                } else if(mFrame.iAudioCodecId == 2) {
                                    if(g711a_dec != null) {
                                        g711a_dec = null;
                                    }
                                    g711a_dec = new g711adec();
                                } else if(mFrame.iAudioCodecId == 1) {
                                    if(aAcDecode != null) {
                                        synchronized (aAcDecode) {
                                            aAcDecode.Cleanup();
                                            aAcDecode = null;
                                        }
                                    }
                                    aAcDecode = new aacDecode();
                                }
                                Log.e("Audiodecode statu", "Audiodecode fail.........");
                            }
                        }
					} catch (IllegalArgumentException e) {
						e.printStackTrace(); 
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
                        Log.e("AudioDecode ", "AudioDecode OutOfMemoryError.........");
					} catch (Exception e) {
					} 
	       		}
			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Each release re-checks the field under the decoder's lock before cleaning it up.
		if(aAcDecode != null) {
			synchronized (aAcDecode) {
				if(null != aAcDecode){
					aAcDecode.Cleanup();
					aAcDecode = null;
				}
			}
		}

		if(amrnb_dec != null) {
			synchronized (amrnb_dec) {
				if(null != amrnb_dec){
					amrnb_dec.Cleanup();
					amrnb_dec = null;
				}
			}
		}

		if(amrwb_dec != null) {
			synchronized (amrwb_dec) {
				if(null != amrwb_dec){
					amrwb_dec.Cleanup();
					amrwb_dec = null;
				}
			}
		}

		if(audioTrack != null) {
			synchronized (audioTrack) {
				if(null != audioTrack){
					try {
						// stop can throw IllegalStateException for a track that never initialized;
						// it is ignored so release still runs.
						audioTrack.stop();
					}catch(IllegalStateException e){}
					audioTrack.release();
					audioTrack = null;
				}
			}
		}

		if(pPcmBuffer != null) {
			pPcmBuffer.clear();
			pPcmBuffer = null;
		}

	}  

}
