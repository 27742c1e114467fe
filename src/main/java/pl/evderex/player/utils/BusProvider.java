/*
 * Wraps an Otto bus as a singleton that moves post, register and unregister onto the main thread.
 * A call already on the main looper runs at once. A call from any other thread is queued on a
 * main-looper Handler and runs later. The Async variants skip this and act directly on the calling
 * thread.
 */
package pl.evderex.player.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider extends Bus {

	private static Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * ThreadEnforcer.ANY lets the Async variants call the base bus from any thread without Otto
     * rejecting them.
     */
    private static final BusProvider BUS = new BusProvider(ThreadEnforcer.ANY);

    public static BusProvider getInstance() {
        return BUS;
    }

    public BusProvider(ThreadEnforcer enforcer) {
    	super(enforcer);
    }

    public void post(final Object event) {
    	if (Looper.myLooper() == Looper.getMainLooper()) {
 			super.post(event);
    	}
    	else {
 	        // Queued work runs after this method returns, so a background caller cannot assume the
 	        // event was delivered yet. The same holds for register and unregister below.
 	        mainThread.post(new Runnable() {
 	            @Override
 	            public void run() {
 	 				BusProvider.super.post(event);
 	            }
 	        });
    	}
 	}

     public void postAsync(final Object event) {
			super.post(event);
    }

    public void register(final Object obj) {
    	if (Looper.myLooper() == Looper.getMainLooper()) {
 			super.register(obj);
    	}
    	else {
 	        mainThread.post(new Runnable() {
 	            @Override
 	            public void run() {
 	 				BusProvider.super.register(obj);
 	            }
 	        });
    	}
 	}

     public void registerAsync(final Object obj) {
			super.register(obj);
    }

    public void unregister(final Object obj) {
    	if (Looper.myLooper() == Looper.getMainLooper()) {
 			super.unregister(obj);
    	}
    	else {
 	        mainThread.post(new Runnable() {
 	            @Override
 	            public void run() {
 	 				BusProvider.super.unregister(obj);
 	            }
 	        });
    	}
 	}

}
