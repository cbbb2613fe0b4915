// Stand-in for the in-app billing helper (no billing service here): the outcome of a billing
// operation. Response 0 is success.
package com.melnemex.flashcall.utils.purchase;

public class IabResult {
  private final int mResponse;
  private final String mMessage;

  public IabResult(int response, String message) {
    mResponse = response;
    mMessage = message;
  }

  public boolean isSuccess() {
    return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    return "IabResult: " + mMessage + " (response: " + mResponse + ")";
  }
}
