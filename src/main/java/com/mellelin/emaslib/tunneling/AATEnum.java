/*
 * Groups the numeric codes of a tunnel protocol as static final primitive constants: one-byte
 * tunnel return codes, short capability, source and some option IDs, and int commands, error
 * codes, states and most option values. There are no methods and no mutable state. Every field is
 * a constant expression, so javac copies its value into each class that reads it, and a changed
 * value only takes effect once those classes are recompiled. Groups are told apart by name prefix
 * alone, and the same number recurs across groups, so a bare value means something only together
 * with the field or message slot it came from.
 */
package com.mellelin.emaslib.tunneling;

/**
 * Defines the commands, capability IDs, error codes and data values used in the tunneling communication.
 */



public class AATEnum {

    //[*************************] Tunnel & Description Data [*************************]

    public final static byte NTRET_OK = (byte)0x00;
    /**
     * The NTRET_ return codes are bytes. (byte)0xFF is -1 in Java, so NTRET_TIMEOUT equals a raw
     * byte taken from a buffer but not the int 255 that the same byte gives after & 0xFF. Compare
     * bytes with bytes, or mask both sides. The other codes, 0x00 to 0x06, are non-negative either
     * way.
     */
    public final static byte NTRET_TIMEOUT = (byte)0xFF;
    public final static byte NTRET_WRONG_CMD = (byte)0x01;
    public final static byte NTRET_WRONG_TID = (byte)0x02;
    public final static byte NTRET_WRONG_SEQ = (byte)0x03;
    public final static byte NTRET_WRONG_LENGTH = (byte)0x04;
    public final static byte NTRET_WRONG_CRC = (byte)0x05;
    public final static byte NTRET_INTERNAL_ERROR = (byte)0x06;


    /**
     * Power states are shorts numbered from 1, so a short left at its default of 0 matches neither
     * of them.
     */
    public final static short POWER_STATE_ON = (short) 1;
    public final static short POWER_STATE_OFF = (short) 2;


    /**
     * The twelve component identifiers run without gaps from 0x0001 to 0x000C, so a range check of
     * 1 to 12 accepts exactly the named ones. They share their numbers with other short tables
     * here; CAP_ID_SRC_IRADIO is also 0x0001, for example.
     */
    public final static short  VERSION_COMPONENT_IDENTIFIER_MAIN = 0x0001;
    public final static short  VERSION_COMPONENT_IDENTIFIER_HOSTBOARD = 0x0002;
    public final static short  VERSION_COMPONENT_IDENTIFIER_SEDMPIMAGE = 0x0003;
    public final static short  VERSION_COMPONENT_IDENTIFIER_SEDMPBSL = 0x0004;
    public final static short  VERSION_COMPONENT_IDENTIFIER_SEDMPCNE = 0x0005;
    public final static short  VERSION_COMPONENT_IDENTIFIER_RFMODULE = 0x0006;
    public final static short  VERSION_COMPONENT_IDENTIFIER_AUDIOBOARD = 0x0007;
    public final static short  VERSION_COMPONENT_IDENTIFIER_DABBOARD = 0x0008;
    public final static short  VERSION_COMPONENT_IDENTIFIER_FMBOARD = 0x0009;
    public final static short  VERSION_COMPONENT_IDENTIFIER_CD = 0x000A;
    public final static short  VERSION_COMPONENT_IDENTIFIER_DABFMMODULE = 0x000B;
    public final static short  VERSION_COMPONENT_IDENTIFIER_BLUETOOTHMODULE = 0x000C;


    /**
     * The track-scope and info-scope tables give the same numbers 1, 2 and 3 to parallel cases, so
     * a value from one compares equal to its counterpart in the other. Keep them apart by the
     * field that holds them, not by value.
     */
    public final static short CD_TRACK_SCOPE_ALL = (short) 1;
    public final static short CD_TRACK_SCOPE_CURRENT_TRACK = (short) 2;
    public final static short CD_TRACK_SCOPE_GIVEN_TRACK = (short) 3;

    public final static short CD_INFO_SCOPE_OVERALL = (short) 1;
    public final static short CD_INFO_SCOPE_CURRENT_TRACK = (short) 2;
    public final static short CD_INFO_SCOPE_GIVEN_TRACK = (short) 3;

    /**
     * Language codes are ints from 1 to 10 with no gaps, while most IDs above are shorts. A check
     * of 1 to 10 covers exactly the named languages, and 0 is not one of them.
     */
    public final static int LANGUAGE_ENGLISH = 1;
    public final static int LANGUAGE_GERMAN = 2;
    public final static int LANGUAGE_FRENCH = 3;
    public final static int LANGUAGE_ITALIAN = 4;
    public final static int LANGUAGE_SPANISH = 5;
    public final static int LANGUAGE_DUTCH = 6;
    public final static int LANGUAGE_DANISH = 7;
    public final static int LANGUAGE_SWEDISH = 8;
    public final static int LANGUAGE_NORWEGIAN = 9;
    public final static int LANGUAGE_CHINESE = 10;


    //[*************************] Descriptions [*************************]
    public final static short CAP_ID_DEVICE_INFORMATION = (short)0x0201;
    /**
     * Every description ID in this table has 0x01, 0x02 or 0x03 as its high byte, and every one
     * named CAP_ID_EXT_ lies in 0x01xx. The audio source IDs further down all stay below 0x0100.
     * Each literal fits a signed short, so the (short) casts keep the value positive, and widening
     * to int gives back the same number; for example, (short)0x0201 becomes 513.
     */
    public final static short CAP_ID_BASIC_TIME = (short)0x0203;
    public final static short CAP_ID_UPNP_ACCESS = (short)0x0206;


    /**
     * CAP_ID_EXT_BASIC_SELECTION holds 0x0101, the same number as the int CMD_SELECT_SOURCE. The
     * two live in separate tables, but comparing a short to an int widens the short, so comparing
     * one against the other compiles and evaluates to true.
     */
    public final static short CAP_ID_EXT_BASIC_SELECTION = (short)0x0101;
    public final static short CAP_ID_EXT_BASIC_BROWSE = (short)0x0102;

    /**
     * Declaration order here does not follow numeric order: CAP_ID_TRIGGER_IN at 0x0239 comes
     * before CAP_ID_BASIC_DAB at 0x0234, and 0x0238 is declared further down. Check the whole
     * table for a number before giving it to a new ID.
     */
    public final static short CAP_ID_TRIGGER_IN = (short)0x0239;
    public final static short CAP_ID_BASIC_DAB = (short)0x0234;
    public final static short CAP_ID_SINGLE_ACTIVE_SOURCE = (short)0x0235;
    public final static short CAP_ID_APP_VOLUME_LIMITATION = (short)0x0236;
    public final static short CAP_ID_DEFAULT_VOLUME = (short)0x023A;
    public final static short CAP_ID_SWITCHABLE_DEFAULT_VOLUME = (short)0x023B;
    public final static short CAP_ID_LEVEL_ADJUSTMENT = (short)0x023C;
    public final static short CAP_ID_HEADPHONE_MODE = (short)0x023D;
    public final static short CAP_ID_IR_INPUT = (short)0x0238;
    public final static short CAP_ID_SUPPORTED_LANGUAGES = (short)0x023F;
    public final static short CAP_ID_SWITCHABLE_SOURCES = (short)0x0237;
    public final static short CAP_ID_EXT_META_INFO = (short)0x0137;
    public final static short CAP_ID_EXT_PLAYQUEUE_INFO = (short)0x0138;
    public final static short CAP_ID_EXT_BROWSE_ADD = (short)0x0123;
    public final static short CAP_ID_EXT_EXTENDED_TRANSPORT = (short)0x0121;

