package com.lanmeto.libcommon.mvp.view;

/**
 * 所有View（Activity、Fragment）实现的通用接口
 * 
 */
public interface MvpView {
}
