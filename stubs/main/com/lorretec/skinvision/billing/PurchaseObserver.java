/*
 * Stand-in for the in-app billing package of the app: the screen-side listener of the billing
 * service's answers. ResponseHandler hands answers to it, and it runs them on the screen's thread
 * through its handler.
 */
package com.lorretec.skinvision.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mActivity.isFinishing()) {
					onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
				}
			}
		});
	}
}