    /**
     * Alarm and timer IDs use 0x0311 to 0x0314 in the 0x03xx range, alongside 0x0301 to 0x0304 and
     * 0x0320 declared further down.
     */
    public final static short CAP_ID_SHORT_TIME_ALARM_CLOCK = (short)0x0313;
    public final static short CAP_ID_SLEEP_TIMER = (short)0x0314;
    public final static short CAP_ID_BASIC_ALARM_CLOCK = (short)0x0311;
    public final static short CAP_ID_CD_PLAYER_WAKEUP = (short)0x0209;
    public final static short CAP_ID_USB_PORT_SELECTION = (short)0x020C;
    public final static short CAP_ID_USB_POWER_MODE = (short)0x020D;
    public final static short CAP_ID_BLUETOOTH_CODEC_SELECTION = (short)0x020E;
    public final static short CAP_ID_BLUETOOTH_DEFAULT_VOLUME = (short)0x020F;
    public final static short CAP_ID_BLUETOOTH_PV_AUTO_SWITCH = (short)0x0210;
    public final static short CAP_ID_ONLINE_STREAMING_QUALITY = (short)0x023E;

    public final static short CAP_ID_BLUETOOTH_VISIBILITY = (short)0x020A;
    public final static short CAP_ID_BLUETOOTH_PAIRED_DEVICES = (short)0x020B;

    /**
     * Together with the three IDs at the top of the table and 0x0209 to 0x0210 above, this run
     * fills every number from 0x0201 to 0x0210.
     */
    public final static short CAP_ID_LANGUAGE = (short)0x0202;
    public final static short CAP_ID_NTP_TIME = (short)0x0204;
    public final static short CAP_ID_DEVICE_NAME = (short)0x0205;
    public final static short CAP_ID_ENERGY_SAVING = (short)0x0207;
    public final static short CAP_ID_PARTYMODE_CLIENT = (short)0x0208;
    public final static short CAP_ID_NETWORK = (short)0x0221;
    public final static short CAP_ID_BALANCE_CONTROL = (short)0x0231;
    public final static short CAP_ID_BASIC_SOUND_SETTINGS = (short)0x0232;
    public final static short CAP_ID_EXTENDED_SOUND_SETTINGS1 = (short)0x0233;
    public final static short CAP_ID_VOLUME_CONTROL = (short)0x0301;
    public final static short CAP_ID_AUTO_STANDBY_ON_IDLE = (short)0x0302;
    public final static short CAP_ID_UPDATE = (short)0x0303;
    public final static short CAP_ID_PARTYMODE_MASTER_CLIENT = (short)0x0304;
    public final static short CAP_ID_EXTENDED_ALARM_CLOCK1 = (short)0x0312;
    public final static short CAP_ID_MELLELIN_REMOTE = (short)0x0320;

    /**
     * Together with the extension IDs declared earlier, this run fills 0x0101 to 0x0105 and 0x0121
     * to 0x0138 without a gap, then continues at 0x0141 to 0x0143. The numbers 0x0106 to 0x0120
     * and 0x0139 to 0x0140 have no name here.
     */
    public final static short CAP_ID_EXT_BASIC_TRANSPORT = (short)0x0103;
    public final static short CAP_ID_EXT_AUDIO_SEEK = (short)0x0104;
    public final static short CAP_ID_EXT_GET_SET_PATH = (short)0x0105;
    public final static short CAP_ID_EXT_CUSTOMIZABLE_NAME = (short)0x0122;
    public final static short CAP_ID_EXT_PLAY_ADD = (short)0x0124;
    public final static short CAP_ID_EXT_DELETE_FROM_LIST = (short)0x0125;
    public final static short CAP_ID_EXT_CUSTOMIZABLE_LIST_ENTRY = (short)0x0126;
    public final static short CAP_ID_EXT_FILTERED_LIST = (short)0x0127;
    public final static short CAP_ID_EXT_SOURCE_CONTENT_AVAILABLE = (short)0x0128;
    public final static short CAP_ID_EXT_SEARCH = (short)0x0129;
    public final static short CAP_ID_EXT_BROWSE_ADD_AT_POSITION = (short)0x012A;
    public final static short CAP_ID_EXT_PLAY_ADD_AT_POSITION = (short)0x012B;
    public final static short CAP_ID_EXT_CLEAR_LIST = (short)0x012C;
    public final static short CAP_ID_EXT_EXTENDED_TRANSPORT_REPEAT = (short)0x012D;
    public final static short CAP_ID_EXT_CD_TEXT_INFO = (short)0x012E;
    public final static short CAP_ID_EXT_SAMPLERATE_INFO = (short)0x012F;
    public final static short CAP_ID_EXT_REORDER_LIST = (short)0x0130;
    public final static short CAP_ID_EXT_REMOVABLE_MEDIA = (short)0x0131;
    public final static short CAP_ID_EXT_AUTOMEMORY = (short)0x0132;
    public final static short CAP_ID_EXT_BITRATE_INFO = (short)0x0133;
    public final static short CAP_ID_EXT_AUDIO_CHANNEL_INFO = (short)0x0134;
    public final static short CAP_ID_EXT_BROWSE_ADD_ALL = (short)0x0135;
    public final static short CAP_ID_EXT_BROWSE_ADD_ALL_AT_POSITION = (short)0x0136;
    public final static short CAP_ID_EXT_ENTER_REPLACEMENT = (short)0x0141;
    public final static short CAP_ID_EXT_PLAY_ROW_REPLACEMENT = (short)0x0142;
    public final static short CAP_ID_EXT_HIDDEN_SOURCE = (short)0x0143;



    //[*************************] Simple Data Types [*************************]
    public final static int IR_INPUT_LOCATION_FRONT = 0;
    /**
     * IR locations start at 0: front is 0 and back is 1. An int field that Java has set to its
     * default of 0 therefore reads as the front location rather than as unset.
     */
    public final static int IR_INPUT_LOCATION_BACK = 1;

    /**
     * Removable-media system values (open 1, close 2) and status values share the numbers 1 and 2
     * under different names. A status can also be 3 to 5, which no system value uses.
     */
    public final static int REMOVABLE_MEDIA_SYSTEM_OPEN = 1;
    public final static int REMOVABLE_MEDIA_SYSTEM_CLOSE = 2;

    public final static int REMOVABLE_MEDIA_STATUS_OPEN = 1;
    public final static int REMOVABLE_MEDIA_STATUS_CLOSED = 2;
    public final static int REMOVABLE_MEDIA_STATUS_AVAILABLE = 3;
    public final static int REMOVABLE_MEDIA_STATUS_CURRENTLY_READING = 4;
    public final static int REMOVABLE_MEDIA_STATUS_READ_ERROR = 5;

