/*
 * Empty abstract BaseAdapter subclass that list adapters extend without gaining any behavior.
 */
package com.lanmeto.libcommon.base;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
}
