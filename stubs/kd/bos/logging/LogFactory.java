// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands on to java.util.logging. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void error(String message, Throwable error) {
                logger.log(Level.SEVERE, message, error);
            }
        };
    }
}