    /**
     * Key events are numbered 1 to 3 in press, hold, release order.
     */
    public final static int PLAIN_KEY_EVENT_PRESSED = 1;
    public final static int PLAIN_KEY_EVENT_HOLD = 2;
    public final static int PLAIN_KEY_EVENT_RELEASED = 3;

    public final static int MESSAGE_DISMISS_OPTION_OK = 1;
    public final static int MESSAGE_DISMISS_OPTION_YES_NO = 2;

    /**
     * The two DAB band tables fit together without overlap. DAB_LBAND and DAB_BAND3 take 1 and 2,
     * and the regional bands below take 0, 3, 4 and 5, so a single int from 0 to 5 names exactly
     * one constant across both groups.
     */
    public final static int DAB_LBAND = 1;
    public final static int DAB_BAND3 = 2;

    public final static int DAB_BAND_UK = 0;
    public final static int DAB_BAND_CANADA = 3;
    public final static int DAB_BAND_KOREA = 4;
    public final static int DAB_BAND_EUROPE = 5;

    /**
     * Seek direction numbering runs the other way from the seek commands.
     * SEEK_DIRECTION_INCREASING is 1 and DECREASING is 2, while CMD_START_SEEK_DECREASING (0x0210)
     * sits below CMD_START_SEEK_INCREASING (0x0211), so neither can be derived from the other by
     * an offset.
     */
    public final static int SEEK_DIRECTION_INCREASING = 1;
    public final static int SEEK_DIRECTION_DECREASING = 2;

    /**
     * Each SEEK_SPEEDn equals n, from 1 to 10, so a speed can be stepped with arithmetic; for
     * example, SEEK_SPEED3 + 1 gives 4, which is SEEK_SPEED4. The values 0 and 11 fall outside the
     * named range.
     */
    public final static int SEEK_SPEED1 = 1;
    public final static int SEEK_SPEED2 = 2;
    public final static int SEEK_SPEED3 = 3;
    public final static int SEEK_SPEED4 = 4;
    public final static int SEEK_SPEED5 = 5;
    public final static int SEEK_SPEED6 = 6;
    public final static int SEEK_SPEED7 = 7;
    public final static int SEEK_SPEED8 = 8;
    public final static int SEEK_SPEED9 = 9;
    public final static int SEEK_SPEED10 = 10;

    /**
     * Tune status counts up from 0 for idle, so an int left at Java's default of 0 cannot be told
     * apart from TUNE_STATUS_IDLE.
     */
    public final static int TUNE_STATUS_IDLE = 0;
    public final static int TUNE_STATUS_TUNED = 1;
    public final static int TUNE_STATUS_DECODING = 2;

    /**
     * REPEAT_MODE_UNAVAILABLE is the int 255. A byte carrying it reads as -1 until it is masked
     * with & 0xFF, after which it matches. The usable modes are 1 to 3.
     */
    public final static int REPEAT_MODE_UNAVAILABLE = 0xFF;
    public final static int REPEAT_MODE_OFF = 1;
    public final static int REPEAT_MODE_SINGLE = 2;
    public final static int REPEAT_MODE_ALL = 3;

    /**
     * Random off and on are 1 and 2, not 0 and 1, so they do not line up with false and true by
     * value.
     */
    public final static int RANDOM_MODE_OFF = 1;
    public final static int RANDOM_MODE_ON = 2;

    /**
     * CONNECTION_TYPE_NONE is 3, after the two kinds of link, not 0.
     */
    public final static int CONNECTION_TYPE_WIRED = 1;
    public final static int CONNECTION_TYPE_WIRELESS = 2;
    public final static int CONNECTION_TYPE_NONE = 3;

    /**
     * Security and cipher values start at 0, so WIRELESS_SECURITY_NONE and WIRELESS_CIPHER_TKIP
     * both equal 0. The two tables overlap on 0 to 2, with security adding 3, so each value has to
     * travel in its own field.
     */
    public final static int WIRELESS_SECURITY_NONE = 0;
    public final static int WIRELESS_SECURITY_WEP = 1;
    public final static int WIRELESS_SECURITY_WPA = 2;
    public final static int WIRELESS_SECURITY_WPA2 = 3;

    public final static int WIRELESS_CIPHER_TKIP = 0;
    public final static int WIRELESS_CIPHER_AES = 1;
    public final static int WIRELESS_CIPHER_TKIPAES = 2;

    public final static int IP_TYPE_MANUAL = 1;
    public final static int IP_TYPE_DHCP = 2;
    public final static int IP_TYPE_AUTO_IP = 3;

    /**
     * Aux types run from 1 to 6 without gaps.
     */
    public final static int AUX_TYPE_ANALOG = 1;
    public final static int AUX_TYPE_DIGITAL_COAX = 2;
    public final static int AUX_TYPE_DIGITAL_OPTICAL = 3;
    public final static int AUX_TYPE_DIGITAL_USB = 4;
    public final static int AUX_TYPE_ANALOG_XLR = 5;
    public final static int AUX_TYPE_GENERAL_INPUT = 6;

    /**
     * AUDIO_CHANNEL_MONO and AUDIO_CHANNEL_STEREO equal 1 and 2, the same as their channel counts,
     * while UNKNOWN is 0. Code that uses the value as a count has to handle 0 first.
     */
    public final static int AUDIO_CHANNEL_UNKNOWN = 0;
    public final static int AUDIO_CHANNEL_MONO = 1;
    public final static int AUDIO_CHANNEL_STEREO = 2;



    /**
     * The available-setting values 1 and 2 are a numbering separate from the sound IDs below.
     * BASIC_SOUND_ID_MIDDLE takes 3, after TREBLE, so sorting the IDs by value gives bass, treble,
     * middle.
     */
    public final static int AVAILABLE_BASIC_SOUND_SETTING_BASS_TREBLE = 1;
    public final static int AVAILABLE_BASIC_SOUND_SETTING_BASS_MIDDLE_TREBLE = 2;

    public final static short BASIC_SOUND_ID_BASS = 1;
    public final static short BASIC_SOUND_ID_TREBLE = 2;
    public final static short BASIC_SOUND_ID_MIDDLE = 3;

    /**
     * EXTENDED_SOUND1_ID_COUNT equals the highest ID, 5, because the IDs run from 1 to 5. A loop
     * over them goes from 1 to COUNT inclusive. A zero-based array of COUNT entries is indexed
     * with id - 1, so the limiter, which is 4, sits at index 3.
     */
    public final static short EXTENDED_SOUND1_ID_COUNT = 5;
    public final static short EXTENDED_SOUND1_ID_SUBWOOFER = 1;
    public final static short EXTENDED_SOUND1_ID_POSITION = 2;
    public final static short EXTENDED_SOUND1_ID_LOUDSPEAKER = 3;
    public final static short EXTENDED_SOUND1_ID_LIMITER = 4;
    public final static short EXTENDED_SOUND1_ID_AMBIENT_SOUND = 5;

