/*
 * Stand-in for the in-app billing package of the app. Google Play's billing service is not
 * rebuilt: this device has none, so billing is reported as not supported and every purchase
 * request is refused. Nothing here makes the app paid.
 */
package com.lorretec.skinvision.billing;

import android.content.Context;

public class BillingService {

	/** A purchase request sent to the billing service. */
	public class RequestPurchase {
	}

	/** A request to restore the purchases of the account. */
	public class RestoreTransactions {
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/** Lets go of the billing service and of the context. */
	public void unbind() {
		context = null;
	}

	/**
	 * @return whether the billing service supports the item type ("inapp" or "subs"): never, as
	 *         there is no billing service
	 */
	public boolean checkBillingSupported(String itemType) {
		return false;
	}

	/**
	 * @return whether the request reached the billing service: never, as there is none
	 */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return false;
	}
}
