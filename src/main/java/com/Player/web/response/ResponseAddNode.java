package com.Player.web.response;

/** 增加节点的应答，与本地列表增加时的 ResponseCommon 同样读取 */
public class ResponseAddNode extends ResponseCommon {
}
