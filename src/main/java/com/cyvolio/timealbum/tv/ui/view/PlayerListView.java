/*
 * A ListView that keeps d-pad focus inside the list: on key-down, down at the last row and up at
 * the first row are swallowed, left and right always are, and everything else is dispatched
 * normally.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class PlayerListView extends ListView {

	public PlayerListView(Context context) {
		super(context);
		
	}

	public PlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// With 5 items, down at row 4 is swallowed; an empty adapter gives -1, equal to
				// INVALID_POSITION, so down is swallowed then too.
				if(this.getSelectedItemPosition() == this.getAdapter().getCount() -1){
					return true;
				}else{
					return super.dispatchKeyEvent(event);
				}
			case KeyEvent.KEYCODE_DPAD_UP:
				if(this.getSelectedItemPosition() == 0){
					return true;
				}else{
					return super.dispatchKeyEvent(event);
				}
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
