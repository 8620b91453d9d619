/*
 * Gives readable names to raw int, short, byte and String codes for playback, connection,
 * browsing, messages, forms, updates and remote identification, so callers can compare a received
 * value against a named field, as in a switch on a track's type. The class has no methods and
 * holds no state. Every field is a static final constant with a literal initializer, which makes
 * it a compile-time constant: the compiler copies the value into each class that uses it, so a
 * changed value only takes effect there once that class is recompiled. Each group numbers its
 * values on its own, so the same number means unrelated things in different groups.
 */
package com.mellelin.emaslib.middleware;

/**
 * This class contains hardcoded constants.
 * The constants give better symbol names to raw values, e.g.:
 *   switch (track1.type) {
 *     case AAMEnum.TRACK_TYPE_AUDIO: ...}
 */
public class AAMEnum
{
	/**
	 * Speed codes run without gaps from 1 to 10, and 0 is kept for an unknown speed. A received
	 * value can therefore be range-checked as 1 to 10 before it is used. Nothing in this class
	 * maps a code to an actual rate.
	 */
	public static final int   SEEK_SPEED_UNKNOWN                                         =  0;
	public static final int   SEEK_SPEED1                                                =  1;
	public static final int   SEEK_SPEED2                                                =  2;
	public static final int   SEEK_SPEED3                                                =  3;
	public static final int   SEEK_SPEED4                                                =  4;
	public static final int   SEEK_SPEED5                                                =  5;
	public static final int   SEEK_SPEED6                                                =  6;
	public static final int   SEEK_SPEED7                                                =  7;
	public static final int   SEEK_SPEED8                                                =  8;
	public static final int   SEEK_SPEED9                                                =  9;
	public static final int   SEEK_SPEED10                                               = 10;

	/**
	 * UPnP class codes 0 to 9 are local to this group, with 0 for unknown. An int field left at
	 * Java's default of 0 therefore reads as UPNP_CLASS_UNKNOWN, not as a real class.
	 */
	public static final int   UPNP_CLASS_UNKNOWN                                         =  0;
	public static final int   UPNP_CLASS_CONTAINER                                       =  1;
	public static final int   UPNP_CLASS_AUDIO                                           =  2;
	public static final int   UPNP_CLASS_MUSIC_TRACK                                     =  3;
	public static final int   UPNP_CLASS_MUSIC_ALBUM                                     =  4;
	public static final int   UPNP_CLASS_PLAYLIST                                        =  5;
	public static final int   UPNP_CLASS_GENRE                                           =  6;
	public static final int   UPNP_CLASS_ARTIST                                          =  7;
	public static final int   UPNP_CLASS_IMAGE                                           =  8;
	public static final int   UPNP_CLASS_FOLDER                                          =  9;

	/**
	 * These service codes (1 to 6) and the AIAB_TYPE codes below both use 0 for unknown but are
	 * otherwise unrelated. A service code of 3 and a type code of 3 name different things, so keep
	 * track of which group a value came from.
	 */
	public static final int   AIAB_SERVICE_UNKNOWN                                       =  0;
	public static final int   AIAB_SERVICE_AIRABLE                                       =  1;
	public static final int   AIAB_SERVICE_WIMP                                          =  2;
	public static final int   AIAB_SERVICE_TIDAL                                         =  3;
	public static final int   AIAB_SERVICE_DEEZER                                        =  4;
	public static final int   AIAB_SERVICE_NAPSTER                                       =  5;
	public static final int   AIAB_SERVICE_QOBUZ                                         =  6;

	/**
	 * Playlist is 8 in this group but 5 among the UPNP_CLASS codes, so a value cannot be carried
	 * from one group to the other without translating it.
	 */
	public static final int   AIAB_TYPE_UNKNOWN                                          =  0;
	public static final int   AIAB_TYPE_TRACK                                            =  1;
	public static final int   AIAB_TYPE_FEED                                             =  2;
	public static final int   AIAB_TYPE_EPISODE                                          =  3;
	public static final int   AIAB_TYPE_RADIO                                            =  4;
	public static final int   AIAB_TYPE_STREAM                                           =  5;
	public static final int   AIAB_TYPE_SERVICE                                          =  6;
	public static final int   AIAB_TYPE_PROGRAM                                          =  7;
	public static final int   AIAB_TYPE_PLAYLIST                                         =  8;
	public static final int   AIAB_TYPE_ALBUM                                            =  9;

