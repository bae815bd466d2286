/*
 * Contract for the client-side head layout and for per-fid body handling, with the body-length
 * field name and the four-character result codes as shared constants.
 */
package com.caldabex.base.comm.client.message;

import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;
import com.caldabex.base.comm.message.MessageElement;

/**
 * 客户端消息格式定义
 * 
 */
public interface MessageFormat {

    // 消息头长度
    int getHeadLen();

    // 获取消息头的厂商标识代码
    byte getVendorID();

    // 获取消息版本号
    byte getVersion();

    // 获取Server对应的Token
    int getToken();

    // 客户端消息内部默认定义
    String FIELDNAME_BODYLEN = "bodylen";
    String CODE_SUCCESS = "0000"; // 成功
    String CODE_UNREG = "E001"; // 终端未注册
    String CODE_UNSIGNED = "E002"; // token未验证
    String CODE_CHECK_FAILED = "E003"; // 消息及Token验证失败
    String CODE_UNKNOWN_ERROR = "E999"; // 未定义的错误

    // 消息体解析类
    ClientParser getParser(int fid);

    // 消息体打包类
    ClientWrapper getWrapper(int fid);

    /**
     * Returns the response head element at the given position; DefaultMessageFormat returns null
     * for any index outside its array.
     */
    MessageElement getResHeadElement(int index);
}
