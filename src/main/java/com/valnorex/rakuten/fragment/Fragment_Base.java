/*
 * Base fragment that caches the hosting Activity_Base, its Globals and the input method service in
 * onCreate. It offers resume, pause and back-key hooks that subclasses override.
 */
package com.valnorex.rakuten.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.global.Globals;

public class Fragment_Base extends Fragment {

	public Activity_Base activity;
	public Globals globals;
	/**
	 * A subclass sets this when a resume request arrives before its views exist, and replays the
	 * resume later. onResumeFragment clears it.
	 */
	protected boolean needOnResume = false;
	public InputMethodManager imm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The cast throws if the host activity is not an Activity_Base.
        activity = (Activity_Base) getActivity();
		globals = Globals.getInstance(activity);
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void onResumeFragment() {
		needOnResume = false;
	}

	public void onPauseFragment() {
	}

	/**
	 * 戻るキー押下を処理した場合は true を返す
	 */
	public boolean onBackPressed() {
		return false;
	}

}
