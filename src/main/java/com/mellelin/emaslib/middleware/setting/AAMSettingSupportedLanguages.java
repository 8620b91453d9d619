/*
 * Collects the language codes the device reports as supported. refreshSettingData sends one query,
 * and the reply is read as a run of unsigned bytes, one code each, that replaces the previous list
 * and marks the data complete.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Supported Language
 */
public class AAMSettingSupportedLanguages extends AAMSetting {
    List<Integer> mSupportedLanguages = new ArrayList<>();

    /**
     * AAMSettingSupportedLanguages
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingSupportedLanguages(short handle, AAMMain main) {
        super(handle, main, (short) 0x233);
    }

    /**
     * Get Supported Language
     * @return List of Supported Language
     */
    public List<Integer> getSupportedLanguages() {
        return mSupportedLanguages;
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        // get SupportedLanguages
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_SUPPORTED_LANGUAGES);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            handleSupportedLanguagesData(dis);
        } catch (IOException e) {
            Log.e("AAMSettingSupportedLanguages", "settingDataArrived exception");
        }
    }

    private void handleSupportedLanguagesData(DataInputStream dis) throws IOException {
        // Cleared first so the list always matches the latest reply; getSupportedLanguages returns
        // this same list object.
        mSupportedLanguages.clear();
        // The payload has no count field; bytes are read until the stream is empty, e.g. 0x01 0x02
        // 0x10 gives [1, 2, 16], and an empty payload gives an empty list that still counts as
        // complete.
        while(dis.available() != 0) {
            int key = dis.readByte() & 0xFF;
            Log.d("AAMSettingSupportedLanguages", "Language: " + key);
            mSupportedLanguages.add(key);
        }
        mDataComplete = true;
    }
}
