/*
 * Gathers the int and string constants of a network control API in a class with no instance state:
 * command codes, error codes, and value groups such as track formats, view states, play states and
 * content browsers. In many groups an int code is paired with a _STR text by name alone, since the
 * two are not always adjacent or in value order. Texts such as "play", "browse", "none", "off" and
 * "password" recur across groups with different ints, so a text must be read with its group. Every
 * field is a constant variable, so code using it takes in the value when built and keeps it until
 * rebuilt.
 */
package com.mellelin.emaslib.netapi;

public class AANEnum {
	/**
	 * Sits one below the first command code, outside the run 70000 to 70062, so it can stand for a
	 * code that matches none of the commands below.
	 */
	public static final int CMD_UNKNOWN                     = 69999;
	/**
	 * Command codes run without gaps from 70000 up to 70062, one per constant in declaration
	 * order; a new command taking the next free value would be 70063, and reusing a value would
	 * make two commands indistinguishable.
	 */
	public static final int CMD_GET_API_VERSION             = 70000;
	public static final int CMD_REQUEST_API_VERSION         = 70001;
	public static final int CMD_PING                        = 70002;
	public static final int CMD_DISCONNECT                  = 70003;
	public static final int CMD_GET_VIEW_STATE              = 70004;
	public static final int CMD_REQUEST_CHANGE_VIEW_STATE   = 70005;
	public static final int CMD_GO_HOME                     = 70006;
	public static final int CMD_GET_ACTIVE_LIST             = 70007;
	public static final int CMD_GET_ROWS                    = 70008;
	public static final int CMD_PLAY_ROW                    = 70009;
	public static final int CMD_BROWSE_ROW                  = 70010;
	public static final int CMD_BROWSE_PARENT               = 70011;
	public static final int CMD_SEARCH_ROWS                 = 70012;
	public static final int CMD_GET_NOW_PLAYING             = 70013;
	public static final int CMD_PLAY                        = 70014;
	public static final int CMD_IS_PLAYING                  = 70015;
	public static final int CMD_STOP                        = 70016;
	public static final int CMD_IS_STOPPED                  = 70017;
	public static final int CMD_PAUSE                       = 70018;
	public static final int CMD_IS_PAUSED                   = 70019;
	public static final int CMD_NEXT                        = 70020;
	public static final int CMD_PREVIOUS                    = 70021;
	public static final int CMD_SCAN_INC                    = 70022;
	public static final int CMD_SCAN_DEC                    = 70023;
	public static final int CMD_IS_SCANNING                 = 70024;
	public static final int CMD_STOP_SCAN                   = 70025;
	public static final int CMD_SET_REPEAT                  = 70026;
	public static final int CMD_SET_RANDOM                  = 70027;
	public static final int CMD_GET_REPEAT                  = 70028;
	public static final int CMD_GET_RANDOM                  = 70029;
	public static final int CMD_GET_VALID_TRANSPORT_CONTROLS= 70030;
	public static final int CMD_SET_VOLUME                  = 70031;
	public static final int CMD_GET_VOLUME                  = 70032;
	public static final int CMD_SET_MUTE                    = 70033;
	public static final int CMD_GET_MUTE                    = 70034;
	public static final int CMD_GET_ACTIVE_MESSAGE          = 70035;
	public static final int CMD_ACKNOWLEDGE_MESSAGE         = 70036;
	public static final int CMD_GET_BRIDGE_CO_APP_VERSIONS  = 70037;
	public static final int CMD_GET_NETWORK_CONNECTION_STATUS = 70038;
	public static final int CMD_GET_MAC_ADDRESS             = 70039;
	public static final int CMD_SET_HEARBEAT_TIMEOUT        = 70040;
	public static final int CMD_DEBUG_GET_MODULE_LIST       = 70041;
	public static final int CMD_DEBUG_SET_LEVEL             = 70042;
	public static final int CMD_TUNNEL_TO_HOST              = 70043;
	public static final int CMD_TUNNEL_FROM_HOST            = 70044;
	public static final int CMD_UNSOLICITED_GET_NOW_PLAYING = 70045;
	public static final int CMD_DEBUG_MESSAGE               = 70046;
	public static final int CMD_XML_PARSER                  = 70047;
	public static final int CMD_STORE_FAVOURITES_TO_FLASH   = 70048;
	public static final int CMD_ADD_LIST_ITEM_TO_FAVOURITES = 70049;
	public static final int CMD_ADD_NOW_PLAYING_TO_FAVOURITES = 70050;
	public static final int CMD_ADD_URI_TO_FAVOURITES       = 70051;
	public static final int CMD_CLEAR_FAVOURITES            = 70052;
	public static final int CMD_REMOVE_ITEM_FROM_FAVOURITES = 70053;
	public static final int CMD_GET_FAVOURITES_ITEMS        = 70054;
	public static final int CMD_GET_FAVOURITES_STATUS       = 70055;
	public static final int CMD_SET_SEEK2TIME               = 70056;
	public static final int CMD_GET_UPNP_MEDIA_RENDERER_LIST= 70057;
	public static final int CMD_UPNP_MEDIA_RENDERER_LIST_CHANGED = 70058;
	public static final int CMD_PM_CLIENT_CONTROL           = 70059;
	public static final int CMD_GET_ACTIVE_FORM             = 70060;
	public static final int CMD_ACKNOWLEDGE_FORM            = 70061;
	public static final int CMD_INVOKE_ITEM_ACTION          = 70062;

