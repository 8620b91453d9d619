package com.mellelin.emas.util;

import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMPlay;
import com.mellelin.emaslib.middleware.AAMPlaySeDMP;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceAuxInput;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

/**
 * This class provides the images representing the source types. It also provides the images for
 * the Online Services deriving from the played format.
 */
public class SourceImageProvider {

    /**
     * @param source the source
     * @return the source type image
     */
    public int getSourceImage(AAMSource source) {
        // The source must not be null. Capability 65 must be an AAMSourceAuxInput, since it is
        // cast below.
        switch (source.getCapabilityId()) {
        case AATEnum.CAP_ID_SRC_MY_FILES:
            return R.drawable.ic_source_local_tracks;
        case AATEnum.CAP_ID_SRC_UPNP:
            return R.drawable.ic_source_audio_server;
        case AATEnum.CAP_ID_SRC_IRADIO:
            return R.drawable.ic_source_internet_radio;
        case AATEnum.CAP_ID_SRC_IPOD:
            return R.drawable.ic_source_ipod;
        case AATEnum.CAP_ID_SRC_HC_LAST_PLAYED:
            return R.drawable.ic_source_last_music;
        case AATEnum.CAP_ID_SRC_PLAYLIST:
            return R.drawable.ic_source_playqueue;
        case AATEnum.CAP_ID_SRC_USB:
            return R.drawable.ic_source_usb;
        case AATEnum.CAP_ID_SRC_HC_FAVORITES:
            return R.drawable.ic_source_favorite;
        case AATEnum.CAP_ID_SRC_HC_SHORTCUTS:
            return R.drawable.ic_source_shortcuts;
        case AATEnum.CAP_ID_SRC_AIRABLE:
            return R.drawable.ic_source_online_services;
        case AATEnum.CAP_ID_SRC_CD_PLAYER:
            return R.drawable.ic_source_cd_player;
        case AATEnum.CAP_ID_SRC_BLUETOOTH:
            return R.drawable.ic_source_bluetooth;
        case AATEnum.CAP_ID_SRC_AUX_INPUT:
            return getAuxInputImage((AAMSourceAuxInput) source);
        case AATEnum.CAP_ID_SRC_FM_RADIO:
            return R.drawable.ic_source_fm_radio;
        case AATEnum.CAP_ID_SRC_DAB_RADIO:
            return R.drawable.ic_source_dab_radio;
        default:
            // Unknown capabilities do not fail; they are logged and shown with the favorite icon.
            Log.e("SourceScreen", "Unknown icon for CapID " + source.getCapabilityId());
            return R.drawable.ic_source_favorite;
        }
    }

    /**
     * @param auxSource the auxiliary input source
     * @return the image depending on the aux type of the input
     */
    protected int getAuxInputImage(AAMSourceAuxInput auxSource) {
        switch (auxSource.getAuxType()) {
        case 2:
        case 3:
        case 4:
            return R.drawable.ic_source_line_in_digital;
        default:
            return R.drawable.ic_source_line_in;
        }
    }

    /**
     * @param play the play that is currently played
     * @return the source type image for the given play
     */
    public int getPlayImage(AAMPlaySeDMP play) {
        AAMSource source = play.getCurrentSource();
        // A play without a current source gets the empty icon instead of failing.
        if (source == null) {
            return R.drawable.ic_play_empty;
        }
        // content browser 7 is the play queue
        if (play.getContentBrowser() == AAMEnum.CONTENT_BROWSER_FAVORITES) {
            return R.drawable.ic_play_playqueue;
        }
        switch (source.getCapabilityId()) {
        case AATEnum.CAP_ID_SRC_UPNP:
            return getUpnpPlayImage(play);
        case AATEnum.CAP_ID_SRC_IPOD:
            return R.drawable.ic_play_ipod;
        case AATEnum.CAP_ID_SRC_IRADIO:
            return R.drawable.ic_play_internet_radio;
        case AATEnum.CAP_ID_SRC_AIRABLE:
            return getAirableImage(play);
        case AATEnum.CAP_ID_SRC_USB:
            return R.drawable.ic_play_usb;
        case AATEnum.CAP_ID_SRC_PARTY:
            return R.drawable.ic_play_party;
        default:
            return R.drawable.ic_play_empty;
        }
    }

    /**
     * Capability 2 plays are split by isMyFile into local tracks and audio server tracks.
     */
    private int getUpnpPlayImage(AAMPlaySeDMP play) {
        if (play.isMyFile()) {
            return R.drawable.ic_play_local_tracks;
        }
        else {
            return R.drawable.ic_play_audio_server;
        }
    }

    /**
     * @param play the Online Services play
     * @return the image for the Online Services service of this play
     */
    protected int getAirableImage(AAMPlaySeDMP play) {
        switch (play.getAiabService()) {
        case 4:
            return R.drawable.ic_play_deezer;
        case 5:
            return R.drawable.ic_play_napster;
        case 6:
            return R.drawable.ic_play_qobuz;
        case 3:
            return R.drawable.ic_play_tidal;
        default:
            // Subclasses compare the result with ic_play_online_services to detect this fallback,
            // so the default must stay this drawable.
            return R.drawable.ic_play_online_services;
        }

    }

    /**
     * @param play the play
     * @return the image identifying the play for the Title bar only; -1 if no Title bar image shall be shown 
     */
    public int getPlayTitleImage(AAMPlay play) {
        // The base class never shows a title bar image; subclasses override this to return a
        // drawable.
        return -1;
    }
}
