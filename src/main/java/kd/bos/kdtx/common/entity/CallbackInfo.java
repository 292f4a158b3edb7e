/*
 * Declares no fields, so an instance holds no data of its own.
 */
package kd.bos.kdtx.common.entity;

import java.io.Serializable;

/**
 * 事务提交或回滚后的回调信息，按xid缓存
 */
public class CallbackInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
