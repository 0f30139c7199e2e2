package com.Player.Source;

import java.io.Serializable;

/**
 * One node of the device tree: a folder (iNodeType 0), a device (1) or a channel (2).
 */
public class TFileListNode implements Serializable {
	/**
	 * The fixed UID lets serialized copies read back across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public String dwNodeId;
	public String dwParentNodeId;
	public String sNodeName;
	public int iNodeType;
	public int iConnMode;
	public int id_type;
	public int usVendorId;
	public String sDevId;
	public int ucDevState;
	public int ucIfArming;

	@Override
	public String toString() {
		// Only ids, name, type and mode are printed; device id, vendor and state are left out.
		return "TFileListNode [dwNodeId=" + dwNodeId + ", dwParentNodeId=" + dwParentNodeId + ", sNodeName="
				+ sNodeName + ", iNodeType=" + iNodeType + ", iConnMode=" + iConnMode + "]";
	}
}
