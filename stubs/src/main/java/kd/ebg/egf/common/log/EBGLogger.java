/*
 * Stand-in for the host platform that loads this connector: its logger, over slf4j.
 */
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message, Throwable e) {
        logger.error(message, e);
    }
}
