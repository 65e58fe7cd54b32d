/*
 * Checks resident ID card numbers in two forms. Fifteen-digit numbers only need a valid birth
 * date. Eighteen-digit numbers also need a valid date and a matching weighted check character.
 */
package com.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IDCard {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	/** 校验居民身份证号码（18位含校验码，或15位旧号码） */
	public static boolean validateCard(String card) {
		if (card == null) {
			return false;
		}
		// Upper-casing lets a lowercase x count as the check character X.
		card = card.trim().toUpperCase();
		if (card.matches("\\d{15}")) {
			// Fifteen-digit numbers hold a two-digit year at positions 6–11, so "19" is prefixed
			// to make yyyyMMdd. For example, 800101 becomes 19800101.
			return validDate("19" + card.substring(6, 12));
		}
		if (!card.matches("\\d{17}[0-9X]") || !validDate(card.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each of the first 17 digits is multiplied by the weight at the same position.
			sum += (card.charAt(i) - '0') * WEIGHT[i];
		}
		// The sum modulo 11 indexes CHECK. For example, a remainder of 2 requires X as the last
		// character.
		return CHECK.charAt(sum % 11) == card.charAt(17);
	}

	private static boolean validDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as 19990230. A date after the current
		// time also fails.
		format.setLenient(false);
		try {
			return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
