package com.renvaro.common;

// Wrapper for common library resources and assets.
public final class R
{
	private R() {}

    public static final class string
    {
		public static final int list_item_icon_contentDescription = 2131820938;
		public static final int app_name = 2131820599;
		public static final int common_unvalidatedServiceLocation = 2131820824;

        private string() {}
    }

    public static final class color
    {
        public static final int primary_pastel_blue = 2131100436;
		public static final int secondary_gray = 2131100450;
		public static final int primary_blue = 2131100429;
		public static final int secondary_very_light_gray = 2131100458;
		public static final int secondary_medium_gray = 2131100452;
		public static final int primary_light_blue = 2131100432;
		public static final int primary_light_pastel_blue = 2131100433;
		public static final int secondary_red = 2131100453;
		public static final int secondary_light_gray = 2131100451;

        private color() {}
    }
}
