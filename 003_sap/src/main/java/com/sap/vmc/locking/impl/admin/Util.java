package com.sap.vmc.locking.impl.admin;

/**
 * Utilities for the locking implementation.
 */
public final class Util {

	/**
	 * Right trims the passed string
	 * @param s
	 * @return The passed string if >s< is <code>null</code>, else
	 * the trimmed string
	 */
	public static String rightTrim(String s) {
		if (s == null) return s;
		int newLength = s.length();
		// Every character with a code of space or below counts as trailing white space, so control
		// characters are removed as well; for example "ab \t" becomes "ab".
		while (0 < newLength && s.charAt(newLength - 1) <= ' ') {
			newLength--;
		}
		// The same instance is returned when there is nothing to trim.
		return newLength != s.length() ? s.substring(0, newLength) : s;
	}

	/**
	 * Checks the passed mode.
	 * @param mode the passed mode
	 * @throws IllegalArgumentException Raised when the mode is not 'X', 'E' or 'S'
	 */
	public static void checkMode(char mode) {
		// The only modes accepted are 'X', 'E' and 'S'.
		if (mode != 'X' &&
			mode != 'E' &&
			mode != 'S') {
			throw new IllegalArgumentException("The locking mode \"" + mode + "\" is not specified");
		}
	}

	/**
	 * Checks each mode in the mode array.
	 * @param mode the passed mode array
	 * @throws IllegalArgumentException Raised when a mode is not 'X', 'E' or 'S'
	 * @throws NullPointerException Raised when >mode< is <code>null</code>
	 * @see #checkMode(char)
	 */
	public static void checkMode(char[] mode) {
		if (mode == null) throw new NullPointerException("The parameter \"mode\" is null");

		for (int i = 0; i < mode.length; ++i)
			checkMode(mode[i]);
	}

	/**
	 * Checks the parameter length.
	 * @param parameter The parameter name
	 * @param value The parameter value
	 * @param maxLength The maximal allowed length
	 * @param allowNull <code>true</code> >value< is allowed to be <code>null</code>,
	 * <code>false</code> the parameter may not be <code>null</code>.
	 * @throws NullPointerException The parameter is <code>null</code>,
	 * but the null value is not allowed.
	 * @throws IllegalArgumentException If the length of the string is greater
	 * than the maximal one.
	 */
	public static void checkParameter(String parameter, String value, int maxLength, boolean allowNull) {
		if (value == null) {
			if (allowNull) return;
			else
				throw new NullPointerException("The parameter \"" + parameter + "\" is null");
		}
		// Length is counted in chars; a value exactly at maxLength is still accepted.
		if (value.length() > maxLength) {
			throw new IllegalArgumentException("The parameter \"" + parameter + "\" exceeds the maximal allowed length");
		}
	}

	/**
	 * Checks the array parameter length.
	 * @param parameter The parameter name
	 * @param value The parameter value
	 * @param maxLength The maximal allowed length
	 * @param allowNull <code>true</code> >value< is allowed to be <code>null</code>,
	 * <code>false</code> the parameter may not be <code>null</code>
	 * or one parameter of the array.
	 * @throws IllegalArgumentException If the length of the string inside the array is greater
	 * than the maximal one.
	 * @see #checkParameter(String, String, int, boolean)
	 */
	public static void checkParameter(String parameter, String[] value, int maxLength, boolean allowNull) {
		if (value == null) {
			if (allowNull) return;
			else
				throw new NullPointerException("The parameter \"" + parameter + "\" is null");
		}
		// allowNull is passed on to each element, so with false, a null element fails just like a
		// null array would.
		for (int i = 0; i < value.length; ++i)
			checkParameter(parameter, value[i], maxLength, allowNull);
	}

}
