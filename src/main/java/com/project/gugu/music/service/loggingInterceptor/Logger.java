/*
 * Callback that writes a log line at an OkHttp Platform level. DEFAULT ignores the tag and
 * forwards to Platform.get().
 */
package com.project.gugu.music.service.loggingInterceptor;

import okhttp3.internal.platform.Platform;

public interface Logger {

    Logger DEFAULT = new Logger() {
        @Override
        public void log(int level, String tag, String msg) {
            Platform.get().log(level, msg, null);
        }
    };

    void log(int level, String tag, String msg);
}
