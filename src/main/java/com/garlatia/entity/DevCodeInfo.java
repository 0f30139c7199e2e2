/*
 * Serializable record of a device's audio and video encoding settings, tagged with a channel. The
 * settings are kept as two parallel groups of fields prefixed M_ and S_, and toString prints every
 * field for logging.
 */
package com.garlatia.entity;

import java.io.Serializable;
import java.util.Arrays;

public class DevCodeInfo implements Serializable {

	private static final long serialVersionUID = 1220108945837496079L;
	/**
	 * Every int defaults to 0 and every boolean to false until the record is filled.
	 */
	public int Channel;
	public int Chan_Num;
	public boolean M_Audio_Enable;
	public int M_Video_CodecId;
	/**
	 * Both resolution lists start as null until whoever fills the record assigns them.
	 */
	public int[] M_Resolution_List;
	public int M_Video_BitRateControl;
	public int M_Video_BitRate;
	public int M_Video_FrameRate;
	public int M_Video_GOP;
	public int M_Video_Quality;
	public int M_Video_Resolution;
	public int M_Audio_CodecId;
	public int M_Audio_BitRate ;
	public int M_Audio_SampleRate ;
	public boolean S_Audio_Enable;
	public int S_Video_CodecId;
	public int[] S_Resolution_List;
	public int S_Video_BitRateControl;
	public int S_Video_BitRate;
	public int S_Video_FrameRate;
	public int S_Video_GOP;
	public int S_Video_Quality;
	public int S_Audio_CodecId;
	public int S_Audio_BitRate;
	public int S_Audio_SampleRate;
	public int S_Video_Resolution;

	/**
	 * Arrays.toString prints each resolution list element by element, for example [1, 2, 3], and
	 * prints null for an unset list instead of throwing. The fields appear in the order they are
	 * declared.
	 */
	public String toString() {
		return "DevCodeInfo [Channel=" + Channel + ", Chan_Num=" + Chan_Num
				+ ", M_Audio_Enable=" + M_Audio_Enable + ", M_Video_CodecId="
				+ M_Video_CodecId + ", M_Resolution_List="
				+ Arrays.toString(M_Resolution_List)
				+ ", M_Video_BitRateControl=" + M_Video_BitRateControl
				+ ", M_Video_BitRate=" + M_Video_BitRate
				+ ", M_Video_FrameRate=" + M_Video_FrameRate
				+ ", M_Video_GOP=" + M_Video_GOP + ", M_Video_Quality="
				+ M_Video_Quality + ", M_Video_Resolution="
				+ M_Video_Resolution + ", M_Audio_CodecId=" + M_Audio_CodecId
				+ ", M_Audio_BitRate=" + M_Audio_BitRate
				+ ", M_Audio_SampleRate=" + M_Audio_SampleRate
				+ ", S_Audio_Enable=" + S_Audio_Enable + ", S_Video_CodecId="
				+ S_Video_CodecId + ", S_Resolution_List="
				+ Arrays.toString(S_Resolution_List)
				+ ", S_Video_BitRateControl=" + S_Video_BitRateControl
				+ ", S_Video_BitRate=" + S_Video_BitRate
				+ ", S_Video_FrameRate=" + S_Video_FrameRate
				+ ", S_Video_GOP=" + S_Video_GOP + ", S_Video_Quality="
				+ S_Video_Quality + ", S_Audio_CodecId=" + S_Audio_CodecId
				+ ", S_Audio_BitRate=" + S_Audio_BitRate
				+ ", S_Audio_SampleRate=" + S_Audio_SampleRate
				+ ", S_Video_Resolution=" + S_Video_Resolution + "]";
	}


}
