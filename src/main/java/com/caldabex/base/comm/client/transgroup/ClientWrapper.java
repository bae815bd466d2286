/*
 * Turns a function id and free-form arguments into outgoing body bytes.
 */
package com.caldabex.base.comm.client.transgroup;

/**
 * 打包数据包接口
 * 
 */
public interface ClientWrapper {

    byte[] wrap(int fid, Object... args) throws Exception;
}
