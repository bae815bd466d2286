/*
 * Fallback body parser that converts the whole body to a string with SystemUtil.bin2String and
 * stores it under body/response.
 */
package com.caldabex.base.comm.client.transgroup;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

/**
 * 默认的解析类
 * 
 */
public class DefaultTransParser implements ClientParser {

    @Override
    public void parse(byte[] body, Message message) throws Exception {
        // An empty body leaves the message unchanged.
        if (body.length > 0) {
            String msg = SystemUtil.bin2String(body);
            message.set("body", "response", msg);
        }
    }
}
