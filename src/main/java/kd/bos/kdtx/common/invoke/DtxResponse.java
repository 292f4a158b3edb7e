package kd.bos.kdtx.common.invoke;

import java.io.Serializable;

/**
 * Marks a DTX call response.
 */
public interface DtxResponse extends Serializable {
}
