/*
 * Names eighteen palette colors and maps each one to Android resource ids in the generated R
 * class: a single color, a light, base and dark trio, and a style. Each lookup is a when over the
 * enum used as an expression, so the compiler requires every constant to be covered. Adding a
 * constant therefore means adding a branch to getColorRes, getColorTriple and getStyleRes before
 * the code builds. The alias and pair helpers at the end call those lookups and need no change.
 */
package app.model.color

import app.it23.progressapp.R

enum class MaterialColor {
	RED, PINK, PURPLE, DEEP_PURPLE, INDIGO, BLUE, LIGHT_BLUE, CYAN, TEAL,
	GREEN, LIGHT_GREEN, LIME, YELLOW, AMBER, ORANGE, DEEP_ORANGE, BROWN, BLUE_GRAY;

	companion object {
		@JvmField
		val DEFAULT_PRIMARY = TEAL;
		@JvmField
		val DEFAULT_ACCENT = BLUE

		/**
		 * Returns the base shade, the same id that getColorTriple puts in its middle element.
		 */
		fun getColorRes(style: MaterialColor) = when(style) {
			RED -> R.color.styRed
			PINK -> R.color.styPink
			PURPLE -> R.color.styPurple
			DEEP_PURPLE -> R.color.styDeepPurple
			INDIGO -> R.color.styIndigo
			BLUE -> R.color.styBlue
			LIGHT_BLUE -> R.color.styLightBlue
			CYAN -> R.color.styCyan
			TEAL -> R.color.styTeal
			GREEN -> R.color.styGreen
			LIGHT_GREEN -> R.color.styLightGreen
			LIME -> R.color.styLime
			YELLOW -> R.color.styYellow
			AMBER -> R.color.styAmber
			ORANGE -> R.color.styOrange
			DEEP_ORANGE -> R.color.styDeepOrange
			BROWN -> R.color.styBrown
			// The enum spells GRAY while every resource it maps to spells Grey, so a rename has to
			// search for both spellings.
			BLUE_GRAY -> R.color.styBlueGrey
		}

		/**
		 * Elements run light, base, dark, and getColorPair relies on that order when it takes the
		 * last two.
		 */
		fun getColorTriple(style: MaterialColor) = when (style) {
			RED -> Triple(
				R.color.styRedLight,
				R.color.styRed,
				R.color.styRedDark
			)
			PINK -> Triple(
				R.color.styPinkLight,
				R.color.styPink,
				R.color.styPinkDark
			)
			PURPLE -> Triple(
				R.color.styPurpleLight,
				R.color.styPurple,
				R.color.styPurpleDark
			)
			DEEP_PURPLE -> Triple(
				R.color.styDeepPurpleLight,
				R.color.styDeepPurple,
				R.color.styDeepPurpleDark
			)
			INDIGO -> Triple(
				R.color.styIndigoLight,
				R.color.styIndigo,
				R.color.styIndigoDark
			)
			BLUE -> Triple(
				R.color.styBlueLight,
				R.color.styBlue,
				R.color.styBlueDark
			)
			LIGHT_BLUE -> Triple(
				R.color.styLightBlueLight,
				R.color.styLightBlue,
				R.color.styLightBlueDark
			)
			CYAN -> Triple(
				R.color.styCyanLight,
				R.color.styCyan,
				R.color.styCyanDark
			)
			TEAL -> Triple(
				R.color.styTealLight,
				R.color.styTeal,
				R.color.styTealDark
			)
			GREEN -> Triple(
				R.color.styGreenLight,
				R.color.styGreen,
				R.color.styGreenDark
			)
			LIGHT_GREEN -> Triple(
				R.color.styLightGreenLight,
				R.color.styLightGreen,
				R.color.styLightGreenDark
			)
			LIME -> Triple(
				R.color.styLimeLight,
				R.color.styLime,
				R.color.styLimeDark
			)
			YELLOW -> Triple(
				R.color.styYellowLight,
				R.color.styYellow,
				R.color.styYellowDark
			)
			AMBER -> Triple(
				R.color.styAmberLight,
				R.color.styAmber,
				R.color.styAmberDark
			)
			ORANGE -> Triple(
				R.color.styOrangeLight,
				R.color.styOrange,
				R.color.styOrangeDark
			)
			DEEP_ORANGE -> Triple(
				R.color.styDeepOrangeLight,
				R.color.styDeepOrange,
				R.color.styDeepOrangeDark
			)
			BROWN -> Triple(
				R.color.styBrownLight,
				R.color.styBrown,
				R.color.styBrownDark
			)
			BLUE_GRAY -> Triple(
				R.color.styBlueGreyLight,
				R.color.styBlueGrey,
				R.color.styBlueGreyDark
			)
		}

		/**
		 * The one lookup here that returns R.style ids rather than R.color ids.
		 */
		fun getStyleRes(style: MaterialColor) = when (style) {
			RED -> R.style.ColorStyleRed
			PINK -> R.style.ColorStylePink
			PURPLE -> R.style.ColorStylePurple
			DEEP_PURPLE -> R.style.ColorStyleDeepPurple
			INDIGO -> R.style.ColorStyleIndigo
			BLUE -> R.style.ColorStyleBlue
			LIGHT_BLUE -> R.style.ColorStyleLightBlue
			CYAN -> R.style.ColorStyleCyan
			TEAL -> R.style.ColorStyleTeal
			GREEN -> R.style.ColorStyleGreen
			LIGHT_GREEN -> R.style.ColorStyleLightGreen
			LIME -> R.style.ColorStyleLime
			YELLOW -> R.style.ColorStyleYellow
			AMBER -> R.style.ColorStyleAmber
			ORANGE -> R.style.ColorStyleOrange
			DEEP_ORANGE -> R.style.ColorStyleDeepOrange
			BROWN -> R.style.ColorStyleBrown
			BLUE_GRAY -> R.style.ColorStyleBlueGrey
		}

		/** Names of getColorRes used by callers. */
		fun colorRes(style: MaterialColor) = getColorRes(style)
		fun toColorRes(style: MaterialColor) = getColorRes(style)

		/** Base and dark color resources: the last two elements of getColorTriple. */
		fun getColorPair(style: MaterialColor) = getColorTriple(style).let { Pair(it.second, it.third) }
	}
}
