/*
 * Shows a subscription offer for a weekly and a yearly plan, and records whether the user holds
 * either one. onCreate builds the in-app billing helper and starts its setup. When setup succeeds,
 * a purchases-updated receiver is registered and an inventory query runs; its listener fills in
 * prices, derives the subscribed flag, writes it to the repository, then closes, returns RESULT_OK
 * or reveals the offer, depending on the launch flag. A button click starts a purchase flow whose
 * result comes back through onActivityResult into the helper and then PurchaseFinishListener.
 * onDestroy disposes of the helper and nulls it, and the setup, inventory and purchase callbacks
 * check for that before acting.
 */
package com.melnemex.flashcall.ui.screen.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnemex.flashcall.App;
import com.melnemex.flashcall.R;
import com.melnemex.flashcall.repository.Repository;
import com.melnemex.flashcall.utils.Yandex;
import com.melnemex.flashcall.utils.purchase.IabBroadcastReceiver;
import com.melnemex.flashcall.utils.purchase.IabHelper;
import com.melnemex.flashcall.utils.purchase.IabResult;
import com.melnemex.flashcall.utils.purchase.Inventory;
import com.melnemex.flashcall.utils.purchase.Purchase;
import com.melnemex.flashcall.utils.purchase.SkuDetails;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Currency;

import javax.inject.Inject;

