package com.yt.mianzhuang.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yt.mianzhuang.BatchPublishActivity;
import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.ZhuangLoginActivity;

/**
 * Shown in place of the batch screen when no one is logged in. Its single button leads either to
 * login or to publishing.
 */
public class MyBatchFackFragment extends Fragment implements View.OnClickListener{

	private View contentView;
	private Button applyBtn;

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_mybatch_withoutlogin, null);
		applyBtn = (Button)contentView.findViewById(R.id.applyBtn);
		applyBtn.setOnClickListener(this);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Login state is checked at click time, so logging in elsewhere takes effect without
		// rebuilding this view.
		if(MianzhuangApp.getInstance().getUserLoginModel() == null){
			Intent loginIntent = new Intent(getActivity(), ZhuangLoginActivity.class);
			// "from" tells the login screen which caller opened it.
			loginIntent.putExtra("from", "MyBatchFackFragment");
			startActivity(loginIntent);
		}else{
			Intent intent = new Intent(getActivity(), BatchPublishActivity.class);
			startActivity(intent);
		}
	}

}
