/*
 * A ListView that, once it has its adapter, sends D-pad and Enter/center key presses to that
 * adapter's handlers instead of using the list's own key navigation. Other keys, every key-up
 * event, and all keys while no adapter is set fall back to the normal ListView handling.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;

public class CustomListViewNew extends ListView {

	private CustomListViewBaseAdapter mAdapter;
	public CustomListViewNew(Context context) {
		this(context, null);
	}
	
	public CustomListViewNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int action = event.getAction();
		if(mAdapter == null){
			handled = super.dispatchKeyEvent(event);
		}else if(action == KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()) {
			// Enter and D-pad center both count as OK.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				mAdapter.onOKKeyPressed();
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				mAdapter.onLeftKeyPressed();
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				mAdapter.onUpKeyPressed();
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				mAdapter.onDownKeyPressed();
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				mAdapter.onRightKeyPresssed();
				handled = true;
				break;
			default:
				handled = super.dispatchKeyEvent(event);
				break;
			}
		}else{
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	public void getFocus(){
	}
	
	public void loseFocus(){
	}
	
	/**
	 * super.setAdapter runs before the type check. Any adapter that is not a
	 * CustomListViewBaseAdapter, null included because instanceof is false, throws
	 * IllegalArgumentException.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if(adapter instanceof CustomListViewBaseAdapter){
			mAdapter = (CustomListViewBaseAdapter) adapter;
		}else{
	        throw new IllegalArgumentException("adapter must be CustomListViewBaseAdapter");
		}
	}
}