    public final static int CD_PLAYER_WAKEUP_MODE_NO_WAKEUP = 1;
    public final static int CD_PLAYER_WAKEUP_MODE_WITH_HOST = 2;
    public final static int CD_PLAYER_WAKEUP_MODE_WHEN_NEEDED = 3;

    public final static int BT_VISIBILITY_MODE_DISABLED = 1;
    public final static int BT_VISIBILITY_MODE_PAIRED_DEVICES_ONLY = 2;
    public final static int BT_VISIBILITY_MODE_ALL = 3;

    /**
     * Pairing request and response types share numbers pairwise: ENTER_PIN 1 with ENTERED_PIN 1,
     * SHOW_PIN 2 with SHOWED_PIN 2, and COMPARE_PIN 3 with COMPARED_PIN 3.
     */
    public final static int BT_PAIRING_REQUEST_TYPE_ENTER_PIN = 1;
    public final static int BT_PAIRING_REQUEST_TYPE_SHOW_PIN = 2;
    public final static int BT_PAIRING_REQUEST_TYPE_COMPARE_PIN = 3;

    public final static int BT_PAIRING_RESPONSE_TYPE_ENTERED_PIN = 1;
    public final static int BT_PAIRING_RESPONSE_TYPE_SHOWED_PIN = 2;
    public final static int BT_PAIRING_RESPONSE_TYPE_COMPARED_PIN = 3;

    public final static int USB_POWER_MODE_INTERN = 1;
    public final static int USB_POWER_MODE_EXTERN = 2;

    /**
     * Update sources (1 and 2) and update states (1 to 3) are separate numberings that share the
     * numbers 1 and 2.
     */
    public final static int UPDATE_SOUCE_USB = 1;
    public final static int UPDATE_SOUCE_INTERNET = 2;

    public final static int UPDATE_STATE_IDLE = 1;
    public final static int UPDATE_STATE_RUNNING = 2;
    public final static int UPDATE_STATE_ERROR = 3;

    /**
     * Level-adjustment units are selectors, not step sizes. LEVEL_ADJUSTMENT_UNIT_0DB25 holds 3,
     * so the number itself does not give the decibel step, and finer steps get higher numbers.
     */
    public final static int LEVEL_ADJUSTMENT_UNIT_1DB = 1;
    public final static int LEVEL_ADJUSTMENT_UNIT_0DB5 = 2;
    public final static int LEVEL_ADJUSTMENT_UNIT_0DB25 = 3;

    public final static int ONLINE_STREAMING_QUALITY_NORMAL = 1;
    public final static int ONLINE_STREAMING_QUALITY_HIGH = 2;

    //[*************************] Errors [*************************]
    public final static int ERROR_NONE = 0;
    /**
     * ERROR_ codes run from 0 to 2 and from 4 to 15, with 3 unassigned, plus ERROR_GENERAL_ERROR
     * at 255. The NTERR_ table below uses an overlapping numbering: 2 is ERROR_WRONG_COMMAND here
     * but NTERR_REQUEST_ID_MISMATCH there, so the source of a code decides its meaning.
     */
    public final static int ERROR_NO_CONNECTION = 1;
    public final static int ERROR_WRONG_COMMAND = 2;
    public final static int ERROR_STATE_SWITCH_NOT_SUPPORTED = 4;
    public final static int ERROR_INVALID_PARAM = 5;
    public final static int ERROR_INVALID_VIEW_STATE = 6;
    public final static int ERROR_INVALID_LIST_HANDLE = 7;
    public final static int ERROR_INVALID_ROW = 8;
    public final static int ERROR_INVALID_FROM_ROW = 9;
    public final static int ERROR_INVALID_TO_ROW = 10;
    public final static int ERROR_INVALID_REPEAT_MODE = 11;
    public final static int ERROR_SEND_BUFFER_FULL = 12;
    public final static int ERROR_NO_TRANSPORT_AVAILABLE = 13;
    public final static int ERROR_INSUFFICIENT_MEMORY = 14;
    public final static int ERROR_COMMAND_IGNORED = 15;
    public final static int ERROR_GENERAL_ERROR = 0xFF;