public class PremiumActivity extends AppCompatActivity
    implements IabBroadcastReceiver.IabBroadcastListener, View.OnClickListener {
  /**
   * Request code for the purchase flow; onActivityResult hands results with this code to the
   * billing helper.
   */
  public static final int RC_PURCHASE = 10001;

  /**
   * Request code whose result finishes the screen if the repository already reports premium.
   */
  public static final int RC_WATCH_VIDEO = 100;
  static final String SKU_WEEK = "premium_week";
  static final String SKU_YEAR = "premium_year";
  static final String TAG = "SubscriptionActivity";
  public static final String EXTRA_TYPE = "type";
  private static final String EXTRA_MAIN = "main";
  /**
   * Set from the EXTRA_MAIN extra, defaulting to true. When true, the screen closes itself once
   * inventory has been checked and ignores the back button. When false, it stays open to offer the
   * subscription, and back closes it.
   */
  private boolean mIsNeedClose = true;
  /**
   * Whether a yearly or weekly purchase was found or completed; save() copies it into the
   * repository.
   */
  private boolean mIsSubscribe = false;

  @Inject Repository repository;

  private LinearLayout mScreenMain;

  private IabBroadcastReceiver mBroadcastReceiver;
  private TextView mTvYear;
  private TextView mTvWeek;
  private TextView mTvText;
  private ImageView mIvClose;
  /**
   * Billing helper; it is set to null in onDestroy, so callbacks arriving afterwards see null and
   * return early.
   */
  private IabHelper mHelper;
  private TextView mTvPrice;
  /**
   * Last inventory from a successful query, kept so handlePurchase can read the price of the plan
   * that was bought.
   */
  private Inventory mInventory;
  private ProgressBar mProgressBar;

  /**
   * Builds the launch intent; main is stored under EXTRA_MAIN and becomes mIsNeedClose.
   */
  public static Intent makeIntent(Activity activity, boolean main) {
    Intent intent = new Intent(activity, PremiumActivity.class);
    intent.putExtra(EXTRA_MAIN, main);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    ((App) getApplicationContext()).getComponent().inject(this);
    // The repository is injected just above, ahead of everything else in onCreate, so it is set
    // before any billing callback can reach save().
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_premium);

    mIsNeedClose = getIntent().getBooleanExtra(EXTRA_MAIN, true);

    mProgressBar = findViewById(R.id.lProgressBar);
    mScreenMain = findViewById(R.id.lContent);
    mTvWeek = findViewById(R.id.tWeekPrice);
    mTvYear = findViewById(R.id.tYearPrice);
    mTvText = findViewById(R.id.tDesc);
    mIvClose = findViewById(R.id.ivClose);
    mTvPrice = findViewById(R.id.tPrice);

    findViewById(R.id.tPrivacy).setOnClickListener(view -> onPrivacyClick());
    // The close icon always finishes the screen, unlike back, which depends on mIsNeedClose.
    findViewById(R.id.ivClose).setOnClickListener(view -> close());
    // Both week buttons and the year button share onClick, which picks the plan by view id.
    findViewById(R.id.bSubWeek).setOnClickListener(this);
    findViewById(R.id.bSubWeek2).setOnClickListener(this);
    findViewById(R.id.bSubYear).setOnClickListener(this);

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    mHelper = new IabHelper(this, base64EncodedPublicKey);

    mHelper.enableDebugLogging(false);
    // Setup is asynchronous; the wait screen stays up until the inventory listener or a failure
    // path changes it.
    startHelperSetup();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Yandex.INSTANCE.reportScreen("Subscribe Screen");
  }

  private void startHelperSetup() {
    Log.d(TAG, "Starting setup.");
    setWaitScreen(true);

    mHelper.startSetup(
        new IabHelper.OnIabSetupFinishedListener() {
          @Override
          public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");

            // If setup fails, the activity finishes regardless of the launch flag; complain only
            // writes to the log.
            if (!result.isSuccess()) {
              close();
              complain("Problem setting up in-app billing: " + result);
              return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
              close();
              return;
            }

            // Dynamically register for broadcast messages about updated purchases.
            mBroadcastReceiver = new IabBroadcastReceiver(PremiumActivity.this);
            // The receiver is registered only here, after a successful setup, which is why
            // onDestroy unregisters it only when it is non-null.
            IntentFilter broadcastFilter =
                new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            registerReceiver(mBroadcastReceiver, broadcastFilter);

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            ArrayList<String> skus = new ArrayList<String>();
            // Both subscription SKUs are passed to the query so the listener can look up their
            // price details and purchases in the inventory.
            skus.add(SKU_YEAR);
            skus.add(SKU_WEEK);

            Log.d(TAG, "Setup successful. Querying inventory.");
            try {
              mHelper.queryInventoryAsync(true, null, skus, mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
              close();
              setWaitScreen(false);
              complain("Error querying inventory. Another async operation in progress.");
            }
          }
        });
  }

  @Override
  public void onBackPressed() {
    // When mIsNeedClose is true, back does nothing, so the screen can only be left by the close
    // icon or by the inventory listener.
    if (!mIsNeedClose) {
      close();
    }
  }

  public void onPrivacyClick() {
    startActivity(new Intent(this, PrivacyActivity.class));
  }

  private void close() {
    finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mBroadcastReceiver != null) {
      unregisterReceiver(mBroadcastReceiver);
    }

    Log.d(TAG, "Destroying helper.");
    if (mHelper != null) {
      // Nulling the field after disposal marks the activity as gone for callbacks that are still
      // pending.
      mHelper.disposeWhenFinished();
      mHelper = null;
    }

  }

  /**
   * Shared by the first query and by the re-queries that broadcasts trigger, so each run refreshes
   * the prices, recomputes mIsSubscribe and saves it.
   */
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
      new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
          Log.d(TAG, "Query inventory finished.");

          if (mHelper == null) {
            // The helper is already disposed, so the screen closes only when the launch flag asks
            // for it.
            if (mIsNeedClose) {
              close();
            }
            return;
          }

          if (result.isFailure()) {
            complain("Failed to query inventory: " + result);
            if (mIsNeedClose) {
              close();
            } else {
              setWaitScreen(false);
            }
            return;
          }

          SkuDetails skuDetails = inventory.getSkuDetails(SKU_YEAR);
          SkuDetails skuDetailsWeek = inventory.getSkuDetails(SKU_WEEK);
          if (skuDetails != null) {
            // Each label is the store price, a slash, then a period word from resources; for
            // example, a price of 4.99 gives "4.99/" followed by the year text.
            String price =
                String.format("%s/%s", skuDetails.getPrice(), getString(R.string.premium_year_cost));
            mTvYear.setText(price);
          }
          if (skuDetailsWeek != null) {
            String price =
                String.format("%s/%s", skuDetailsWeek.getPrice(), getString(R.string.premium_week_cost));
            mTvWeek.setText(price);
            // premium_price is a format resource that receives the weekly price as its only
            // argument.
            String fPrice = String.format(getString(R.string.premium_price), skuDetailsWeek.getPrice());
            mTvPrice.setText(fPrice);
          }

          // The description needs both prices, weekly first and yearly second, so it is set only
          // when both sets of details were found.
          if (skuDetails != null && skuDetailsWeek != null) {
            String desc =
                String.format(
                    getString(R.string.premium_text), skuDetailsWeek.getPrice(), skuDetails.getPrice());
            mTvText.setText(desc);
          }

          mInventory = inventory;

          // Check for subscription purchases and update the UI and app state accordingly.
          Purchase mPurchase = inventory.getPurchase(SKU_YEAR);
          Purchase mPurchase2 = inventory.getPurchase(SKU_WEEK);
          // The user counts as subscribed if either SKU has a purchase in the inventory; since
          // verifyDeveloperPayload returns true, the presence of a purchase alone decides.
          mIsSubscribe =
              (mPurchase != null && verifyDeveloperPayload(mPurchase))
                  || (mPurchase2 != null && verifyDeveloperPayload(mPurchase2));
          // The flag is saved even when false, so a query that finds no purchase resets the
          // repository's premium state.
          save();

          // There are three outcomes: if the launch flag is true, the screen closes silently;
          // otherwise an active subscription returns RESULT_OK to the caller; otherwise the offer
          // is shown.
          if (mIsNeedClose) {
            close();
          } else if (mIsSubscribe) {
            setResult(RESULT_OK);
            finish();
          } else {
            setWaitScreen(false);
          }

          Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
      };

  // The developer payload is not checked; every purchase is accepted.
  private boolean verifyDeveloperPayload(Purchase p) {
    return true;
  }

  void handlePurchase(Purchase purchase) {
    // Any SKU other than the yearly one is treated as weekly.
    String skuString = SKU_YEAR;
    if (!purchase.getSku().equals(SKU_YEAR)) {
      skuString = SKU_WEEK;
    }
    // Revenue is reported only when an inventory holding that plan's details is available;
    // otherwise nothing is sent.
    if (mInventory == null || mInventory.getSkuDetails(skuString) == null) {
      return;
    }
    SkuDetails skuDetails = mInventory.getSkuDetails(skuString);

    Revenue.Receipt receipt =
        Revenue.Receipt.newBuilder()
            .withData(purchase.getOriginalJson())
            .withSignature(purchase.getSignature())
            .build();

    // The amount is in micros, millionths of the currency unit, so 4990000 with currency code USD
    // means 4.99 dollars; the quantity is fixed at 1, and the SKU is placed in the payload's
    // OrderID.
    YandexMetrica.reportRevenue(
        Revenue.newBuilderWithMicros(
                skuDetails.getPriceAmountMicros(),
                Currency.getInstance(skuDetails.getPriceCurrencyCode()))
            .withProductID(purchase.getSku())
            .withQuantity(1)
            .withReceipt(receipt)
            .withPayload("{\"OrderID\":\"" + purchase.getSku() + "\", " + "\"source\":\"Google Play\"}")
            .build());
  }

  @Override
  public void receivedBroadcast() {
    // Received a broadcast notification that the inventory of items has changed
    Log.d(TAG, "Received broadcast notification. Querying inventory.");
    try {
      // This re-runs the query with the shared listener, so with mIsNeedClose true a broadcast can
      // close the screen.
      mHelper.queryInventoryAsync(mGotInventoryListener);
    } catch (IabHelper.IabAsyncInProgressException e) {
      complain("Error querying inventory. Another async operation in progress.");
    }
  }

  @Override
  public void onClick(View view) {
    Log.d(TAG, "subscribe button clicked.");
    setWaitScreen(true);
    Log.d(TAG, "Launching no ads purchasing.");
    String skuString;
    // Only bSubYear selects the yearly plan; both week buttons fall through to the weekly one.
    if (view.getId() == R.id.bSubYear) {
      skuString = SKU_YEAR;
    } else {
      skuString = SKU_WEEK;
    }
    try {
      // The result returns via onActivityResult with RC_PURCHASE, which passes it to the helper
      // and then to PurchaseFinishListener; the empty string is the payload argument.
      mHelper.launchSubscriptionPurchaseFlow(
          this, skuString, RC_PURCHASE, new PurchaseFinishListener(), "");
    } catch (Exception e) {
      // Any exception, not only a busy helper, ends here: it is logged and the offer screen is
      // restored.
      complain("Error launching purchase flow. Another async operation in progress.");
      setWaitScreen(false);
    }
  }

  void save() {
    // The repository keeps the premium state that is read elsewhere, for example in the
    // RC_WATCH_VIDEO branch below.
    repository.setPremium(mIsSubscribe);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

    switch (requestCode) {
      case RC_PURCHASE:
        // A purchase result that arrives after onDestroy is dropped.
        if (mHelper == null) {
          return;
        }

        // Results the helper does not recognise fall through to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
        } else {
          Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        break;
      case RC_WATCH_VIDEO:
        if (repository.isPremium()) {
          finish();
        }
        break;
    }
  }

  private void setWaitScreen(boolean set) {
    // The content and the close icon are hidden while the spinner shows, so the icon cannot be
    // used to leave during loading.
    mScreenMain.setVisibility(set ? View.GONE : View.VISIBLE);
    mProgressBar.setVisibility(set ? View.VISIBLE : View.GONE);
    mIvClose.setVisibility(set ? View.GONE : View.VISIBLE);
  }

  void complain(String message) {
    // Errors are only logged; nothing is shown to the user.
    Log.e(TAG, "****Error: " + message);
  }

  // Callback for when a purchase is finished
  private class PurchaseFinishListener implements IabHelper.OnIabPurchaseFinishedListener {
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

      if (mHelper == null) {
        return;
      }

      // A failed flow is reported to analytics and the offer is shown again.
      if (result.isFailure()) {
        Yandex.INSTANCE.reportSubscribe("Subscribe failed");
        complain("Error purchasing: " + result);
        setWaitScreen(false);
        return;
      }
      Log.d(TAG, "Purchase successful.");

      // A purchase for any other SKU is ignored, and the wait screen stays up.
      if (purchase.getSku().equals(SKU_YEAR) || purchase.getSku().equals(SKU_WEEK)) {
        if (!verifyDeveloperPayload(purchase)) {
          complain("Error purchasing. Authenticity verification failed.");
          setWaitScreen(false);
          return;
        }

        // The order is: set the flag, report revenue, persist the flag, log the plan to analytics,
        // then close.
        mIsSubscribe = true;
        handlePurchase(purchase);
        save();
        if (purchase.getSku().equals(SKU_YEAR)) {
          Yandex.INSTANCE.reportSubscribe("Subscribe Year");
        } else {
          Yandex.INSTANCE.reportSubscribe("Subscribe Week");
        }
        close();
      }
    }
  }
}
