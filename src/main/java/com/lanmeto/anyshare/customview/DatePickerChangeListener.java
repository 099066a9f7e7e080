/*
 * Turns the date picked in a DatePicker into an end-of-day timestamp and stores it in the
 * manager's endTime field, where the manager reads the latest pick.
 */
package com.lanmeto.anyshare.customview;

import android.widget.DatePicker;

import com.lanmeto.libcommon.util.DateUtil;

class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
    final FileOperateDialogManager manager;

    DatePickerChangeListener(FileOperateDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDateChanged(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based
        this.manager.endTime = DateUtil.getEndOfDayMillis(year, monthOfYear + 1, dayOfMonth);
    }
}
