/*
 * Base for each billing operation. run either calls the subclass's start directly or, when
 * autoConnect is on and the client is not ready, wraps itself in a ConnectionService that runs it
 * after setup. The callHaxe helpers pack their arguments and post the named call to Iap.callback
 * through Extension.callbackHandler, so results reach Haxe on that handler rather than inside the
 * billing callback.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient;

import org.velritor.extension.BillingManager;
import org.velritor.extension.Extension;
import org.velritor.extension.Iap;

public class Service {

	/**
	 * Subclasses turn this off when start must not wait for a connection.
	 */
	boolean autoConnect = true;
	BillingManager billingManager;
	
	public Service(BillingManager billingManager) {
		this.billingManager = billingManager;
	}
	
	protected final BillingClient getBillingClient() {
		return billingManager.getBillingClient();
	}
	
	public final void run() {
		// Connect first and run this service once the connection is up
		if(autoConnect && getBillingClient().isReady() == false) {
			new ConnectionService(billingManager, this).run();
		}
		else {
			start();
		}
	}
	
	protected void start() {
		
	}
	
	/**
	 * Called by ConnectionService when setup fails; the default does nothing, so the operation
	 * ends with no callback unless a subclass overrides it.
	 */
	protected void onServiceError() {
		
	}
    protected final void callHaxe0(String name) {
    	callHaxe(name, new Object[0]);
    }

    protected final void callHaxe1(String name, Object param1) {
    	callHaxe(name, new Object[]{param1});
    }

    protected final void callHaxe2(String name, Object param1, Object param2) {
    	callHaxe(name, new Object[]{param1, param2});
    }

    protected final void callHaxe3(String name, Object param1, Object param2, Object param3) {
		callHaxe(name, new Object[]{param1, param2, param3});
    }

	protected final void callHaxe(final String name, final Object[] params) {
		Extension.callbackHandler.post(new Runnable() {
			public void run() {
				Iap.callback.call(name, params);
			}
		});
	}
}
