/*
 * Base fragment that logs each lifecycle step under the subclass name and, once its view exists,
 * makes that view consume every touch. It answers back presses with false by default, so
 * subclasses that handle back override onBackPressed.
 */
package com.cyvolio.timealbum.tv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.library.utils.XLLog;

/***
 * 监听生命周期的Fragment基类
 */
public class TABaseFragment extends Fragment implements View.OnTouchListener,BackPressListener {

	protected final String TAG = getClass().getSimpleName();

	protected final boolean LOG_LIFE_CYCLE = true;

	private void _logLifeCycle(String tag) {
		XLLog.v(TAG, this + tag);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes each touch on the root view, so touches do not fall through to
		// views beneath this fragment.
		return true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (LOG_LIFE_CYCLE)
			_logLifeCycle(":onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onCreate");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onCreateView");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onViewCreated");
		}
		//拦截OnTouch事件
		view.setOnTouchListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onActivityCreated");
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onStart");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onResume");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onPause");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onStop");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onDestroyView");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onDestroy");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (LOG_LIFE_CYCLE)
			_logLifeCycle(":onDetach");
	}

	@Override
	public boolean onBackPressed() {
		// False reports that back was not handled here.
		return false;
	}

}
