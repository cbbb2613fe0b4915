package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * The app's own declaration of the hidden telephony interface, holding the one method
 * CallScreenActivity calls (the platform's interface had it before Android 10). The public SDK has
 * no such class, so the app carries it to compile; the platform's class is the one loaded at run
 * time.
 */
public interface ITelephony {
  boolean endCall() throws RemoteException;
}
