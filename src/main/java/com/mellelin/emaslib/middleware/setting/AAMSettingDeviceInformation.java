package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class AAMSettingDeviceInformation represents the Device Information Setting.
 * It is a standardized setting and has the capability 513 (0x0201).
 * The class provides information about the version and build date of various components.
 * Use {@link #refreshSettingData()} to request all version and build date information.
 * Use accessor methods to get the actual version/build date values.
 * Version/build date values for components, which are not available in the actual device setup have null values.
 */
public class AAMSettingDeviceInformation extends AAMSetting {
    /**
     * Each version and date field stays null until its reply arrives, so components the device
     * does not report keep null values.
     */
    String mVersionMain;
    String mDateMain;
    String mVersionHostBoard;
    String mDateHostBoard;
    String mVersionSeDMPImage;
    String mDateSeDMPImage;
    String mVersionSeDMPBSL;
    String mDateSeDMPBSL;
    String mVersionSeDMPCNE;
    String mDateSeDMPCNE;
    String mVersionRFModule;
    String mDateRFModule;
    String mVersionAudioBoard;
    String mDateAudioBoard;
    String mVersionDABBoard;
    String mDateDABBoard;
    String mVersionFMBoard;
    String mDateFMBoard;
    String mVersionCD;
    String mDateCD;
    String mVersionDABFMModule;
    String mDateDABFMModule;
    String mVersionBluetoothModule;
    String mDateBluetoothModule;

    /**
     * Component IDs whose date reply or error is still outstanding. Only the count matters: each
     * finished component removes the first entry, whichever ID it names.
     */
    List<Short> mWaitingComponentArray = new ArrayList<Short>();

    public AAMSettingDeviceInformation(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_DEVICE_INFORMATION);
    }

    /** Returns the version of main board */
    public String getVersionMain(){
        return mVersionMain;
    }

    /** Returns the build date of main board */
    public String getDateMain(){
        return mDateMain;
    }

    /** Returns the version of host board */
    public String getVersionHostBoard(){
        return mVersionHostBoard;
    }

    /** Returns the build date of host board */
    public String getDateHostBoard(){
        return mDateHostBoard;
    }

    /** Returns the version of SeDMP image */
    public String getVersionSeDMPImage(){
        return mVersionSeDMPImage;
    }

    /** Returns the build date of SeDMP image */
    public String getDateSeDMPImage(){
        return mDateSeDMPImage;
    }

    /** Returns the version of SeDMP BSL */
    public String getVersionSeDMPBSL(){
        return mVersionSeDMPBSL;
    }

    /** Returns the build date of SeDMP BSL */
    public String getDateSeDMPBSL(){
        return mDateSeDMPBSL;
    }

    /** Returns the version of SeDMP CNE */
    public String getVersionSeDMPCNE(){
        return mVersionSeDMPCNE;
    }

    /** Returns the build date of SeDMP CNE */
    public String getDateSeDMPCNE(){
        return mDateSeDMPCNE;
    }

    /** Returns the version of RF Module */
    public String getVersionRFModule(){
        return mVersionRFModule;
    }

    /** Returns the build date of RF Module */
    public String getDateRFModule(){
        return mDateRFModule;
    }

    /** Returns the version of Audio Board */
    public String getVersionAudioBoard(){
        return mVersionAudioBoard;
    }

    /** Returns the build date of Audio Board */
    public String getDateAudioBoard(){
        return mDateAudioBoard;
    }

    /** Returns the version of DAB Board */
    public String getVersionDABBoard(){
        return mVersionDABBoard;
    }

    /** Returns the build date of DAB Board */
    public String getDateDABBoard(){
        return mDateDABBoard;
    }

    /** Returns the version of FM Board */
    public String getVersionFMBoard(){
        return mVersionFMBoard;
    }

    /** Returns the build date of FM Board */
    public String getDateFMBoard(){
        return mDateFMBoard;
    }

    /** Returns the version of CD */
    public String getVersionCD(){
        return mVersionCD;
    }

    /** Returns the build date of CD */
    public String getDateCD(){
        return mDateCD;
    }

    /** Returns the version of DAB/FM Module */
    public String getVersionDABFMModule(){
        return mVersionDABFMModule;
    }

    /** Returns the build date of DAB/FM Module */
    public String getDateDABFMModule(){
        return mDateDABFMModule;
    }

    /** Returns the version of Bluetooth Module */
    public String getVersionBluetoothModule(){
        return mVersionBluetoothModule;
    }

    /** Returns the build date of Bluetooth Module */
    public String getDateBluetoothModule(){
        return mDateBluetoothModule;
    }

    /**
     * Request chain per component: a version request (1025) goes out for all 12 IDs at once, each
     * version reply sends a date request (1026), and the date reply or an error finishes that
     * component.
     */
    @Override
    public void refreshSettingData() {
        // Once the list has drained for this connection, repeat calls send nothing.
        if(mDataComplete){
            //If all data requests for the current connection have completed, ignore repeated requests
            return;
        }

        //initiate new setting request
        super.refreshSettingData();

        //setup array of requests with all component IDs
        mWaitingComponentArray.clear();
        // IDs 1 to 12 must match the cases in both reply handlers; each fits in the unsigned 8-bit
        // parameter.
        mWaitingComponentArray.add((short) 1);  //main board
        mWaitingComponentArray.add((short) 2);  //host board
        mWaitingComponentArray.add((short) 3);  //SeDMP image
        mWaitingComponentArray.add((short) 4);  //SeDMP BSL
        mWaitingComponentArray.add((short) 5);  //SeDMP CNE
        mWaitingComponentArray.add((short) 6);  //RF module
        mWaitingComponentArray.add((short) 7);  //audio board
        mWaitingComponentArray.add((short) 8);  //DAB board
        mWaitingComponentArray.add((short) 9);  //FM board
        mWaitingComponentArray.add((short) 10); //CD
        mWaitingComponentArray.add((short) 11); //DAB/FM module
        mWaitingComponentArray.add((short) 12); //Bluetooth module

        //request the version of every component
        for(Short component: mWaitingComponentArray){
            // All 12 requests are sent without waiting for any replies.
            mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_GET_VERSION, component);
        }
    }

    /**
     * Every reply starts with a one-byte component ID. An empty array makes that read throw, so
     * nothing is stored and the component stays in the waiting list.
     */
    @Override
    public void settingDataArrived(int command, byte data[]) {
        ByteArrayInputStream byteInStream = new ByteArrayInputStream(data);
        DataInputStream dataInStream = new DataInputStream(byteInStream);

        try {
            // Masked to 0..255, so byte 0xFF gives 255 rather than -1.
            short component = (short) (dataInStream.readByte() & 0xFF);
            Log.d("AAMSettingDeviceInformation", "component " + component);

            switch (command) {
                case AATEnum.CMD_GET_VERSION: {
                    //for the actual component, a version string has been received
                    handleVersionDataArrived(component, dataInStream);
                    break;
                }
                case AATEnum.CMD_GET_DATE: {
                    //for the actual component, a release date string has been received
                    handleDateDataArrived(component, dataInStream);
                    break;
                }
                // Other commands are ignored after the component byte has been read.
                default: {
                    break;
                }
            }
        }
        catch(IOException exception){
            Log.e("AAMSettingDeviceInformation", "settingDataArrived exception");
        }
    }

    /**
     * Stores the version, then requests the date for the same ID, even for IDs outside 1 to 12. If
     * the string read throws, no date request is sent and that component is never finished by this
     * path.
     */
    private void handleVersionDataArrived(short component, DataInputStream dataInStream) throws IOException {
        //the version string is read and stored for the actual component
        String versionString = AATUtil.readString(dataInStream);
        Log.d("AAMSettingDeviceInformation", "version " + versionString);
        switch(component){
            case 1: {
                mVersionMain = versionString;
                break;
            }
            case 2: {
                mVersionHostBoard = versionString;
                break;
            }
            case 3: {
                mVersionSeDMPImage = versionString;
                break;
            }
            case 4: {
                mVersionSeDMPBSL = versionString;
                break;
            }
            case 5: {
                mVersionSeDMPCNE = versionString;
                break;
            }
            case 6: {
                mVersionRFModule = versionString;
                break;
            }
            case 7: {
                mVersionAudioBoard = versionString;
                break;
            }
            case 8: {
                mVersionDABBoard = versionString;
                break;
            }
            case 9: {
                mVersionFMBoard = versionString;
                break;
            }
            case 10: {
                mVersionCD = versionString;
                break;
            }
            case 11: {
                mVersionDABFMModule = versionString;
                break;
            }
            case 12: {
                mVersionBluetoothModule = versionString;
                break;
            }
            default:{
                break;
            }
        }
        //request the release date of the same component
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_GET_DATE, component);
    }

    /**
     * The date reply is the last step for a component, so it always counts toward completion, even
     * for an unknown ID.
     */
    private void handleDateDataArrived(short component, DataInputStream dataInStream) throws IOException {
        //the date string is read and stored for the actual component
        String dateString = AATUtil.readString(dataInStream);
        Log.d("AAMSettingDeviceInformation", "date " + dateString);
        switch(component){
            case 1: {
                mDateMain = dateString;
                break;
            }
            case 2: {
                mDateHostBoard = dateString;
                break;
            }
            case 3: {
                mDateSeDMPImage = dateString;
                break;
            }
            case 4: {
                mDateSeDMPBSL = dateString;
                break;
            }
            case 5: {
                mDateSeDMPCNE = dateString;
                break;
            }
            case 6: {
                mDateRFModule = dateString;
                break;
            }
            case 7: {
                mDateAudioBoard = dateString;
                break;
            }
            case 8: {
                mDateDABBoard = dateString;
                break;
            }
            case 9: {
                mDateFMBoard = dateString;
                break;
            }
            case 10: {
                mDateCD = dateString;
                break;
            }
            case 11: {
                mDateDABFMModule = dateString;
                break;
            }
            case 12: {
                mDateBluetoothModule = dateString;
                break;
            }
            default:{
                break;
            }
        }
        completeCurrentComponent();
    }

    /**
     * Any error, for any command, counts as one finished component. A failed version request
     * therefore never leads to a date request for that component.
     */
    @Override
    public void settingError(int command, short errorCode) {
        completeCurrentComponent();
    }

    private void completeCurrentComponent(){
        // The guard lets extra replies arrive after completion; remove(0) on an empty list would
        // throw.
        if(mWaitingComponentArray.size()>0){
            mWaitingComponentArray.remove(0); //request for this component is finished
            // Completion is only reached after 12 finished components, e.g. 11 dates and 1 error.
            mDataComplete = (mWaitingComponentArray.size() ==0 ); //we are complete, when all requests are finished
        }
    }
}
