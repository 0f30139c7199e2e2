package com.Player.web.response.scs;

import com.Player.web.response.ResponseCommon;

/**
 * 20202 登录应答
 */
public class ResponseLoginSCS extends ResponseCommon {
}
