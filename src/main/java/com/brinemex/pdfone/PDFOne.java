/*
 * Holds the library's licensing state: activate verifies a key pair and sets licensed and
 * trialMode, which the package reads through isTrialMode and isLicensed.
 */
package com.brinemex.pdfone;

public final class PDFOne {

	private static String key= "";

	/**
	 * Starts true, so until activate succeeds the library is in trial mode.
	 */
	private static boolean trialMode= true;
	private static boolean licensed;

	private PDFOne() {
	}

	public static void activate(String authorizationKey, String productKey) {

		if(authorizationKey == null || productKey == null)
			licensed = false;
		
		if(authorizationKey == "" || productKey == "")
			licensed = false;

		// Any exception from verification, such as from a null key, leaves the library unlicensed.
		try{
			licensed = LicenseKeyVerifier.verifyKey(authorizationKey, productKey);
		}
		catch(Exception e){
			licensed = false;
		}
		// When licensed, trial mode holds only if the authorization key equals the stored key
		// field.
		if(licensed)
			trialMode = authorizationKey.equals(key);
		else
			trialMode = true;
	}

	static boolean isTrialMode(){
		return trialMode;
	}

	static boolean isLicensed(){
		return licensed;
	}
}
