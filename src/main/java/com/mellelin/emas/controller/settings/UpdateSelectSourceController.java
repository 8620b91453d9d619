/*
 * Lists the update sources of the selected update setting and opens UpdateScreen for the one the
 * user picks, passing its id as the source_id extra. The list is cleared on every refresh and
 * refilled only once the setting's data is complete.
 */
package com.mellelin.emas.controller.settings;

import android.content.Intent;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.UpdateScreen;
import com.mellelin.emas.view.settings.UpdateSelectSourceScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingUpdate;
import com.mellelin.emaslib.util.Log;

public class UpdateSelectSourceController extends BaseSettingsController {

    UpdateSelectSourceScreen mView;

    AAMSettingUpdate mSetting;

    public UpdateSelectSourceController(UpdateSelectSourceScreen sourceScreen)
    {
        super();

        mView = sourceScreen;

        mSetting = (AAMSettingUpdate) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingUpdate) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();

        // Clearing first keeps repeated refreshes from duplicating entries and empties the list
        // while data is incomplete.
        mView.clear();

        if (mSetting.isDataComplete()) {
            for (int source_id : mSetting.getUpdateSources()) {
                // Ids other than 1 and 2 get a null title.
                String sourceTitle = UpdateController.getSourceTitle(mView, source_id);

                mView.addSource(sourceTitle, source_id);
            }
        }
    }

    public void selectSource(int source_id)
    {
        Log.d("UpdateSelectSourceController", "selectSource " + source_id);

        Intent intent = new Intent(mView, UpdateScreen.class);
        // UpdateController.start reads this extra instead of the setting's selected source.
        intent.putExtra("source_id", source_id);
        mView.startActivity(intent);
    }
}