	/**
	 * Treat play states 0 to 6 as labels for equality tests. The numbering puts TRANSITION (4)
	 * between PAUSE (3) and the two scan states (5, 6), so a test such as "greater than PLAY"
	 * expresses nothing this class defines.
	 */
	public static final int   PLAY_STATE_UNKNOWN                                         =  0;
	public static final int   PLAY_STATE_STOP                                            =  1;
	public static final int   PLAY_STATE_PLAY                                            =  2;
	public static final int   PLAY_STATE_PAUSE                                           =  3;
	public static final int   PLAY_STATE_TRANSITION                                      =  4;
	public static final int   PLAY_STATE_SCAN_INC                                        =  5;
	public static final int   PLAY_STATE_SCAN_DEC                                        =  6;

	/**
	 * These are short rather than int, but they still work as case labels in a switch on an int,
	 * because Java widens a short constant to int. NONE (3) is a value of its own, separate from
	 * UNKNOWN (0), which stands for no information.
	 */
	public static final short CONNECTION_TYPE_UNKNOWN                                    = 0x00;
	public static final short CONNECTION_TYPE_WIRED                                      = 0x01;
	public static final short CONNECTION_TYPE_WIRELESS                                   = 0x02;
	public static final short CONNECTION_TYPE_NONE                                       = 0x03;

	/**
	 * This is the only group whose unknown value is -1, because TKIP takes 0. A short field left
	 * at Java's default of 0 therefore reads as TKIP, and a field that should start as unknown
	 * needs an explicit -1.
	 */
	public static final short WIRELESS_CIPHER_UNKNOWN                                    = -1;
	public static final short WIRELESS_CIPHER_TKIP                                       =  0;
	public static final short WIRELESS_CIPHER_AES                                        =  1;
	/**
	 * TKIPAES is a code of its own (2), not TKIP (0) OR'ed with AES (1), since 0 | 1 gives 1. Test
	 * for it with equality.
	 */
	public static final short WIRELESS_CIPHER_TKIPAES                                    =  2;

	/**
	 * UNKNOWN and NONE share 0x00, so a received 0 cannot tell them apart, and a test against
	 * either one is true for both. Java rejects duplicate case labels, so a switch over these
	 * values can name only one of the two.
	 */
	public static final short WIRELESS_SECURITY_UNKNOWN                                  = 0x00;
	public static final short WIRELESS_SECURITY_NONE                                     = 0x00;
	public static final short WIRELESS_SECURITY_WEP                                      = 0x01;
	public static final short WIRELESS_SECURITY_WPA                                      = 0x02;
	public static final short WIRELESS_SECURITY_WPA2                                     = 0x03;

	/**
	 * These state codes share the PM prefix with PM_START_PLAYBACK and PM_STOP_PLAYBACK further
	 * down, but they are a separate group. For example, PM_STATE_OFF is 1, the same value as
	 * PM_START_PLAYBACK.
	 */
	public static final int   PM_STATE_UNKNOWN                                           = 0x00;
	public static final int   PM_STATE_OFF                                               = 0x01;
	public static final int   PM_STATE_SIMPLE_CLIENT                                     = 0x02;
	public static final int   PM_STATE_MASTER_CLIENT                                     = 0x03;

	/**
	 * Connection states run 0 to 7, but the three requesting states are 3, 5 and 7, with
	 * CONNECTED_MASTER (4) and RESIGNING_MASTER (6) between them. Checking for "any requesting
	 * state" therefore means listing each of 3, 5 and 7, not testing a range.
	 */
	public static final int   CONNECTION_STATE_NOT_CONNECTED                             = 0x00;
	public static final int   CONNECTION_STATE_CONNECTING                                = 0x01;
	public static final int   CONNECTION_STATE_CONNECTED_NON_MASTER                      = 0x02;
	public static final int   CONNECTION_STATE_REQUESTING_MASTER                         = 0x03;
	public static final int   CONNECTION_STATE_CONNECTED_MASTER                          = 0x04;
	public static final int   CONNECTION_STATE_REQUESTING_MASTER_GRACE_PERIOD            = 0x05;
	public static final int   CONNECTION_STATE_RESIGNING_MASTER                          = 0x06;
	public static final int   CONNECTION_STATE_REQUESTING_MASTER_RETRY                   = 0x07;

	/**
	 * IDLE is 0, so a short field left at its default reads as idle until another state is
	 * assigned.
	 */
	public static final short INIT_STATE_IDLE                                            = 0x00;
	public static final short INIT_STATE_TUNNEL_AND_DESCRIPTION_VERSION                  = 0x01;
	public static final short INIT_STATE_HOST_DESCRIPTION_INDICATOR                      = 0x02;
	public static final short INIT_STATE_REQUEST_MASTER                                  = 0x03;

	/**
	 * Channel codes 0 to 2, with 0 for unknown. They are short, like the connection and wireless
	 * groups.
	 */
	public static final short AUDIO_CHANNEL_UNKNOWN                                      = 0x00;
	public static final short AUDIO_CHANNEL_MONO                                         = 0x01;
	public static final short AUDIO_CHANNEL_STEREO                                       = 0x02;

