/*
 * Describes one header field: its position, name, type code, byte length and an optional default
 * value, all held as public mutable fields.
 */
package com.caldabex.base.comm.message;

/**
 * 定义通信消息的元素
 * 
 */
public class MessageElement {

    public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int INT = 3;
    public static final int LONG = 4;
    public static final int STRING = 5;

    /**
     * Yields a STRING element of length 0 with no default value.
     */
    public MessageElement(int index, String name) {
        this(index, name, STRING);
    }

    /**
     * Derives the length from the type: BYTE is 1, SHORT 2, INT 4 and LONG 8. STRING, or any other
     * code, gets 0, so a fixed-length string needs the four- or five-argument constructor.
     */
    public MessageElement(int index, String name, int type) {
        this(index, name, type, 0, null);
        
        switch (type) {
        case BYTE:
            length = 1;
            break;
        case SHORT:
            length = 2;
            break;
        case INT:
            length = 4;
            break;
        case LONG:
            length = 8;
            break;
        default:
            length = 0;
        }
    }

    public MessageElement(int index, String name, int type, int length) {
        this(index, name, type, length, null);
    }
    
    public MessageElement(int index, String name, int type, int length, Object defaultValue) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.length = length;
        this.defaultValue = defaultValue;
    }

    public int index;

    public String name;

    public int type;

    public int length;

    public Object defaultValue;
}
