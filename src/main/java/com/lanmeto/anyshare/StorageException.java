package com.lanmeto.anyshare;

/**
 * External storage can't be used (code 50000).
 */
class StorageException extends Exception {
    StorageException(int errorCode) {
        super("storage error " + errorCode);
    }
}