	/**
	 * The SYSTEM codes OPEN (1) and CLOSE (2) have the same numbers as STATUS_OPEN and
	 * STATUS_CLOSED below, while the status group continues to 5. A bare 1 or 2 is ambiguous
	 * between the two groups unless its source is known.
	 */
	public static final short REMOVABLE_MEDIA_SYSTEM_UNKNOWN                             = 0x00;
	public static final short REMOVABLE_MEDIA_SYSTEM_OPEN                                = 0x01;
	public static final short REMOVABLE_MEDIA_SYSTEM_CLOSE                               = 0x02;

	public static final short REMOVABLE_MEDIA_STATUS_UNKNOWN                             = 0x00;
	public static final short REMOVABLE_MEDIA_STATUS_OPEN                                = 0x01;
	public static final short REMOVABLE_MEDIA_STATUS_CLOSED                              = 0x02;
	public static final short REMOVABLE_MEDIA_STATUS_AVAILABLE                           = 0x03;
	public static final short REMOVABLE_MEDIA_STATUS_CURRENTLY_READING                   = 0x04;
	public static final short REMOVABLE_MEDIA_STATUS_READ_ERROR                          = 0x05;

	/**
	 * This is the only constant in its group. It has the value 1, and nothing here names a 0 value
	 * next to it.
	 */
	public static final short LOCAL_SRC_MY_FILES                                         = 0x01;

	/**
	 * All seven band codes share one numbering from 0 to 6, with 0 for unknown, even though their
	 * names follow different patterns.
	 */
	public static final int   DAB_BAND_UNKNOWN                                           = 0x00;
	public static final int   DAB_BAND_UK                                                = 0x01;
	public static final int   DAB_LBAND                                                  = 0x02;
	public static final int   DAB_BAND3                                                  = 0x03;
	public static final int   DAB_BAND_CANADA                                            = 0x04;
	public static final int   DAB_BAND_KOREA                                             = 0x05;
	public static final int   DAB_BAND_EUROPE                                            = 0x06;

	/**
	 * Language codes run without gaps from 0 to 0x0A (10), with 0 for unknown. A new language
	 * would need 0x0B or higher.
	 */
	public static final int   LANGUAGE_UNKNOWN                                           = 0x00;
	public static final int   LANGUAGE_ENGLISH                                           = 0x01;
	public static final int   LANGUAGE_GERMAN                                            = 0x02;
	public static final int   LANGUAGE_FRENCH                                            = 0x03;
	public static final int   LANGUAGE_ITALIAN                                           = 0x04;
	public static final int   LANGUAGE_SPANISH                                           = 0x05;
	public static final int   LANGUAGE_DUTCH                                             = 0x06;
	public static final int   LANGUAGE_DANISH                                            = 0x07;
	public static final int   LANGUAGE_SWEDISH                                           = 0x08;
	public static final int   LANGUAGE_NORWEGIAN                                         = 0x09;
	public static final int   LANGUAGE_CHINESE                                           = 0x0A;

	/**
	 * Only 1 and 2 are defined, with no 0 or unknown value. A quality field left at 0 matches
	 * neither constant.
	 */
	public static final int   ONLINE_STREAMING_QUALITY_NORMAL                            = 0x01;
	public static final int   ONLINE_STREAMING_QUALITY_HIGH                              = 0x02;

	/**
	 * Random mode uses 0 for unknown, 1 for off and 2 for on. Off is not 0, so a zero-initialized
	 * field reads as unknown, not off.
	 */
	public static final int   RANDOM_MODE_UNKNOWN                                        = 0x00;
	public static final int   RANDOM_MODE_OFF                                            = 0x01;
	public static final int   RANDOM_MODE_ON                                             = 0x02;

	public static final int   REPEAT_MODE_UNKNOWN                                        = 0x00;
	public static final int   REPEAT_MODE_OFF                                            = 0x01;
	public static final int   REPEAT_MODE_SINGLE                                         = 0x02;
	public static final int   REPEAT_MODE_ALL                                            = 0x03;
	/**
	 * UNAVAILABLE is 0xFF, which is 255 as an int and lies outside the 0 to 3 range of the other
	 * repeat modes. If the mode is held in a Java byte, 0xFF reads as -1, so the byte must be
	 * masked with & 0xFF before it is compared with this constant.
	 */
	public static final int   REPEAT_MODE_UNAVAILABLE                                    = 0xFF;