	/**
	 * These two values, 1 and 2, are the same as ERROR_NO_CONNECTION and ERROR_WRONG_COMMAND and
	 * as codes in several other groups, so an int alone does not say which of them it is; the
	 * surrounding call decides.
	 */
	public static final int PM_START_PLAYBACK               = 1;
    public static final int PM_STOP_PLAYBACK                = 2;

	/**
	 * Error codes run from 0 through 14 without gaps, with ERROR_NONE at 0, so a result of 0 is
	 * the no-error case.
	 */
	public static final int ERROR_NONE                      = 0;
	public static final int ERROR_NO_CONNECTION             = 1;
	public static final int ERROR_WRONG_COMMAND             = 2;
	public static final int ERROR_INVALID_HOST              = 3;
	public static final int ERROR_INVALID_PORT              = 4;
	public static final int ERROR_INVALID_PARAM             = 5;
	public static final int ERROR_INVALID_VIEW_STATE        = 6;
	public static final int ERROR_INVALID_LIST_HANDLE       = 7;
	public static final int ERROR_INVALID_ROW               = 8;
	public static final int ERROR_INVALID_FROM_ROW          = 9;
	public static final int ERROR_INVALID_TO_ROW            = 10;
	public static final int ERROR_INVALID_REPEAT_MODE       = 11;
	public static final int ERROR_SEND_BUFFER_FULL          = 12;
	public static final int ERROR_INVALID_FAV_POS           = 13;
	public static final int ERROR_COMMAND_IGNORED           = 14;
	/**
	 * Timeout is set apart at 255 rather than following 14, so the values 15 to 254 stay free and
	 * a code added after 14 does not collide with it.
	 */
	public static final int ERROR_TIMEOUT                   = 255;

	/**
	 * Search types have no unknown entry: 0 is a real mode, CONTAIN, so an int field left at its
	 * default 0 already selects contain matching.
	 */
	public static final String SEARCH_TYPE_CONTAIN_STR      = "contain";
	public final static int SEARCH_TYPE_CONTAIN             = 0;
	public static final String SEARCH_TYPE_BEGIN_STR        = "begin";
	public final static int SEARCH_TYPE_BEGIN               = 1;
	public static final String SEARCH_TYPE_EQUAL_STR        = "equal";
	public final static int SEARCH_TYPE_EQUAL               = 2;

