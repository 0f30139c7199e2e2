/*
 * Integer codes for node kinds: 0 directory, 1 DVR, 2 camera.
 */
package com.garlatia.entity;

public class NodeType {
	public final static int DIRECTORY = 0;
	public final static int DVR = 1;
	public final static int CAMERA = 2;
}