	/**
	 * Track type codes 0 to 3, with 0 for unknown. These are the values the class-level example
	 * switches on.
	 */
	public static final int   TRACK_TYPE_UNKNOWN                                         = 0x00;
	public static final int   TRACK_TYPE_AUDIO                                           = 0x01;
	public static final int   TRACK_TYPE_PICTURE                                         = 0x02;
	public static final int   TRACK_TYPE_VIDEO                                           = 0x03;

	/**
	 * Format codes fill 0x00 to 0x0B with no gaps, but PCM (0x04) is declared after AAC (0x05) and
	 * OGG (0x06). Declaration order is therefore not numeric order, and a new format needs a value
	 * checked against the whole list, not just the line above it.
	 */
	public static final int   TRACK_FORMAT_UNKNOWN                                       = 0x00;
	public static final int   TRACK_FORMAT_MP3                                           = 0x01;
	public static final int   TRACK_FORMAT_FLAC                                          = 0x02;
	public static final int   TRACK_FORMAT_WMA                                           = 0x03;
	public static final int   TRACK_FORMAT_AAC                                           = 0x05;
	public static final int   TRACK_FORMAT_OGG                                           = 0x06;
	public static final int   TRACK_FORMAT_PCM                                           = 0x04;
	public static final int   TRACK_FORMAT_WAV                                           = 0x07;
	public static final int   TRACK_FORMAT_AIFF                                          = 0x08;
	public static final int   TRACK_FORMAT_ALAC                                          = 0x09;
	public static final int   TRACK_FORMAT_MP4                                           = 0x0A;
	public static final int   TRACK_FORMAT_DSD                                           = 0x0B;

	/**
	 * There is no unknown value here: 0 is CONTAIN, so a search-type field left at its default
	 * means a contains-search.
	 */
	public static final int   SEARCH_TYPE_CONTAIN                                        = 0x00;
	public static final int   SEARCH_TYPE_BEGIN                                          = 0x01;
	public static final int   SEARCH_TYPE_EQUAL                                          = 0x02;

	/**
	 * FRONT is 0, so an unset location field reads as front.
	 */
	public static final int   IR_INPUT_LOCATION_FRONT                                    = 0x00;
	public static final int   IR_INPUT_LOCATION_BACK                                     = 0x01;

	/**
	 * Unit codes 0 to 3, with 0 for unknown.
	 */
	public static final int   LEVEL_ADJUSTMENT_UNIT_UNKNOWN                              = 0x00;
	public static final int   LEVEL_ADJUSTMENT_UNIT_1DB                                  = 0x01;
	public static final int   LEVEL_ADJUSTMENT_UNIT_0DB5                                 = 0x02;
	public static final int   LEVEL_ADJUSTMENT_UNIT_0DB25                                = 0x03;

	/**
	 * Aux input codes run 0 to 6 without gaps, with 0 for unknown.
	 */
	public static final int   AUX_TYPE_UNKNOWN                                           = 0x00;
	public static final int   AUX_TYPE_ANALOG                                            = 0x01;
	public static final int   AUX_TYPE_DIGITAL_COAX                                      = 0x02;
	public static final int   AUX_TYPE_DIGITAL_OPTICAL                                   = 0x03;
	public static final int   AUX_TYPE_DIGITAL_USB                                       = 0x04;
	public static final int   AUX_TYPE_ANALOG_XLR                                        = 0x05;
	public static final int   AUX_TYPE_GENERAL_INPUT                                     = 0x06;

	/**
	 * Visibility codes 0 to 3, with 0 for unknown. DISABLED is 1, so an unset field is not the
	 * same as disabled.
	 */
	public static final int   BT_VISIBILITY_MODE_UNKNOWN                                 = 0x00;
	public static final int   BT_VISIBILITY_MODE_DISABLED                                = 0x01;
	public static final int   BT_VISIBILITY_MODE_PAIRED_DEVICES_ONLY                     = 0x02;
	public static final int   BT_VISIBILITY_MODE_ALL                                     = 0x03;

	/**
	 * SBC is 0 and there is no unknown value. The numbers happen to line up so that 3 equals 1 |
	 * 2, the APTX and AAC variants together, but nothing in this class treats them as bit flags,
	 * so compare by equality.
	 */
	public static final int   BT_CODECS_MODE_SBC                                         = 0x00;
	public static final int   BT_CODECS_MODE_SBC_APTX                                    = 0x01;
	public static final int   BT_CODECS_MODE_SBC_AAC                                     = 0x02;
	public static final int   BT_CODECS_MODE_SBC_APTX_AAC                                = 0x03;

	/**
	 * Wake-up modes 0 to 3 and the USB power modes below (0 to 2) each keep 0 for unknown.
	 */
	public static final int   CD_PLAYER_WAKEUP_MODE_UNKNOWN                              = 0x00;
	public static final int   CD_PLAYER_WAKEUP_MODE_NO_WAKEUP                            = 0x01;
	public static final int   CD_PLAYER_WAKEUP_MODE_WITH_HOST                            = 0x02;
	public static final int   CD_PLAYER_WAKEUP_MODE_WHEN_NEEDED                          = 0x03;

