/*
 * Holds integer resource identifiers, sorted into nested classes by kind: images, view ids,
 * layouts and text strings. None of this code turns a number into a resource; the values only
 * serve as keys for code elsewhere. There are no methods and no mutable state. Every field is a
 * static final int initialised with a literal, so Java copies the value into each class that reads
 * it at compile time, and those classes must be recompiled whenever a value here changes.
 */
package unnamed;

/**
 * Used only as a namespace for the nested classes; it keeps no state of its own.
 */
public final class AppResources {

	/**
	 * Image identifiers: 110 fields whose values rise by exactly one per field, in the same order
	 * as their numeric suffixes.
	 */
	public static final class Drawable {

		/**
		 * First of the run: drawable001 is 2130837542 and drawable110 is 2130837651, a span of
		 * exactly 110 values with no gaps and no repeats.
		 */
		public static final int drawable001 = 2130837542;
		public static final int drawable002 = 2130837543;
		public static final int drawable003 = 2130837544;
		public static final int drawable004 = 2130837545;
		public static final int drawable005 = 2130837546;
		public static final int drawable006 = 2130837547;
		public static final int drawable007 = 2130837548;
		public static final int drawable008 = 2130837549;
		public static final int drawable009 = 2130837550;
		public static final int drawable010 = 2130837551;
		public static final int drawable011 = 2130837552;
		public static final int drawable012 = 2130837553;
		public static final int drawable013 = 2130837554;
		public static final int drawable014 = 2130837555;
		public static final int drawable015 = 2130837556;
		public static final int drawable016 = 2130837557;
		public static final int drawable017 = 2130837558;
		public static final int drawable018 = 2130837559;
		public static final int drawable019 = 2130837560;
		public static final int drawable020 = 2130837561;
		public static final int drawable021 = 2130837562;
		public static final int drawable022 = 2130837563;
		public static final int drawable023 = 2130837564;
		public static final int drawable024 = 2130837565;
		public static final int drawable025 = 2130837566;
		public static final int drawable026 = 2130837567;
		public static final int drawable027 = 2130837568;
		public static final int drawable028 = 2130837569;
		public static final int drawable029 = 2130837570;
		public static final int drawable030 = 2130837571;
		public static final int drawable031 = 2130837572;
		public static final int drawable032 = 2130837573;
		public static final int drawable033 = 2130837574;
		public static final int drawable034 = 2130837575;
		public static final int drawable035 = 2130837576;
		public static final int drawable036 = 2130837577;
		public static final int drawable037 = 2130837578;
		public static final int drawable038 = 2130837579;
		public static final int drawable039 = 2130837580;
		public static final int drawable040 = 2130837581;
		public static final int drawable041 = 2130837582;
		public static final int drawable042 = 2130837583;
		public static final int drawable043 = 2130837584;
		public static final int drawable044 = 2130837585;
		public static final int drawable045 = 2130837586;
		public static final int drawable046 = 2130837587;
		public static final int drawable047 = 2130837588;
		public static final int drawable048 = 2130837589;
		public static final int drawable049 = 2130837590;
		public static final int drawable050 = 2130837591;
		public static final int drawable051 = 2130837592;
		public static final int drawable052 = 2130837593;
		public static final int drawable053 = 2130837594;
		public static final int drawable054 = 2130837595;
		public static final int drawable055 = 2130837596;
		public static final int drawable056 = 2130837597;
		public static final int drawable057 = 2130837598;
		public static final int drawable058 = 2130837599;
		public static final int drawable059 = 2130837600;
		public static final int drawable060 = 2130837601;
		public static final int drawable061 = 2130837602;
		public static final int drawable062 = 2130837603;
		public static final int drawable063 = 2130837604;
		public static final int drawable064 = 2130837605;
		public static final int drawable065 = 2130837606;
		public static final int drawable066 = 2130837607;
		public static final int drawable067 = 2130837608;
		public static final int drawable068 = 2130837609;
		public static final int drawable069 = 2130837610;
		public static final int drawable070 = 2130837611;
		public static final int drawable071 = 2130837612;
		public static final int drawable072 = 2130837613;
		public static final int drawable073 = 2130837614;
		public static final int drawable074 = 2130837615;
		public static final int drawable075 = 2130837616;
		public static final int drawable076 = 2130837617;
		public static final int drawable077 = 2130837618;
		public static final int drawable078 = 2130837619;
		public static final int drawable079 = 2130837620;
		public static final int drawable080 = 2130837621;
		public static final int drawable081 = 2130837622;
		public static final int drawable082 = 2130837623;
		public static final int drawable083 = 2130837624;
		public static final int drawable084 = 2130837625;
		public static final int drawable085 = 2130837626;
		public static final int drawable086 = 2130837627;
		public static final int drawable087 = 2130837628;
		public static final int drawable088 = 2130837629;
		public static final int drawable089 = 2130837630;
		public static final int drawable090 = 2130837631;
		public static final int drawable091 = 2130837632;
		public static final int drawable092 = 2130837633;
		public static final int drawable093 = 2130837634;
		public static final int drawable094 = 2130837635;
		public static final int drawable095 = 2130837636;
		public static final int drawable096 = 2130837637;
		public static final int drawable097 = 2130837638;
		public static final int drawable098 = 2130837639;
		public static final int drawable099 = 2130837640;
		public static final int drawable100 = 2130837641;
		public static final int drawable101 = 2130837642;
		public static final int drawable102 = 2130837643;
		public static final int drawable103 = 2130837644;
		public static final int drawable104 = 2130837645;
		public static final int drawable105 = 2130837646;
		public static final int drawable106 = 2130837647;
		public static final int drawable107 = 2130837648;
		public static final int drawable108 = 2130837649;
		public static final int drawable109 = 2130837650;
		public static final int drawable110 = 2130837651;

	}

