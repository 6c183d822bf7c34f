/*
 * A row with an icon, a background behind the icon and a name text, inflated from its layout into
 * itself when XML inflation finishes; setters fill the icon and name and toggle the background.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;

public class PlayerItemView extends RelativeLayout {
	private ImageView mImgPlayerIcon;
	private ImageView mImgPlayerIconBg;
	private TextView mPlayerName;

	public PlayerItemView(Context context) {
		this(context, null);

	}

	public PlayerItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Fields are assigned only here, so the setters need an instance inflated from XML.
		View root = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.choose_video_player_dialog_item_new,
				this, true);
		mImgPlayerIcon = (ImageView) root.findViewById(R.id.img_playericon);
		mImgPlayerIconBg = (ImageView) root
				.findViewById(R.id.img_playericon_bg);
		mPlayerName = (TextView) root.findViewById(R.id.tv_playername);
		super.onFinishInflate();
	}

	public void setPlayerName(String text) {
		mPlayerName.setText(text);
	}

	public void showPlayerImageIconBg() {
		mImgPlayerIconBg.setVisibility(View.VISIBLE);
	}

	public void hidePlayerImageIconBg() {
		// INVISIBLE rather than GONE keeps the background's space reserved while it is hidden.
		mImgPlayerIconBg.setVisibility(View.INVISIBLE);
	}

	public void setPlayerImageIcon(Drawable drawable) {
		// A null drawable clears the icon, as ImageView.setImageDrawable allows.
		mImgPlayerIcon.setImageDrawable(drawable);
	}

}
