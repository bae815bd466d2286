/*
 * Turns a processed message into response bytes: a header, optionally followed by a body. With the
 * success code and a wrapper registered for the fid, the wrapper builds the whole packet and its
 * first headLen bytes are overwritten with the header. With the success code and no wrapper, only
 * a header is sent. On any other result code, a body error string is appended after the header, or
 * a bare header is sent when there is no error string. writeHead encodes the format's response
 * header elements in index order, big-endian, and computes the body length from the array size.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPWrapper;
import abu.systemutil.SystemUtil;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransWrapper;

/**
 * 将响应数据处理打包为可以输出的数据包
 * 
 */
class ResponseWrapper implements TCPWrapper {

    public ResponseWrapper(MessageFormat messageFormat) {
        this.messageFormat = messageFormat;
    }

    @Override
    public byte[] wrap(Message message, Object... args) {
        byte[] data = null;

        // 判断resultcode是否为0000,若为0000，则判断是否存在wrapper，没有则只返回消息头
        String resultCode = (String) message.get("head", "resultcode");
        // A missing result code fails equals and takes the error branch.
        if (MessageFormat.CODE_SUCCESS.equals(resultCode)) {
            int fid = (int) message.get("head", "fid");
            TransWrapper wrapper = messageFormat.getBodyWrapper(fid);
            if (wrapper != null) {
                // The wrapper must leave headLen bytes free at the front. If the array is shorter
                // than headLen, no header is written.
                data = wrapper.wrap(message);

                // 写入消息头，offset为消息头长度
                writeHead(message, data);
            } else {
                data = createHeadData(message);
            }
        } else {
            // 返回body的error信息
            String error = (String) message.get("body", "error");
            if(error != null){
                byte [] errorData = SystemUtil.string2Bin(error);
                int headLen = messageFormat.getHeadLen();
                // With a 16-byte header and a 10-byte error, the array is 26 bytes and the body
                // length written is 10.
                data = new byte[headLen + errorData.length];

                // 写入消息头
                writeHead(message, data);
                System.arraycopy(errorData, 0, data, headLen, errorData.length);
            } else {
                data = createHeadData(message);
            }
        }
        
        return data;
    }

    /**
     * 根据消息返回只含消息头的数据
     */
    private byte[] createHeadData(Message message) {
        int headLen = messageFormat.getHeadLen();
        byte[] data = new byte[headLen];

        // 写入消息头，offset为消息头长度
        writeHead(message, data);
        
        return data;
    }

    /**
     * 写入消息头，返回写入的字节数
     */
    private int writeHead(Message message, byte[] data) {
        if (data == null || data.length < messageFormat.getHeadLen()) {
            System.out.println("RandooTcpWrapper : wrapHead : message length too short");
            return 0;
        }
        int offset = 0;
        byte[] tmp_b = null;
        MessageElement msgElement = null;
        for (int i = 0; (msgElement = messageFormat.getResHeadElement(i)) != null; i++) {
            switch (msgElement.type) {
                case MessageElement.BYTE: {
                    Byte byteValue = (Byte) message.get("head", msgElement.name);
                    if (byteValue == null) {
                        // An absent value falls back to the element default. If that default is
                        // also null, unboxing throws NullPointerException.
                        byteValue = (Byte) msgElement.defaultValue;
                    }
                    data[offset++] = byteValue;
                    break;
                }
                case MessageElement.SHORT: {
                    Short shortValue = (Short) message.get("head", msgElement.name);
                    if (shortValue == null) {
                        shortValue = (Short) msgElement.defaultValue;
                    }

                    // High byte first: 258 (0x0102) is written as 0x01, 0x02.
                    data[offset++] = (byte) ((shortValue & 0xFF00) >>> 8);
                    data[offset++] = (byte) (shortValue & 0xFF);
                    break;
                }
                case MessageElement.INT: {
                    Integer intValue;

                    // Data Length
                    if (MessageFormat.FIELDNAME_BODYLEN.equals(msgElement.name)) {
                        // Computed from the array rather than read from the message, so a
                        // header-only array gives 0.
                        intValue = data.length - messageFormat.getHeadLen();
                    } else {
                        intValue = (Integer) message.get("head", msgElement.name);
                        if (intValue == null) {
                            intValue = (Integer) msgElement.defaultValue;
                        }
                    }

                    // The same big-endian order over four bytes, so 256 becomes 0x00 0x00 0x01
                    // 0x00.
                    data[offset++] = (byte) ((intValue & 0xFF000000) >>> 24);
                    data[offset++] = (byte) ((intValue & 0x00FF0000) >>> 16);
                    data[offset++] = (byte) ((intValue & 0x0000FF00) >>> 8);
                    data[offset++] = (byte) (intValue & 0x000000FF);
                    break;
                }
                case MessageElement.LONG: {
                    Long longValue = (Long) message.get("head", msgElement.name);
                    if (longValue == null) {
                        longValue = (Long) msgElement.defaultValue;
                    }

                    data[offset++] = (byte) ((longValue & 0xFF00000000000000L) >>> 56);
                    data[offset++] = (byte) ((longValue & 0x00FF000000000000L) >>> 48);
                    data[offset++] = (byte) ((longValue & 0x0000FF0000000000L) >>> 40);
                    data[offset++] = (byte) ((longValue & 0x000000FF00000000L) >>> 32);
                    data[offset++] = (byte) ((longValue & 0x00000000FF000000L) >>> 24);
                    data[offset++] = (byte) ((longValue & 0x0000000000FF0000L) >>> 16);
                    data[offset++] = (byte) ((longValue & 0x000000000000FF00L) >>> 8);
                    data[offset++] = (byte) (longValue & 0x00000000000000FFL);
                    break;
                }
                // Every encoded byte is written with no padding or truncation. The value must
                // therefore encode to exactly the element's length for later fields to land at
                // their offsets.
                case MessageElement.STRING: {
                    String stringValue = (String) message.get("head", msgElement.name);
                    if (stringValue == null) {
                        stringValue = (String) msgElement.defaultValue;
                    }

                    try {
                        tmp_b = stringValue.getBytes("UTF-8");
                    } catch (Exception e) {
                        // Falls back to the platform default charset if UTF-8 encoding throws.
                        tmp_b = stringValue.getBytes();
                    }

                    for (Integer j = 0 ; j < tmp_b.length; j++) {
                        data[offset++] = tmp_b[j];
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // This is the number of header bytes written, which wrap ignores.
        return offset;
    }

    private MessageFormat messageFormat;

}
