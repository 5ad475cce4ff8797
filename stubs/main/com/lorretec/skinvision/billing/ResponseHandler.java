/*
 * Stand-in for the in-app billing package of the app: it passes the billing service's answers to
 * the registered PurchaseObserver. With no billing service on the device, an answer reaches it only
 * when a test calls purchaseResponse itself.
 */
package com.lorretec.skinvision.billing;

public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	private ResponseHandler() {
	}

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	/**
	 * Reports a change of a purchase's state to the registered observer, if any.
	 */
	public static void purchaseResponse(Consts.PurchaseState purchaseState, String productId, long purchaseTime,
			String developerPayload) {
		PurchaseObserver observer;
		synchronized (ResponseHandler.class) {
			observer = sPurchaseObserver;
		}
		if (observer != null) {
			observer.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}
}
