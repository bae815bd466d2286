/*
 * Client-side message format that fixes the response header layout and finds per-function parsers
 * and wrappers. The header is six elements in index order: vendor id and version (1 byte each),
 * sequence number (2), result code (a 4-byte string), fid (4) and body length (4), which sum to
 * HEAD_LEN of 16. getParser and getWrapper look up the TransGroup stored under a fid in
 * transGroups and return null when there is none.
 */
package com.caldabex.base.comm.client.message;

import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;
import com.caldabex.base.comm.client.transgroup.TransGroup;
import com.caldabex.base.comm.message.MessageElement;

import java.util.HashMap;

/**
 * ClientMessageFormat默认实现
 * 
 */
public class DefaultMessageFormat implements MessageFormat {

    public static final byte VENDOR_ID = 'i'; // 厂商代码

    public static final byte VERSION = 0x01;

    public static final int HEAD_LEN = 16;

    @Override
    public int getHeadLen() {
        return HEAD_LEN;
    }

    @Override
    public byte getVendorID() {
        return VENDOR_ID;
    }

    @Override
    public byte getVersion() {
        return VERSION;
    }

    public void setToken(int token) {
        this.token = token;
    }

    @Override
    public int getToken() {
        return token;
    }

    @Override
    public ClientParser getParser(int fid) {
        TransGroup transGroup = transGroups.get(fid);
        if (transGroup != null) {
            return transGroup.getParser();
        }
        return null;
    }

    @Override
    public ClientWrapper getWrapper(int fid) {
        TransGroup transGroup = transGroups.get(fid);
        if (transGroup != null) {
            return transGroup.getWrapper();
        }
        return null;
    }

    @Override
    public MessageElement getResHeadElement(int index) {
        // Any index outside 0..5 returns null, so a caller can walk the elements from 0 until it
        // gets null.
        if (index < headElements.length && index >= 0) {
            return headElements[index];
        }
        return null;
    }
    
    /**
     * The result code element takes a fixed 4-byte length and defaults to CODE_UNKNOWN_ERROR.
     */
    protected MessageElement [] headElements = new MessageElement[]{
        new MessageElement(0, "vendorid", MessageElement.BYTE),
        new MessageElement(1, "version", MessageElement.BYTE),
        new MessageElement(2, "sequenceno", MessageElement.SHORT),
        new MessageElement(3, "resultcode", MessageElement.STRING, 4, CODE_UNKNOWN_ERROR),
        new MessageElement(4, "fid", MessageElement.INT),
        new MessageElement(5, FIELDNAME_BODYLEN, MessageElement.INT),
    };

    /**
     * Keyed by fid. Nothing in this class adds entries, so every lookup returns null until entries
     * are put in.
     */
    protected final HashMap<Integer, TransGroup> transGroups = new HashMap<>();

    private int token;
}