	/**
	 * UNKNOWN is the only track type without a _STR text, so a mapping from text to code built
	 * from these constants has no entry that yields 0 and must fall back to it separately.
	 */
	public final static int TRACK_TYPE_UNKNOWN              = 0;
	public static final String TRACK_TYPE_AUDIO_STR         = "audio";
	public static final int TRACK_TYPE_AUDIO                = 1;
	public static final String TRACK_TYPE_PICTURE_STR       = "picture";
	public final static int TRACK_TYPE_PICTURE              = 2;
	public static final String TRACK_TYPE_VIDEO_STR         = "video";
	public final static int TRACK_TYPE_VIDEO                = 3;

	/**
	 * Track formats cover each value from 0 to 11 exactly once, but not in declaration order.
	 * Unlike other groups, UNKNOWN here has a text, "unknown", and every other format text is
	 * upper case.
	 */
	public static final String TRACK_FORMAT_UNKNOWN_STR     = "unknown";
	public final static int TRACK_FORMAT_UNKNOWN            = 0;
	public static final String TRACK_FORMAT_MP3_STR         = "MP3";
	public final static int TRACK_FORMAT_MP3                = 1;
	public static final String TRACK_FORMAT_FLAC_STR        = "FLAC";
	public final static int TRACK_FORMAT_FLAC               = 2;
	public static final String TRACK_FORMAT_WMA_STR         = "WMA";
	public final static int TRACK_FORMAT_WMA                = 3;
	public static final String TRACK_FORMAT_AAC_STR         = "AAC";
	public final static int TRACK_FORMAT_AAC                = 5;
	public static final String TRACK_FORMAT_OGG_STR         = "OGG";
	public final static int TRACK_FORMAT_OGG                = 6;
	public static final String TRACK_FORMAT_WAV_STR         = "WAV";
	public static final int TRACK_FORMAT_WAV                = 7;
	/**
	 * MP4's text is declared here, before AIFF, while its int, 10, is declared further down after
	 * PCM.
	 */
	public static final String TRACK_FORMAT_MP4_STR         = "MP4";
	public static final int TRACK_FORMAT_AIFF               = 8; 
	public static final String TRACK_FORMAT_AIFF_STR        = "AIFF";
	public static final int TRACK_FORMAT_ALAC               = 9; 
	public static final String TRACK_FORMAT_ALAC_STR        = "ALAC";
	/**
	 * PCM is 4, filling the gap left between WMA at 3 and AAC at 5 even though it is declared
	 * after ALAC at 9, so picking the next free format code means checking the values, not the
	 * last line.
	 */
	public static final String TRACK_FORMAT_PCM_STR         = "PCM";
	public final static int TRACK_FORMAT_PCM                = 4;
	public static final int TRACK_FORMAT_MP4                = 10; 
	public static final String TRACK_FORMAT_DSD_STR         = "DSD";
	public static final int TRACK_FORMAT_DSD                = 11; 

