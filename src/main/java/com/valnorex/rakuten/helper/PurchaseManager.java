/*
 * Wraps the Play Billing client for one-time in-app products. A caller first connects, then
 * queries one product id, which caches its details. It then starts a purchase for that id, and the
 * outcome comes back through onPurchasesUpdated to the callback stored by startPurchase. After
 * delivery the caller consumes the purchase with completePurchase. The cached product details and
 * the purchase callback are shared state, and each new queryItem or startPurchase replaces them.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {
    public interface ConnectCallback{
        void connected();
        void error(int errorcode, String debugMsg);
    }

    public interface BillingCallback{
        void success(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
        void faild( BillingResult billingResult );
    }

    public interface QueryItemListCallback{
        void success(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> purchases);
        void faild( BillingResult billingResult );
    }

    public interface CompleteCallback{
        void success(BillingResult billingResult, String result);
        void faild( BillingResult billingResult );
    }


    private BillingClient billingClient;
    /**
     * Holds only the result of the latest queryItem; it is null while a query is pending or after
     * any failure, which makes isEnabledPurchase false.
     */
    List<ProductDetails> m_productDetailsList;
    private Activity activity;
    /**
     * Replaced by every startPurchase; when it is null, onPurchasesUpdated drops the result.
     */
    private BillingCallback billingCallback;

    private PurchaseManager(){ }
    /**
     * The only way to build an instance, so the billing client always exists and has this object
     * as its purchase listener before any other call.
     */
    public static PurchaseManager CreatePurchaseManager(Activity activity)
    {
        PurchaseManager manager = new PurchaseManager();
        manager.activity = activity;
        manager.init();
        return manager;
    }

    private void init()
    {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Linear search of the cached details by product id; callers must ensure the cache is
     * non-null, as startPurchase does through isEnabledPurchase.
     */
    private ProductDetails selectProductDetails( String item_id )
    {
        for(ProductDetails details: m_productDetailsList)
        {
            if( item_id.equals( details.getProductId() ) ){

                return  details;
            }
        }

        return null;
    }


    /**
     * After this the billing client is null, so every other method that touches it throws; a new
     * manager is needed to buy again.
     */
    public void closeConnection()
    {
        m_productDetailsList = null;
        billingClient.endConnection();
        billingClient = null;
    }

    /**
     * Consuming the purchase token makes the same in-app product buyable again; the callback gets
     * the consumed token on success.
     */
    public void completePurchase(Purchase purchase, CompleteCallback callback)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken( purchase.getPurchaseToken() )
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if( BillingClient.BillingResponseCode.OK == billingResult.getResponseCode() )
                {
                    callback.success(billingResult, purchaseToken );
                }
                else
                {
                    callback.faild( billingResult );
                }
            }
        });


    }

    /**
     * Already ready means connected() runs at once on the calling thread; otherwise it runs when
     * setup finishes.
     */
    public void connect(ConnectCallback cb){

        if( isConnected() )
        {
            cb.connected();
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if( BillingClient.BillingResponseCode.OK == billingResult.getResponseCode() )
                {
                    cb.connected();
                }
                else
                {
                    cb.error( billingResult.getResponseCode(), billingResult.getDebugMessage() );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The same callback can get error(-1, ...) later, after an earlier connected(), if
                // the service drops.
                cb.error( -1, "billing service disconnected" );
            }
        });
    }

    /**
     * Asks the billing client for in-app purchases the account still owns, for example ones that
     * have not been consumed yet; results go straight to the caller's listener.
     */
    public void getRemainingPurchase( PurchasesResponseListener listener  )
    {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType( BillingClient.ProductType.INAPP )
                .build();
        billingClient.queryPurchasesAsync( queryPurchasesParams, listener );
    }

    public boolean isConnected()
    {
        return billingClient.isReady();
    }

    /**
     * True only when the client is ready and the last query returned at least one product.
     */
    public boolean isEnabledPurchase()
    {
        if( isConnected() && m_productDetailsList != null && m_productDetailsList.size() > 0 )
            return  true;

        return false;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {

        // A response of OK with a null list goes to the failure path, as do user cancellation and
        // every other response code.
        if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null)
        {
            if( billingCallback == null)
                return;

            billingCallback.success( billingResult, purchaseList );
        }
        else
        {
            if( billingCallback == null)
                return;

            billingCallback.faild( billingResult );
        }
    }

    /**
     * The cache is cleared first, so startPurchase returns false until this query's response
     * arrives.
     */
    public void queryItem(String item_id, QueryItemListCallback cb)
    {
        m_productDetailsList = null;

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId( item_id )
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // An OK response with no products counts as a failure, for example for
                            // an unknown product id, so a purchase cannot start on an empty cache.
                            if( productDetailsList == null || productDetailsList.size() == 0 )
                            {
                                m_productDetailsList = null;
                                cb.faild(billingResult);
                            }else {
                                m_productDetailsList = productDetailsList;
                                cb.success(billingResult, productDetailsList);
                            }
                        }
                        else
                        {
                            m_productDetailsList = null;
                            cb.faild(billingResult);
                        }
                    }
                });
    }

    /**
     * Returns false when no matching product is cached or the flow fails to launch; true means
     * only that the purchase screen launched, and the result comes later through the callback.
     */
    public boolean startPurchase( String item_id, BillingCallback billingCallback )
    {
        if( !isEnabledPurchase() )
            return false;

        ProductDetails productDetails = selectProductDetails( item_id );

        if( productDetails == null)
            return  false;

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails( productDetails )
                                        .build()
                        )
                )
                .build();

        // The callback is stored before the flow is launched, so the result is not lost if it
        // comes back quickly.
        this.billingCallback = billingCallback;

        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();

        return BillingClient.BillingResponseCode.OK == responseCode;
    }

}
