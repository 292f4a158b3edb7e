/*
 * Static helpers that look up the logger for the given class on each call and log at warn or
 * error.
 */
package kd.bos.kdtx.common.exception;

import kd.bos.logging.LogFactory;

public class ExceptionLogger {

    public static void warn(Class<?> clazz, String message) {
        LogFactory.getLog(clazz).warn(message);
    }

    public static void error(Class<?> clazz, String message, Throwable e) {
        LogFactory.getLog(clazz).error(message, e);
    }
}
