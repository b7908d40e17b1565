package com.peldenix.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 会话列表. No messages pass through the chat stand-in, so there are no conversations to list.
 */
public class ConversationListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView txtEmpty = new TextView(getActivity());
		txtEmpty.setGravity(Gravity.CENTER);
		txtEmpty.setText("暂无会话");
		return txtEmpty;
	}
}