    /**
     * Wireless security modes run 0 to 8 with NONE at 0; the texts are lower case and keep their
     * parentheses and plus signs. The text for 8, "wpa2-psk-aes(ccmp)+tkip", extends the text for
     * 6 with "+tkip", and 7 extends 5 the same way, so a prefix test on the text for 5 or 6
     * matches two modes.
     */
    public static final String WIRELESS_SECURITY_NONE_STR   = "none";
    public final static int WIRELESS_SECURITY_NONE           = 0;
    public static final String WIRELESS_SECURITY_WEP_STR    = "wep";
    public final static int WIRELESS_SECURITY_WEP            = 1;
    public static final String WIRELESS_SECURITY_WPA_PSK_TKIP_STR = "wpa-psk-tkip";
    public final static int WIRELESS_SECURITY_WPA_PSK_TKIP   = 2;
    public static final String WIRELESS_SECURITY_WPA2_PSK_TKIP_STR = "wpa2-psk-tkip";
    public final static int WIRELESS_SECURITY_WPA2_PSK_TKIP  = 3;
    public static final String WIRELESS_SECURITY_WPA_PSK_AES_OCB_STR = "wpa-psk-aes(ocb)";
    public final static int WIRELESS_SECURITY_WPA_PSK_AES_OCB  = 4;
    public static final String WIRELESS_SECURITY_WPA_PSK_AES_CCMP_STR = "wpa-psk-aes(ccmp)";
    public final static int WIRELESS_SECURITY_WPA_PSK_AES_CCMP  = 5;
    public static final String WIRELESS_SECURITY_WPA2_PSK_AES_CCMP_STR = "wpa2-psk-aes(ccmp)";
    public final static int WIRELESS_SECURITY_WPA2_PSK_AES_CCMP = 6;
    public static final String WIRELESS_SECURITY_WPA_PSK_AES_CCMP_TKIP_STR = "wpa-psk-aes(ccmp)+tkip";
    public final static int WIRELESS_SECURITY_WPA_PSK_AES_CCMP_TKIP = 7;
    public static final String WIRELESS_SECURITY_WPA2_PSK_AES_CCMP_TKIP_STR = "wpa2-psk-aes(ccmp)+tkip";
    public final static int WIRELESS_SECURITY_WPA2_PSK_AES_CCMP_TKIP = 8;

    /**
     * View-state transactions start at 1 with 0 as an untexted unknown; their "play" and "browse"
     * texts equal those of VIEW_STATE_PLAY and VIEW_STATE_BROWSE, yet browse is 2 here and 0
     * there.
     */
    public final static int VIEW_STATE_TRANSACTION_UNKNOWN          = 0;
    public static final String VIEW_STATE_TRANSACTION_PLAY_STR      = "play";
    public final static int VIEW_STATE_TRANSACTION_PLAY             = 1;
    public static final String VIEW_STATE_TRANSACTION_BROWSE_STR    = "browse";
    public final static int VIEW_STATE_TRANSACTION_BROWSE           = 2;
    public static final String VIEW_STATE_TRANSACTION_INPUT_CHANGE_STR = "input_change";
    public final static int VIEW_STATE_TRANSACTION_INPUT_CHANGE     = 3;

    /**
     * Form item types run 1 to 3 after an untexted unknown at 0; the text "password" is also
     * EDIT_TYPE_PASSWORD_STR, whose int is 1 rather than 2.
     */
    public final static int FORM_ITEM_TYPE_UNKNOWN                  = 0;
    public static final String FORM_ITEM_TYPE_TEXT_STR              = "text";
    public final static int FORM_ITEM_TYPE_TEXT                     = 1;
    public static final String FORM_ITEM_TYPE_PASSWORD_STR          = "password";
    public final static int FORM_ITEM_TYPE_PASSWORD                 = 2;
    public static final String FORM_ITEM_TYPE_SELECT_STR            = "select";
    public final static int FORM_ITEM_TYPE_SELECT                   = 3;

    /**
     * Form button types run 1 to 4 with an untexted unknown at 0, the same layout as the form item
     * types above.
     */
    public final static int FORM_BUTTON_TYPE_UNKNOWN                = 0;
    public static final String FORM_BUTTON_TYPE_SUBMIT_STR          = "submit";
    public final static int FORM_BUTTON_TYPE_SUBMIT                 = 1;
    public static final String FORM_BUTTON_TYPE_CANCEL_STR          = "cancel";
    public final static int FORM_BUTTON_TYPE_CANCEL                 = 2;
    public static final String FORM_BUTTON_TYPE_FORWARD_STR         = "forward";
    public final static int FORM_BUTTON_TYPE_FORWARD                = 3;
    public static final String FORM_BUTTON_TYPE_BACKWARD_STR        = "backward";
    public final static int FORM_BUTTON_TYPE_BACKWARD               = 4;

