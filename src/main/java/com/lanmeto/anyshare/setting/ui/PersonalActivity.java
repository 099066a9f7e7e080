/*
 * Shows the signed-in user's profile as read from stored preferences: account, display name,
 * email, user type and department. createContentView inflates the layout, then initViews injects
 * the annotated views and fills them, so it must run after inflation. The back row and the back
 * key share one path that closes the screen with a slide transition.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.res.Resources;
import android.view.View;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PersonalActivity extends BaseActivity{

	@ViewInject(R.id.tv_username)
	private ASTextView usernameText;
	@ViewInject(R.id.tv_displayname)
	private ASTextView displayNameText;
	@ViewInject(R.id.tv_usertype)
	private ASTextView userTypeText;
	@ViewInject(R.id.tv_department)
	private ASTextView departmentText;
	@ViewInject(R.id.tv_email)
	private ASTextView emailText;
	
	@OnClick({R.id.ll_personal_back})
	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.ll_personal_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public View createContentView() {
		return View.inflate(context, R.layout.activity_personal, null);
	}

	@Override
	public void initViews() {
		// Must come first: until injection the annotated text views are null and every setText
		// below would fail.
		ViewUtils.inject(this);
		String account = PreferenceHelper.getString3("account",
				"", context);
		usernameText.setText(account);

		String username = PreferenceHelper.getString3(
				"username", "", context);
		displayNameText.setText(username);
		
		String email = PreferenceHelper.getString3("useremail","",context);
		emailText.setText(email);
		
		// A missing user type falls back to 1, the local label; values 1 to 3 map to their strings
		// and any other value leaves the label empty, e.g. 4 shows nothing.
		int userType = PreferenceHelper.getInt2("usertype", 1,
				context);
		Resources resources = context.getResources();
		if(userType == 1){
			userTypeText.setText(resources
					.getString(R.string.personal_type_local));
		}else if(userType == 2){
			userTypeText.setText(resources
					.getString(R.string.personal_type_domain));
		}else if(userType == 3){
			userTypeText.setText(resources
					.getString(R.string.personal_type_three));
		}else{
			userTypeText.setText("");
		}
		String department = PreferenceHelper.getString3(
				"departmentName", "", context);
		departmentText.setText(department);
	}

	@Override
	public void onBackPressed() {
		// The screen is finished and the slide transition applied before the base class handles
		// back as well.
		finish();
		slideToPrevious();
		super.onBackPressed();
	}

}