	public static final int   USB_POWER_MODE_UNKNOWN                                     = 0x00;
	public static final int   USB_POWER_MODE_INTERN                                      = 0x01;
	public static final int   USB_POWER_MODE_EXTERN                                      = 0x02;

	/**
	 * These ids are Strings, so compare them with equals(), not ==, because a string built at run
	 * time is generally a different object from the literal. The four service-specific ids match
	 * AIAB_SERVICE codes 3 to 6 by name, but nothing here converts between string ids and numeric
	 * codes, and codes 1 and 2 have no string id.
	 */
	public static final String AIAB_ID_RADIO                                             = "airable.radios";
	public static final String AIAB_ID_PODCAST                                           = "airable.feeds";
	public static final String AIAB_ID_TIDAL                                             = "tidal";
	public static final String AIAB_ID_DEEZER                                            = "deezer";
	public static final String AIAB_ID_NAPSTER                                           = "napster";
	public static final String AIAB_ID_QOBUZ                                             = "qobuz";

	/**
	 * The (short) cast leaves the value at 255, since 255 fits in a short. It stands apart from
	 * the run of states 0 to 13. A signed byte holding 0xFF would be -1 and would not equal this
	 * constant without masking.
	 */
	public static final short STATE_UNSUPPORTED                                          = (short)255;
	/**
	 * NOT_CONNECTED is 0, so a short state field left at its default reads as not connected.
	 */
	public static final short STATE_NOT_CONNECTED                                        = 0;
	public static final short STATE_STANDBY                                              = 1;   // Standby
	public static final short STATE_SOURCE                                               = 2;
	public static final short STATE_PLAY                                                 = 3;
	public static final short STATE_BROWSE                                               = 4;
	public static final short STATE_MESSAGE                                              = 5;
	public static final short STATE_SE_DMP_PLAY                                          = 6;
	public static final short STATE_SE_DMP_BROWSE                                        = 7;
	public static final short STATE_SE_DMP_MESSAGE                                       = 8;
	public static final short STATE_SOURCE_RESUMING                                      = 9;
	public static final short STATE_RESUMING                                             = 10;
	public static final short STATE_SETTINGS                                             = 11;
	public static final short STATE_UPDATE                                               = 12;
	public static final short STATE_FORM                                                 = 13;

	/** Play module commands */
	public static final int   PM_STOP_PLAYBACK                                           = 0x02;
	/**
	 * START is 1 and STOP is 2, even though STOP is declared first. No command uses 0.
	 */
	public static final int   PM_START_PLAYBACK                                          = 0x01;

	/** Basic sound setting */
	public static final int   AVAILABLE_BASIC_SOUND_SETTING_UNKNOWN                      = 0x00;
	/**
	 * These two values say which set of tone controls is available. An unknown or unreported
	 * setting is 0.
	 */
	public static final int   AVAILABLE_BASIC_SOUND_SETTING_BASS_TREBLE                  = 0x01;
	public static final int   AVAILABLE_BASIC_SOUND_SETTING_BASS_MIDDLE_TREBLE           = 0x02;

	public static final int   SOURCE_TYPE_UNKNOWN                                        = 0x00;
	/**
	 * SOURCE_TYPE, SOURCE_VISIBILITY and SOURCE_CONTENT each use 0 to 2 with 0 for unknown. The
	 * same number means different things in each group, so a bare 1 or 2 needs its group to be
	 * read correctly.
	 */
	public static final int   SOURCE_TYPE_NETAPI                                         = 0x01;
	public static final int   SOURCE_TYPE_TUNNEL                                         = 0x02;

	public static final int   SOURCE_VISIBILITY_UNKNOWN                                  = 0x00;
	public static final int   SOURCE_VISIBILITY_SHOWN                                    = 0x01;
	public static final int   SOURCE_VISIBILITY_HIDDEN                                   = 0x02;

	public static final int   SOURCE_CONTENT_UNKNOWN                                     = 0x00;
	public static final int   SOURCE_CONTENT_NOT_AVAILABLE                               = 0x01;
	public static final int   SOURCE_CONTENT_AVAILABLE                                   = 0x02;

