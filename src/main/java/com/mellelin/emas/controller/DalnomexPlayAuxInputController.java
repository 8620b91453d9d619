/*
 * Shows an aux input source with its default name as the title and as the second detail line, and
 * its custom name as the first detail line when it differs from the default.
 */
package com.mellelin.emas.controller;

import android.text.TextUtils;

import com.mellelin.emas.view.DalnomexPlayAuxInputScreen;
import com.mellelin.emaslib.middleware.AAMSource;

public class DalnomexPlayAuxInputController extends PlayAuxInputController {
	DalnomexPlayAuxInputScreen mView;
	public DalnomexPlayAuxInputController(DalnomexPlayAuxInputScreen view) {
		super(view);
		mView = view;
	}
	
	@Override
	protected void updatePlaySourceView(AAMSource source) {
		super.updatePlaySourceView(source);
		
		mView.setTitle(source.getDefaultName());
		
		// TextUtils.equals treats two nulls as equal; when the names match, the first detail line
		// keeps whatever was set earlier.
		if (!TextUtils.equals(source.getDefaultName(), source.getCustomName())) {
			mView.setDetail1Text(source.getCustomName());
		}
		mView.setDetail2Text(source.getDefaultName());
	}

}
