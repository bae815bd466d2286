package com.caldabex.base.comm.client.transgroup;

import abu.pool.net.message.Message;

/**
 * 数据包解析
 * 
 */
public interface ClientParser {

    // 解析数据包
    void parse(byte[] body, Message message) throws Exception;
}
