package com.example.asacpubliclibrary.utils;

/**
 * Checked failure of the client library: a user-facing message, or an error code.
 */
public class AnyShareException extends Exception {

    public int errorCode;

    public AnyShareException(String message) {
        super(message);
    }

    public AnyShareException(int errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }
}