	/**
	 * View states are declared out of numeric order: BROWSE is 0, PLAY 1, MESSAGE 2, TRANSITION 3,
	 * SETUP 4 and FORM 5. With BROWSE at 0 and no unknown entry, an int field left at its default
	 * 0 reads as browse.
	 */
	public final static int VIEW_STATE_PLAY                         = 1;
	public static final String VIEW_STATE_PLAY_STR                  = "play";
	public final static int VIEW_STATE_BROWSE                       = 0;
	public static final String VIEW_STATE_BROWSE_STR                = "browse";
	/**
	 * Its text "transition" is also PLAY_STATE_TRANSITION_STR, whose int is 4, not 3.
	 */
	public final static int VIEW_STATE_TRANSITION                   = 3;
	public static final String VIEW_STATE_TRANSITION_STR            = "transition";
	public final static int VIEW_STATE_SETUP                        = 4;
	public static final String VIEW_STATE_SETUP_STR                 = "setup";
	public final static int VIEW_STATE_FORM  		                = 5;
	public static final String VIEW_STATE_FORM_STR                  = "form";
	public final static int VIEW_STATE_MESSAGE                      = 2;
	public static final String VIEW_STATE_MESSAGE_STR               = "message";
	
	/**
	 * Edit types run 0 to 5 with STRING at 0 and no unknown entry; the IP address text is
	 * "ipaddress", with no separator.
	 */
	public final static int EDIT_TYPE_STRING                        = 0;
	public static final String EDIT_TYPE_STRING_STR                 = "string";
	public final static int EDIT_TYPE_PASSWORD                      = 1;
	public static final String EDIT_TYPE_PASSWORD_STR               = "password";
	public final static int EDIT_TYPE_NUMBER                        = 2;
	public static final String EDIT_TYPE_NUMBER_STR                 = "number";
	public final static int EDIT_TYPE_IP_ADDRESS                    = 3;
	public static final String EDIT_TYPE_IP_ADDRESS_STR             = "ipaddress";
	public final static int EDIT_TYPE_EXECUTE                       = 4;
	public final static String EDIT_TYPE_EXECUTE_STR                = "execute";
	public final static int EDIT_TYPE_OAUTH                         = 5;
	public final static String EDIT_TYPE_OAUTH_STR                  = "oauth";
	
	/**
	 * Connection type 0, NONE, has its own text "none", which is also WIRELESS_SECURITY_NONE_STR
	 * at the same value 0.
	 */
	public final static int CONNECTION_TYPE_NONE                    = 0;
	public final static String CONNECTION_TYPE_NONE_STR             = "none";
	public final static int CONNECTION_TYPE_WIRED                   = 1;
	public final static String CONNECTION_TYPE_WIRED_STR            = "wired";
	public final static int CONNECTION_TYPE_WIRELESS                = 2;
	public final static String CONNECTION_TYPE_WIRELESS_STR         = "wireless";
	
	// constants for play state
	public final static int PLAY_STATE_UNKNOWN                      = 0;
	/**
	 * Play states keep 0 as an untexted unknown; the scan texts "scaninc" and "scandec" drop the
	 * underscore the constant names carry, and "play" here goes with 2 while VIEW_STATE_PLAY is 1.
	 */
	public final static int PLAY_STATE_STOP                         = 1;
	public final static String PLAY_STATE_STOP_STR                  = "stop";
	public final static int PLAY_STATE_PLAY                         = 2;
	public final static String PLAY_STATE_PLAY_STR                  = "play";
	public final static int PLAY_STATE_PAUSE                        = 3;
	public final static String PLAY_STATE_PAUSE_STR                 = "pause";
	public final static int PLAY_STATE_TRANSITION                   = 4;
	public final static String PLAY_STATE_TRANSITION_STR            = "transition";
	public final static int PLAY_STATE_SCAN_INC                     = 5;
	public final static String PLAY_STATE_SCAN_INC_STR              = "scaninc";
	public final static int PLAY_STATE_SCAN_DEC                     = 6;
	public final static String PLAY_STATE_SCAN_DEC_STR              = "scandec";

