/*
 * Stand-in for the SDK's native camera/DVR link (PLAN.md section 4). In the real product this
 * class wraps a native library that downloads recordings from a camera or DVR; here it is a plain
 * Java simulation of that library: it opens no socket and starts no process.
 */
package com.Player.Core;

/**
 * Download of one recording.
 */
public class PlayerDownFileCore {
}
