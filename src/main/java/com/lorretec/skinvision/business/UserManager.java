package com.lorretec.skinvision.business;

import android.content.Context;

import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.Util;

/**
 * Process-wide holder for the session state (logged user, login token, email, "remember me") and
 * the notification and email preferences. Token and email are cached in memory and backed by the
 * shared preferences.
 */
public class UserManager {
	private static UserManager mInstance = null;
	private User loggedUser;
	private String loginToken;
	private boolean rememberedUser;
	private String userEmail;
	
	private Context mContext;

	private UserManager() {
		this(null);
	}

	/**
	 * Create new UserManager object. Will need the {@link Context} to access the shared preferences.
	 * 
	 * @param context
	 *            The context for the caller
	 */
	private UserManager(Context context) {
		// Every preference read and write below goes through this context, so it must be non-null
		// before any of them is called.
		mContext=context;
	}

	/**
	 * Get the shared instance of {@link UserManager}. The context is only used when the instance is first created.
	 * 
	 * @param context
	 *            The context of the caller
	 * @return The {@link UserManager} instance
	 */
	public static UserManager getInstance(Context context) {
		// Only the first caller's context is kept. Later calls get the same instance, whatever
		// context they pass.
		if(mInstance==null){
			mInstance = new UserManager(context);
		}
		return mInstance;
	}

	/**
	 * Get the logged user if any
	 * 
	 * @return The logged user or null
	 */
	public User getLoggedUser() {
		return loggedUser;
	}

	/**
	 * set the logged user
	 * 
	 * @param loggedUser
	 *            The user to set
	 */
	public void setLoggedUser(User loggedUser) {
		this.loggedUser = loggedUser;
	}

	/**
	 * return true if a login token is stored and "remember me" is enabled
	 * 
	 * @return true or false
	 */
	public boolean isRememberedUser() {
		// Without a stored token the answer is false, even if "RememberMe" is true in preferences.
		// The cached field is refreshed only on this path.
		if (getLoginToken() != null) {
			rememberedUser = Util.getSharedPreferences(mContext).getBoolean("RememberMe", false);
			return rememberedUser;
		}
		return false;
	}

	public void setRememberedUser(boolean rememberedUser) {
		// Preferences are written only when the stored value differs.
		if (rememberedUser != Util.getSharedPreferences(mContext).getBoolean("RememberMe", false)) {
			Util.getSharedPreferences(mContext).edit().putBoolean("RememberMe", rememberedUser).commit();
		}
		this.rememberedUser = rememberedUser;
	}

	/**
	 * Get the backend login token if we have one stored
	 * 
	 * @return the loginToken or null
	 */
	public String getLoginToken() {

		// A null cache falls back to preferences on every call, so a missing token costs one
		// preference lookup each time.
		if (loginToken == null)
			loginToken = Util.getSharedPreferences(mContext).getString("LoginToken", null);
		return loginToken;
	}

	/**
	 * Save the user login token into preferences
	 * 
	 * @param loginToken
	 *            The login token to be saved to preferences
	 */
	public void saveLoginToken(String loginToken) {
		this.loginToken = loginToken;
		// Passing null clears only the memory copy. The stored token stays, and the next
		// getLoginToken call reloads it.
		if (loginToken != null)
			Util.getSharedPreferences(mContext).edit().putString("LoginToken", loginToken).commit();
	}

	/**
	 * Get the login email if we have one stored
	 * 
	 * @return the login email or null
	 */
	public String getUserEmail() {
		if (userEmail == null)
			userEmail = Util.getSharedPreferences(mContext).getString("LoginEmail", null);
		return userEmail;
	}

	/**
	 * Save the user login email into preferences
	 * 
	 * @param email
	 *            The login email to be saved to preferences
	 */
	public void saveUserEmail(String email) {
		this.userEmail = email;
		// As with the token, null clears only the memory copy, and getUserEmail then reloads the
		// stored email.
		if (email != null)
			Util.getSharedPreferences(mContext).edit().putString("LoginEmail", email).commit();
	}

	/**
	 * 
	 * @return true if "receive notifications" is enabled
	 */
	public boolean isReceiveNotifications() {
		// Defaults to false when the key has never been written.
		return Util.getSharedPreferences(mContext).getBoolean("rcvNotif", false);
	}

	/**
	 * 
	 * @param receiveNotifications
	 *            enables or disables "receive notifications"
	 */
	public void setReceiveNotifications(boolean receiveNotifications) {
		Util.getSharedPreferences(mContext).edit().putBoolean("rcvNotif", receiveNotifications).commit();
	}

	/**
	 * 
	 * @return true if "receive emails" is enabled
	 */
	public boolean isReceiveEmails() {
		return Util.getSharedPreferences(mContext).getBoolean("rcvEmail", false);
	}

	/**
	 * 
	 * @param receiveEmails
	 *            enables or disables "receive emails"
	 */
	public void setReceiveEmails(boolean receiveEmails) {
		Util.getSharedPreferences(mContext).edit().putBoolean("rcvEmail", receiveEmails).commit();
	}

}