    //Error codes reported by the host
    public final static int NTERR_TRANSPORT = -10;
    /**
     * The NTERR_ table splits by sign into negatives (-10, then -5 to -1) and positives from 1
     * upward. No NTERR_ constant equals 0, so zero has no name in this table.
     */
    public final static int NTERR_WRONG_PARAMETERS = -5;
    public final static int NTERR_BLOCKED = -4;
    public final static int NTERR_COMMAND_BY_MASTER_ONLY = -3;
    public final static int NTERR_COMMAND_NOT_SUPPORTED = -2;
    public final static int NTERR_INTERNAL = -1;
    /**
     * Positive NTERR_ codes run without gaps from 1 to 84. After that only 94, 96, 104 and 117 are
     * named, so a value such as 90 matches no constant here.
     */
    public final static int NTERR_IP_MISMATCH = 1;
    public final static int NTERR_REQUEST_ID_MISMATCH = 2;
    public final static int NTERR_WRONG_STATE = 3;
    public final static int NTERR_UNSUPPORTED_STATE_SWITCH = 4;
    public final static int NTERR_NO_PLAYBACK = 5;
    public final static int NTERR_BROWSE_NOT_SUPPORTED = 6;
    public final static int NTERR_NO_RESUME = 7;
    public final static int NTERR_NO_MESSAGE = 8;
    public final static int NTERR_WRONG_MESSAGE_ID = 9;
    public final static int NTERR_WRONG_DISMISS_CHOICE = 10;
    public final static int NTERR_SOURCE_SETUP_ERROR = 11;
    public final static int NTERR_SOURCE_NOT_ACTIVE = 12;
    public final static int NTERR_NO_FREQUENCY = 13;
    public final static int NTERR_NO_INDICATION = 14;
    public final static int NTERR_NO_TEXT = 15;
    public final static int NTERR_NO_PTY = 16;
    public final static int NTERR_NO_TOTAL_PLAYTIME = 17;
    public final static int NTERR_INVALID_SCOPE = 18;
    public final static int NTERR_INVALID_TRACK_NUMBER = 19;
    public final static int NTERR_NO_PLAYTIME = 20;
    public final static int NTERR_NO_TOTAL_TRACK_NUMBER = 21;
    public final static int NTERR_NO_MEDIA = 22;
    public final static int NTERR_NO_TRACK_NUMBER = 23;
    public final static int NTERR_TRACK_NOT_FOUND = 24;
    public final static int NTERR_NO_BROWSE_INFO = 25;
    public final static int NTERR_NO_DATA = 26;
    public final static int NTERR_INVALID_LIST_ID = 27;
    public final static int NTERR_INVALID_FROM_ROW = 28;
    public final static int NTERR_INVALID_TO_ROW = 29;
    public final static int NTERR_INVALID_ROW = 30;
    public final static int NTERR_NO_PARENT = 31;
    public final static int NTERR_INSUFFICIENT_INFO_TO_START_PLAYBACK = 32;
    public final static int NTERR_INVALID_SPEED = 33;
    public final static int NTERR_SEEK_NOT_SUPPORTED = 34;
    public final static int NTERR_NOT_SEEKING = 35;
    public final static int NTERR_NO_PATH = 36;
    public final static int NTERR_INVALID_PATH = 37;
    public final static int NTERR_INVALID_REPEAT_MODE = 38;
    public final static int NTERR_INVALID_RANDOM_MODE = 39;
    public final static int NTERR_INVALID_NAME = 40;
    public final static int NTERR_NAME_TOO_LONG = 41;
    public final static int NTERR_INVALID_ITEM = 42;
    public final static int NTERR_NO_DELETE_ITEM = 43;
    public final static int NTERR_NO_DELETE_ALL_ITEMS = 44;
    public final static int NTERR_NO_RENAMING = 45;
    public final static int NTERR_INVALID_FILTER_HANDLE = 46;
    public final static int NTERR_NO_CONTENT_INFO = 47;
    public final static int NTERR_INVALID_SEARCH_TEXT = 48;
    public final static int NTERR_INVALID_COMPONENT_SPECIFIER = 49;
    public final static int NTERR_NO_VERSION_INFO = 50;
    public final static int NTERR_NO_DATE_INFO = 51;
    public final static int NTERR_INVALID_LANGUAGE = 52;
    public final static int NTERR_LANGUAGE_NOT_SUPPORTED = 53;
    public final static int NTERR_NO_TIME = 54;
    public final static int NTERR_WRONG_TIME = 55;
    public final static int NTERR_INVALID_DEVIATION = 56;
    public final static int NTERR_NO_WLAN_CONFIGURATION = 57;
    public final static int NTERR_INVALID_SECURITY = 58;
    public final static int NTERR_INVALID_CIPHER = 59;
    public final static int NTERR_INVALID_SSID = 60;
    public final static int NTERR_INVALID_WEP_KEY_IDX = 61;
    public final static int NTERR_INVALID_PASSPHRASE = 62;
    public final static int NTERR_NO_WLAN_DRIVER = 63;
    public final static int NTERR_INVALID_BALANCE = 64;
    public final static int NTERR_INVALID_SETTING_ID = 65;
    public final static int NTERR_SETTING_NOT_SUPPORTED = 66;
    public final static int NTERR_INVALID_VALUE = 67;
    public final static int NTERR_INVALID_BAND = 68;
    public final static int NTERR_BAND_NOT_SUPPORTED = 69;
    public final static int NTERR_INVALID_VOLUME = 70;
    public final static int NTERR_INVALID_UPDATE_SOURCE = 71;
    public final static int NTERR_NO_UPDATE_FILE = 72;
    public final static int NTERR_NO_UPDATE_INFO = 73;
    public final static int NTERR_INVALID_HOUR = 74;
    public final static int NTERR_INVALID_MINUTE = 75;
    public final static int NTERR_INVALID_ALARM_SOURCE_HANDLE = 76;
    public final static int NTERR_INVALID_SUFFIX = 77;
    public final static int NTERR_INVALID_ALARM_VOLUME = 78;
    public final static int NTERR_INVALID_MINUTES = 79;
    public final static int NTERR_INVALID_TIMEOUT = 80;
    public final static int NTERR_START_PAIRING_ERROR = 81;
    public final static int NTERR_NO_PAIRED_DEVICE_INFO = 82;
    public final static int NTERR_RF_CONNECTED = 83;
    public final static int NTERR_SOURCE_SYNC_NOT_SUPPORTED = 84;
    public final static int NTERR_DIGITAL_SOURCE_UNLOCKED = 94;
    public final static int NTERR_AUTOMEMORY_ALREADY_RUNNING = 96;
    public final static int NTERR_CURRENTLY_PARTYMODE_CLIENT = 104;
    public final static int NTERR_NO_METADATA_AVAILABLE = 117;

    //[*************************] Delivered States [*************************]
    public final static int STATE_STANDBY = 1;
    /**
     * States run from 1 to 12 without gaps. Zero is not a state, so an int left at its default
     * matches none of them.
     */
    public final static int STATE_SOURCE = 2;
    public final static int STATE_PLAY = 3;
    public final static int STATE_BROWSE = 4;
    public final static int STATE_MESSAGE = 5;
    public final static int STATE_SEDMP_PLAY = 6;
    public final static int STATE_SEDMP_BROWSE = 7;
    public final static int STATE_SEDMP_MESSAGE = 8;
    public final static int STATE_SOURCE_RESUMING = 9;
    public final static int STATE_RESUMING = 10;
    public final static int STATE_SETTINGS = 11;
    public final static int STATE_UPDATE = 12;
    /**
     * STATE_UNSUPPORTED is the int 255, like REPEAT_MODE_UNAVAILABLE and ERROR_GENERAL_ERROR, so a
     * signed byte can match it only after & 0xFF.
     */
    public final static int STATE_UNSUPPORTED = 0xFF;


    //[*************************] Audio Sources [*************************]
    public final static short CAP_ID_SRC_AIRABLE = (short)0x0006;
    /**
     * The source IDs are declared from 0x0006 down to 0x0001, then in further bands: 0x0081 to
     * 0x0083, 0x0098 and 0x009F, and 0x0041 to 0x0046. All of them stay below 0x0100, so none
     * clashes with a description ID, though they do share numbers with the component identifiers.
     */
    public final static short CAP_ID_SRC_PLAYLIST = (short)0x0005;
    public final static short CAP_ID_SRC_IPOD = (short)0x0004;
    public final static short CAP_ID_SRC_USB = (short)0x0003;
    public final static short CAP_ID_SRC_UPNP = (short)0x0002;
    public final static short CAP_ID_SRC_IRADIO = (short)0x0001;
    public final static short CAP_ID_SRC_HC_FAVORITES = (short) 0x0081;
    public final static short CAP_ID_SRC_HC_SHORTCUTS = (short) 0x0082;
    public final static short CAP_ID_SRC_HC_LAST_PLAYED = (short) 0x0083;
    public final static short CAP_ID_SRC_MY_FILES = (short)0x009F;
    public final static short CAP_ID_SRC_PARTY = (short)0x0098;
    /**
     * The 0x0041 to 0x0046 band is declared out of order (0x0041, 0x0044, 0x0042, 0x0043, 0x0045,
     * 0x0046), and every number in it is named.
     */
    public final static short CAP_ID_SRC_AUX_INPUT = (short) 0x0041;
    public final static short CAP_ID_SRC_CD_PLAYER = (short) 0x0044;
    public final static short CAP_ID_SRC_DAB_RADIO= (short) 0x0042;
    public final static short CAP_ID_SRC_FM_RADIO = (short) 0x0043;
    public final static short CAP_ID_SRC_BLUETOOTH = (short) 0x0045;
    public final static short CAP_ID_SRC_EDS = (short) 0x0046;



    //[*************************] Commands [*************************]
    public final static int CMD_GET_TUNNEL_AND_DESCRIPTION_VERSION = 1;
    /**
     * The first command block uses plain decimals from 1 to 21 with none skipped. The other
     * commands start at 0x0101 (257), so these never collide with them, though these ints do
     * overlap the STATE_ and error numbers.
     */
    public final static int CMD_GET_HOST_DESCRIPTION = 2;
    public final static int CMD_GET_HOST_DESCRIPTION_INDICATOR = 3;


