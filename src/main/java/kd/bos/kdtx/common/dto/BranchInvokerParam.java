/*
 * A bean of five fields that a branch's prepare, commit and rollback receive. In the example
 * StockService parses paramStr as the amount and casts lastReturn to CommonDtxResponse. Its
 * rollback treats a null lastReturn as nothing reserved.
 */
package kd.bos.kdtx.common.dto;

import java.io.Serializable;

/**
 * 分支服务 prepare/commit/rollback 收到的参数
 */
public class BranchInvokerParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attachment;

    private String paramType;

    /**
     * Text of the branch parameter, e.g. "5"; a non-numeric value makes StockService.prepare throw
     * NumberFormatException.
     */
    private String paramStr;

    private byte[] parasBytes;

    /**
     * Null when no earlier call result was passed on.
     */
    private Object lastReturn;

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getParamStr() {
        return paramStr;
    }

    public void setParamStr(String paramStr) {
        this.paramStr = paramStr;
    }

    public byte[] getParasBytes() {
        return parasBytes;
    }

    public void setParasBytes(byte[] parasBytes) {
        this.parasBytes = parasBytes;
    }

    public Object getLastReturn() {
        return lastReturn;
    }

    public void setLastReturn(Object lastReturn) {
        this.lastReturn = lastReturn;
    }
}
