/*
 * One row as IdempotentStorageHelper.get reads it: alive time and renewal time as longs, the
 * status as a one-character string and the result as JSON text.
 */
package kd.bos.kdtx.common.idemponent.pojo;

import java.io.Serializable;

/**
 * 防重记录：executeStatus '0' 执行中，'1' 已完成，'2' 异常结束
 */
public class RpcIdempotentProcess implements Serializable {
    private static final long serialVersionUID = 1L;

    private long aliveTime;

    /**
     * Epoch milliseconds, written by save and moved forward by renewal while the row is at "0".
     */
    private long renewalTime;

    private String executeStatus;

    /**
     * JSON text written by executeCompleted; ResultCopyStrategy casts it to the caller's class.
     */
    private String result;

    public long getAliveTime() {
        return aliveTime;
    }

    public void setAliveTime(long aliveTime) {
        this.aliveTime = aliveTime;
    }

    public long getRenewalTime() {
        return renewalTime;
    }

    public void setRenewalTime(long renewalTime) {
        this.renewalTime = renewalTime;
    }

    public String getExecuteStatus() {
        return executeStatus;
    }

    public void setExecuteStatus(String executeStatus) {
        this.executeStatus = executeStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
