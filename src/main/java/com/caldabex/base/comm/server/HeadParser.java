/*
 * Server-side header parser that decodes the fixed-size request header into the message's head
 * section and then hands the body to a per-fid parser. getDataLen walks the format's request
 * header elements in index order, decodes each big-endian field, and returns the value of the
 * body-length field. beforeParseBody and parseBody read vendorid, version and fid back from the
 * same message, so they depend on getDataLen having run on it first.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPParser;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransParser;

/**
 * 解析处理Head请求数据，并解析Body请求消息体
 * 
 */
class HeadParser extends TCPParser {

    public HeadParser(MessageFormat messageFormat) {
        this.messageFormat = messageFormat;
    }

    @Override
    public int getPreParseLen(Message message) {
        return messageFormat.getHeadLen();
    }

    @Override
    public int getDataLen(byte[] data, int dataLen, Message message) {
        // offset advances by each element's byte size, so the order of elements in the format is
        // the byte order on the wire.
        int offset = 0;
        int bodyLen = 0;
        
        if (data == null) {
            return bodyLen;
        }

        // 保存messageFormat在Message
        message.set("body", "messageFormat", messageFormat);
        
        MessageElement msgElement = null;
        for (int i = 0; (msgElement = messageFormat.getReqHeadElement(i)) != null; i++) {
            switch (msgElement.type) {
                case MessageElement.BYTE: {
                    byte v = data[offset++];
                    message.set("head", msgElement.name, v);
                    break;
                }
                case MessageElement.SHORT: {
                    // Masking with 0xff stops sign extension. Bytes 0x01 0x02 decode to (1 << 8) +
                    // 2 = 258.
                    short v = (short) (((((data[offset] & 0xff) << 8) + ((data[offset + 1]) & 0xff))));
                    offset += 2;
                    message.set("head", msgElement.name, v);
                    break;
                }
                case MessageElement.INT: {
                    int v = ((data[offset] & 0xff) << 24)
                            + ((data[offset + 1] & 0xff) << 16)
                            + ((data[offset + 2] & 0xff) << 8)
                            + (data[offset + 3] & 0xff);
                    offset += 4;
                    message.set("head", msgElement.name, v);
                    // Only the body-length field sets the return value. A format without that
                    // field yields a body length of 0.
                    if (MessageFormat.FIELDNAME_BODYLEN.equals(msgElement.name)) {
                        bodyLen = v;
                    }
                    break;
                }
                case MessageElement.LONG: {
                    
                    // 0xffL widens each byte to long before the shift, because an int shift
                    // distance of 32 or more would wrap.
                    long v = ((data[offset] & 0xffL) << 56) +
                            ((data[offset + 1] & 0xffL) << 48) +
                            ((data[offset + 2] & 0xffL) << 40) +
                            ((data[offset + 3] & 0xffL) << 32) +
                            ((data[offset + 4] & 0xffL) << 24) +
                            ((data[offset + 5] & 0xffL) << 16) +
                            ((data[offset + 6] & 0xffL) << 8) +
                            (data[offset + 7] & 0xffL);
                    offset += 8;
                    message.set("head", msgElement.name, v);
                    break;
                }
                case MessageElement.STRING: {
                    // A string takes exactly its declared length in bytes. A length of 0 consumes
                    // nothing and stores an empty string.
                    byte[] v = new byte[msgElement.length];
                    for (int j = 0; j < msgElement.length; j++) {
                        v[j] = data[offset++];
                    }
                    String s = "";
                    try {
                        s = new String(v, "UTF-8");
                    } catch (Exception e) {

                    }
                    message.set("head", msgElement.name, s);
                    break;
                }
                // An unknown type consumes no bytes and stores nothing.
                default: 
                    break;
            }
        }

        return bodyLen;
    }

    @Override
    public int beforeParseBody(byte[] data, int dataLen, Message message) {
        // 判断vendorid
        byte vendorid = (byte) message.get("head", "vendorid");
        if (vendorid != messageFormat.getVendorID()) {
            System.out.println("Invalid vendor!");
            return -1;
        }

        byte version = (byte) message.get("head", "version");
        if (version != messageFormat.getVersion()) {
            System.out.println("Wrong version!");
            return -2; // 交易版本错误
        }

        return 0;
    }

    @Override
    public int parseBody(byte[] data, int dataLen, Message message) {
        int dataleft = 0;

        int fid = (int) message.get("head", "fid");

        // If no body parser exists for the fid, the body is left unread and 0 is returned.
        TransParser bodyParser = messageFormat.getBodyParser(fid);
        if (bodyParser != null) {
            dataleft = bodyParser.parse(data, dataLen, message);
        }

        return dataleft;
    }

    private MessageFormat messageFormat;
}
