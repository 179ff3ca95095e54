/*
 * Sends a message to the java.util.logging logger named by the tag, using INFO only for OkHttp's
 * Platform.INFO level. The class cannot be instantiated because its constructor throws.
 */
package com.project.gugu.music.service.loggingInterceptor;

import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

import okhttp3.internal.platform.Platform;

class LogHelper {
    protected LogHelper() {
        throw new UnsupportedOperationException();
    }

    static void log(int logLevel, String tag, String message) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(tag);
        // everything but the info level is logged as a warning
        if (logLevel != Platform.INFO) {
            logger.log(WARNING, message);
        } else {
            logger.log(INFO, message);
        }
    }
}
