/*
 * Three policies; the example reads results under QUICK_RETURN and COPY_EXECUTE_RESULT.
 */
package kd.bos.kdtx.common.idemponent.properties;

/**
 * 并发重复调用时的处理策略
 */
public enum ConcurrentPolicyEnum {
    QUICK_RETURN, COPY_EXECUTE_RESULT, QUICK_EXCEPTION
}
