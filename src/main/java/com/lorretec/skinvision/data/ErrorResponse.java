/*
 * Holds per-field validation messages for password and email and turns them into one localized
 * multi-line string.
 */
package com.lorretec.skinvision.data;

import android.content.Context;

import com.lorretec.skinvision.R;

import java.util.List;

public class ErrorResponse {

	private List<String> password;
	private List<String> email;

	public List<String> getPassword() {
		return password;
	}

	public void setPassword(List<String> password) {
		this.password = password;
	}

	public List<String> getEmail() {
		return email;
	}

	public void setEmail(List<String> email) {
		this.email = email;
	}

	/**
	 * Emits each email message first, then each password message, one line each as label, space,
	 * message, newline; with both lists null it returns "". Example: email ["is taken"] gives the
	 * email label plus " is taken\n".
	 */
	public String toString(Context context) {
		StringBuffer buff = new StringBuffer();
		if (getEmail() != null) {
			for (String s : getEmail()) {
				buff.append(context.getString(R.string.email)).append(" ").append(s).append("\n");
			}
		}
		if (getPassword() != null) {
			for (String s : getPassword()) {
				buff.append(context.getString(R.string.password)).append(" ").append(s).append("\n");
			}
		}
		return buff.toString();
	}

}
