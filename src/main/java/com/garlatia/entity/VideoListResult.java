/*
 * Holds the player library's video file entries in one serializable list field.
 */
package com.garlatia.entity;

import com.Player.Source.TVideoFile;

import java.io.Serializable;
import java.util.List;

/**
 * 文件搜索结果的实体结构。
 */
public class VideoListResult implements Serializable {
	private static final long serialVersionUID = -5715923461028425808L;
	public List<TVideoFile> multiData;
}
