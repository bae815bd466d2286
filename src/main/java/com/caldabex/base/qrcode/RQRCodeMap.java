/*
 * Keeps RQRCode instances keyed by their session id in a TimedMap created with SESSION_TIME_OUT.
 * The callback it registers deletes the image file of a removed entry. getByData maps hex data
 * back to an entry by decrypting it and taking the session id from the content.
 */
package com.caldabex.base.qrcode;

import abu.map.TimedMap;
import abu.pool.service.Event;

import java.io.File;

public class RQRCodeMap extends TimedMap<String, RQRCode> {

    private static final long serialVersionUID = 1L;
    /** SessionId超时时间 */
    public final static long SESSION_TIME_OUT = 120;

    public RQRCodeMap() {
        super(SESSION_TIME_OUT, new Event() {
            @Override
            public void notice(Object... o) {
                // The callback reads the key from o[0] and the RQRCode from o[1]; a null value is
                // skipped.
                RQRCode value = (RQRCode) o[1];
                if (value != null) {
                    // delete QRCode image file
                    String savePath = value.getSavePath();
                    File codeFile = new File(savePath);
                    // A failed delete does not throw; the result is only printed.
                    boolean ok = codeFile.delete();
                    System.out.println("key=" + o[0] + " delete " + ok);
                }
            }
        });
    }

    /**
     * 若有已存在的，则覆盖旧的RQRCode
     * 
     * @param code
     *            RQRCode
     * @return
     */
    public RQRCode put(RQRCode code) {
        // Keys by the code's session id, so a second code with the same id replaces the first,
        // whose value is returned.
        return super.put(code.getSessionId(), code);
    }

    /**
     * 根据image数据中的信息，查找对应的RQRCode数据实例
     * 
     * @param data
     *            image数据
     * @return RQRCode数据实例
     */
    public RQRCode getByData(String data) {
        // The data must be hex of encrypted content; if the decrypted text has no "sessionId=", a
        // null key is passed to get.
        String content = RQRCode.decodeContent(data);
        String sessionId = RQRCode.getSessionIdByContent(content);
        return super.get(sessionId);
    }
}
