// Stand-in for the platform's log factory, handing on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            public void error(String format, Object... args) {
                logger.error(format, args);
            }

            public void warn(String format, Object... args) {
                logger.warn(format, args);
            }
        };
    }
}
