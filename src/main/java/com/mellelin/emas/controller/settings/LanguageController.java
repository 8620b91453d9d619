/*
 * Binds the language settings screen to the middleware's current language setting and its list of
 * supported languages. The screen shows each of them only once it reports complete data. Choosing
 * a different language writes it back and shows the device-reset progress. A master connection
 * sends the user to the home screen.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.LanguageScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.setting.AAMSettingLanguage;
import com.mellelin.emaslib.middleware.setting.AAMSettingSupportedLanguages;

public class LanguageController extends BaseSettingsController {

	LanguageScreen mView;
	AAMSettingLanguage mSetting;
	AAMSettingSupportedLanguages mSupportedLanguagesSetting;

	public LanguageController(LanguageScreen view) {
		mView = view;
		// Both settings are fetched here so that updateScreen can read them from the first refresh
		// on.
		reinitCurrentSetting();
	}

	@Override
	protected void updateScreen() {
		super.updateScreen();
		if (mSupportedLanguagesSetting != null
						&& mSupportedLanguagesSetting.isDataComplete()) {
			mView.setLanguageOptions(mSupportedLanguagesSetting
							.getSupportedLanguages());
		}

		if (mSetting.isDataComplete()) {
			mView.setCurrentLanguage(mSetting.getLanguageId());
		}
	}

	public void selectLanguage(int id) {
		// Picking the language that is already active does nothing, so no reset progress is shown
		// for it.
		if (id != mSetting.getLanguageId()) {
			mSetting.setLanguageId(id);
			mView.showResetProgress(R.string.device_reset_text);
		}
	}

	@Override
	BaseSettingsScreen getView() {
		return mView;
	}

	@Override
	protected void reinitCurrentSetting() {
		mSetting = (AAMSettingLanguage) mMiddleware.getSettings()
						.getCurrentSetting();
		mSupportedLanguagesSetting = mMiddleware.getSettings()
						.getSupportedLanguages();
	}

	@Override
	protected void handleConnectionChanged(int connectionState) {
		if (connectionState == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
			EmasApplication.getUiFactory().goHome(mView);
		}
	}
}
