package com.mellelin.emaslib;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int font = 0x7f030071;
		public static final int fontProviderAuthority = 0x7f030073;
		public static final int fontProviderCerts = 0x7f030074;
		public static final int fontProviderFetchStrategy = 0x7f030075;
		public static final int fontProviderFetchTimeout = 0x7f030076;
		public static final int fontProviderPackage = 0x7f030077;
		public static final int fontProviderQuery = 0x7f030078;
		public static final int fontStyle = 0x7f030079;
		public static final int fontWeight = 0x7f03007a;
	}

	public static final class bool {
		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 0x7f040000;
	}

	public static final class color {
		private color() {
		}

		public static final int notification_action_color_filter = 0x7f050045;
		public static final int notification_icon_bg_color = 0x7f050046;
		public static final int notification_material_background_media_default_color = 0x7f050047;
		public static final int primary_text_default_material_dark = 0x7f05004e;
		public static final int ripple_material_light = 0x7f050053;
		public static final int secondary_text_default_material_dark = 0x7f050054;
		public static final int secondary_text_default_material_light = 0x7f050055;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 0x7f06004a;
		public static final int compat_button_inset_vertical_material = 0x7f06004b;
		public static final int compat_button_padding_horizontal_material = 0x7f06004c;
		public static final int compat_button_padding_vertical_material = 0x7f06004d;
		public static final int compat_control_corner_material = 0x7f06004e;
		public static final int notification_action_icon_size = 0x7f060058;
		public static final int notification_action_text_size = 0x7f060059;
		public static final int notification_big_circle_margin = 0x7f06005a;
		public static final int notification_content_margin_start = 0x7f06005b;
		public static final int notification_large_icon_height = 0x7f06005c;
		public static final int notification_large_icon_width = 0x7f06005d;
		public static final int notification_main_column_padding_top = 0x7f06005e;
		public static final int notification_media_narrow_margin = 0x7f06005f;
		public static final int notification_right_icon_size = 0x7f060060;
		public static final int notification_right_side_padding_top = 0x7f060061;
		public static final int notification_small_icon_background_padding = 0x7f060062;
		public static final int notification_small_icon_size_as_large = 0x7f060063;
		public static final int notification_subtext_size = 0x7f060064;
		public static final int notification_top_pad = 0x7f060065;
		public static final int notification_top_pad_large_text = 0x7f060066;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int notification_action_background = 0x7f07012f;
		public static final int notification_bg = 0x7f070130;
		public static final int notification_bg_low = 0x7f070131;
		public static final int notification_bg_low_normal = 0x7f070132;
		public static final int notification_bg_low_pressed = 0x7f070133;
		public static final int notification_bg_normal = 0x7f070134;
		public static final int notification_bg_normal_pressed = 0x7f070135;
		public static final int notification_icon_background = 0x7f070136;
		public static final int notification_template_icon_bg = 0x7f070137;
		public static final int notification_template_icon_low_bg = 0x7f070138;
		public static final int notification_tile_bg = 0x7f070139;
		public static final int notify_panel_notification_icon_bg = 0x7f07013a;
	}

	public static final class id {
		private id() {
		}

		public static final int action0 = 0x7f080001;
		public static final int action_container = 0x7f080009;
		public static final int action_divider = 0x7f08000b;
		public static final int action_image = 0x7f08000c;
		public static final int action_text = 0x7f080012;
		public static final int actions = 0x7f080013;
		public static final int async = 0x7f08001b;
		public static final int blocking = 0x7f080024;
		public static final int cancel_action = 0x7f080039;
		public static final int chronometer = 0x7f08003e;
		public static final int end_padder = 0x7f080067;
		public static final int forever = 0x7f08006e;
		public static final int icon = 0x7f080071;
		public static final int icon_group = 0x7f080072;
		public static final int info = 0x7f080076;
		public static final int italic = 0x7f080078;
		public static final int line1 = 0x7f08007b;
		public static final int line3 = 0x7f08007c;
		public static final int media_actions = 0x7f080082;
		public static final int normal = 0x7f080091;
		public static final int notification_background = 0x7f080092;
		public static final int notification_main_column = 0x7f080093;
		public static final int notification_main_column_container = 0x7f080094;
		public static final int right_icon = 0x7f0800c2;
		public static final int right_side = 0x7f0800c3;
		public static final int status_bar_latest_event_content = 0x7f0800f2;
		public static final int text = 0x7f0800f8;
		public static final int text2 = 0x7f0800fa;
		public static final int time = 0x7f0800fd;
		public static final int title = 0x7f0800fe;
	}

	public static final class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 0x7f090002;
		public static final int status_bar_notification_info_maxnum = 0x7f090003;
	}

	public static final class layout {
		private layout() {
		}

		public static final int notification_action = 0x7f0a0024;
		public static final int notification_action_tombstone = 0x7f0a0025;
		public static final int notification_media_action = 0x7f0a0026;
		public static final int notification_media_cancel_action = 0x7f0a0027;
		public static final int notification_template_big_media = 0x7f0a0028;
		public static final int notification_template_big_media_custom = 0x7f0a0029;
		public static final int notification_template_big_media_narrow = 0x7f0a002a;
		public static final int notification_template_big_media_narrow_custom = 0x7f0a002b;
		public static final int notification_template_custom_big = 0x7f0a002c;
		public static final int notification_template_icon_group = 0x7f0a002d;
		public static final int notification_template_lines_media = 0x7f0a002e;
		public static final int notification_template_media = 0x7f0a002f;
		public static final int notification_template_media_custom = 0x7f0a0030;
		public static final int notification_template_part_chronometer = 0x7f0a0031;
		public static final int notification_template_part_time = 0x7f0a0032;
	}

	public static final class string {
		private string() {
		}

		public static final int remote_manufacturer_mellelin = 0x7f0d00e6;
		public static final int remote_manufacturer_mellelin_mremote = 0x7f0d00e7;
		public static final int remote_manufacturer_avm = 0x7f0d00e8;
		public static final int remote_manufacturer_avm_mremote = 0x7f0d00e9;
		public static final int remote_manufacturer_cyrus = 0x7f0d00ea;
		public static final int remote_manufacturer_cyrus_nremote = 0x7f0d00eb;
		public static final int remote_manufacturer_ec = 0x7f0d00ec;
		public static final int remote_manufacturer_ec_mremote = 0x7f0d00ed;
		public static final int remote_manufacturer_lyravox = 0x7f0d00ee;
		public static final int remote_manufacturer_lyravox_mremote = 0x7f0d00ef;
		public static final int remote_manufacturer_dalnomex = 0x7f0d00f0;
		public static final int remote_manufacturer_dalnomex_s208 = 0x7f0d00f1;
		public static final int remote_manufacturer_ta = 0x7f0d00f2;
		public static final int remote_manufacturer_ta_fd100_32mb = 0x7f0d00f3;
		public static final int remote_manufacturer_ta_fd100_8mb = 0x7f0d00f4;
		public static final int filter_all = 0x7f0d0088;
		public static final int mediaserver_artists = 0x7f0d0091;
		public static final int mediaserver_albums = 0x7f0d008f;
		public static final int mediaserver_genres = 0x7f0d0092;
		public static final int mediaserver_all_tracks = 0x7f0d0090;
		public static final int source_my_files = 0x7f0d01aa;
		public static final int source_party = 0x7f0d01ab;
		public static final int status_bar_notification_info_overflow = 0x7f0d01b4;
	}

	public static final class style {
		private style() {
		}

		public static final int TextAppearance_Compat_Notification = 0x7f0e0100;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0101;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e0102;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0103;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e0104;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0105;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0106;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e0107;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0108;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0109;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0179;
		public static final int Widget_Compat_NotificationActionText = 0x7f0e017a;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int FontFamilyFont_font = 0x00000000;
		public static final int FontFamilyFont_fontStyle = 0x00000001;
		public static final int FontFamilyFont_fontWeight = 0x00000002;
		public static final int FontFamily_fontProviderAuthority = 0x00000000;
		public static final int FontFamily_fontProviderCerts = 0x00000001;
		public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
		public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
		public static final int FontFamily_fontProviderPackage = 0x00000004;
		public static final int FontFamily_fontProviderQuery = 0x00000005;
		public static final int[] FontFamily = {0x7f030073, 0x7f030074, 0x7f030075, 0x7f030076, 0x7f030077, 0x7f030078};
		public static final int[] FontFamilyFont = {0x7f030071, 0x7f030079, 0x7f03007a};
	}
}
