/*
 * Wraps one CallbackInfo that commit and rollback of DtxTxDispatchService receive along with the
 * async flag; it is null until set.
 */
package kd.bos.kdtx.common.dto;

import java.io.Serializable;

import kd.bos.kdtx.common.entity.CallbackInfo;

public class TxInvokerAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private CallbackInfo callbackInfo;

    public CallbackInfo getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(CallbackInfo callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
