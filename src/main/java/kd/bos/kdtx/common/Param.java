package kd.bos.kdtx.common;

import java.io.Serializable;

/**
 * Marks a DTX call parameter.
 */
public interface Param extends Serializable {
}