    public final static int CMD_GET_CURRENT_STATE = 4;
    public final static int CMD_GET_SHADOW_STATE = 5;

    /**
     * The master-role commands take 6 to 10 in a row.
     */
    public final static int CMD_REQUEST_MASTER = 6;
    public final static int CMD_ASSIGN_MASTER = 7;
    public final static int CMD_REQUEST_RESIGN_MASTER = 8;
    public final static int CMD_REQUEST_MASTER_GRACE_PERIOD = 9;
    public final static int CMD_RESIGN_MASTER = 10;

    public final static int CMD_SET_POWER_STATE = 11;

    public final static int CMD_REQUEST_NEW_STATE = 12;
    public final static int CMD_GET_PLAY_SOURCE = 13;
    public final static int CMD_GET_BROWSE_SOURCE = 14;
    public final static int CMD_GET_RESUME_SOURCE = 15;

    public final static int CMD_GET_MESSAGE = 16;
    public final static int CMD_DISMISS_MESSAGE = 17;
    public final static int CMD_IS_SEDMP_BUSY = 18;
    public final static int CMD_LONG_NETAPI_COMMAND_RUNNING = 19;

    public final static int CMD_GET_SOURCE_LIST = 20;
    public final static int CMD_USER_ACIVITY = 21;
    /**
     * CMD_GET_DEFAULT_NAME is 0x0102, which is 258. It sits between CMD_SELECT_SOURCE at 0x0101
     * and CMD_GET_SUPPORTED_EXTENSIONS at 0x0103, both declared elsewhere in the file.
     */
    public final static int CMD_GET_DEFAULT_NAME = 0x0102;

    //Audio Commands
    public final static int CMD_IS_TUNED = 0x0187;
    public final static int CMD_GET_SIGNAL_STRENGTH = 0x018A;
    public final static int CMD_GET_CURRENT_FREQUENCY = 0x0188;
    public final static int CMD_SET_CURRENT_FREQUENCY = 0x0189;
    public final static int CMD_GET_LABEL = 0x018B;
    public final static int CMD_GET_SHORT_LABEL = 0x018C;
    public final static int CMD_GET_DYNAMIC_LABEL = 0x018D;
    public final static int CMD_GET_PTY = 0x018E;
    public final static int CMD_GET_PROGRAM_SERVICE_NAME = 0x018F;
    public final static int CMD_GET_RADIO_TEXT = 0x0190;
    public final static int CMD_GET_TOTAL_PLAYTIME = 0x0191;
    public final static int CMD_GET_CURRENT_PLAYTIME = 0x0192;
    public final static int CMD_PLAY_TRACK = 0x0195;
    public final static int CMD_PLAY_LIST_ITEM = 0x0196;
    public final static int CMD_IS_CONNECTED = 0x0197;
    public final static int CMD_DISCONNECT_DEVICE = 0x0198;
    /**
     * 0x199 is the same value as 0x0199, because leading zeros do not change a Java hex literal.
     */
    public final static int CMD_PAIRING_REQUEST = 0x199;
    public final static int CMD_PAIRING_RESPONSE = 0x019A;

    /**
     * The browse commands start the 0x0201 to 0x0242 block, in which every number is taken.
     * CMD_GET_ACTIVE_LIST at 0x0201 has the same value, 513, as CAP_ID_DEVICE_INFORMATION, but as
     * an int rather than a short.
     */
    public final static int CMD_SELECT_SOURCE = 0x0101;
    public final static int CMD_SELECT_AND_ENTER_ROW = 0x0203;
    public final static int CMD_GET_ROWS = 0x0202;
    public final static int CMD_GET_ACTIVE_LIST = 0x0201;
    public final static int CMD_BROWSE_PARENT = 0x0204;
    public final static int CMD_GO_HOME = 0x0205;

    //Audio Commands
    public final static int CMD_PLAY = 0x0206;
    public final static int CMD_STOP = 0x0208;
    public final static int CMD_IS_PLAYING = 0x0207;
    public final static int CMD_IS_STOPPED = 0x0209;
    public final static int CMD_PAUSE = 0x020A;
    public final static int CMD_IS_PAUSED = 0x020B;
    /**
     * CMD_NEXT (0x020D) is declared before CMD_PREVIOUS (0x020C), so declaration order says
     * nothing about value. The play, stop and pause codes interleave an action with its query:
     * 0x0206 is play and 0x0207 asks whether playing.
     */
    public final static int CMD_NEXT = 0x020D;
    public final static int CMD_PREVIOUS = 0x020C;
    public final static int CMD_START_SEEK_DECREASING = 0x0210;
    public final static int CMD_START_SEEK_INCREASING = 0x0211;
    public final static int CMD_STOP_SEEK = 0x0212;
    public final static int CMD_IS_SEEKING = 0x0213;
    public final static int CMD_GET_SEEK_DIRECTION = 0x0214;
    public final static int CMD_SET_BROWSE_PATH = 0x0217;
    public final static int CMD_GET_LAST_VALID_BROWSE_PATH = 0x0216;
    public final static int CMD_GET_CURRENT_BROWSE_PATH = 0x0215;
    public final static int CMD_GET_CURRENT_PLAY_PATH = 0x0218;
    /**
     * Get/set pairs have no fixed order. CMD_SET_REPEAT 0x021B is one below CMD_GET_REPEAT 0x021C,
     * while CMD_GET_VOLUME 0x0601 is one below CMD_SET_VOLUME 0x0602, so each code has to be
     * looked up by name rather than reached by adding or subtracting 1.
     */
    public final static int CMD_SET_REPEAT = 0x021B;
    public final static int CMD_GET_REPEAT = 0x021C;
    public final static int CMD_GET_CUSTOMIZED_NAME = 0x021F;
    public final static int CMD_ADD_LIST_ITEM = 0x0221;
    public final static int CMD_SEARCH_LIST = 0x0228;
    public final static int CMD_GET_AUX_TYPE = 0x0229;
    public final static int CMD_ADD_COMPLETE_LIST = 0x023B;
    public final static int CMD_IS_CONTENT_AVAILABLE = 0x0227;
    /**
     * CMD_GET_AVAILABLE_SSIDS and CMD_GET_NETWORK_STATUS belong by value to the 0x04xx block, even
     * though they are declared among 0x02xx commands.
     */
    public final static int CMD_GET_AVAILABLE_SSIDS = 0x0415;
    public final static int CMD_GET_NETWORK_STATUS = 0x0416;
    public final static int CMD_GET_CURRENT_SAMPLERATE = 0x0231;
    public final static int CMD_START_AUTOMEMORY = 0x0236;
    public final static int CMD_SET_CHANNEL_PREFERENCE = 0x023A;
    public final static int CMD_GET_META_INFO = 0x023D;
    public final static int CMD_PLAIN_KEY = 0x023E;
    public final static int CMD_GET_REMOVABLE_MEDIA_STATUS = 0x0234;
    public final static int CMD_SET_REMOVABLE_MEDIA_SYSTEM_STATE = 0x0235;
    public final static int CMD_SELECT_AND_PLAY_ROW = 0x0233;
    public final static int CMD_MOVE_ROW = 0x0232;
    public final static int CMD_SET_PLAYQUEUE_INFO = 0x0240;
    public final static int CMD_DELETE_COMPLETE_LIST = 0x0224;
    public final static int CMD_GET_CURRENT_BITRATE = 0x0238;
    public final static int CMD_GET_AUTOMEMORY_STATUS = 0x0237;
    public final static int CMD_SET_SOURCE_HIDDEN = 0x0242;
    public final static int CMD_IS_SOURCE_HIDDEN = 0x0241;
    public final static int CMD_GET_CD_INFO = 0x0230;
    /**
     * The 0x06xx commands fill 0x0601 to 0x0622 with no gap, and their declarations are spread
     * across the file in no numeric order.
     */
    public final static int CMD_SET_AUTO_STANDBY = 0x0606;
    public final static int CMD_IS_AUTO_STANDBY = 0x0605;
    public final static int CMD_SET_VOLUME = 0x0602;
    public final static int CMD_GET_VOLUME = 0x0601;
    public final static int CMD_IS_MUTE = 0x0603;
    public final static int CMD_SET_MUTE = 0x0604;
    public final static int CMD_IS_PM_CLIENT_VISIBLE = 0x0433;
    public final static int CMD_SET_PM_CLIENT_VISIBLE = 0x0434;
    public final static int CMD_IS_ACTIVE_PM_CLIENT = 0x0435;

