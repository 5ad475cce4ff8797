package com.lorretec.skinvision.util;

/**
 * This class contains all symbolic constants used in the application.
 */
public class SVConstants {

	/** Constant for date format used by token. */
    public static final String TOKEN_DATE_FORMAT = "yyyyMMddHH";

	/** Constant for date format for SKIN Vision study reminder. */
    public static final String STUDY_REMINDER_DATE_FORMAT = "yyyy-MM-dd";

	/** Constant for UV date format. */
    public static final String UV_DATE_FORMAT = "yyyy-MM-dd";

	/** Constant for tagging log. */
    public static final String TAG = "SkinVisionDebugTag";

    /** Constant for number of doctors requested from server around current location.*/
    public static final int SEARCH_DOCTORS_RANGE = 10;
	
	/** Constant representing the first usage type - analysis has been processed now, which means that the photo
	 * taken now is processed and the user is waiting for the response. */
	public static final int ANALYSIS_FRESH_PROCESSED = 1;
	
	/** Constant representing the second usage type - analysis already performed, which means that the photo 
	 * taken now is processed in the study. */
	public static final int ANALYSIS_FROM_STUDY = 2;
	
	/** Constant representing female gender code. */
	public static final int GENDER_FEMALE = 2;

	/** Constant representing male gender code. */
	public static final int GENDER_MALE = 1;

	/** Constant for main directory where images will be stored. */
	public static final String ARCHIVES_MAIN_DIRECTORY = "SkinVisionPhotos";
	
	/** Key constant for login token. */
	public static final String LOGIN_TOKEN_KEY = "LoginToken";

	/** Key constant for login e-mail. */
	public static final String LOGIN_EMAIL = "LoginEmail";

	/** Key constant for remember me parameter. */
	public static final String REMEMBER_ME = "RememberMe";

	/** Private constructor. It does not allow the creation of an object of this class. */
	private SVConstants() {

	}

	/** Key constant for getting notifications. */
	public static final String RECEIVE_NOTIFICATIONS = "rcvNotif";

	/** Key constant for getting emails. */
	public static final String RECEIVE_EMAILS = "rcvEmail";
	
	/** Secret word constant. */
	public static final String SECRETWORD = "SECRET_WORD_PLACEHOLDER";
}
