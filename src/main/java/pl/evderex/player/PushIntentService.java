/*
 * Receives push callbacks from the Nokia push base service: messages, errors, registration and
 * unregistration. Each callback is handed unchanged to one shared CommonIntentServiceImpl created
 * with the "nokia" tag, which keeps the handling logic out of this class.
 */
package pl.evderex.player;

import android.content.Context;
import android.content.Intent;

import com.nokia.push.PushBaseIntentService;

public class PushIntentService extends PushBaseIntentService {
	
	/**
	 * Created once per service instance, so all four callbacks go to the same handler.
	 */
	private final CommonIntentServiceImpl mImplementation = new CommonIntentServiceImpl ("nokia");
	
	@Override
	protected void onMessage (Context context, Intent intent) {
		mImplementation.onMessage (context, intent);
	}
	@Override
	protected void onError (Context context, String errorId) {
		mImplementation.onError (context, errorId);
	}
	@Override
	protected void onRegistered (Context context, String registrationId) {
		mImplementation.onRegistered (context, registrationId);
	}
	@Override
	protected void onUnregistered (Context context, String registrationId) {
		mImplementation.onUnregistered (context, registrationId);
	}
	
}
