/*
 * Lists the in-app products known to LicenseChecker with their Play prices, lets the user buy
 * those that are not currently licensed, and stores licensed purchase times in shared preferences.
 * onCreate connects a BillingClient, and a successful setup calls startBilling. startBilling
 * chains a SKU details query and a purchase history query, consumes every history record, then
 * sends a local ".pu" broadcast. The receiver for that broadcast calls loadPurchases, which pairs
 * each SKU with its history record and posts addSkuView rows to the UI thread. A five-second timer
 * restarts the activity through the reload button unless loadPurchases clears lastReloadTime
 * first.
 */
package gmin.app.reservations.ts.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.support.ThemeUtils;
import app.support.LicenseChecker;
import app.dialog.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseProdAct extends ComponentActivity {


    /**
     * Base for generated button ids. It is incremented before each row, so the first button gets
     * 2019 and each row's text block can point at its own button with LEFT_OF.
     */
    private int skuViewId = 2018;
    /**
     * Created in onCreate on the main thread. Billing callbacks post all view work through it, so
     * views are only touched on that thread.
     */
    private Handler handler;
    /**
     * These lists and flags are static, so they outlive one instance and are what a restarted
     * activity sees. startBilling resets the flags and clears the lists before every query.
     */
    private static List skuDetailsList;
    private static List purchaseHistoryList;
    private static boolean skuDetailsLoaded;
    private static boolean purchaseHistoryLoaded;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver purchaseReceiver;
    private IntentFilter receiverFilter;
    /**
     * Cancelled by loadPurchases, onStop and onDestroy.
     */
    private CountDownTimer reloadTimer;
    /**
     * A nonzero value means loading is still pending. startReloadTimer sets it, loadPurchases
     * zeroes it, and the timer's onFinish reads it.
     */
    private long lastReloadTime=0;
    /**
     * Обробляємо встановлення з'єднання з Google Play
     */
    private final BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Only an OK setup starts loading. Any other result, or a later disconnect, leaves the
            // screen waiting until the reload timer restarts the activity.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                startBilling();
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    private BillingClient billingClient;
    /**
     * Обробка завершення процесу покупки
     */
    private final PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases)->{
        // Cancelled or failed purchases fall through with no action. A purchase that lists several
        // SKUs is consumed once per SKU, each time with the same token.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus())
                    consumePurchase(purchase.getPurchaseToken(), sku, purchase.getPurchaseTime());
            }
            // Rebuilds the whole list, so a product bought just now shows its expiry instead of
            // its price.
            startBilling();
        }

    };

    /**
     * Додаємо на форму рядок з інформацією про продукт
     */
    private synchronized void addSkuView(SkuDetails details, String skuId, PurchaseHistoryRecord purchaseHistoryRecord) {

        details.getSku();
        // Builds one product row and appends it to sku_list. The left side holds the description
        // plus either the price or the expiry; the right side holds a buy button. This touches
        // views, so loadPurchases posts it through the handler.
        TextView descriptionView = new TextView(getApplicationContext());
        ThemeUtils.setTextViewStyle(getApplicationContext(), descriptionView, R.style.dataForm_labelStyle);
        descriptionView.setTextColor(ThemeUtils.getThemeColor(this, R.attr.textWhiteColor));
        descriptionView.setText(details.getDescription());

        TextView priceView = new TextView(getApplicationContext());
        ThemeUtils.setTextViewStyle(getApplicationContext(), priceView, R.style.dataForm_labelStyle);
        priceView.setTextColor(ThemeUtils.getThemeColor(this, R.attr.textBlueColor));
        priceView.setPadding(   getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
        priceView.setText(getString(R.string.text_PriceC) + "  " + details.getPrice());

        // Without a history record the expiry text stays empty. The expiry view is only added when
        // a record exists and is unexpired.
        String purchaseExpiry = "";
        if(purchaseHistoryRecord!=null) {
            purchaseExpiry = LicenseChecker.formatExpiry(this, skuId, purchaseHistoryRecord.getPurchaseTime());
        }
        TextView expiryView = new TextView(getApplicationContext());
        ThemeUtils.setTextViewStyle(getApplicationContext(), expiryView, R.style.dataForm_labelStyle);
        expiryView.setTextColor(ThemeUtils.getThemeColor(this, R.attr.textGreenColor));
        expiryView.setText(getString(R.string.text_ToDateC) + "  " + purchaseExpiry);
        expiryView.setPadding(  getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

        skuViewId++;
        ImageButton buyButton = new ImageButton(getApplicationContext());
        buyButton.setId(skuViewId);
        // Theme indices below 4 use the regular basket icon; every other index uses the alternate
        // drawable.
        if ( ThemeUtils.getThemeIndex(this)<4) {
            buyButton.setImageResource(R.drawable.ic_shop_basket);
        }else{
            buyButton.setImageResource(R.drawable.ic_shop_basket_thl);
        }
        buyButton.setBackgroundResource(ThemeUtils.getThemeResourceId(this, R.attr.actFotterBtnBg));
        buyButton.setPadding(   getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

        LicenseChecker licenseChecker=new LicenseChecker();
        // The purchase listener is attached only when the product was never bought or
        // LicenseChecker reports its license as expired. For a current license the button gets no
        // listener and is disabled further down.
        if((purchaseHistoryRecord==null) || licenseChecker.isExpired(skuId, purchaseHistoryRecord.getPurchaseTime())){
            buyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    BillingFlowParams params =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(details)
                                    .build();
                    // Opens the Play purchase screen. The outcome arrives later in
                    // purchaseUpdateListener, and the response code returned here is discarded.
                    billingClient.launchBillingFlow(PurchaseProdAct.this, params).getResponseCode();

                }
            });
        }

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),0,getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

        LinearLayout skuRowLt=new LinearLayout(getApplicationContext());
        ViewGroup.LayoutParams vParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        skuRowLt.setLayoutParams(vParams);
        skuRowLt.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout skuDetailsRl=new RelativeLayout(getApplicationContext());
        skuDetailsRl.setBackgroundColor(0x44AAAAAA);
        skuDetailsRl.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        skuDetailsRl.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the text block from running under the button. This relies on the button id having
        // just been set to the current skuViewId, which is unique per row.
        rlParams.addRule(RelativeLayout.LEFT_OF, skuViewId);

        RelativeLayout.LayoutParams rlButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);


        skuRowLt.addView(descriptionView, vParams);
        // Current license: show the expiry, disable the button, and store the purchase time.
        // Preferences are therefore refreshed every time the list is built. Example: a record for
        // this SKU whose time LicenseChecker does not treat as expired takes this branch, while a
        // null record shows the price.
        if((purchaseHistoryRecord!=null)&&(!licenseChecker.isExpired(skuId, purchaseHistoryRecord.getPurchaseTime()))){
            skuRowLt.addView(expiryView, vParams);
            buyButton.setEnabled(false);
            savePurchaseTime(skuId, purchaseHistoryRecord.getPurchaseTime());
        }else {
            skuRowLt.addView(priceView, vParams);
        }

        skuDetailsRl.addView(skuRowLt, rlParams);
        skuDetailsRl.addView(buyButton, rlButtonParams);

        // Rows are only appended here. startBilling empties this container first, so a reload does
        // not duplicate rows.
        LinearLayout skuList = (LinearLayout) findViewById(R.id.sku_list);

        skuList.addView(skuDetailsRl, llParams);
    }
    /**
     * Надсилаємо локальне широкомовне повідомлення про те,
     * що дані про продукти та історію покупок завантажено
     */
    private void  sendReloadBroadcast(){
        // broadcastManager is assigned in onCreate, so before that no broadcast is sent.
        if (broadcastManager != null ) {
            Intent updateUserInfoIntent = new Intent();
            // The action must match receiverFilter, which onCreate builds from the package name
            // plus ".pu". Its receiver calls loadPurchases.
            updateUserInfoIntent.setAction(getPackageName() + ".pu");
            broadcastManager.sendBroadcast(updateUserInfoIntent);
        }
    }
    /**
     * Для кожного продукту шукаємо запис в історії покупок
     * і додаємо рядок продукту на форму
     */

    private synchronized void loadPurchases(){

        Calendar calSku = Calendar.getInstance();
        PurchaseHistoryRecord purchaseHistoryRecord;
        boolean miss=true;

        LicenseChecker licenseChecker=new LicenseChecker();
        // For each SKU, take the first history record whose SKU list holds only that SKU. Example:
        // details SKU "a" matches a record with ["a"], but a record with ["a","b"] sets miss and
        // is skipped. A record with an empty SKU list leaves miss false and matches.
        for (SkuDetails details : (List<SkuDetails>)skuDetailsList ) {
            purchaseHistoryRecord = null;
            for (int i = 0; i < (purchaseHistoryList).size(); i++) {
                // Reset per record, so a mismatch in the previous record does not carry over.
                miss=false;
                for(String sku:((PurchaseHistoryRecord) purchaseHistoryList.get(i)).getSkus())
                    if(!sku.equals(details.getSku())){
                        miss=true;
                    }
                if(!miss) {
                    purchaseHistoryRecord=(PurchaseHistoryRecord) purchaseHistoryList.get(i);
                    calSku.setTimeInMillis(((PurchaseHistoryRecord) purchaseHistoryList.get(i)).getPurchaseTime());
                    calSku.setTimeInMillis(purchaseHistoryRecord.getPurchaseTime());
                    break;
                }
            }
            // The loop variable is reassigned on each pass, so the Runnable needs its own final
            // copy.
            final PurchaseHistoryRecord phrCopy=purchaseHistoryRecord;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addSkuView(details, details.getSku(), phrCopy);
                    }
                });

        }
        // The handler runs posts in order, and this one is queued after every row Runnable. The
        // progress overlay therefore hides only after all rows have been added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
            }
        });
        // Marks loading as finished, so a pending timer's onFinish will not restart the activity.
        // Cancelling also stops the timer outright.
        lastReloadTime=0;
        if(reloadTimer!=null ) try{ reloadTimer.cancel(); } catch(Exception ee ){ }
    }


    /**
     * Асинхронная подгрузка SKU details
     */
    private synchronized void startBilling() {
        // Only queues the clearing on the UI thread. The rest of the method carries on without
        // waiting for it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) findViewById(R.id.sku_list)).removeAllViews();

                findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);

            }
        });
        // A network state of 0 is treated as offline: a message is shown and no query is made. The
        // progress layout stays visible, and a still-running reload timer will restart the
        // activity.
        if(NetworkUtils.getNetworkState(this)== 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.progress_spinner_tv)).setText(getString(R.string.text_NoNetworkConn));
                    ((TextView) findViewById(R.id.progress_spinner_tv)).setVisibility(View.VISIBLE);
                }
            });
            return;
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.progress_spinner_tv)).setText("");
                    ((TextView) findViewById(R.id.progress_spinner_tv)).setVisibility(View.GONE);
                    findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
                }
            });
        }

        // Both flags must be set again by this run before the broadcast can be sent.
        skuDetailsLoaded=false;
        purchaseHistoryLoaded=false;
        if(skuDetailsList != null) skuDetailsList.clear();
        if(purchaseHistoryList != null) purchaseHistoryList.clear();

        LicenseChecker licenseChecker=new LicenseChecker();
        // The product ids to query come from LicenseChecker.listKeys(). The "inapp" type matches
        // the SkuType.INAPP used for the history query.
        List<String> skuList = licenseChecker.listKeys();


        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType("inapp");
        billingClient.querySkuDetailsAsync(
                params.build(),
                (billingResult, skuDetailsList) -> {

                    // The lambda parameter shadows the static field, so this assigns the query
                    // result, possibly null, to the field.
                    this.skuDetailsList=skuDetailsList;
                    if(skuDetailsList!=null){
                        for(SkuDetails skD: skuDetailsList) {
                        }
                    }
                    skuDetailsLoaded=true;
                    // History is requested only after the SKU details arrive, so the queries run
                    // in sequence and skuDetailsLoaded is already true when the history callback
                    // runs.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List queryPurchaseHistoryRecords) {
                            // Only these three service codes show the try-later message and hide
                            // progress. Every other code goes to the else branch and is treated as
                            // a possibly empty history.
                            if(billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT
                                    || billingResult.getResponseCode()== BillingResponseCode.SERVICE_DISCONNECTED
                                    || billingResult.getResponseCode()== BillingResponseCode.SERVICE_UNAVAILABLE ){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                                    }
                                });
                                ThemeUtils.showTimedMessage(PurchaseProdAct.this, getString(R.string.text_ServerProblem_TryLater));
                            }else{

                                // A null history becomes an empty list, so loadPurchases treats
                                // every product as never bought.
                                if(queryPurchaseHistoryRecords==null ) {
                                    purchaseHistoryList=new ArrayList<>();
                                }else{
                                    purchaseHistoryList=queryPurchaseHistoryRecords;
                                }
                                if(queryPurchaseHistoryRecords!=null)
                                {
                                    queryPurchaseHistoryRecords.isEmpty();
                                }

                                // Every history record is consumed once per SKU. A successful
                                // consume stores the purchase time only while that license is
                                // unexpired, as consumePurchase decides.
                                for (PurchaseHistoryRecord purchaseHistoryRecord : (List<PurchaseHistoryRecord>)purchaseHistoryList) {

                                    for (String sku : purchaseHistoryRecord.getSkus()) {
                                        consumePurchase(purchaseHistoryRecord.getPurchaseToken(), sku, purchaseHistoryRecord.getPurchaseTime());
                                    }

                                }
                                purchaseHistoryLoaded=true;
                                // This broadcast triggers purchaseReceiver, which calls
                                // loadPurchases to build the rows.
                                if(skuDetailsLoaded) sendReloadBroadcast();

                            }
                        }

                    });

                }
        );
    }


    /**
     * Зберігаємо час покупки продукту в налаштуваннях програми
     */
    private synchronized void savePurchaseTime(String skuId, long purchaseTime)
    {
        // The preferences file is named after the package; the key is the SKU id and the value is
        // the purchase time in milliseconds. commit writes synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(skuId, (long)(purchaseTime));
        editor.commit();
    }


    @Override
    protected void onActivityResult(int resultCode, int resultID, Intent data) {

        super.onActivityResult(resultCode, resultID, data);

    }


    @Override
    public void onConfigurationChanged (Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);
        // Insets are reapplied because a configuration change can alter the system bar sizes
        // around act_layout.
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        ThemeUtils.applyActivityTheme(this);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchases_act);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);

        // A no-argument Handler binds to the calling thread's looper, which here is the main
        // thread.
        handler = new Handler();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter = new IntentFilter(getPackageName() + ".pu");

        purchaseReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadPurchases();
                    }
                };

        // Registered before the billing connection starts, so the first load's broadcast is
        // received. It is unregistered in onDestroy.
        broadcastManager.registerReceiver(purchaseReceiver, receiverFilter);

        // Reload: after 300 ms this activity finishes and launches a fresh instance of the same
        // class with extra "rst" set to 1. overridePendingTransition(0, 0) suppresses the switch
        // animation. The reload timer reuses this path.
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        PurchaseProdAct.this.setResult(RESULT_OK);
                        PurchaseProdAct.this.finish();

                            Intent activityIntent = new Intent((PurchaseProdAct.this), PurchaseProdAct.this.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityIntent.putExtra("rst", 1 );
                            PurchaseProdAct.this.startActivity(activityIntent);
                            PurchaseProdAct.this.overridePendingTransition(0, 0);
                    }
                }, 300L);

            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                PurchaseProdAct.this.finish();
            }
        });

        // The Play Billing library requires enablePendingPurchases before build. Purchase results
        // are delivered to purchaseUpdateListener.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous; startBilling runs from onBillingSetupFinished, not here.
        billingClient.startConnection(billingStateListener);

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
            }

        });

        // Started at creation. If loadPurchases has not finished within five seconds, onFinish
        // restarts the activity.
        startReloadTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that onFinish cannot click a view of a destroyed activity.
        if(reloadTimer!=null ) try{ reloadTimer.cancel(); } catch(Exception ee ){ }

        if(purchaseReceiver!=null ) {
            try {
                // Wrapped so a receiver that was never registered does not break teardown.
                broadcastManager.unregisterReceiver(purchaseReceiver);
            }catch(Exception ee ){ }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
         super.onResume();
        if(billingClient!=null){

            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
                }

            });
        }

        // The same network check as in startBilling. It is applied directly because onResume runs
        // on the main thread, and offline it also hides the spinner.
        if(NetworkUtils.getNetworkState(this)== 0) {
            ((TextView) findViewById(R.id.progress_spinner_tv)).setText(getString(R.string.text_NoNetworkConn));
            ((TextView) findViewById(R.id.progress_spinner_tv)).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        }else {
            ((TextView) findViewById(R.id.progress_spinner_tv)).setText("");
            ((TextView) findViewById(R.id.progress_spinner_tv)).setVisibility(View.GONE);
        }

     }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing restarts the timer when the activity comes back, so the automatic reload does
        // not fire after a stop.
        if(reloadTimer!=null ) try{ reloadTimer.cancel(); } catch(Exception ee ){ }
    }


    /**
     * Consumes a purchase token. Only when the consume returns OK, the SKU id is non-empty and
     * LicenseChecker says timeA has not expired is the time saved. A failed consume, or an expired
     * license, writes nothing.
     */
    synchronized void consumePurchase(final String tokenA, final String skuIdA, final long timeA) {
        if (billingClient == null) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(tokenA).build();
        // Runs asynchronously after consumeAsync, using the final parameters it captured.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LicenseChecker licenseChecker=new LicenseChecker();
                if(skuIdA!=null && !skuIdA.isEmpty()&& !licenseChecker.isExpired(skuIdA, timeA)) {
                    savePurchaseTime(skuIdA, timeA);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }
    private void startReloadTimer() {
        lastReloadTime = System.currentTimeMillis();
            // Runs 5000 ms in total with a tick every 1000 ms; the ticks do nothing, so only
            // onFinish matters.
            reloadTimer = new CountDownTimer(5000l, 1000l) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Якщо список ще не завантажено, перезапускаємо форму
                    if(lastReloadTime!=0){
                        // callOnClick runs the reload button's listener, the same path as a user
                        // tap.
                        findViewById(R.id.reload_btn).callOnClick();
                    }
                }
            };

            reloadTimer.start();

    }
}
