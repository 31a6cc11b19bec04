// Stand-in for the host platform's Log: writes to java.util.logging under the class's name.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void error(String message, Object... args) {
        logger.log(Level.SEVERE, message, args);
    }
}