    /**
     * The alarm commands take 0x060B to 0x0617 in a row. In this run, each query or start is
     * followed by its set or stop one number higher.
     */
    public final static int CMD_IS_ALARM_ENABLED = 0x060B;
    public final static int CMD_SET_ALARM_ENABLED = 0x060C;
    public final static int CMD_GET_ALARM_TIME = 0x060D;
    public final static int CMD_SET_ALARM_TIME = 0x060E;
    public final static int CMD_GET_ALARM_SOURCES = 0x060F;
    public final static int CMD_GET_ACTIVE_ALARM_SOURCE = 0x0610;
    public final static int CMD_SET_ACTIVE_ALARM_SOURCE = 0x0611;
    public final static int CMD_GET_ALARM_VOLUME = 0x0612;
    public final static int CMD_SET_ALARM_VOLUME = 0x0613;
    public final static int CMD_START_ALARM_TEST = 0x0614;
    public final static int CMD_STOP_ALARM_TEST = 0x0615;
    public final static int CMD_GET_ACTIVE_DAYS = 0x0616;
    public final static int CMD_SET_ACTIVE_DAYS = 0x0617;

    /**
     * These are written with three hex digits; 0x607 equals 0x0607, which puts them in the same
     * block as the volume commands.
     */
    public final static int CMD_GET_UPDATE_SOURCES = 0x607;
    public final static int CMD_GET_UPDATE_INFO = 0x608;
    public final static int CMD_IS_SLEEP_TIMER_RUNNING = 0x619;


    public final static int CMD_START_SHORT_TIME_ALARM_MINUTES = 0x618;
    public final static int CMD_START_SLEEP_TIMER_MINUTES = 0x61A;
    public final static int CMD_GET_PAIRED_REMOTES = 0x61C;
    public final static int CMD_DELETE_PAIRED_REMOTES = 0x61D;
    public final static int CMD_REINITIALIZE_RF_MODULE = 0x61E;
    public final static int CMD_IS_REMOTE_CONNECTED = 0x61F;
    /**
     * CMD_SET_PM_MASTER_ENABLED (0x622) is one above CMD_IS_PM_MASTER_ENABLED (0x621), though it
     * is declared first.
     */
    public final static int CMD_SET_PM_MASTER_ENABLED = 0x622;
    public final static int CMD_IS_PM_MASTER_ENABLED = 0x621;
    public final static int CMD_IS_SHORT_TIMER_RUNNING = 0x620;

    /**
     * The scan and step commands at 0x183 to 0x186 belong to the 0x0181 to 0x019A block that
     * includes CMD_IS_TUNED above.
     */
    public final static int CMD_SCAN_UP = 0x183;
    public final static int CMD_SCAN_DOWN = 0x184;
    public final static int CMD_STEP_UP = 0x185;
    public final static int CMD_STEP_DOWN = 0x186;

    public final static int CMD_ADD_LIST_ITEM_AT_POSITION = 0x022A;
    public final static int CMD_ADD_COMPLETE_LIST_AT_POSITION = 0x023C;

    public final static int CMD_ADD_CURRENT_PLAYBACK_AT_POSITION = 0x022B;
    public final static int CMD_ADD_CURRENT_PLAYBACK = 0x0222;
    public final static int CMD_SELECT_AND_ENTER_ROW_FILTERED_FOR_HANDLE = 0x022C;
    public final static int CMD_GET_HANDLES_SUPPORTED_FOR_FILTERING = 0x022F;
    public final static int CMD_GET_HANDLES_SUPPORTED_FOR_ADDING = 0x022E;
    public final static int CMD_GET_ROW_COUNT_FILTERED_FOR_HANDLE = 0x022D;
    public final static int CMD_IS_SCANNING = 0x0182;
    /**
     * The settings commands fill 0x0401 to 0x0450 with no gap, counting members declared elsewhere
     * in the file, such as the two network queries among the 0x02xx commands.
     */
    public final static int CMD_SET_LANGUAGE = 0x0404;
    public final static int CMD_GET_LANGUAGE = 0x0403;
    public final static int CMD_GET_DATE = 0x0402;
    public final static int CMD_SET_TIME = 0x0406;
    public final static int CMD_GET_TIME = 0x0405;
    public final static int CMD_SET_DEVIATION_UTC = 0x040A;
    public final static int CMD_GET_DEVIATION_UTC = 0x0409;
    public final static int CMD_SET_DAYLIGHT_SAVING = 0x0408;
    public final static int CMD_IS_DAYLIGHT_SAVING = 0x0407;
    public final static int CMD_IS_WIFI_ACTIVE = 0x0418;
    public final static int CMD_SET_WIFI_ACTIVE = 0x0419;
    public final static int CMD_GET_IP_CONFIGURATION = 0x0411;
    public final static int CMD_SET_IP_CONFIGURATION = 0x0412;
    public final static int CMD_GET_WIFI_CONFIGURATION = 0x0413;
    public final static int CMD_SET_WIFI_CONFIGURATION = 0x0414;
    public final static int CMD_IS_UPNP_ACCESS_ALLOWED = 0x040D;
    public final static int CMD_SET_UPNP_ACCESS_ALLOWED = 0x040E;
    public final static int CMD_SET_SINGLE_ACTIVE_SOURCE = 0x0425;
    public final static int CMD_GET_SINGLE_ACTIVE_SOURCE = 0x0424;
    public final static int CMD_SET_BAND = 0x0423;
    public final static int CMD_GET_BAND = 0x0422;
    public final static int CMD_SWITCH_SOURCE = 0x0429;
    public final static int CMD_GET_SWITCHABLE_SOURCE_LIST = 0x0428;
    public final static int CMD_ENABLE_DEFAULT_BT_VOLUME = 0x0449;

