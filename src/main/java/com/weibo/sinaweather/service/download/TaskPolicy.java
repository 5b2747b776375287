/*
 * Download policies; requests and tasks compare the int value carried in each request, not the
 * enum itself.
 */
package com.weibo.sinaweather.service.download;

public enum TaskPolicy {
    NEW_TASK(1),
    RESUME_TASK(2),
    EXISTS_ABORT(3),;

    final int value;

    TaskPolicy(int value) {
        this.value = value;
    }
}
