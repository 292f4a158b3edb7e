package kd.bos.kdtx.common.invoke;

import kd.bos.kdtx.common.DtxParas;
import kd.bos.kdtx.common.constant.InvokeType;

/**
 * @Description 分布式事务RPC调用基类
 */
public abstract class DtxInvoker {

    protected InvokeType invokeType;

    protected long retryTimes;

    /**
     * 对外DTX调用抽象方法
     *
     * @param dtxParas 调用参数
     * @return 调用结果
     * @throws Exception 异常
     */
    public abstract Object doInvoke(DtxParas dtxParas) throws Exception;

    /**
     * Subclasses keep retrying while the returned value is >= 0. With this default, retryTimes N
     * allows N + 1 attempts.
     */
    protected long retryCountDown(long retry) {
        return --retry;
    }
}
