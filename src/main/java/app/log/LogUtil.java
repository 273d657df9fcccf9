package app.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to log.
 */
public final class LogUtil {

    /**
     * The global logger for the class.
     */
    private static final Logger logger = Logger.getLogger(LogUtil.class
	    .getName());

    /**
     * Prevent instantiation.
     */
    private LogUtil() {
    }

    /**
     * Send a {@link Level#INFO} message.
     */
    public static int logInfo(String sourceClass, String msg) {
	logger.logp(Level.INFO, sourceClass, null, msg);
	return 1;
    }

}
