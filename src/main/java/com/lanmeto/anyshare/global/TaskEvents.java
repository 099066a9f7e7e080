/*
 * Holds the event payloads for downloads, uploads, results, errors and statuses. Each event
 * carries an int code plus whatever data its chosen constructor sets. Fields that a constructor
 * does not set keep their defaults: null for objects and 0 for code. OperationEvent extends
 * ErrorEvent, so it is also an ErrorEvent and a BaseEvent to any type check.
 */
package com.lanmeto.anyshare.global;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

public interface TaskEvents {

    class DownloadEvent extends BaseEvent {

        /**
         * The initializer is overwritten by every constructor, so 0 survives only if 0 is passed.
         */
        public int code = 0;
        public DownloadTaskData task;

        public DownloadEvent(int code) {
            this.code = code;
        }

        public DownloadEvent(int code, DownloadTaskData task) {
            this.code = code;
            this.task = task;
        }
    }

    class UploadEvent extends BaseEvent {

        public int code = 0;
        public UploadTaskData task;
        /**
         * The path and item constructors are alternatives; none sets both, so at most one of these
         * two is non-null.
         */
        public String path;
        public ANObjectItem item;

        public UploadEvent(int code) {
            this.code = code;
        }

        public UploadEvent(int code, UploadTaskData task) {
            this.code = code;
            this.task = task;
        }

        public UploadEvent(int code, UploadTaskData task, String path) {
            this.code = code;
            this.task = task;
            this.path = path;
        }

        public UploadEvent(int code, UploadTaskData task, ANObjectItem item) {
            this.code = code;
            this.task = task;
            this.item = item;
        }
    }

    /**
     * Empty common base for DownloadEvent, UploadEvent and ErrorEvent; ResultEvent and StatusEvent
     * do not extend it.
     */
    class BaseEvent {
    }

    class ResultEvent {
        public int code = 0;
        public ANObjectItem item;
        public ArrayList<ANObjectItem> items;
        public String message;

        public ResultEvent(int code) {
            this.code = code;
        }

        public ResultEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public ResultEvent(int code, ANObjectItem item) {
            this.code = code;
            this.item = item;
        }

        public ResultEvent(int code, ArrayList<ANObjectItem> items) {
            this.code = code;
            this.items = items;
        }

        /**
         * The only constructor that sets both a single item and a list; message stays null here.
         */
        public ResultEvent(int code, ANObjectItem item, ArrayList<ANObjectItem> items) {
            this.code = code;
            this.item = item;
            this.items = items;
        }
    }

    class ErrorEvent extends BaseEvent {
        public int code = 0;

        public ErrorEvent(int code) {
            this.code = code;
        }
    }

    /**
     * Transfer-list changes (5/6 tasks present or not, 9/10 selection changed); handled where
     * ErrorEvent is.
     */
    class OperationEvent extends ErrorEvent {
        public OperationEvent(int code) {
            super(code);
        }
    }

    /**
     * Pairs an outcome flag with its code; both are always set, since this is the only
     * constructor.
     */
    class StatusEvent {
        public boolean success;
        public int code;

        public StatusEvent(int code, boolean success) {
            this.code = code;
            this.success = success;
        }
    }
}