	/** Content browser */
	public static final int   CONTENT_BROWSER_UNKNOWN                                    = 0x00;
	/**
	 * Browser codes run without gaps from 0x00 to 0x19, which is 26 values including unknown. A
	 * new browser would need 0x1A or higher.
	 */
	public static final int   CONTENT_BROWSER_HOME                                       = 0x01;
	public static final int   CONTENT_BROWSER_USB                                        = 0x02;
	public static final int   CONTENT_BROWSER_IPOD                                       = 0x03;
	public static final int   CONTENT_BROWSER_IRADIO                                     = 0x04;
	public static final int   CONTENT_BROWSER_UPNP                                       = 0x05;
	public static final int   CONTENT_BROWSER_FM_TUNER                                   = 0x06;
	public static final int   CONTENT_BROWSER_FAVORITES                                  = 0x07;
	public static final int   CONTENT_BROWSER_PRESETS                                    = 0x08;
	public static final int   CONTENT_BROWSER_HISTORY                                    = 0x09;
	public static final int   CONTENT_BROWSER_CONFIG                                     = 0x0A;
	public static final int   CONTENT_BROWSER_ZAPPA                                      = 0x0B;
	public static final int   CONTENT_BROWSER_MRSDB                                      = 0x0C;
	public static final int   CONTENT_BROWSER_ALARM                                      = 0x0D;
	public static final int   CONTENT_BROWSER_RHAPSODY                                   = 0x0E;
	public static final int   CONTENT_BROWSER_SEARCH                                     = 0x0F;
	public static final int   CONTENT_BROWSER_IPOD_VIDEO                                 = 0x10;
	public static final int   CONTENT_BROWSER_PODCAST                                    = 0x11;
	public static final int   CONTENT_BROWSER_SIRIUS                                     = 0x12;
	public static final int   CONTENT_BROWSER_NAPSTER                                    = 0x13;
	public static final int   CONTENT_BROWSER_YOU_TUBE                                   = 0x14;
	public static final int   CONTENT_BROWSER_FLICKR                                     = 0x15;
	public static final int   CONTENT_BROWSER_ALARM_LIB_BROWSER                          = 0x16;
	public static final int   CONTENT_BROWSER_PLAYLIST                                   = 0x17;
	public static final int   CONTENT_BROWSER_AIRPLAY                                    = 0x18;
	public static final int   CONTENT_BROWSER_AIRABLE                                    = 0x19;

	/** Busy situation */
	public static final int   BUSY_SOURCE_NETAPI                                         = 0x01;
	/**
	 * Busy sources are numbered independently of the error sources below: DEVICE is 3 here but 2
	 * there, CONNECTION is 4 against 3, and DEVICE_DISCOVERY is 5 against 4. SEDMP has no error
	 * counterpart, so never reuse a busy code as an error code.
	 */
	public static final int   BUSY_SOURCE_SEDMP                                          = 0x02;
	public static final int   BUSY_SOURCE_DEVICE                                         = 0x03;
	public static final int   BUSY_SOURCE_CONNECTION                                     = 0x04;
	public static final int   BUSY_SOURCE_DEVICE_DISCOVERY                               = 0x05;

	/** Error situation */
	public static final int   ERROR_SOURCE_NETAPI                                        = 0x01;
	/**
	 * Error sources run 1 to 7 with no 0, so a zero value matches no source.
	 */
	public static final int   ERROR_SOURCE_DEVICE                                        = 0x02;
	public static final int   ERROR_SOURCE_CONNECTION                                    = 0x03;
	public static final int   ERROR_SOURCE_DEVICE_DISCOVERY                              = 0x04;
	public static final int   ERROR_SOURCE_NETAPI_LAYER                                  = 0x05;
	public static final int   ERROR_SOURCE_TUNNEL_LAYER                                  = 0x06;
	public static final int   ERROR_SOURCE_SETTINGS                                      = 0x07;

	/** Error codes on connection */
	public static final int   ERROR_CONNECTION_NOT_CONNECTEED                            = 0x01;
	/**
	 * Connection error codes run 1 to 5 with no 0, so 0 never names a connection error.
	 */
	public static final int   ERROR_CONNECTION_ALREADY_CONNECTED                         = 0x02;
	public static final int   ERROR_CONNECTION_CANNOT_CONNECT                            = 0x03;
	public static final int   ERROR_CONNECTION_NOT_MASTER                                = 0x04;
	public static final int   ERROR_CONNECTION_REQUEST_MASTER_BLOCKED                    = 0x05;

	/** Browse search */
	public static final int   BROWSE_SEARCH_NOT_SUPPORTED                                = 0x00;
	/**
	 * NOT_SUPPORTED is 0, so an unset capability field reads as no search support.
	 */
	public static final int   BROWSE_SEARCH_BASIC                                        = 0x01;
	public static final int   BROWSE_SEARCH_NETAPI_EXTENDED                              = 0x02;

	/** Browse background supported */
	public static final int   BROWSE_BACKGROUND_ON                       = 0x01;
	/**
	 * Only ON (1) and OFF (2) exist. A field left at 0 matches neither, so neither state can be
	 * assumed from it.
	 */
	public static final int   BROWSE_BACKGROUND_OFF                      = 0x02;