    public final static int CMD_SET_TRIGGER_IN = 0x042E;
    public final static int CMD_GET_TRIGGER_IN = 0x042D;
    public final static int CMD_DO_PENDING_SOURCE_SWITCHES = 0x042A;
    public final static int CMD_SET_MAX_APP_VOLUME = 0x0427;
    public final static int CMD_GET_MAX_APP_VOLUME = 0x0426;
    public final static int CMD_SET_DEFAULT_VOLUME_STATUS = 0x0432;
    public final static int CMD_GET_DEFAULT_VOLUME_STATUS = 0x0431;
    public final static int CMD_SET_DEFAULT_VOLUME = 0x0430;
    public final static int CMD_GET_DEFAULT_VOLUME = 0x042F;
    public final static int CMD_SET_IR_INPUT_LOCATION = 0x042C;
    public final static int CMD_GET_IR_INPUT_LOCATION = 0x042B;
    public final static int CMD_SET_LEVEL_ADJUSTMENT = 0x0443;
    public final static int CMD_GET_LEVEL_ADJUSTABLE_SOURCES = 0x0441;
    public final static int CMD_GET_LEVEL_ADJUSTMENT= 0x0442;
    /**
     * CMD_GET_TOTAL_TRACK_NUMBER and CMD_GET_TRACK_NUMBER (0x0193 and 0x0194) fill the gap between
     * the playtime commands at 0x0192 and CMD_PLAY_TRACK at 0x0195.
     */
    public final static int CMD_GET_TOTAL_TRACK_NUMBER = 0x0193;
    public final static int CMD_GET_TRACK_NUMBER = 0x0194;

    /**
     * CMD_GET_SEEK_SPEED at 0x020F is one above CMD_SET_SEEK_SPEED at 0x020E, the reverse of the
     * volume pair.
     */
    public final static int CMD_GET_SEEK_SPEED = 0x020F;
    public final static int CMD_SET_SEEK_SPEED = 0x020E;
    public final static int CMD_GET_SOUND_SETTING = 0x041D;
    public final static int CMD_SET_SOUND_SETTING = 0x041E;
    public final static int CMD_GET_EXTENDED_SOUND_SETTING1 = 0x041F;
    /**
     * CMD_SET_EXTENDED_SOUND_SETTING1 is 0x0421, two above its getter at 0x041F, because
     * CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS takes 0x0420.
     */
    public final static int CMD_SET_EXTENDED_SOUND_SETTING1 = 0x0421;

    public final static int CMD_SET_BALANCE = 0x041B;
    public final static int CMD_GET_BALANCE = 0x041A;
    public final static int CMD_GET_CD_PLAYER_WAKEUP_MODE = 0x0436;
    public final static int CMD_SET_CD_PLAYER_WAKEUP_MODE = 0x0437;
    public final static int CMD_SET_BT_VISIBILITY_MODE = 0x0439;
    public final static int CMD_GET_BT_VISIBILITY_MODE = 0x0438;
    public final static int CMD_GET_PAIRED_BT_DEVICES = 0x043A;
    public final static int CMD_REMOVE_PAIRED_BT_DEVICE = 0x043B;
    public final static int CMD_REMOVE_ALL_PAIRED_BT_DEVICES = 0x043C;
    public final static int CMD_GET_SELECTABLE_USB_PORTS = 0x043D;
    public final static int CMD_SELECT_USB_PORT = 0x043E;
    public final static int CMD_GET_USB_POWER_MODE = 0x043F;
    public final static int CMD_SET_USB_POWER_MODE = 0x0440;
    public final static int CMD_GET_SELECTED_BT_CODEC = 0x0444;
    public final static int CMD_SET_SELECTED_BT_CODEC = 0x0445;
    public final static int CMD_GET_DEFAULT_BT_VOLUME = 0x0446;
    public final static int CMD_SET_DEFAULT_BT_VOLUME = 0x0447;
    public final static int CMD_IS_DEFAULT_BT_VOLUME_ENABLED = 0x0448;
    public final static int CMD_GET_BT_AUTO_PV_SWITCH = 0x044A;
    public final static int CMD_SET_BT_AUTO_PV_SWITCH = 0x044B;
    public final static int CMD_GET_ONLINE_STREAMING_QUALITY = 0x044E;
    public final static int CMD_SET_ONLINE_STREAMING_QUALITY = 0x044F;
    public final static int CMD_GET_HEADPHONE_MODE_ENABLED = 0x044C;
    public final static int CMD_SET_HEADPHONE_MODE_ENABLED = 0x044D;
    public final static int CMD_GET_SUPPORTED_LANGUAGES = 0x0450;

    /**
     * CMD_GET_SUPPORTED_EXTENSIONS at 0x0103 and CMD_START_SCAN at 0x0181 are the lowest values of
     * two blocks whose other members are declared earlier.
     */
    public final static int CMD_GET_SUPPORTED_EXTENSIONS = 0x0103;
    public final static int CMD_START_SCAN = 0x0181;
    public final static int CMD_GET_LAST_VALID_PLAY_PATH = 0x0219;
    public final static int CMD_SET_PLAY_PATH = 0x021A;
    public final static int CMD_SET_RANDOM = 0x021D;
    public final static int CMD_GET_RANDOM = 0x021E;
    public final static int CMD_SET_CUSTOMIZED_NAME = 0x0220;
    public final static int CMD_DELETE_LIST_ITEM = 0x0223;
    public final static int CMD_SET_NEW_LIST_ITEM_TEXT = 0x0225;
    public final static int CMD_GET_ROWS_FILTERED_FOR_HANDLE = 0x0226;
    public final static int CMD_GET_CURRENT_CHANNEL_INFO = 0x0239;
    public final static int CMD_GET_PLAYQUEUE_INFO = 0x023F;
    public final static int CMD_GET_VERSION = 0x0401;
    public final static int CMD_GET_DEVICE_NAME = 0x040B;
    public final static int CMD_SET_DEVICE_NAME = 0x040C;
    public final static int CMD_IS_ENERGY_SAVING = 0x040F;
    public final static int CMD_SET_ENERGY_SAVING = 0x0410;
    public final static int CMD_RESET_NETWORK = 0x0417;
    public final static int CMD_GET_SUPPORTED_SOUND_SETTINGS = 0x041C;
    public final static int CMD_GET_EXTENDED_SOUND_SETTING1_OPTIONS = 0x0420;
    public final static int CMD_START_UPDATE = 0x0609;
    public final static int CMD_GET_UPDATE_STATE = 0x060A;
    /**
     * CMD_START_PAIRING at 0x061B is in the 0x06xx block, apart from CMD_PAIRING_REQUEST and
     * CMD_PAIRING_RESPONSE at 0x0199 and 0x019A, so the three do not form one numeric run.
     */
    public final static int CMD_START_PAIRING = 0x061B;



}
