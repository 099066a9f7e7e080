/*
 * A list row that inflates upload_list_item and exposes its child views as public fields. Callers
 * set selectionMode and hideCheckBox before calling setChecked. setChecked uses those flags to
 * choose the checkbox's visibility, its state and its listener. Both listeners call animateScale,
 * which pops the checkbox.
 */
package com.lanmeto.anyshare.global;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.eshare.R;

public class UploadListItem extends RelativeLayout {
    public CheckBox checkBox;
    public ImageView fileImage;
    public ImageView downloadedIcon;
    public TextView titleView;
    public TextView infoView;
    public RelativeLayout contentLayout;
    public boolean hideCheckBox = false;
    public boolean selectionMode = false;
    public String itemPath;
    private Context context;

    public UploadListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.upload_list_item, this);

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Not clickable, so taps reach the row and the checked state changes only through
        // setChecked.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
        contentLayout = (RelativeLayout) findViewById(R.id.file_content);
        fileImage = (ImageView) findViewById(R.id.file_img);
        downloadedIcon = (ImageView) findViewById(R.id.img_is_downloaded);
        titleView = (TextView) findViewById(R.id.file_title);
        infoView = (TextView) findViewById(R.id.file_info);
    }

    public UploadListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadListItem(Context context) {
        this(context, null, 0);
    }

    /**
     * In selection mode with hideCheckBox, the box becomes INVISIBLE (keeping its space), while
     * its state and listener are left as they were. The state is set before the listener is
     * replaced, so an actual change fires the previously installed listener; the first call, with
     * none installed, does not animate.
     */
    public void setChecked(boolean isChecked) {
        if (selectionMode) {
            if (hideCheckBox) {
                checkBox.setVisibility(INVISIBLE);
            } else {
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(isChecked);
                checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this));
            }
        } else {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(new ModeCheckListener(this));
        }
    }

    public void setItemPath(String path) {
        itemPath = path;
    }

    /**
     * The checkbox grows from half size past full to 1.3, then settles back to 1.0, with the same
     * 14 keyframes on both axes over 150 ms.
     */
    final void animateScale(View view) {
        float values[] = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f,
                1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet operatingAnim = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", values);
        operatingAnim.playTogether(animator1, animator2);
        operatingAnim.setDuration(150);
        operatingAnim.start();
    }
}
