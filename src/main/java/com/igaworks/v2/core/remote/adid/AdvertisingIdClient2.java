/*
 * Reads the device's advertising ID and limit-ad-tracking flag by binding to the Google Play
 * services identifier service and making raw Binder transactions on it. getAdvertisingIdInfo binds
 * with a ServiceBinderWaiter, blocks until onServiceConnected hands over the binder, wraps it in
 * AdvertisingIdProxy for the two transactions, and keeps the result in a static cache that later
 * calls return directly. A static connecting flag makes a call that overlaps an ongoing bind
 * return null instead of binding again. Callers must be off the main thread, because waiting for
 * the binder blocks.
 */
package com.igaworks.v2.core.remote.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import com.igaworks.v2.core.common.util.AdLogger;

public class AdvertisingIdClient2 {

    /**
     * Written only in the binding block. It is reset to null only on paths where it was already
     * null, so once filled it is returned on every later call and a changed ID or tracking setting
     * is not read again.
     */
    private static AdvertisingIdInfo cachedInfo = null;

    /**
     * True while one call is between bindService and its cleanup; a concurrent call seeing true
     * logs and returns null.
     */
    static private boolean connecting = false;

    /**
     * Retrieves the user's advertising id info. Returns null when called from the main thread.
     *
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(final Context context) {

        try {
            if(cachedInfo != null) {
                return cachedInfo;
            }

            // ServiceConnection callbacks arrive on the main thread, so blocking there in
            // waitForBinder would wait for a binder that can never be delivered.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AdLogger.log(context,"Adbrix_QA", "Cannot be called from the main thread", Log.WARN, true);
                return null;
            }

            //Google Play Store check
            try{
                // Throws NameNotFoundException when the Play Store package is not installed; any
                // exception here ends the call with null before binding.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            }catch (Exception e){
                return null;
            }

            if(!connecting) {
                connecting = true;
                try {
                    ServiceBinderWaiter binderWaiter = new ServiceBinderWaiter();
                    Intent intent = new Intent(
                            "com.google.android.gms.ads.identifier.service.START");
                    intent.setPackage("com.google.android.gms");
                    // When bindService returns false, nothing waits or unbinds, and the finally
                    // below returns the cache, which is still null at this point unless another
                    // call filled it.
                    if (context.bindService(intent, binderWaiter,
                            Context.BIND_AUTO_CREATE)) {
                        IBinder binder = null;

                        try {
                            // Blocks with no timeout until onServiceConnected puts the binder into
                            // the queue.
                            binder = binderWaiter.waitForBinder();

                            AdvertisingIdProxy proxy = new AdvertisingIdProxy(
                                    binder);

                            // Both transactions must succeed before the cache is set; if either
                            // throws, the catch leaves the cache null.
                            cachedInfo = new AdvertisingIdInfo(proxy
                                    .getAdvertisingId(), proxy
                                    .queryLimitAdTracking(true));

                        } catch (Exception e) {
                            AdLogger.log(context,"Adbrix_QA",
                                    "Google Play connection failed: "
                                            + e.getMessage(), Log.WARN, true);
                            cachedInfo = null;
                        } finally {
                            // Runs on success and failure alike, so the service binding is always
                            // released once the binder wait has been entered.
                            context
                                    .unbindService(binderWaiter);
                            connecting = false;
                        }
                    }
                }catch (Exception e) {
                    AdLogger.log(context,"Adbrix_QA",
                            "Google Play connection failed: " + e.getMessage(),
                            Log.WARN, true);
                    cachedInfo = null;
                }finally {
                    connecting = false;
                    AdLogger.log(context, "Adbrix_QA", "AbxAdvertisingIdClient: onBind > adid request complete.", Log.DEBUG, true);
                    // Returning from finally makes every path through the binding block, thrown
                    // exceptions included, end here with whatever the cache holds.
                    return cachedInfo;
                }
            }else{
                // Another call is mid-bind; this one falls through to return null.
                AdLogger.log(context, "Adbrix_QA", "AbxAdvertisingIdClient: onBind > com.google.android.gms", Log.DEBUG, true);
            }
        } catch (Exception e) {
            AdLogger.log(context, "Adbrix_QA", "AbxAdvertisingIdClient Error:  " + e.toString(), Log.WARN, true);
        }
        return null;
    }

    /**
     * Hands the binder from the main-thread callback to the waiting caller through a queue that
     * holds one element.
     */
    private static final class ServiceBinderWaiter implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(
                1);

        boolean taken = false;

        /**
         * Single use: a second call throws IllegalStateException.
         */
        public IBinder waitForBinder() throws InterruptedException {
            if (taken)
                throw new IllegalStateException();
            taken = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // Would block if a binder were already queued and not yet taken.
                binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


    private static final class AdvertisingIdProxy implements IInterface {

        private IBinder binder;

        public AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data
                        .writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 returns the ID string; readException rethrows any exception
                // the service wrote into the reply before the string is read.
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean queryLimitAdTracking(boolean t) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isLAT = true;
            try {
                data
                        .writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean argument travels as an int, 1 for true and 0 for false.
                data.writeInt(t ? 1:0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                // Any non-zero int in the reply means tracking is limited.
                isLAT = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return isLAT;
        }
    }

    /**
     * Immutable pair of the ID and the tracking flag, built only inside this class because its
     * constructor is package-private.
     */
    public static final class AdvertisingIdInfo {

        private final String advertisingId;

        private final boolean limitAdTracking;

        AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        /**
         * Returns the advertising ID.
         */
        public String getAdvertisingId() {
            return this.advertisingId;
        }

        /**
         * Returns the user's Ad tracking status.
         */
        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }


}
