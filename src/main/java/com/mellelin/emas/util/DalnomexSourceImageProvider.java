/*
 * Picks image resources for sources and plays, refining the SourceImageProvider choices and adding
 * title-bar images, which the base class never supplies because it always returns -1. Aux inputs
 * get three images instead of two. Online-services plays that the base maps to its generic image
 * are refined by play type. getPlayTitleImage checks the play-queue browser first, then online
 * services, then capability, and passes unknown capabilities to the base, which yields -1.
 */
package com.mellelin.emas.util;

import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMPlay;
import com.mellelin.emaslib.middleware.AAMPlaySeDMP;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceAuxInput;
import com.mellelin.emaslib.tunneling.AATEnum;

/**
 * This class is similar to the SourceImageProvider with more specific graphics.
 */
public class DalnomexSourceImageProvider extends SourceImageProvider {
    
    /**
     * Aux types 2 and 4 share the digital image, and type 3 gets its own optical image, whereas
     * the base maps 2, 3 and 4 to one image. Any other type gets the plain line-in image.
     */
    @Override
    protected int getAuxInputImage(AAMSourceAuxInput auxSource) {
        switch (auxSource.getAuxType()) {
        case 2:
        case 4:
            return R.drawable.ic_source_line_in_digital;
        case 3:
            return R.drawable.ic_source_line_in_digital_optical;
        default:
            return R.drawable.ic_source_line_in;
        }
    }

    /**
     * Starts from the base result, so a service the base recognises (3, 4, 5, 6) keeps its image
     * whatever the type. Only the generic fallback is refined: for example, service 7 with type 5
     * gives the radio image, and with type 1 it stays generic.
     */
    @Override
    protected int getAirableImage(AAMPlaySeDMP play) {
        int id = super.getAirableImage(play);
        if (id == R.drawable.ic_play_online_services) {
            switch (play.getAiabType()) {
            case 5:
                return R.drawable.ic_play_airable_radio;
            case 3:
                return R.drawable.ic_play_airable_podcast;
            }
        }
        return id;
    }

    /**
     * Returns -1 when no title image is to be shown. For an AAMPlaySeDMP whose browser matches
     * CONTENT_BROWSER_FAVORITES, the result depends only on the favourite number (non-zero gives
     * the queue image, zero gives -1), whatever the source. A non-DMP play on the online-services
     * capability falls through to the switch and ends at the base class's -1.
     */
    @Override
    public int getPlayTitleImage(AAMPlay play) {
        AAMSource source = play.getCurrentSource();
        if (source == null) {
            return -1;
        }
        if (play instanceof AAMPlaySeDMP) {
            AAMPlaySeDMP playDmp = (AAMPlaySeDMP) play;
            // content browser 7 is the play queue
            if (playDmp.getContentBrowser() == AAMEnum.CONTENT_BROWSER_FAVORITES) {
                int fav = playDmp.getFavNumber();
                if (fav != 0) {
                    return R.drawable.ic_titlebar_queue;
                }
                else {
                    return -1;
                }
            }
            // capability 6 is the Online Services source
            if (source.getCapabilityId() == AATEnum.CAP_ID_SRC_AIRABLE) {
                return getAirableTitleImage(playDmp);
            }
        }
        switch (source.getCapabilityId()) {
        case AATEnum.CAP_ID_SRC_UPNP:
            return R.drawable.ic_titlebar_audio_server;
        case AATEnum.CAP_ID_SRC_CD_PLAYER:
            return R.drawable.ic_titlebar_cd_player;
        case AATEnum.CAP_ID_SRC_USB:
            return R.drawable.ic_titlebar_usb;
        case AATEnum.CAP_ID_SRC_IPOD:
            return R.drawable.ic_titlebar_ipod;
        case AATEnum.CAP_ID_SRC_IRADIO:
            return R.drawable.ic_titlebar_internet_radio;
        case AATEnum.CAP_ID_SRC_BLUETOOTH:
            return R.drawable.ic_titlebar_bluetooth;
        case AATEnum.CAP_ID_SRC_AUX_INPUT:
            // The cast requires aux-capability sources to be AAMSourceAuxInput instances; anything
            // else throws ClassCastException.
            return getAuxInputTitleImage((AAMSourceAuxInput) source);
        case AATEnum.CAP_ID_SRC_FM_RADIO:
            return R.drawable.ic_titlebar_fm_radio;
        case AATEnum.CAP_ID_SRC_DAB_RADIO:
            return R.drawable.ic_titlebar_dab_radio;
        default:
            return super.getPlayTitleImage(play);
        }
    }
    
    /**
     * The service is checked before the type. Service 3 with type 5 gives the service 3 image, not
     * the radio image. Only unmatched services fall to the type switch, and unmatched types there
     * give -1.
     */
    private int getAirableTitleImage(AAMPlaySeDMP playDmp) {
        switch (playDmp.getAiabService()) {
        case 3:
            return R.drawable.ic_titlebar_tidal;
        case 4:
            return R.drawable.ic_titlebar_deezer;
        }
        switch (playDmp.getAiabType()) {
        case 5:
            return R.drawable.ic_titlebar_airable_radio;
        case 3:
            return R.drawable.ic_titlebar_airable_podcast;
        default:
            return -1;
        }
    }

    /**
     * Same type mapping as getAuxInputImage, using the title-bar image set.
     */
    private int getAuxInputTitleImage(AAMSourceAuxInput auxSource) {
        switch (auxSource.getAuxType()) {
        case 2:
        case 4:
            return R.drawable.ic_titlebar_line_in_digital;
        case 3:
            return R.drawable.ic_titlebar_line_in_digital_optical;
        default:
            return R.drawable.ic_titlebar_line_in;
        }
    }

}