	/** Browse data received */
	public static final int   BROWSE_DATA_INVALID                                        = 0x00;
	/**
	 * INVALID is 0, so unset data reads as invalid. Values 3 and 4 describe the source, separately
	 * from the title and count validity in 1 and 2.
	 */
	public static final int   BROWSE_DATA_VALID_ALL                                      = 0x01;
	public static final int   BROWSE_DATA_VALID_TITLE_COUNT                              = 0x02;
	public static final int   BROWSE_DATA_INVALID_SOURCE                                 = 0x03;
	public static final int   BROWSE_DATA_VALID_SOURCE                                   = 0x04;

	/** Tune status */
	public static final int   TUNE_STATUS_IDLE                                           = 0x00;
	/**
	 * Tune status codes 0 to 2, with IDLE at 0.
	 */
	public static final int   TUNE_STATUS_TUNED                                          = 0x01;
	public static final int   TUNE_STATUS_DECODING                                       = 0x02;

	public static final int   IP_TYPE_UNKNOWN                                            = 0;
	/**
	 * Unlike most hex groups, IP types are written in decimal, 0 to 3, with 0 for unknown.
	 */
	public static final int   IP_TYPE_MANUAL                                             = 1;
	public static final int   IP_TYPE_DHCP                                               = 2;
	public static final int   IP_TYPE_AUTO_IP                                            = 3;

	/** Bluetooth pairing */
	public static final byte     BT_PAIRING_REQUEST_TYPE_ENTER_PIN                       = (byte)0x01;
	/**
	 * Request and response types are bytes and both run 1 to 3. Each response has the same value
	 * as the request it answers: for example, a COMPARE_PIN request (3) is answered with
	 * COMPARED_PIN (3). All six values are positive, so widening them to int leaves them
	 * unchanged.
	 */
	public static final byte     BT_PAIRING_REQUEST_TYPE_SHOW_PIN                        = (byte)0x02;
	public static final byte     BT_PAIRING_REQUEST_TYPE_COMPARE_PIN                     = (byte)0x03;
	public static final byte     BT_PAIRING_RESPONSE_TYPE_ENTERED_PIN                    = (byte)0x01;
	public static final byte     BT_PAIRING_RESPONSE_TYPE_SHOWED_PIN                     = (byte)0x02;
	public static final byte     BT_PAIRING_RESPONSE_TYPE_COMPARED_PIN                   = (byte)0x03;

	/** Message dismiss options */
	public static final int   MESSAGE_DISMISS_OPTION_OK                                  = 0x01;
	/**
	 * The (short) cast keeps 255, and the value is stored as an int. The defined options are
	 * therefore 1, 2 and 255.
	 */
	public static final int   MESSAGE_DISMISS_OPTION_YES_NO                              = 0x02;
	public static final int   MESSAGE_DISMISS_OPTION_STRING_FROM_EXECUTE_ROW             = (short)255;

	/** Message dismiss */
	public static final int   MESSAGE_DISMISS_OK_YES                                     = 0x01;
	/**
	 * OK_YES (1) answers both an OK-only message and the "yes" of a yes/no message, while NO (2)
	 * only fits a yes/no message. These numbers name answers, whereas the same numbers in the
	 * option group above name the kind of message.
	 */
	public static final int   MESSAGE_DISMISS_NO                                         = 0x02;

	/** Message button ID names */
	public static final String MESSAGE_BUTTON_OK          = "ok";
	/**
	 * Button ids are lowercase and compared as Strings, so use equals(). The comparison is
	 * case-sensitive, so "OK" does not match MESSAGE_BUTTON_OK.
	 */
	public static final String MESSAGE_BUTTON_REPEAT      = "repeat";
	public static final String MESSAGE_BUTTON_CANCEL      = "cancel";
	public static final String MESSAGE_BUTTON_FINISH      = "finish";
	public static final String MESSAGE_BUTTON_FORWARD     = "forward";
	public static final String MESSAGE_BUTTON_BACKWARD    = "backward";
	public static final String MESSAGE_BUTTON_SUBMIT      = "submit";

	/** Message button types */
	public static final int   MESSAGE_BUTTON_DIRECTION_UNKNOWN                           = 0;
	/**
	 * Forward and backward are 1 and 2 here, 3 and 4 among the FORM_BUTTON_TYPE values, and the
	 * strings "forward" and "backward" in the button ids. That is three encodings of the same
	 * words, which must not be mixed.
	 */
	public static final int   MESSAGE_BUTTON_DIRECTION_FORWARD                           = 1;
	public static final int   MESSAGE_BUTTON_DIRECTION_BACKWARD                          = 2;