	// constants for RandomMode
	public final static int  RANDOM_MODE_UNKNOWN                    = 0;
	/**
	 * Random mode has only ints, no texts, and uses 1 for off and 2 for on with 0 as unknown, so
	 * it cannot be read as a boolean where 0 means false.
	 */
	public final static int  RANDOM_MODE_OFF                        = 1;
	public final static int  RANDOM_MODE_ON                         = 2;
	
	// constants for RepeatMode
	public static final int REPEAT_MODE_UNKNOWN                     = 0;
	/**
	 * Repeat modes use the same layout as random mode, 0 unknown and 1 off; SINGLE's text is
	 * "one", not the constant's name.
	 */
	public static final int REPEAT_MODE_OFF                         = 1;
    public static final String REPEAT_MODE_OFF_STR                  = "off";
    public static final int REPEAT_MODE_SINGLE                      = 2;
    public static final String REPEAT_MODE_SINGLE_STR               = "one";
    public static final int REPEAT_MODE_ALL                         = 3;
    public static final String REPEAT_MODE_ALL_STR                  = "all";
    
    // constants for UpnP class
    public static final int UPNP_CLASS_UNKNOWN                      = 0;
    /**
     * UPnP classes 0 to 9 carry no texts, so any mapping from a string to these values has to be
     * kept outside this class.
     */
    public static final int UPNP_CLASS_CONTAINER                    = 1;
    public static final int UPNP_CLASS_AUDIO                        = 2;
    public static final int UPNP_CLASS_MUSIC_TRACK                  = 3;
    public static final int UPNP_CLASS_MUSIC_ALBUM                  = 4;
    public static final int UPNP_CLASS_PLAYLIST                     = 5;
    public static final int UPNP_CLASS_GENRE                        = 6;
    public static final int UPNP_CLASS_ARTIST                       = 7;
    public static final int UPNP_CLASS_IMAGE                        = 8;
    public static final int UPNP_CLASS_FOLDER                       = 9;
    
    // constants for debug level
    public static final int DEBUG_LEVEL_OFF                         = 0;
    /**
     * Debug levels rise in the declared order from OFF at 0 to EXTRA at 6, so their ints can be
     * compared directly, e.g. INFO at 4 is greater than WARNING at 3.
     */
    public static final int DEBUG_LEVEL_FATAL                       = 1;
    public static final int DEBUG_LEVEL_ERROR                       = 2;
    public static final int DEBUG_LEVEL_WARNING                     = 3;
    public static final int DEBUG_LEVEL_INFO                        = 4;
    public static final int DEBUG_LEVEL_VERBOSE                     = 5;
    public static final int DEBUG_LEVEL_EXTRA                       = 6;
    /**
     * The texts are listed in a block after all the ints rather than beside them, in the same OFF
     * to EXTRA order, so each pairs with the int of the same name; "off" is also
     * REPEAT_MODE_OFF_STR, where it goes with 1, not 0.
     */
    public static final String DEBUG_LEVEL_OFF_STR                  = "off";
    public static final String DEBUG_LEVEL_FATAL_STR                = "fatal";
    public static final String DEBUG_LEVEL_ERROR_STR                = "error";
    public static final String DEBUG_LEVEL_WARNING_STR              = "warning";
    public static final String DEBUG_LEVEL_INFO_STR                 = "info";
    public static final String DEBUG_LEVEL_VERBOSE_STR              = "verbose";
    public static final String DEBUG_LEVEL_EXTRA_STR                = "extra";
    
