/*
 * Shows a pattern-entry screen in one of two modes picked by the "action" extra, 1028 (the
 * default) or 1029, and shows the entered path on lockIndicator. onCreate must read the extra
 * before initViews, because initViews sets the title, tip and visibility from it. initViews then
 * creates a GesturePanel with an EditPatternListener bound to this activity and attaches it to the
 * container. The reset button sets freshSetup back to true and clears the indicator.
 */
package activity.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.eshare.R;

public class GestureEditActivity extends Activity implements View.OnClickListener {

	private TextView titleView;
	private ImageButton backButton;
	TextView tipView;
	private TextView resetView;
	private FrameLayout gestureContainer;
	LinearLayout indicatorBg;
	LockIndicator lockIndicator;
	Context context;
	GesturePanel gesturePanel;
	boolean freshSetup = true;
	String path = null;

	// 1028 sets up a new pattern, 1029 changes the existing one
	private int action;
	boolean changingPattern;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.lock_ib_back_title);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.text_title);
		resetView = (TextView) findViewById(R.id.text_reset);
		resetView.setOnClickListener(this);
		lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		indicatorBg = (LinearLayout) findViewById(R.id.lock_indicator_bg);
		tipView = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		if (action == 1028) {
			changingPattern = false;
			titleView.setText(getString(R.string.setup_gesture_code));
		} else if (action == 1029) {
			changingPattern = true;
			titleView.setText(getString(R.string.change_gesture_code));
			indicatorBg.setVisibility(View.INVISIBLE);
			lockIndicator.setVisibility(View.INVISIBLE);
			tipView.setText(getString(R.string.primary_gesture_pattern));
			resetView.setVisibility(View.GONE);
		}
		gesturePanel = new GesturePanel(this, false, "",
				new EditPatternListener(this));
		gesturePanel.setParentView(gestureContainer);
		// Starts with an empty path, so every indicator node is drawn in its normal state.
		updatePath("");
	}

	final void updatePath(String string) {
		lockIndicator.setPath(string);
	}

	/**
	 * TextUtils.isEmpty also treats null as empty, so null fails without a NullPointerException.
	 * For example "1235" passes and "123" fails.
	 */
	final boolean isValidPath(String string) {
		return !TextUtils.isEmpty(string) && string.length() >= 4;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_ib_back_title:
			this.finish();
			break;
		case R.id.text_reset:
			// Returns to the first-entry state: the indicator is cleared and the tip again asks
			// for a new pattern.
			freshSetup = true;
			updatePath("");
			tipView.setText(getString(R.string.set_gesture_pattern));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.an_lock_activity_gesture_edit);
		context = this;
		Intent intent = getIntent();
		action = intent.getIntExtra("action", 1028);
		initViews();
	}
}
