/*
 * Decides whether the consent dialog is needed by matching a two-letter country code against a
 * fixed list; a network ISO of de, for instance, becomes DE and needs consent.
 */
package com.brateren.cc;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentHelper {
	/**
	 * The European Economic Area, the UK and Switzerland.
	 */
	static final List<String> CONSENT_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
			"FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
			"ES", "SE", "IS", "LI", "NO", "GB", "CH");

	/**
	 * The network's country decides, else the default locale's.
	 */
	static boolean needsConsent(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm == null ? null : tm.getNetworkCountryIso();
		if (country == null || country.length() == 0) {
			country = Locale.getDefault().getCountry();
		}
		// Locale.US keeps the case mapping fixed: under a Turkish default locale, it for Italy
		// would become İT and miss the list.
		return CONSENT_COUNTRIES.contains(country.toUpperCase(Locale.US));
	}
}
