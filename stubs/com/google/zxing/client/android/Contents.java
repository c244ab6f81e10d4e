/*
 * Stand-in for the constants class of the external barcode scanner app
 * (com.google.zxing.client.android.Contents), which is not published as a library.
 * Only the contact bundle keys the app reads are given.
 */
package com.google.zxing.client.android;

import android.provider.ContactsContract;

public final class Contents {

	/**
	 * Keys of the phone numbers in a contact bundle, in order.
	 */
	public static final String[] PHONE_KEYS = {
		ContactsContract.Intents.Insert.PHONE,
		ContactsContract.Intents.Insert.SECONDARY_PHONE,
		ContactsContract.Intents.Insert.TERTIARY_PHONE
	};

	/**
	 * Keys of the e-mail addresses in a contact bundle, in order.
	 */
	public static final String[] EMAIL_KEYS = {
		ContactsContract.Intents.Insert.EMAIL,
		ContactsContract.Intents.Insert.SECONDARY_EMAIL,
		ContactsContract.Intents.Insert.TERTIARY_EMAIL
	};

	private Contents() {
	}

}
