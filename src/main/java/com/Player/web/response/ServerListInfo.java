package com.Player.web.response;

/**
 * 服务器列表中的一项（调用方目前只取数组本身，不读其中字段）
 */
public class ServerListInfo {
}
