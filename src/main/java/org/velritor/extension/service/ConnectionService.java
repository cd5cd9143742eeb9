/*
 * Opens the billing client connection and sends the outcome either to a waiting service or, when
 * none is given, to Haxe as an onServiceConnected callback. Service.run creates one of these with
 * itself as serviceToRun when the client is not ready. A successful setup then runs that service,
 * and a failure calls its onServiceError.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import org.velritor.extension.BillingManager;

public class ConnectionService extends Service implements BillingClientStateListener {

	Service serviceToRun;
	/**
	 * Cleared on the first successful connection; after that, a disconnect or a failed setup no
	 * longer reaches Haxe.
	 */
	boolean sendFailure = true;

	public ConnectionService(BillingManager billingManager) {
		this(billingManager, null);
	}

	public ConnectionService(BillingManager billingManager, Service serviceToRun) {
		super(billingManager);
		// Turned off so that run goes straight to start; otherwise run would build yet another
		// ConnectionService while the client is not ready.
		this.autoConnect =false;
		this.serviceToRun = serviceToRun;
	}

	@Override
	protected void start() {
		getBillingClient().startConnection(this);
	}

	// --- Implements BillingClientStateListener
    @Override
    public void onBillingServiceDisconnected() {
    	onServiceConnected(false);
	}
    
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // A timeout returns without calling either path, so a waiting service gets neither run nor
        // onServiceError.
        if(responseCode ==  BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
        	return;
        }
        
        onServiceConnected(responseCode == BillingClient.BillingResponseCode.OK);
    }

    void onServiceConnected(boolean success)
    {
    	if( serviceToRun != null)
    	{
			if(success)
				serviceToRun.run();
			else
				serviceToRun.onServiceError();
    	}
    	else
    	{
    		// Report a failure only until the first successful connection
    		if(success == false && sendFailure == false)
    			return;
    		
    		if(success == true)
    			sendFailure = false;
    			
    		callHaxe1("onServiceConnected", success);
    	}
    }
   
}
