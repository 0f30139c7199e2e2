package com.Player.web.request;

/**
 * 情景中的房间（调用方只整体传递，不读其中字段）
 */
public class SenceRoom {
}
