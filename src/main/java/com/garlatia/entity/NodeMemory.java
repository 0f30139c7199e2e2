/*
 * Serializable wrapper around a list of PlayNode entries, whose toString prints the list; the list
 * stays null until assigned.
 */
package com.garlatia.entity;

import java.io.Serializable;
import java.util.List;

public class NodeMemory implements Serializable {
	
	private static final long serialVersionUID = 6828393320687147578L;
	
	public List<PlayNode> nodeList;

	public String toString() {
		return "NodeMemory [List<PlayNode> =" + nodeList + "]";
	}
}
