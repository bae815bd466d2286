/*
 * Runs one request. It reads the fid and the message format that HeadParser stored in the body
 * section, logs the start, runs the format's transCheck and then the fid's TransProcess, and
 * records the outcome as the head resultcode that ResponseWrapper reads. Returns 1 when the check
 * fails or the process throws, and 2 otherwise.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.message.Message;
import abu.pool.service.Action;

import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransProcess;

import java.util.Calendar;
import java.util.Date;

/**
 * 处理一次message请求
 * 
 * 
 */
class TransAction implements Action {

    @Override
    public int execute(Action link, Object... args) {
        // The message must be the third argument. The whole args array is passed on to transCheck
        // and to process.
        Message message = (Message) args[2];

        // 根据FID获取对应的消息格式定义处理类进行处理
        int fid = (int) message.get("head", "fid");

        MessageFormat messageFormat = (MessageFormat) message.get("body","messageFormat");
        Date now = Calendar.getInstance().getTime();
        System.out.println(now + " begin transaction: FID=" + fid + ","
                + messageFormat.getFidInfo(fid));

        // 交易校验， token校验
        if (!messageFormat.transCheck(args)) {
            String resultCode = (String) message.get("head", "resultcode");
            // A code that transCheck already set is kept. CODE_CHECK_FAILED only fills in an empty
            // one.
            if (resultCode == null) {
                resultCode = MessageFormat.CODE_CHECK_FAILED;
                message.set("head", "resultcode", resultCode);
            }
            System.out.println("Trans check failed, code=" + resultCode);
            return 1;
        }

        // 交易处理
        TransProcess transProcess = messageFormat.getTransProcess(fid);
        // If there is no process for the fid, the result code is left as it is and 2 is returned.
        if (transProcess != null) {
            try {
                int result = transProcess.process(args);
                if (result == 0) {
                    // 如果result == 0 设置成功消息
                    message.set("head", "resultcode", MessageFormat.CODE_SUCCESS);
                } else {
                    // A non-zero result keeps any code the process set, and otherwise records
                    // CODE_UNKNOWN_ERROR.
                    String resultCode = (String) message.get("head", "resultcode");
                    if (resultCode == null) {
                        message.set("head", "resultcode", MessageFormat.CODE_UNKNOWN_ERROR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String resultCode = (String) message.get("head", "resultcode");
                if (resultCode == null) {
                    message.set("head", "resultcode", MessageFormat.CODE_UNKNOWN_ERROR);
                }
                return 1;
            }

        }
        return 2;
    }

    public int getReturnCode(Object... args) {
        return 2;
    }
}
