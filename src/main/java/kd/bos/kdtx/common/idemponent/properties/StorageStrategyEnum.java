package kd.bos.kdtx.common.idemponent.properties;

/**
 * 防重记录的存储方式：DB 存于 T_IDEM_RPCIDEMPOTENTPROCESS
 */
public enum StorageStrategyEnum {
    DB
}
