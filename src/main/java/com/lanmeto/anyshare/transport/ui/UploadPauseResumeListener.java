/*
 * On a tap on an upload row's control, looks up the task at the stored position and asks the
 * adapter's api to pause or resume it, depending on its state.
 */
package com.lanmeto.anyshare.transport.ui;

import android.view.View;

import com.lanmeto.anyshare.transport.bean.UploadTaskData;

class UploadPauseResumeListener
    implements android.view.View.OnClickListener
{

    UploadPauseResumeListener(UploadingAdapter uploadingadapter, int itemPosition)
    {
        adapter = uploadingadapter;
        // Only the index is kept, so the click acts on whatever task the adapter holds at that
        // index when tapped.
        position = itemPosition;
    }

    @Override
    public void onClick(View view)
    {
        UploadTaskData uploadtaskdata = adapter.getItem(position);
        // A position with no task does nothing.
        if (uploadtaskdata != null)
        {
            int state = uploadtaskdata.state;
            // States 1, 8 and 7 go to pauseTask, and 4, 0 and 3 go to resumeTask. Any other
            // state is ignored.
            if (state == 1)
                adapter.api.pauseTask(uploadtaskdata);
            else
            if (state == 4 || state == 0 || state == 3)
                adapter.api.resumeTask(uploadtaskdata);
            else
            if (state == 8 || state == 7)
                adapter.api.pauseTask(uploadtaskdata);
        }
    }

    final UploadingAdapter adapter;
    final int position;
}
