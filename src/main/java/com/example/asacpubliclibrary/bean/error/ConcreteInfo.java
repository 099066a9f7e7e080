package com.example.asacpubliclibrary.bean.error;

public class ConcreteInfo extends BaseInfo {
}
