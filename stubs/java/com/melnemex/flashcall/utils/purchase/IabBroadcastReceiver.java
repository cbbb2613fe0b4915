// Stand-in for the in-app billing helper (no billing service here): passes on the store's
// "purchases updated" broadcast, which nothing here sends.
package com.melnemex.flashcall.utils.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
  public interface IabBroadcastListener {
    void receivedBroadcast();
  }

  private final IabBroadcastListener mListener;

  public IabBroadcastReceiver(IabBroadcastListener listener) {
    mListener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (mListener != null) {
      mListener.receivedBroadcast();
    }
  }
}