	/**
	 * Identifiers for single views. The six values are not declared in numeric order, and they
	 * jump from 2131034140 to 2131034145.
	 */
	public static final class Id {

		/**
		 * The outlier value, 2131034145; the other five fields here fill the unbroken range
		 * 2131034136 to 2131034140.
		 */
		public static final int single_choice_dialog_list = 2131034145;

		/**
		 * Has the same name as Text.default_choice_dialog_keep but a different value, so callers
		 * must qualify it with Id or Text to get the intended number.
		 */
		public static final int default_choice_dialog_keep = 2131034137;
		public static final int default_choice_dialog_list = 2131034136;

		/**
		 * The two nation_flag ids are adjacent values, 2131034138 and 2131034139.
		 */
		public static final int nation_flag_icon = 2131034138;
		public static final int nation_flag_text = 2131034139;

		/**
		 * At 2131034140, the highest value in the unbroken part of this group.
		 */
		public static final int progress_title = 2131034140;

	}

	/**
	 * Layout identifiers: five values from 2130903053 to 2130903058, with 2130903057 absent.
	 */
	public static final class Layout {

		/**
		 * The nation_flag pair is adjacent, 2130903054 and 2130903055, and comes first in the
		 * source even though its values are not the lowest.
		 */
		public static final int nation_flag_dlg = 2130903054;
		public static final int nation_flag_list_row = 2130903055;

		/**
		 * Holds the lowest value in this group, 2130903053, despite being declared third. Java
		 * gives declaration order no effect on constant values, so only the literal matters.
		 */
		public static final int default_choice_dialog = 2130903053;
		public static final int single_choice_dialog = 2130903058;

		/**
		 * 2130903056 sits between the nation_flag pair and single_choice_dialog's 2130903058.
		 */
		public static final int progress = 2130903056;

	}

	/**
	 * Text string identifiers: the 29 fields cover every value from 2131099673 to 2131099701
	 * exactly once, though they are declared out of numeric order.
	 */
	public static final class Text {

		/**
		 * Highest value in the group, 2131099701, even though it is declared first.
		 */
		public static final int default_choice_dialog_keep = 2131099701;

		/**
		 * play, setup and delete take the consecutive values 2131099688, 2131099687 and
		 * 2131099689, but they are listed out of that order.
		 */
		public static final int play = 2131099688;
		public static final int setup = 2131099687;
		public static final int delete = 2131099689;
		public static final int close = 2131099692;
		public static final int delete_selected = 2131099690;
		public static final int select_all = 2131099685;
		public static final int deselect_all = 2131099686;
		public static final int error_occured = 2131099684;

		/**
		 * yes and no are adjacent, 2131099697 and 2131099698, while ok at 2131099695 and cancel at
		 * 2131099696 sit just below them.
		 */
		public static final int yes = 2131099697;
		public static final int no = 2131099698;
		public static final int ok = 2131099695;
		public static final int title = 2131099691;
		public static final int up = 2131099693;
		public static final int down = 2131099694;
		public static final int add = 2131099699;

		/**
		 * Lowest value in the group, 2131099673; the setup and message strings declared below
		 * follow it directly from 2131099674.
		 */
		public static final int app_name = 2131099673;

		public static final int sd_not_enough_error = 2131099681;
		public static final int sd_error = 2131099682;
		public static final int unknown_error = 2131099683;
		public static final int other_app_setup = 2131099674;
		public static final int other_app_setup_msg = 2131099675;
		public static final int blog_setup = 2131099676;
		public static final int blog_setup_msg = 2131099677;
		public static final int confirm_delete_msg = 2131099678;
		/**
		 * Declared with the setup messages, but its value lies between ok and yes.
		 */
		public static final int cancel = 2131099696;
		public static final int files_deleted = 2131099679;
		public static final int no_file_deleted = 2131099680;

		/**
		 * At 2131099700, it fills the only slot between add (2131099699) and
		 * default_choice_dialog_keep (2131099701).
		 */
		public static final int share = 2131099700;

	}

}
