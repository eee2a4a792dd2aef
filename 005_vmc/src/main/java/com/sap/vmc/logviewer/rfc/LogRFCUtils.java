package com.sap.vmc.logviewer.rfc;

/**
 * Utility methods for RFC handlers dealing with log controllers and locations,
 * as well as connecting the two.
 */
public class LogRFCUtils {

	/**
	 * Split the full category or location name into the parent part and
	 * the child part and return both in a string array. Leaves out
	 * the separator ("/" for categories or "." for locations) between
	 * the parts. Parts enclosed in parentheses are not split. If no parent
	 * part can be split off, the root ("/" for categories, "" for locations)
	 * is returned as parent. For the root name itself, the parent is null
	 * and the child is the root name. Result array must have at least two
	 * elements accepting the parent (position 0) and child category/location
	 * name (position 1).
	 * @param fullName The full category or location name either starting
	 * with "/" (for a category name) or without "/" (for a location name).
	 * @param result Pre-instantiated string array with at least two elements.
	 */
	public static void splitParentAndChildName(String fullName, String[] result) {

		// Both slots are cleared first, so a name with no parent leaves null at position 0. Other
		// slots of the array are left as they are.
		result[1] = null;
		result[0] = null;

		// splitter character to be used and default parent name
		char splitChar;
		String rootName;

		// A leading "/" marks a category; every other name, including "", takes the location
		// branch.
		if (fullName.startsWith("/")) {

			// category
			splitChar = '/';
			rootName = "/";
		} else if (fullName.startsWith("")) {

			// location
			splitChar = '.';
			rootName = "";
		} else {

			// illegal name
			return;
		}

		// The root character is never a split point. For categories the scan stops before index 1.
		int minIndex = rootName.length();
		int splitIndex = -1;

		// skip name parts enclosed in parentheses and search the
		// splitter char from the right for the split location
		for (int i = fullName.length() - 1; i >= minIndex; i--) {

			// On ')' the scan jumps to the nearest '(' to the left, so separators inside
			// parentheses are ignored. For example, "a.m(x.y)" splits into "a" and "m(x.y)". With
			// no '(' the scan runs out and no split is found.
			if (fullName.charAt(i) == ')') {

				// move to the opening paranthesis!
				while ((i >= minIndex) && (fullName.charAt(i) != '(')) {
					i--;
				}
			} else if (fullName.charAt(i) == splitChar) {

				// first splitter character from the right
				splitIndex = i;
				break;
			}
		}

		// "/A/B" gives "/A" and "B", and a trailing separator gives an empty child. A separator
		// right after the root is not a split: "/A" gives "/" and "A", and ".a" gives "" and ".a".
		// The root "/" alone gives null and "/".
		if (splitIndex > minIndex) {

			result[0] = fullName.substring(0, splitIndex);
			result[1] = (splitIndex + 1 < fullName.length()) ?
						 fullName.substring(splitIndex + 1) :
						 "";
		} else if (!rootName.equals(fullName)) {

			// set the root parent and leading character removed
			result[0] = rootName;
			result[1] = fullName.substring(rootName.length());
		} else {

			// root name only
			result[1] = fullName;
		}
	}
}
