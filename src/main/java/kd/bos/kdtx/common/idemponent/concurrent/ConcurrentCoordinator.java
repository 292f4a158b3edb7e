/*
 * Declares an empty class with no fields or methods.
 */
package kd.bos.kdtx.common.idemponent.concurrent;

public class ConcurrentCoordinator {
}
