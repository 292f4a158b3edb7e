/*
 * Implementers map a call's parameters and result to the IdempotentProperties that identify it for
 * deduplication.
 */
package kd.bos.kdtx.common.idemponent.service;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.sdk.annotation.SdkInternal;

/**
 * 自己实现接口，定义防重标识
 */
@SdkInternal
public interface IdempotentService {
    IdempotentProperties getIdempotentProperties(Object params, Object result);
}
