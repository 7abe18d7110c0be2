/*
 * Helpers for text checks, camel-case spacing, left-to-right wrapping and price formatting. Prices
 * are formatted with a locale found by searching the available locales for one whose currency code
 * matches the currency's text. When no currency text is given, the search uses "USD". A currency
 * symbol is then added in front of the number, or after it for three codes.
 */
package com.beldevia.whitelabel.util;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.beldevia.whitelabel.models.Currency;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public class StringUtils {

	private static DecimalFormat df = new DecimalFormat("#.##");

	// Right to Left Override (RLO) control character.
	private static final char RLO = '\u202E';
	private static final String RLO_STRING = Character.toString(RLO);

	/**
	 * Returns true only when at least one non-whitespace character is present. For example, "  a "
	 * gives true, while "   " and "" give false.
	 */
	public static boolean hasContent(CharSequence charSequence) {
		if (charSequence == null) {
			return false;
		}
		String string = charSequence.toString();
		String[] parts = string.split("\\s+");
		String normalized = "";
		for (String part : parts) {
			normalized += part;
		}
		return normalized.length() != 0;
	}

	/**
	 * Puts a space before each uppercase letter except the first and last characters. "HelloWorld"
	 * becomes "Hello World" and "ABC" becomes "A BC". A null input throws NullPointerException.
	 */
	public static String insertWhitespace(String originString) {
		StringBuilder stringBuilder = new StringBuilder(originString.length());
		for (int i = 0; i < originString.length(); i++) {
			char c = originString.charAt(i);
			if (i > 0 && i < (originString.length() - 1) && Character.isUpperCase(c)) {
				stringBuilder.append(' ');
			}
			stringBuilder.append(c);
		}
		return stringBuilder.toString();
	}

	public static String ltr(String originString) {
		if (originString == null) {
			return "";
		}
		// Any right-to-left override characters are removed first, so they cannot flip the display
		// of the LTR-wrapped text.
		final String strippedRlo = originString.replace(RLO_STRING, "");
		return BidiFormatter.getInstance().unicodeWrap(
				strippedRlo, TextDirectionHeuristicsCompat.LTR, true);
	}

	public static String convertPriceDoubleToString(Double priceD, Currency currency) {
		if(priceD == null){
			return "0";
		}
		String priceS;
		if(currency != null && currency.getText() != null) {
			// If no available locale matches the code, getLocale returns null and requireNonNull
			// throws NullPointerException.
			priceS = NumberFormat.getInstance(Objects.requireNonNull(getLocale(currency.getText()))).format(priceD);
		} else{
			priceS = NumberFormat.getInstance(Objects.requireNonNull(getLocale("USD"))).format(priceD);
		}

		if(currency != null && currency.getSymbol() != null)
		{
			if(currency.getCode().equals("051") || currency.getCode().equals("818") || currency.getCode().equals("860")){
				priceS += currency.getSymbol();
			}
			else {
				priceS = currency.getSymbol() + priceS;
			}
		}
		return priceS;
	}

	public static String numberFormatDependLocale(Double priceD, Currency currency) {
		if(priceD == null){
			return "0";
		}
		// Unlike the method above, currency and its text must be non-null here, and no symbol is
		// added.
		return NumberFormat.getInstance(Objects.requireNonNull(getLocale(currency.getText()))).format(priceD);
	}

	/**
	 * Scans the locales in order and returns the first whose currency code equals strCode, or null
	 * if none matches.
	 */
	private static Locale getLocale(String strCode) {
		for (Locale locale : NumberFormat.getAvailableLocales()) {
			if (strCode.equals(NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode())) {
				return locale;
			}
		}
		return null;
	}
}
