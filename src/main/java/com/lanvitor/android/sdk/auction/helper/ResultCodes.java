/*
 * Tests a server result code against the fixed success and relogin values.
 */
package com.lanvitor.android.sdk.auction.helper;

public class ResultCodes {

	public static boolean isSuccessCode(int code){
		return code == 10000;
	}

	public static boolean isReloginCode(int code){
		return code == 10001;
	}
}