    /**
     * Holds 1, the same value as ERROR_NO_CONNECTION, so the two cannot both be case labels of one
     * switch, which Java rejects as duplicate labels.
     */
    public final static int ERROR_CMD_NEXT_NOT_SUPPORTED           = 1;

	// constants for content browser
    public static final int CONTENT_BROWSER_UNKNOWN                 = 0;
    /**
     * Content browsers run 1 to 25 without gaps after UNKNOWN at 0, which alone has no text; the
     * texts mix lower case, capitals and spaces, such as "home", "FM Tuner" and "MRSDB", so a
     * case-sensitive comparison must match them exactly as written.
     */
    public static final int CONTENT_BROWSER_HOME                    = 1;
    public static final String CONTENT_BROWSER_HOME_STR             = "home";
    public static final int CONTENT_BROWSER_USB                     = 2;
    public static final String CONTENT_BROWSER_USB_STR              = "usb";
    public static final int CONTENT_BROWSER_IPOD                    = 3;
    public static final String CONTENT_BROWSER_IPOD_STR             = "ipod";
    public static final int CONTENT_BROWSER_IRADIO                  = 4;
    public static final String CONTENT_BROWSER_IRADIO_STR           = "iradio";
    public static final int CONTENT_BROWSER_UPNP                    = 5;
    public static final String CONTENT_BROWSER_UPNP_STR             = "upnp";
    public static final int CONTENT_BROWSER_FM_TUNER                = 6;
    public static final String CONTENT_BROWSER_FM_TUNER_STR         = "FM Tuner";
    public static final int CONTENT_BROWSER_FAVORITES               = 7;
    public static final String CONTENT_BROWSER_FAVORITES_STR        = "favorites";
    public static final int CONTENT_BROWSER_PRESETS                 = 8;
    public static final String CONTENT_BROWSER_PRESETS_STR          = "Presets";
    public static final int CONTENT_BROWSER_HISTORY                 = 9;
    public static final String CONTENT_BROWSER_HISTORY_STR          = "History";
    public static final int CONTENT_BROWSER_CONFIG                  = 10;
    public static final String CONTENT_BROWSER_CONFIG_STR           = "Config";
    public static final int CONTENT_BROWSER_ZAPPA                   = 11;
    public static final String CONTENT_BROWSER_ZAPPA_STR            = "Zappa";
    public static final int CONTENT_BROWSER_MRSDB                   = 12;
    public static final String CONTENT_BROWSER_MRSDB_STR            = "MRSDB";
    public static final int CONTENT_BROWSER_ALARM                   = 13;
    public static final String CONTENT_BROWSER_ALARM_STR            = "Alarm";
    public static final int CONTENT_BROWSER_RHAPSODY                = 14;
    public static final String CONTENT_BROWSER_RHAPSODY_STR         = "RHAPSODY";
    public static final int CONTENT_BROWSER_SEARCH                  = 15;
    public static final String CONTENT_BROWSER_SEARCH_STR           = "Search";
    public static final int CONTENT_BROWSER_IPOD_VIDEO              = 16;
    public static final String CONTENT_BROWSER_IPOD_VIDEO_STR       = "iPod Video";
    public static final int CONTENT_BROWSER_PODCAST                 = 17;
    public static final String CONTENT_BROWSER_PODCAST_STR          = "Podcast";
    public static final int CONTENT_BROWSER_SIRIUS                  = 18;
    public static final String CONTENT_BROWSER_SIRIUS_STR           = "Sirius";
    public static final int CONTENT_BROWSER_NAPSTER                 = 19;
    public static final String CONTENT_BROWSER_NAPSTER_STR          = "Napster";
    public static final int CONTENT_BROWSER_YOU_TUBE                = 20;
    public static final String CONTENT_BROWSER_YOU_TUBE_STR         = "You Tube";
    public static final int CONTENT_BROWSER_FLICKR                  = 21;
    public static final String CONTENT_BROWSER_FLICKR_STR           = "Flickr";
    public static final int CONTENT_BROWSER_ALARM_LIB_BROWSER       = 22;
    public static final String CONTENT_BROWSER_ALARM_LIB_BROWSER_STR= "Alarm Lib Browser";
    public static final int CONTENT_BROWSER_PLAYLIST                = 23;
    /**
     * PLAYLIST's text is "Playqueue", not the constant's name.
     */
    public static final String CONTENT_BROWSER_PLAYLIST_STR         = "Playqueue";
    public static final int CONTENT_BROWSER_AIRPLAY                 = 24;
    public static final String CONTENT_BROWSER_AIRPLAY_STR          = "Airplay";
    public static final int CONTENT_BROWSER_AIRABLE                 = 25;
    /**
     * The text "airable" is also AIAB_SERVICE_AIRABLE_STR below, whose int is 1, not 25.
     */
    public static final String CONTENT_BROWSER_AIRABLE_STR          = "airable";

