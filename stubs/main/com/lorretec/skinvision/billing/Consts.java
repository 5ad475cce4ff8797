/*
 * Stand-in for the in-app billing package of the app (Google Play's in-app billing service is not
 * rebuilt here): the codes the billing service answers with.
 */
package com.lorretec.skinvision.billing;

public class Consts {

	/** The state of a purchase as the billing service reports it. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/** The answer of the billing service to a request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	private Consts() {
	}
}
