package jp.welvimex.android.mars.core;

public final class R {
public static final class attr {
	public static final int buttonAlignment = 0x7f040069;
	public static final int buttonColor = 0x7f04006f;
	public static final int buttonRaised = 0x7f040074;
	public static final int cornerRadiusBottomEnd = 0x7f0400cf;
	public static final int cornerRadiusBottomStart = 0x7f0400d0;
	public static final int cornerRadiusTopEnd = 0x7f0400d1;
	public static final int cornerRadiusTopStart = 0x7f0400d2;
	public static final int layout = 0x7f040184;
	public static final int leading = 0x7f0401cf;
	public static final int primaryButtonText = 0x7f040241;
	public static final int secondaryButtonText = 0x7f04026f;
	public static final int stackedMargin = 0x7f04028c;
}
public static final class color {
	public static final int black_alpha_38 = 0x7f060043;
	public static final int black_body_color_list = 0x7f060044;
	public static final int black_title_color_list = 0x7f060046;
	public static final int blue_when_enabled = 0x7f060047;
	public static final int default_icon_color = 0x7f060084;
	public static final int default_icon_color_blue = 0x7f060085;
	public static final int default_text_color = 0x7f06008c;
	public static final int default_text_color_link = 0x7f06008d;
	public static final int default_text_color_secondary = 0x7f06008e;
	public static final int disabled_text_color = 0x7f0600a3;
	public static final int dropdown_dark_divider_color = 0x7f0600a5;
	public static final int dropdown_divider_color = 0x7f0600a6;
	public static final int modern_blue_300 = 0x7f0600e7;
	public static final int modern_blue_600 = 0x7f0600e8;
	public static final int modern_grey_100 = 0x7f0600e9;
	public static final int modern_grey_200 = 0x7f0600ea;
	public static final int modern_grey_300 = 0x7f0600eb;
	public static final int modern_grey_400 = 0x7f0600ec;
	public static final int modern_grey_50 = 0x7f0600ed;
	public static final int modern_grey_500 = 0x7f0600ee;
	public static final int modern_grey_600 = 0x7f0600ef;
	public static final int modern_grey_700 = 0x7f0600f0;
	public static final int modern_grey_800 = 0x7f0600f1;
	public static final int modern_grey_900 = 0x7f0600f2;
}
public static final class dimen {
	public static final int button_compat_corner_radius = 0x7f070068;
	public static final int config_min_scaling_span = 0x7f07007d;
	public static final int dropdown_icon_margin = 0x7f0700cc;
	public static final int dropdown_item_divider_height = 0x7f0700cd;
	public static final int dropdown_item_height = 0x7f0700ce;
	public static final int dropdown_item_label_margin = 0x7f0700cf;
	public static final int headline_size_large = 0x7f0700f5;
	public static final int headline_size_medium = 0x7f0700f6;
	public static final int text_size_large = 0x7f070239;
	public static final int text_size_medium = 0x7f07023a;
	public static final int text_size_small = 0x7f07023b;
}
public static final class drawable {
	public static final int button_borderless_compat = 0x7f0800c9;
	public static final int button_compat = 0x7f0800ca;
	public static final int button_compat_shape = 0x7f0800cb;
	public static final int dropdown_label_color = 0x7f080114;
	public static final int dropdown_popup_background = 0x7f080115;
	public static final int dropdown_popup_background_down = 0x7f080116;
	public static final int dropdown_popup_background_up = 0x7f080117;
}
public static final class id {
	public static final int apart = 0x7f09007f;
	public static final int dropdown_label = 0x7f0901ed;
	public static final int dropdown_label_wrapper = 0x7f0901ee;
	public static final int dropdown_popup_window = 0x7f0901ef;
	public static final int dropdown_sublabel = 0x7f0901f0;
	public static final int end = 0x7f0901fb;
	public static final int end_dropdown_icon = 0x7f0901fd;
	public static final int start = 0x7f0905b9;
	public static final int start_dropdown_icon = 0x7f0905bc;
}
public static final class integer {
	public static final int min_screen_width_bucket = 0x7f0a0010;
}
public static final class layout {
	public static final int dropdown_item = 0x7f0c0071;
}
public static final class style {
	public static final int BlackBody = 0x7f0f00c4;
	public static final int BlackBodyDefault = 0x7f0f00c5;
	public static final int BlackButtonText = 0x7f0f00c6;
	public static final int BlackCaption = 0x7f0f00c7;
	public static final int BlackCaptionDefault = 0x7f0f00c8;
	public static final int BlackDisabledText1 = 0x7f0f00c9;
	public static final int BlackDisabledText2 = 0x7f0f00ca;
	public static final int BlackDisabledText3 = 0x7f0f00cb;
	public static final int BlackHeadline1 = 0x7f0f00cc;
	public static final int BlackHeadline2 = 0x7f0f00cd;
	public static final int BlackHint1 = 0x7f0f00ce;
	public static final int BlackHint2 = 0x7f0f00cf;
	public static final int BlackLink = 0x7f0f00d0;
	public static final int BlackTitle1 = 0x7f0f00d1;
	public static final int BlackTitle2 = 0x7f0f00d2;
	public static final int BlueButtonText1 = 0x7f0f00d3;
	public static final int BlueButtonText2 = 0x7f0f00d4;
	public static final int BlueLink1 = 0x7f0f00d5;
	public static final int BlueLink2 = 0x7f0f00d6;
	public static final int BlueLink3 = 0x7f0f00d7;
	public static final int ButtonCompat = 0x7f0f00de;
	public static final int ButtonCompatBase = 0x7f0f00df;
	public static final int ButtonCompatBorderless = 0x7f0f00e0;
	public static final int ButtonCompatBorderlessOverlay = 0x7f0f00e1;
	public static final int ButtonCompatOverlay = 0x7f0f00e2;
	public static final int DropdownPopupWindow = 0x7f0f00f0;
	public static final int RobotoMediumStyle = 0x7f0f013b;
	public static final int TextAppearance = 0x7f0f0151;
	public static final int WhiteBody = 0x7f0f020c;
	public static final int WhiteBodyIncognito = 0x7f0f020d;
	public static final int WhiteButtonText = 0x7f0f020e;
	public static final int WhiteHeadline1 = 0x7f0f020f;
	public static final int WhiteHeadline2 = 0x7f0f0210;
	public static final int WhiteHeadlineIncognito = 0x7f0f0211;
	public static final int WhiteLink = 0x7f0f0212;
	public static final int WhiteTitle1 = 0x7f0f0213;
	public static final int WhiteTitle2 = 0x7f0f0214;
}
public static final class styleable {
	public static final int AsyncViewStub_layout = 0x00000000;
	public static final int ButtonCompat_buttonColor = 0x00000000;
	public static final int ButtonCompat_buttonRaised = 0x00000001;
	public static final int DualControlLayout_buttonAlignment = 0x00000000;
	public static final int DualControlLayout_primaryButtonText = 0x00000001;
	public static final int DualControlLayout_secondaryButtonText = 0x00000002;
	public static final int DualControlLayout_stackedMargin = 0x00000003;
	public static final int RoundedCornerImageView_cornerRadiusBottomEnd = 0x00000000;
	public static final int RoundedCornerImageView_cornerRadiusBottomStart = 0x00000001;
	public static final int RoundedCornerImageView_cornerRadiusTopEnd = 0x00000002;
	public static final int RoundedCornerImageView_cornerRadiusTopStart = 0x00000003;
	public static final int TextViewWithLeading_leading = 0x00000000;
	public static final int[] AsyncViewStub =new int[] {
		0x7f040184
	};
	public static final int[] ButtonCompat =new int[] {
		0x7f04006f,
		0x7f040074
	};
	public static final int[] DualControlLayout =new int[] {
		0x7f040069,
		0x7f040241,
		0x7f04026f,
		0x7f04028c
	};
	public static final int[] RoundedCornerImageView =new int[] {
		0x7f0400cf,
		0x7f0400d0,
		0x7f0400d1,
		0x7f0400d2
	};
	public static final int[] TextViewWithLeading =new int[] {
		0x7f0401cf
	};
}
}
