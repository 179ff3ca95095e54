package com.project.gugu.music.service.loggingInterceptor;

import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

/**
 * Static-only helper.
 */
class LogHelper {
    /**
     * Throws so no instance is ever created, including through a subclass.
     */
    protected LogHelper() {
        throw new UnsupportedOperationException();
    }

    static void log(int logLevel, String tag, String message) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(tag);
        // level 4 is the info level; everything else is logged as a warning
        if (logLevel != 4) {
            logger.log(WARNING, message);
        } else {
            logger.log(INFO, message);
        }
    }
}