    /**
     * AIAB item types run 1 to 9 after an untexted unknown at 0.
     */
    public static final int AIAB_TYPE_UNKNOWN                       = 0;
    public static final int AIAB_TYPE_TRACK                         = 1;
    public static final String AIAB_TYPE_TRACK_STR                  = "track";
    public static final int AIAB_TYPE_FEED                          = 2;
    public static final String AIAB_TYPE_FEED_STR                   = "feed";
    public static final int AIAB_TYPE_EPISODE                       = 3;
    /**
     * The episode text "feed.episode" begins with FEED_STR, so a startsWith("feed") test is true
     * for both 2 and 3, while an equals test tells them apart.
     */
    public static final String AIAB_TYPE_EPISODE_STR                = "feed.episode";
    public static final int AIAB_TYPE_RADIO                         = 4;
    public static final String AIAB_TYPE_RADIO_STR                  = "radio";
    public static final int AIAB_TYPE_STREAM                        = 5;
    public static final String AIAB_TYPE_STREAM_STR                 = "stream";
    public static final int AIAB_TYPE_SERVICE                       = 6;
    public static final String AIAB_TYPE_SERVICE_STR                = "service";
    public static final int AIAB_TYPE_PROGRAM                       = 7;
    public static final String AIAB_TYPE_PROGRAM_STR                = "program";
    public static final int AIAB_TYPE_PLAYLIST                      = 8;
    public static final String AIAB_TYPE_PLAYLIST_STR               = "playlist";
    public static final int AIAB_TYPE_ALBUM                         = 9;
    public static final String AIAB_TYPE_ALBUM_STR                  = "album";

    /**
     * Service ids run 1 to 6 after an untexted unknown at 0; NAPSTER's text here is lower-case
     * "napster", whereas CONTENT_BROWSER_NAPSTER_STR is "Napster" with int 19.
     */
    public static final int AIAB_SERVICE_UNKNOWN                    = 0;
    public static final int AIAB_SERVICE_AIRABLE                    = 1;
    public static final String AIAB_SERVICE_AIRABLE_STR             = "airable";
    public static final int AIAB_SERVICE_WIMP                       = 2;
    /**
     * WIMP's text keeps mixed case, "WiMP", unlike the other service texts, which are all lower
     * case.
     */
    public static final String AIAB_SERVICE_WIMP_STR                = "WiMP";
    public static final int AIAB_SERVICE_TIDAL                      = 3;
    public static final String AIAB_SERVICE_TIDAL_STR               = "tidal";
    public static final int AIAB_SERVICE_DEEZER                     = 4;
    public static final String AIAB_SERVICE_DEEZER_STR              = "deezer";
    public static final int AIAB_SERVICE_NAPSTER                    = 5;
    public static final String AIAB_SERVICE_NAPSTER_STR             = "napster";
    public static final int AIAB_SERVICE_QOBUZ                      = 6;
    public static final String AIAB_SERVICE_QOBUZ_STR               = "qobuz";
}