	/** Form item types */
	public static final int   FORM_ITEM_TYPE_UNKNOWN                                     = 0x00;
	/**
	 * PASSWORD is 2 here but 1 among the EDIT_TYPE values below. A form item type and an edit
	 * format cannot be exchanged without translating between them.
	 */
	public static final int   FORM_ITEM_TYPE_TEXT                                        = 0x01;
	public static final int   FORM_ITEM_TYPE_PASSWORD                                    = 0x02;
	public static final int   FORM_ITEM_TYPE_SELECT                                      = 0x03;

	/** Form button types */
	public static final int   FORM_BUTTON_TYPE_UNKNOWN                                   = 0x00;
	/**
	 * Form button codes 0 to 4, with 0 for unknown. SUBMIT and CANCEL come before the two
	 * navigation buttons.
	 */
	public static final int   FORM_BUTTON_TYPE_SUBMIT                                    = 0x01;
	public static final int   FORM_BUTTON_TYPE_CANCEL                                    = 0x02;
	public static final int   FORM_BUTTON_TYPE_FORWARD                                   = 0x03;
	public static final int   FORM_BUTTON_TYPE_BACKWARD                                  = 0x04;

	/** Edit field format types */
	public static final int   EDIT_TYPE_STRING                                           = 0x00;
	/**
	 * STRING is 0 and there is no unknown value, so an unset edit field format reads as a plain
	 * string.
	 */
	public static final int   EDIT_TYPE_PASSWORD                                         = 0x01;
	public static final int   EDIT_TYPE_NUMBER                                           = 0x02;
	public static final int   EDIT_TYPE_IP_ADDRESS                                       = 0x03;
	public static final int   EDIT_TYPE_EXECUTE                                          = 0x04;
	public static final int   EDIT_TYPE_OAUTH                                            = 0x05;

	/** Update state and source */
	public static final int   UPDATE_STATE_UNKNOWN                       = 0x00;
	/**
	 * Update states 0 to 3 and the update sources below (0 to 2) each keep 0 for unknown.
	 */
	public static final int   UPDATE_STATE_IDLE                          = 0x01;
	public static final int   UPDATE_STATE_RUNNING                       = 0x02;
	public static final int   UPDATE_STATE_ERROR                         = 0x03;

	public static final int   UPDATE_SOUCE_UNKNOWN                       = 0x00;
	public static final int   UPDATE_SOUCE_USB                           = 0x01;
	public static final int   UPDATE_SOUCE_INTERNET                      = 0x02;

	/** Remote manufacturer IDs */
	public static final int   REMOTE_MANUFACTURER_MELLELIN                             = 0xCCCC;
	/**
	 * Each manufacturer ID is followed by its own model IDs, and model IDs start over per
	 * manufacturer. For example, 0x0001 is MELLELIN_MREMOTE under 0xCCCC but TA_FD100_8MB under
	 * 0x0151, so match the manufacturer and model as a pair, never the model ID alone. Every ID
	 * here fits in 16 bits.
	 */
	public static final int   REMOTE_MANUFACTURER_MELLELIN_MREMOTE                     = 0x0001;
	public static final int   REMOTE_MANUFACTURER_LYRAVOX                            = 0x01F4;
	public static final int   REMOTE_MANUFACTURER_LYRAVOX_MREMOTE                    = 0x0001;
	public static final int   REMOTE_MANUFACTURER_EC                                 = 0x02EC;
	public static final int   REMOTE_MANUFACTURER_EC_MREMOTE                         = 0x0001;
	/**
	 * This manufacturer is the only one listed with two models, 0x0001 and 0x0002.
	 */
	public static final int   REMOTE_MANUFACTURER_TA                                 = 0x0151;
	public static final int   REMOTE_MANUFACTURER_TA_FD100_8MB                       = 0x0001;
	public static final int   REMOTE_MANUFACTURER_TA_FD100_32MB                      = 0x0002;
	public static final int   REMOTE_MANUFACTURER_CYRUS                              = 0x1E61;
	public static final int   REMOTE_MANUFACTURER_CYRUS_NREMOTE                      = 0x0001;
	public static final int   REMOTE_MANUFACTURER_DALNOMEX                              = 0x0902;
	/**
	 * This is the only model id here that is neither 0x0001 nor 0x0002. Its value, 0x06B0, lies
	 * far above the others but still fits in 16 bits.
	 */
	public static final int   REMOTE_MANUFACTURER_DALNOMEX_S208                         = 0x06B0;
	public static final int   REMOTE_MANUFACTURER_AVM                                = 0x0190;
	public static final int   REMOTE_MANUFACTURER_AVM_MREMOTE                        = 0x0001;
}
