package com.lanmeto.anyshare.transport.logic;

/**
 * Told by a running download or upload whenever its task data changes (progress, finish, error,
 * pause); the managers move the task between their lists from the status it carries.
 */
public interface TaskListener<T> {
    void onTaskChanged(T data);
}
