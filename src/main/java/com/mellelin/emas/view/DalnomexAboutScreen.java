/*
 * Shows the about screen and renders an HTML string resource into the info-link text view so that
 * its links can be tapped.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.mellelin.emas.R;

public class DalnomexAboutScreen extends AboutScreen {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView textView = (TextView) findViewById(R.id.infoLink);
		// Without the link movement method, the anchors produced by Html.fromHtml are drawn but do
		// not respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml(getResources().getString(R.string.about_info_link)));
	}
}
