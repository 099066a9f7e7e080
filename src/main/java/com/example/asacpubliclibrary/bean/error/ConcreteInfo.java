/*
 * BaseInfo subclass that adds an integer error code and message text.
 */
package com.example.asacpubliclibrary.bean.error;

public class ConcreteInfo extends BaseInfo {
    public int errorCode;
    public String message;
}
