/*
 * Runs one Google Play purchase screen: it checks login and user id, connects the billing client
 * through PurchaseManager, launches the purchase for the item id passed in the intent, posts the
 * resulting receipt to the server, then hands the purchase to PurchaseManager.completePurchase
 * before closing. With no item id, or when the Prefs billing flag says an earlier flow never
 * finished, it instead queries remaining purchases and resumes from the server-save step. The
 * billing flag marks a flow in progress and savingPurchaseList carries the purchase from the
 * server save to the final completion call. Failures are shown in dialogs that either close the
 * activity or loop back to a retry.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;

import com.android.billingclient.api.PurchasesResponseListener;

public class Activity_Purchase extends Activity_Base {
    /**
     * Intent extra key written by startPurchaseActivity and read in onCreate; an empty or missing
     * value sends onCreate down the recovery path.
     */
    public static final String PURCHASE_ITEM_ID_KEY = "PURCHASE_ITEM_ID_KEY";

    TextView tvMessage;
    PurchaseManager purchaseManager;
    /**
     * True from onCreate until onStop or onDestroy; both dialog helpers return silently when it is
     * false, so billing or HTTP callbacks that arrive after the screen stops show nothing.
     */
    private boolean isActive = false;

    /**
     * Set by savePurchaseResult before the receipt is posted, read by completeSavedPoint after the
     * server accepts it, and cleared by compleatePurchase; only element 0 is ever used.
     */
    private List<Purchase> savingPurchaseList = null;

    private void closePurchase() {
        this.finish();
    }

    /**
     * Final success step, also reached when a recovery query finds no remaining purchases;
     * clearing the billing flag here is what stops onCreate from offering to resume on the next
     * launch.
     */
    private void compleatePurchase() {

        printMessage(MLString.localized("#dialog_complete_process_purchase"));
        savingPurchaseList = null;
        Prefs.getInstance().resetBiling();

        openMessageDialog(MLString.localized("#dialog_complete_purchase"), MLString.localized("#close"),
                MLString.localized("#dialog_complete_purchase"),
                new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        closePurchase();
                    }
                });

    }

    /**
     * Runs after the server has accepted the receipt. With a saved purchase it calls
     * completePurchase on element 0, and a retry from the failure dialog calls this method again
     * with the same saved list; with a null or empty list it goes straight to compleatePurchase.
     */
    private void completeSavedPoint() {
        if (savingPurchaseList != null && savingPurchaseList.size() >= 1) {
            purchaseManager.completePurchase(savingPurchaseList.get(0), new PurchaseManager.CompleteCallback() {
                @Override
                public void success(BillingResult billingResult, String purchaseToken) {
                    compleatePurchase();
                }

                @Override
                public void faild(BillingResult billingResult) {
                    String message = MLString.localized("#faild_purchase");
                    message += "\ncode=" + billingResult.getResponseCode();
                    message += "\n" + billingResult.getDebugMessage();

                    openOkCancelDialog(MLString.localized("#error"), MLString.localized("#dialog_retry"), MLString.localized("#close"),
                            message,
                            new SimpleDialogWrapper.DialogOkCancelCallback() {

                                @Override
                                public void ok() {
                                    completeSavedPoint();
                                }

                                @Override
                                public void cancel() {
                                    closePurchase();
                                }
                            });
                }
            });
            // Returning here keeps compleatePurchase from running before the asynchronous
            // completion result arrives; that result triggers it instead.
            return;
        }

        compleatePurchase();
    }

    private void openMessageDialog(String title, String okButton, String message,
                                   SimpleDialogWrapper.DialogMessageCallback cb) {
        Activity_Purchase context = this;
        // Checked before posting, so a dialog is never queued for a stopped activity; the callback
        // is simply dropped.
        if (!isActive) return;

        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                SimpleDialogWrapper.openMessageDialog(context, title, okButton, message, cb);
            }
        });

    }

    private void openOkCancelDialog(String title, String okButton, String cancelButton, String message,
                                    SimpleDialogWrapper.DialogOkCancelCallback cb) {
        Activity_Purchase context = this;
        if (!isActive) return;

        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                SimpleDialogWrapper.openOkCancelDialog(context, title, okButton, cancelButton, message, cb);
            }
        });
    }

    /**
     * Unlike the dialog helpers, this has no isActive check and updates the status text whenever
     * it is called.
     */
    private void printMessage(String message) {
        runUiThred(new UiThreadRunCallback() {
            @Override
            public void start() {
                tvMessage.setText(message);
            }
        });
    }

    /**
     * Recovery path: connects, asks PurchaseManager for purchases still outstanding, and resumes
     * from savePurchaseResult. Every retry button in this screen except the completion retry leads
     * back here, so a retry re-reads the purchase from billing rather than reusing earlier request
     * data.
     */
    private void retryPurchase() {
        purchaseManager.connect(new PurchaseManager.ConnectCallback() {
            @Override
            public void connected() {
                purchaseManager.getRemainingPurchase(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> list) {
                        // 0 is the Play Billing OK response code; any other code offers a retry
                        // that re-enters this method.
                        if (billingResult.getResponseCode() == 0) {
                            // An empty list means nothing is left to finish, so the flow is
                            // treated as done and the billing flag is cleared.
                            if (list.size() == 0) {
                                compleatePurchase();
                            } else {

                                savePurchaseResult(list);
                            }
                        } else {
                            String message = MLString.localized("#products_request_error");
                            message += "\ncode=" + billingResult.getResponseCode();
                            message += "\n" + billingResult.getDebugMessage();

                            openOkCancelDialog(MLString.localized("#error"), MLString.localized("#dialog_retry"), MLString.localized("#close"),
                                    message,
                                    new SimpleDialogWrapper.DialogOkCancelCallback() {

                                        @Override
                                        public void ok() {
                                            retryPurchase();
                                        }

                                        @Override
                                        public void cancel() {
                                            closePurchase();
                                        }
                                    });
                        }

                    }
                });
            }

            @Override
            public void error(int code, String description) {
                String message = MLString.localized("#faild_connect_google_play_store");
                message += "\ncode=" + code + "\n" + description;

                openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        closePurchase();
                    }
                });
            }
        });
    }

    /**
     * Sends the first purchase in the list to the server, or stops early for an empty list or a
     * pending purchase. Only the first product of that purchase is sent.
     */
    private void savePurchaseResult(List<Purchase> purchaseList) {
        printMessage(MLString.localized("#saving"));

        this.savingPurchaseList = purchaseList;

        // Guard for an empty result; it completes without contacting the server, so the get(0)
        // calls below always have an element.
        if (purchaseList.size() < 1) {
            compleatePurchase();
            return;
        }

        String message = purchaseList.size() + "";
        Purchase purchase = purchaseList.get(0);
        message += ("\n" + purchase.getProducts().get(0));
        message += "\n" + purchase.getPurchaseState();

        // Cleared before each check so the pending flag reflects only the purchase handled now.
        globals.prefs.resetPendingBiling();
        // purchase state 2: pending
        if (purchase.getPurchaseState() == 2)
        {
            // A pending purchase is not posted; the screen closes with the billing flag still set
            // and the list saved, so the next launch offers to resume and re-queries its state.
            globals.prefs.setPendingBiling();

            String msg = MLString.localized("#pending_purchase");

            openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#close"), msg, new SimpleDialogWrapper.DialogMessageCallback() {
                @Override
                public void ok() {
                    closePurchase();
                }
            });
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(globals.prefs.getUserId()));
        params.put("receipt", purchase.getOriginalJson());
        // Converts the signature to the URL-safe Base64 alphabet, e.g. "ab+c/d=" becomes
        // "ab-c_d="; padding is left unchanged.
        params.put("signature", purchase.getSignature()
                .replace("+", "-").replace("/", "_"));
        params.put("token", purchase.getPurchaseToken());
        params.put("product_id", purchase.getProducts().get(0));
        params.put("order_id", purchase.getOrderId());
        params.put("time", String.valueOf(purchase.getPurchaseTime()));
        params.put("package_name", purchase.getPackageName());
        // Always "0" here because pending purchases returned before this point.
        params.put("is_pending", "0");

        Connects.HttpCallback cb = new Connects.HttpCallback() {
            @Override
            public void onHttpFinished(URLs urls, ResponseBase response, String orignalResult) {

               // Server accepted the receipt, so the purchase is now handed to the billing library
               // for completion.
               completeSavedPoint();

            }

            @Override
            public void onHttpFailed(URLs urls, String orignalResult, String errCode, ResponseBase responseData2) {

                // A non-numeric error code falls into the catch and closes after a generic error
                // dialog, with no retry offered.
                int errno = 0;
                try {
                    errno = Integer.valueOf(errCode);
                } catch (Exception e) {
                    String msg = MLString.localized("#error_purchase");

                    openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#close"), msg, new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            closePurchase();
                        }
                    });
                    return;
                }
                // 301 is shown with the pending-purchase message and 302 with the cancel message;
                // both close without retry, while any other numeric code falls through to the
                // retry dialog below.
                if (errno == 301) {
                    String message = MLString.localized("#pending_purchase");

                    message += "\ncode=" + errCode;
                    openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            closePurchase();
                        }
                    });
                    return;
                }
                if (errno == 302) {
                    String message = MLString.localized("#cancel_purchase");

                    message += "\ncode=" + errCode;
                    openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            closePurchase();
                        }
                    });
                    return;
                }

                String message = MLString.localized("#faild_save_purchase");
                message += "\ncode=" + errCode;
                message += "\n" + orignalResult;

                openOkCancelDialog(MLString.localized("#error"), MLString.localized("#dialog_retry"), MLString.localized("#close"),
                        message,
                        new SimpleDialogWrapper.DialogOkCancelCallback() {

                            @Override
                            public void ok() {
                                retryPurchase();
                            }

                            @Override
                            public void cancel() {
                                closePurchase();
                            }
                        });
            }

            @Override
            public void onHttpTimeout(URLs urls, String orignalResult) {

                // A timeout also retries through retryPurchase, which re-queries billing before
                // posting again.
                openOkCancelDialog(MLString.localized("#error"), MLString.localized("#dialog_retry"), MLString.localized("#close"),
                        MLString.localized("#err_connection_timeout"),
                        new SimpleDialogWrapper.DialogOkCancelCallback() {

                            @Override
                            public void ok() {
                                retryPurchase();
                            }

                            @Override
                            public void cancel() {
                                closePurchase();
                            }
                        });
            }
        };

        globals.connects.getDataBackground(this,
                Constants.WEBVIEW_HOST,
                URLs.URL_SAVE_PURCHASE_GOOGLEPLAY, params, false, true, false, cb);

    }

    /**
     * Used when onCreate finds the billing client disconnected; startPurchase runs only after
     * connected() fires.
     */
    private void startConnectAndPurchase(final String itemId) {

        printMessage("Google Play Storeに接続中です");

        purchaseManager.connect(new PurchaseManager.ConnectCallback() {
            @Override
            public void connected() {
                startPurchase(itemId);
            }

            @Override
            public void error(int code, String description) {
                String message = MLString.localized("#faild_connect_google_play_store");
                message += "\ncode=" + code + "\n" + description;

                openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        closePurchase();
                    }
                });
            }
        });
    }

    /**
     * Sets the billing flag before anything reaches Google Play, so if the app dies mid-flow the
     * next onCreate offers to resume. The item is queried first and the purchase launched only on
     * success; each failure path clears the flag before closing, while the success path leaves it
     * set until compleatePurchase.
     */
    private void startPurchase(final String itemId) {
        String mes = "startPurchase:" + itemId;
        printMessage(MLString.localized("#dialog_purchaseing"));

        Prefs.getInstance().setBiling();

        // Crashlytics custom keys attach the billing state to any crash report sent during the
        // flow.
        FirebaseCrashlytics.getInstance().setCustomKey("BillState","biling");
        FirebaseCrashlytics.getInstance().setCustomKey("BillItem" , "itemId");

        purchaseManager.queryItem(itemId, new PurchaseManager.QueryItemListCallback() {
            @Override
            public void faild(BillingResult billingResult) {
                String message = MLString.localized("#faild_purchase");
                message += "\ncode=" + billingResult.getResponseCode();
                message += "\n" + billingResult.getDebugMessage();

                openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                    @Override
                    public void ok() {
                        Prefs.getInstance().resetBiling();
                        closePurchase();
                    }
                });
            }

            @Override
            public void success(BillingResult billingResult,
                                List<ProductDetails> productDetailsList) {

                // A false return from PurchaseManager.startPurchase is reported with the
                // no-product message; the callbacks below handle the outcome of a flow that did
                // start.
                if (!purchaseManager.startPurchase(itemId, new PurchaseManager.BillingCallback() {
                    @Override
                    public void success(BillingResult billingResult,
                                        List<Purchase> purchaseList
                    ) {
                        // The flag stays set while the receipt is saved, so an interruption from
                        // here on is recovered by retryPurchase.
                        savePurchaseResult(purchaseList);
                    }

                    @Override
                    public void faild(BillingResult billingResult) {
                        String message = MLString.localized("#faild_purchase");
                        message += "\ncode =" +
                                billingResult.getResponseCode();
                        message += "\n" + billingResult.getDebugMessage();

                        openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                            @Override
                            public void ok() {
                                Prefs.getInstance().resetBiling();
                                closePurchase();
                            }
                        });
                    }
                })) {
                    String message = "itemId = " + itemId;
                    openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), MLString.localized("#no_product"), new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            Prefs.getInstance().resetBiling();
                            closePurchase();
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks run in order: account state, missing item id, unfinished earlier flow, then
     * connection; each branch returns so only one path starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        isActive = true;

        purchaseManager = PurchaseManager.CreatePurchaseManager(this);
        tvMessage = findViewById(R.id.tvMessage);

        Intent intent = getIntent();
        String itemId = intent.getStringExtra(PURCHASE_ITEM_ID_KEY);

        // Bit-style error code: 1 when not logged in, 4 when the stored user id is 0; both
        // together give code=5.
        int errno = 0;
        if (!GlobalData.getInstance().isLogin()) errno += 1;
        if (globals.prefs.getUserId() == 0) errno += 4;
        if (errno > 0) {
            openMessageDialog("エラー", "閉じる",
                    "購入処理を開始できませんでした。\ncode=" + errno,
                    new SimpleDialogWrapper.DialogMessageCallback() {
                        @Override
                        public void ok() {
                            closePurchase();
                        }
                    });
            return;
        }
        if (TextUtils.isEmpty(itemId)) {
            retryPurchase();
            return;
        }
        // resume an unfinished purchase
        if (Prefs.getInstance().isBiling()) {
            // Resuming goes through retryPurchase, which performs its own connect after this one
            // succeeds.
            openMessageDialog(MLString.localized("#dialog_confirm"), MLString.localized("#dialog_confirm"), MLString.localized("#continue_purchase"), new SimpleDialogWrapper.DialogMessageCallback() {
                @Override
                public void ok() {
                    purchaseManager.connect(new PurchaseManager.ConnectCallback() {
                        @Override
                        public void connected() {
                            retryPurchase();
                        }

                        @Override
                        public void error(int code, String description) {
                            String message = MLString.localized("#faild_connect_google_play_store");
                            message += "\ncode=" + code + "\n" + description;

                            openMessageDialog(MLString.localized("#error"), MLString.localized("#close"), message, new SimpleDialogWrapper.DialogMessageCallback() {
                                @Override
                                public void ok() {
                                    closePurchase();
                                }
                            });
                        }
                    });
                }
            });
            return;
        }


        // Skips the connect step when the billing client is already connected.
        if (!purchaseManager.isConnected()) {
            startConnectAndPurchase(itemId);
            return;
        }

        startPurchase(itemId);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    /**
     * Besides blocking late dialogs, the billing connection is closed and the manager dropped;
     * only onCreate creates a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();

        isActive = false;

        if (purchaseManager != null) {
            purchaseManager.closeConnection();
            purchaseManager = null;
        }
    }

    /**
     * Launcher used by other screens; the item id travels as the PURCHASE_ITEM_ID_KEY extra.
     */
    public static void startPurchaseActivity(Activity from, String itemId) {
        Intent intent = new Intent(from, Activity_Purchase.class);
        intent.putExtra(PURCHASE_ITEM_ID_KEY, itemId);
        from.startActivity(intent);
    }
}
