/*
 * Stand-in for the SDK's native camera/DVR link (PLAN.md section 4). In the real product this
 * class wraps a native library that searches the recordings of a camera or DVR; here it is a
 * plain Java simulation of that library: it opens no socket and starts no process.
 */
package com.Player.Core;

/**
 * Record search on one device channel.
 */
public class PlayerSearchCore {
}
