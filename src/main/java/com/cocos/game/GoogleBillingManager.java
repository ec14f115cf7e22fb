/*
 * Connects four script events from the Cocos bridge to the Play Billing client and to the game
 * server's validation endpoints, then answers each with a JSON reply event sent back to script.
 * The constructor builds the billing client, starts its connection with a listener that retries,
 * and registers the four script events. Each event is moved onto the UI thread, checked against
 * shared preconditions in procesScriptEventListeners, and routed to a handler. initiatePurchase
 * stores the product id and type in fields that the purchase listener later reads in
 * handlePurchase to validate the result with the server, and the product list query caches its
 * results in AllProductList. Every reply, success or error, is dispatched on the game thread:
 * successes carry code 0 and errors carry the nonzero JSON from ErrorCode.toString.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.cocos.game.util.AppUtils;
import com.cocos.game.util.RetryHandler;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.brarinex.base.MagCoreConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n.a_2;
import n.d_2;
import n.f_2;
import n.h_2;
import n.j_2;
import n.k_2;
import n.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingManager {
    private static final String TAG = "GoogleBillingManager";
    
    /**
     * Created lazily by getInstance and never cleared, so the constructor's setup, including the
     * script listener registration, runs at most once.
     */
    private static GoogleBillingManager instance;
    private final b_2 billingClient;

    /**
     * Set by initiatePurchase before the purchase screen opens and read by handlePurchase when the
     * purchase listener fires later. Only one pending purchase is tracked, so a second request
     * replaces the first one's id and type.
     */
    private String purchasingProductId;
    /**
     * Holds "subs" or "inapp" as chosen from the script's productType. handlePurchase uses it to
     * pick the validation endpoint and to decide whether expiry fields are read from the reply.
     */
    private String purchasingProductType;  
    private final List<Map<String, Object>> productList = new ArrayList<>();

    /**
     * Replaced by the full product list on each successful product details query, holding the same
     * maps that were sent to script.
     */
    private List<Map<String, Object>> AllProductList=new ArrayList<>();
    private k_2 purchaseUpdateListener;
    private OkHttpClient okHttpClient;

    /**
     * Order matters here. The purchase listener must exist before it is handed to the client
     * builder. billingClientStateListener is already set when j is called below, because Java runs
     * field initializers before the constructor body even though that field is declared at the end
     * of the class.
     */
    private GoogleBillingManager(){
        purchaseUpdateListener = new k_2() {
            @Override
            public void a(e_2 billingResult, List<Purchase> purchases) {
               
                // A status of 0 with a null list does not take the first branch and falls through
                // to OTHER_ERROR.
                Log.d(TAG, "onPurchasesUpdated: " + billingResult.b());
                // 0 = OK
                if (billingResult.b() == 0 && purchases != null) {
                    // Each purchase in the list is validated separately, so one update carrying
                    // several purchases can lead to several onPurchaseComplete events.
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.b() == 1) {
                    // 1 = 用户取消购买
                    purchaseCompleteError(ErrorCode.USER_CANCELED);
                } else {
                  
                    // Any status other than 0 and 1 ends here and reaches script as code 100.
                    purchaseCompleteError(ErrorCode.OTHER_ERROR);
                    // 处理其他错误情况
                }
            }
        };
        okHttpClient = new OkHttpClient();
        // The builder takes the current Cocos activity and the purchase listener. The first
        // getInstance call must therefore happen while CocosHelper.getActivity() returns the
        // running activity.
        billingClient = b_2.g(CocosHelper.getActivity())
        .c(purchaseUpdateListener)
        .b()
        .a();
        // Starts with billingClientStateListener, which hands itself to j again after a failed
        // result until its retry count is used up.
        billingClient.j(billingClientStateListener);
        // These names must match what script sends. procesScriptEventListeners switches on the
        // same strings, and any other name would reach its empty default branch.
        String[] eventTypes = {"requestProductList", "requestSubscriptionStatus", "requestPurchase", "requestPurchaseForeverCardStatus"};
        for (String eventType : eventTypes) {
            setupListener(eventType);
        }
    }

    
    /**
     * Synchronized so that two threads racing on the first call cannot both run the constructor
     * and build two clients.
     */
    public static synchronized GoogleBillingManager getInstance() {
        if (instance == null) {
            instance = new GoogleBillingManager();
        }
        return instance;
    }

    /**
     * The singleton is not cleared here, so getInstance keeps returning this object and the same
     * client after the call.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.c();
        }
    }

    private void consumePurchase(Purchase purchase) {
        // 一次性商品进行消耗，订阅商品进行确认
      

        if(purchasingProductType.equals("inapp"))
        {
            n.e_2 consumeParams = n.e_2.b()
                .b(purchase.f()) // 使用购买的 token 进行消耗
                .a();

            f_2 listener = new f_2() {
                @Override
                public void a(e_2 billingResult, String purchaseToken) {
                    Log.d(TAG, "consumePurchase onConsumeResponse: " + billingResult.b());
                }
            };
            billingClient.b(consumeParams, listener);
        }else{
    
            n.b_2 acknowledgePurchaseResponseListener = new  n.b_2() {
                @Override
                public void a(e_2 billingResult) {
                    Log.d(TAG, "consumePurchase onAcknowledgePurchaseResponse: " + billingResult.b());
                }
            };
            // 仅针对已购买、未确认且非自动续订的购买项进行确认
            if (purchase.d() == 1 && !purchase.i() && !purchase.j()) {
                a_2 acknowledgePurchaseParams = a_2.b()
                    .b(purchase.f()) // 使用购买的 token
                    .a();
    
           
          
                billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
           
            }
        }
    }

    /**
     * Reports a finished purchase to script only after the game server validates it. This happens
     * only when the purchase's first product id equals purchasingProductId; any other purchase is
     * logged and produces no event. Validation is asynchronous: the method returns once the
     * request is queued, and the handlers later send onPurchaseComplete with productInfo or with
     * an ErrorCode.
     */
    private void handlePurchase(Purchase purchase) {
        List<String> productIds = purchase.c();
        // Relies on the purchase listing at least one product id; an empty list would throw at
        // this call.
        String productId = productIds.get(0);  // 只取第一个 productId
        Map<String, Object> productInfo = new HashMap<>();
        productInfo.put("orderId", purchase.a());
        productInfo.put("purchaseTime", purchase.e());  
        productInfo.put("isAutoRenewing", purchase.j());  
        productInfo.put("productId", productId);  
        productInfo.put("quantity", purchase.g());  
        // Serialized only for the log line. productInfo keeps being filled below, and that map is
        // what script finally receives as res.
        String result = new JSONObject(productInfo).toString();
        Log.d(TAG, "handlePurchase: " + result);
        Log.d(TAG, "handlePurchase getOriginalJson: " + purchase.b());
        // 验证 productId
        if (productId.equals(purchasingProductId)) {
            String purchaseToken = purchase.f();
            String orderId = (String) productInfo.get("orderId");
             
            String deviceId = GameApplication.deviceID;
          
            // 构建服务器端 API URL
            String apiUrl;
            // Mirrors the script's numbering in the reply: 1 for subscriptions, overwritten with 2
            // in the one-time branch just below.
            productInfo.put("productType", 1);
            // The type comes from the last initiatePurchase call, not from the purchase object, so
            // it decides between the one-time and subscription validation paths.
            if(purchasingProductType.equals("inapp")){
                apiUrl = GameApplication.getGameServerUrl()+"/google/product/oneTime/validate";
                productInfo.put("productType", 2);
            }else{
                apiUrl = GameApplication.getGameServerUrl()+"/google/product/subscription/validate";
               
            }
          

                    
            // addQueryParameter URL-encodes every value, and gaid becomes an empty string when it
            // is unset or empty. HttpUrl.parse returns null for a malformed base URL, so
            // getGameServerUrl must yield a full http or https URL or this line throws.
            HttpUrl request = HttpUrl.parse(apiUrl).newBuilder().addQueryParameter("appid", "rhythmRushLite").addQueryParameter("purchaseToken", purchaseToken).addQueryParameter("deviceId", deviceId).addQueryParameter("orderId", orderId).addQueryParameter("productId", productId).addQueryParameter("gaid", MagCoreConfig.gaid != null && !MagCoreConfig.gaid.isEmpty() ? MagCoreConfig.gaid : "").addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId()).build();


            Request okRequest = new Request.Builder().url(request).build();
            // Called with the IOException when the request ends in failure; script then gets
            // VERIFY_FAIL, code 5.
            RetryHandler.FailureHandler failureHandler = new RetryHandler.FailureHandler() {

                @Override
                public void handleFailure(IOException e) {
                   
                    purchaseCompleteError(ErrorCode.VERIFY_FAIL);
                }
            };
            RetryHandler.ResponseHandler responseHandler = new RetryHandler.ResponseHandler() {
                @Override
                public void handleResponse(String response) {
                  
                    Log.d(TAG, "Verify purchase onResponse: " + response);
                    // 处理响应
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                   
                        // The server body must be JSON with an integer code. Non-JSON text or a
                        // missing key throws JSONException, which the catch turns into
                        // JSON_PARSE_ERROR, code 4.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // 验证成功
                            JSONObject data = jsonObject.getJSONObject("data");
                          
                            // Only subscriptions read expiry data. Both values are required, so a
                            // reply with code 0 but no currentTime or expireTime ends in
                            // JSON_PARSE_ERROR instead of success.
                            if(purchasingProductType.equals("subs")){
                                Long currentServerTime = data.getLong("currentTime");
                                Long expireTime = data.getLong("expireTime");
                                productInfo.put("currentServerTime", currentServerTime);
                                productInfo.put("expireTime", expireTime);
                            }
                            // Success reply shape, e.g.
                            // {"code":0,"res":{"productId":...,"orderId":...,"productType":1,"currentServerTime":...,"expireTime":...}}.
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("res", productInfo);
                            // Dispatch happens on the game thread, like every other event this
                            // class sends to script.
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    JsbBridgeWrapper.getInstance().dispatchEventToScript("onPurchaseComplete", new JSONObject(map).toString());
                                }
                            });

                            
                            //adjust 支付完成事件
                            String EVENT_Token_PayDone = "ADJUST_EVENT_TOKEN";
                            AdjustEvent event = new AdjustEvent(EVENT_Token_PayDone);
                            Bundle params = new Bundle();

                            for(int i=0;i<AllProductList.size();i++)
                            {
                                Log.d(TAG, "purchase onResponse: " + AllProductList.get(i));
                                HashMap<String,Object> item=(HashMap<String,Object>)AllProductList.get(i);
                                
                                if(item.get("id").equals(productId))
                                {

                                    String currency=(String)item.get("priceCurrencyCode");
                                    // 订阅商品没有顶层价格
                                    Long priceAmountMicros=(Long)item.get("priceAmountMicros");
                                    if(priceAmountMicros==null)
                                    {
                                        break;
                                    }
                                    Double price=priceAmountMicros/1000000.0;
                                    params.putString("currency", currency);
                                    params.putDouble("value", price);
                                    params.putString("transaction_id", orderId);
                                    params.putString("item_id", productId);
                                
                                    AppUtils.isDebug();
                                    break;
                                }
                            }
                           
                        } else {
                          
                            // Any nonzero server code is reported as VERIFY_FAIL. desc must still
                            // be present in the reply, or getString throws and the result becomes
                            // JSON_PARSE_ERROR.
                            String desc = jsonObject.getString("desc");  
                           
                            // 处理验证失败的情况
                            purchaseCompleteError(ErrorCode.VERIFY_FAIL);
                            
                        }
                    } catch (JSONException e) {
                        purchaseCompleteError(ErrorCode.JSON_PARSE_ERROR);
                      
                    }
                }
            };

            // RetryHandler receives the client, the request, 2, both handlers and 1000. It is the
            // OkHttp Callback given to enqueue, so the outcome of the first attempt goes through
            // it to one of the two handlers.
            RetryHandler retryHandler = new RetryHandler(okHttpClient, okRequest, 2, responseHandler, failureHandler, 1000);

            // 发起请求
            okHttpClient.newCall(okRequest).enqueue(retryHandler);
        }
      
    }

    /**
     * Registers one script event with the bridge. The handler moves to the Android UI thread
     * before routing, so every request handler and the billing calls it starts begin on that
     * thread, while replies return through runOnGameThread.
     */
    private void setupListener(String eventType)
    {
        Log.d(TAG, "setupListener: " + eventType);
        JsbBridgeWrapper.getInstance().addScriptEventListener(eventType, eventData -> {
            Log.d(TAG, "setupListener addScriptEventListener: " + eventType+" "+eventData);
            CocosHelper.getActivity().runOnUiThread(() -> {
                procesScriptEventListeners(eventType, eventData);
            });
        });
    }

    /**
     * Collects one shared precondition failure before routing. The checks run in order and a later
     * failure overwrites an earlier one: a client whose e() is false gives CONNECT_FAIL, an empty
     * or null device id then gives INIT_FAIL, and a d("subscriptions") status of -2 gives
     * NOT_SUPPORT. If all three fail, script sees only NOT_SUPPORT, code 2.
     */
    private void procesScriptEventListeners(String eventType, String eventData)
    {
        //检查各事件共同的前置条件，不满足则返回错误
        ErrorCode code=null;
        if ( billingClient != null && billingClient.e()) {
           
        } else {
            Log.e(TAG, "BillingClient is not ready to process the event: " + eventType);
            code=ErrorCode.CONNECT_FAIL;
        }

        String deviceId = GameApplication.deviceID;
        if (deviceId == null || deviceId.isEmpty()) {
            code=ErrorCode.INIT_FAIL;
        }
   
        // -2 = 不支持该功能
        if ( billingClient != null &&  billingClient.d("subscriptions").b() == -2) {
            code=ErrorCode.NOT_SUPPORT;
        }

     
        // Each request event reports a precondition failure under its own reply event name.
        // requestPurchaseForeverCardStatus ignores code and always reaches its handler, which only
        // calls the game server.
        switch (eventType) {
            case "requestProductList":
                if(code!=null)
                {
                    productListReceivedError(code);
                }
                else
                {
                    handleRequestProductList(eventData);
                }
                break;
            case "requestSubscriptionStatus":
               
                if(code!=null)
                {
                    subscriptionStatusReceivedError(code);
                }
                else
                {
                    // Subscription status starts at the server; handleRequestSubscriptionStatus is
                    // reached only from that request's callbacks.
                    querySubStatusFromServer();
                }
                break;
            case "requestPurchase":
                if(code!=null)
                {
                    purchaseCompleteError( code);
                }
                else
                {
                    handleRequestPurchase(eventData);
                }
                break;
            case "requestPurchaseForeverCardStatus":
                handlePurchaseForeverCardStatus(eventData);

                break;
            default:
                break;
        }
    }
    


    /**
     * Looks up local subscription purchases and answers onSubscriptionStatusReceived. A non-null
     * jsonObject is server data from querySubStatusFromServer and is sent unchanged together with
     * the newest local product id. A null jsonObject means the server gave nothing usable, so the
     * newest local purchase is validated with the server instead. Without a local purchase whose
     * d() is 1, script gets NOT_PURCHASE even when the server did send data.
     */
    private void  handleRequestSubscriptionStatus(JSONObject jsonObject){
        // 创建 QueryPurchasesParams
        l_2 queryPurchasesParams = l_2.a()
        .b("subs") // 指定查询订阅商品
        .a(); // 构建查询参数

        // 调用 queryPurchasesAsync 方法
        billingClient.i(queryPurchasesParams, new j_2() {
          
            @Override
            public void a(e_2 billingResult, List<Purchase> purchases) {
                Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.b());
                Log.d(TAG, "onQueryPurchasesResponse: " + purchases);
                // A zero status with a null or empty list counts as a failed query and yields
                // RESPONSE_ERROR, code 7.
                if (billingResult.b() == 0 && purchases != null  && purchases.size()>0) {
                    // 按照购买时间降序进行排序
                    Collections.sort(purchases, new Comparator<Purchase>() {
                        @Override
                        public int compare(Purchase p1, Purchase p2) {
                            // Sorts in descending order of e(): values 100, 300 and 200 become
                            // 300, 200, 100, so the loop below takes the first purchase in that
                            // order whose d() is 1.
                            return Long.compare(p2.e(), p1.e());
                        }
                    });
                    // 找出最新的已购买记录
                    Purchase latestPurchase = null;
                    for (Purchase purchase : purchases) {
                        // 1 = 已购买
                        if (1 == purchase.d()) {
                            latestPurchase = purchase;
                            break; // 找到最新的购买记录后退出循环
                        }
                    }
                 
                     // 检查是否找到了最新的购买记录
                     if (latestPurchase != null) {
                       
                        String productId = latestPurchase.c().get(0); // 获取购买的产品 ID
                          // 检查后台是否已返回订阅数据
                         if (jsonObject != null) {
                            // res carries the server's object unchanged; productId sits beside it
                            // at the top level of the reply rather than inside res.
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("res", jsonObject);
                            map.put("productId", productId);
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    JsbBridgeWrapper.getInstance().dispatchEventToScript("onSubscriptionStatusReceived", new JSONObject(map).toString());
                                }
                            });
                            } else {
                                    // 向后台验证最新的订阅
                                HashMap<String,Object> data = new HashMap<String,Object>();
                                // This map becomes res of the reply and gains currentServerTime
                                // and expireTime once validation succeeds.
                                data.put("productId", productId);
                                data.put("orderId", latestPurchase.a());
                                data.put("purchaseTime", latestPurchase.e());
                                String deviceId = GameApplication.deviceID;
                                // 构建服务器端 API URL
                                String apiUrl = GameApplication.getGameServerUrl()+"/google/product/subscription/validate";
                                // Uses the same query parameters as handlePurchase, all taken from
                                // the chosen local purchase.
                                HttpUrl request = HttpUrl.parse(apiUrl).newBuilder().addQueryParameter("appid", "rhythmRushLite").addQueryParameter("purchaseToken", latestPurchase.f()).addQueryParameter("deviceId", deviceId).addQueryParameter("orderId", latestPurchase.a()).addQueryParameter("productId", latestPurchase.c().get(0)).addQueryParameter("gaid", MagCoreConfig.gaid != null && !MagCoreConfig.gaid.isEmpty() ? MagCoreConfig.gaid : "").addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId()).build();

                                Request okRequest = new Request.Builder().url(request).build();
                                RetryHandler.FailureHandler failureHandler = new RetryHandler.FailureHandler() {

                                    @Override
                                    public void handleFailure(IOException e) {
                                    
                                        // An IOException reported here maps to VERIFY_FAIL, code
                                        // 5.
                                        subscriptionStatusReceivedError(ErrorCode.VERIFY_FAIL);
                                    }
                                };
                                RetryHandler.ResponseHandler responseHandler = new RetryHandler.ResponseHandler() {
                                    @Override
                                    public void handleResponse(String response) {
                                       
                                        Log.d(TAG, "onSubscriptionStatusReceived Verify purchase onResponse: " + response);
                                        // 处理响应
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                    
                                            int code = jsonObject.getInt("code");
                                            if (code == 0) {
                                        
                                                // currentTime and expireTime are both required; if
                                                // either is missing, getLong throws and the reply
                                                // becomes JSON_PARSE_ERROR.
                                                JSONObject result = jsonObject.getJSONObject("data");
                                                Long currentServerTime = result.getLong("currentTime");
                                                Long expireTime = result.getLong("expireTime");
                                                data.put("currentServerTime", currentServerTime);
                                                data.put("expireTime", expireTime);

                                                Map<String, Object> map = new HashMap<>();
                                                map.put("code", 0);
                                                map.put("res", data);
                                                CocosHelper.runOnGameThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        JsbBridgeWrapper.getInstance().dispatchEventToScript("onSubscriptionStatusReceived", new JSONObject(map).toString());
                                                    }
                                                });


                                            } else {
                                           
                                                String desc = jsonObject.getString("desc");  
                                            
                                                // 处理验证失败的情况
                                                subscriptionStatusReceivedError(ErrorCode.VERIFY_FAIL);
                                               
                                            }
                                        } catch (JSONException e) {
                                            subscriptionStatusReceivedError(ErrorCode.JSON_PARSE_ERROR);
                                        }
                                        
                                    
                                    }
                                };
                                RetryHandler retryHandler = new RetryHandler(okHttpClient, okRequest, 2, responseHandler, failureHandler, 1000);

                                // 发起请求
                                okHttpClient.newCall(okRequest).enqueue(retryHandler);
                        } 
                     
                    }else {
                       subscriptionStatusReceivedError(ErrorCode.NOT_PURCHASE);
                    
                    } 
                }else {
                    // 处理查询失败的情况
                    subscriptionStatusReceivedError(ErrorCode.RESPONSE_ERROR);
                 
                }
            }
        });
    }

    /**
     * Parses {"productId":...,"productType":n}. A productType of 1 means subscription, and any
     * other number, e.g. 2 or 0, is treated as a one-time product. The catch takes any exception,
     * including ones thrown synchronously inside initiatePurchase, and reports JSON_PARSE_ERROR.
     */
    private void  handleRequestPurchase(String eventData){
        Log.d(TAG, "handleRequestPurchase: " + eventData);
          try{
                // 将字符串转换为JSONObject
                JSONObject jsonObject = new JSONObject(eventData);

                // 从JSONObject中获取productId
                String productId = jsonObject.getString("productId");
                int productType = jsonObject.getInt("productType");
                String productTypeString = productType == 1 ? "subs" : "inapp";
                initiatePurchase(productId,productTypeString);
            }
            catch(Exception e){
                // 处理错误
                purchaseCompleteError(ErrorCode.JSON_PARSE_ERROR);
            }

    }
    /**
     * Stores the target product in the shared fields first, because the purchase listener reads
     * them in handlePurchase after the flow finishes. It then requests details for this single
     * product and, on success, opens the purchase screen through billingClient.f. The purchase
     * result never arrives in this callback.
     */
    private void initiatePurchase(String productId, String productType) {
        Log.d(TAG, "initiatePurchase: " + productId+" -----"+productType);

        // 设置商品详情
        purchasingProductId= productId;
        purchasingProductType= productType;
        List<g_2.b_2> productList = new ArrayList<>();
        productList.add(
            g_2.b_2.a()
                .b(productId)
                .c(productType)
                .a()
        );

        g_2 queryProductDetailsParams = g_2.a().b(productList).a();
        
        billingClient.h(queryProductDetailsParams, new h_2() {
            @Override
            public void a(e_2 billingResult, List<com.android.billingclient.api.f_2> productDetailsList) {
                Log.d(TAG, "onProductDetailsResponse: " + billingResult.b());
                Log.d(TAG, "productDetailsList: " + productDetailsList.toString());
                // A zero status with an empty list, meaning no details were returned, also yields
                // RESPONSE_ERROR.
                if (billingResult.b() == 0 && productDetailsList.size() > 0) {
                    // 只查询了一个商品详情
                    com.android.billingclient.api.f_2 productDetails = productDetailsList.get(0);
                    // Stays null when the product lists no offers; only the subscription branch
                    // passes it on.
                    String offerToken=null;
                    List<com.android.billingclient.api.f_2.d_2> listOfferDetails = productDetails.f();
                   // 取第一个优惠的 token
                    if(listOfferDetails!=null && listOfferDetails.size()>0)
                    {
                        offerToken = listOfferDetails.get(0).d();

                    }
                    List<com.android.billingclient.api.f_2.d_2> offerDetailsList = productDetails.f();
                 
                    List<com.android.billingclient.api.d_2.b_2> productParamsList = new ArrayList<>();
                    // One-time products are added without an offer token. Subscriptions use the
                    // token of the first offer found above.
                    if(productType.equals("inapp"))
                    {
                        productParamsList.add(
                            com.android.billingclient.api.d_2.b_2.a()
                                .c(productDetails)
                                .a()
                        );
                    } else{
                        productParamsList.add(
                            com.android.billingclient.api.d_2.b_2.a()
                                .c(productDetails)
                                .b(offerToken)
                                .a()
                        );
                    }

                    // The value passed to b is GameApplication.deviceID, the same value
                    // procesScriptEventListeners requires to be non-empty.
                    com.android.billingclient.api.d_2 billingFlowParams = com.android.billingclient.api.d_2.a()
                        .c(productParamsList)
                        .b(GameApplication.deviceID)
                        .a();
                    billingClient.f(CocosHelper.getActivity(), billingFlowParams);
                   
                } else {
                   
                    purchaseCompleteError(ErrorCode.RESPONSE_ERROR);
                }
            }
        });
    }

    /**
     * Expects a JSON array such as
     * [{"productId":"a","productType":1},{"productId":"b","productType":2}], which becomes a:subs
     * and b:inapp. A parse error or a missing key in any element stops the whole request with
     * JSON_PARSE_ERROR, and no partial list is queried.
     */
    private void handleRequestProductList(String eventData)
    {
        Log.d(TAG, "handleRequestProductList: " + eventData);
        try {
            List<Map<String, String>> productIdAndTypes = new ArrayList<>();

            // 将 JSON 字符串解析为 JSONArray
            JSONArray productsArray = new JSONArray(eventData);

            // 遍历 JSONArray 中的每一个 JSONObject
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject productObject = productsArray.getJSONObject(i);

                // 从 JSONObject 中获取 productId 和 productType
                Map<String, String> productIdAndType = new HashMap<>();
                productIdAndType.put("productId", productObject.getString("productId"));
                // 将 productType 从整数转换为字符串
                int productTypeInt = Integer.valueOf(productObject.getInt("productType"));
                // Same mapping as purchase requests: only 1 becomes "subs", and any other integer
                // becomes "inapp".
                String productType = productTypeInt == 1 ? "subs" : "inapp";
                productIdAndType.put("productType", productType);

                productIdAndTypes.add(productIdAndType);
            }

            // 调用 queryProductDetails，传入商品 ID 的列表
            queryProductDetails(productIdAndTypes);
        } catch (JSONException e) {
          
            productListReceivedError(ErrorCode.JSON_PARSE_ERROR);
        }
    }
    /**
     * Requests details for all products in one call and sends them to script as
     * onProductListReceived. Each product map has id, title, name and description. Type 1 entries
     * add planList, and type 2 entries add flat price fields. The finished list also replaces
     * AllProductList.
     */
    private void queryProductDetails(List<Map<String, String>> productIdAndTypes) {
        g_2.a_2 builder = g_2.a();
    
        List<g_2.b_2> productList = new ArrayList<>();
        for (Map<String, String> productIdAndType : productIdAndTypes) {
            String productId = productIdAndType.get("productId");
            String productType = productIdAndType.get("productType");
    
            productList.add(
                g_2.b_2.a()
                    .b(productId)
                    .c(productType)
                    .a()
            );
        }
        builder.b(productList);
       
        g_2 queryProductDetailsParams = builder.a();
        billingClient.h(queryProductDetailsParams, new h_2() {
                @Override
                public void a(e_2 billingResult, List<com.android.billingclient.api.f_2 > productDetailsList) {
                    // A nonzero status or a null list yields RESPONSE_ERROR. An empty list still
                    // succeeds and sends an empty res array.
                    if(billingResult.b() == 0 &&  productDetailsList!=null)
                    {
                        List<Map<String, Object>> products = new ArrayList<>();
                        // 遍历查询结果
                        for (com.android.billingclient.api.f_2 productDetails : productDetailsList) {
                            Map<String, Object> product = new HashMap<>();
                            product.put("id", productDetails.d());
                            product.put("title", productDetails.g());
                            product.put("name", productDetails.b());
                            product.put("description", productDetails.a());
                            Log.d(TAG, "productDetails: " + productDetails.toString());
                           
                          

                             //type 为 1 表示订阅，2 表示一次性商品
                            Log.d(TAG, "productDetails: " + productDetails.e()+" -----"+"subs"+" -----"+"inapp");
 

                            // Type strings are compared against the same literals this class sends
                            // in its queries. A product whose e() matches neither gets no type key
                            // and no price data, but it is still listed.
                            if(productDetails.e().equals("subs"))
                            {
                                product.put("type", 1);
                                  //订阅型商品
                                  List<com.android.billingclient.api.f_2.d_2> offerList = productDetails.f();
                                  // A subscription with a null or empty offer list is listed with
                                  // type 1 and no planList key.
                                  if(offerList!=null && offerList.size()>0)
                                  {
                                    List<Map<String, Object>> planList = new ArrayList<>();
                                    for(com.android.billingclient.api.f_2.d_2 offer :offerList)
                                    {
                                        Map<String, Object> planMap = new HashMap<>();
                                        planMap.put("offerId", offer.b());
                                        planMap.put("basePlanId", offer.a());
                                        planMap.put("offerTags", offer.c().toArray());
                                        List<Map<String, Object>> pricingPhaseList = new ArrayList<>();
                                        //可能有多个计价阶段
                                        List<com.android.billingclient.api.f_2.b_2> pricingPhase = offer.e().a();
                                        for (com.android.billingclient.api.f_2.b_2 pricingObject : pricingPhase) {
                                            Map<String, Object> pricingMap = new HashMap<>();
                                            // 将 formattedPrice 添加到 map 中
                                            pricingMap.put("formattedPrice", pricingObject.c());
                                            // Prices stay in micros as returned; 4990000 micros is
                                            // 4.99 in the currency's units.
                                            pricingMap.put("priceAmountMicros", pricingObject.d());
                                            pricingMap.put("priceCurrencyCode", pricingObject.e());
                                            pricingMap.put("billingCycleCount", pricingObject.a());
                                            pricingMap.put("billingPeriod", pricingObject.b());
                                            pricingMap.put("recurrenceMode", pricingObject.f());
                                            // 将这个 map 添加到 list 中
                                            pricingPhaseList.add(pricingMap);
                                        }
                                        // 将 pricingPhaseList 添加到 map 中
                                        planMap.put("pricingPhaseList", pricingPhaseList);
                                        planList.add(planMap);

                                    }

                                    // 将 planList 添加到 map 中
                                    product.put("planList", planList);

                                  }
                  
                            }else if(productDetails.e().equals("inapp")){
                                product.put("type", 2);

                                //一次性商品
                                com.android.billingclient.api.f_2.a_2 productOffer = productDetails.c();
                                product.put("formattedPrice", productOffer.a());
                                product.put("priceAmountMicros", productOffer.b());
                                product.put("priceCurrencyCode", productOffer.c());
                                //{"formattedPrice":"US$4.99","priceAmountMicros":4990000,"priceCurrencyCode":"USD"}

                            }
                          //将处理后的商品详情添加到集合中
                          products.add(product);
                        }
                        Log.d(TAG, "products: " + products.toString());
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("res", products);
                        // Cached before dispatch, so any later read of AllProductList sees the
                        // same list script received.
                        AllProductList=products;
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                JsbBridgeWrapper.getInstance().dispatchEventToScript("onProductListReceived", new JSONObject(map).toString());
                            }
                        });
                    } else{
                       
                       productListReceivedError(ErrorCode.RESPONSE_ERROR);
                    }
                }
        });
    }

    
    /**
     * Parses the same productId/productType shape as a purchase request but keeps the type as an
     * integer. Any exception becomes JSON_PARSE_ERROR on onForeverCardStatusReceived.
     */
    private void handlePurchaseForeverCardStatus(String eventData)
    {
        Log.d(TAG, "handlePurchaseForeverCardStatus: " + eventData);
        try{
            // 将字符串转换为JSONObject
            JSONObject jsonObject = new JSONObject(eventData);

            // 从JSONObject中获取productId
            String productId = jsonObject.getString("productId");
            int productType = jsonObject.getInt("productType");
            queryPurchaseForeverCardStatus(productId, productType);
        }catch(Exception e){
            // 处理错误
            foreverCardStatusReceivedError(ErrorCode.JSON_PARSE_ERROR);
        }
      
    }

    /**
     * Asks the game server about a one-time product. Type 1 is refused at once with OTHER_ERROR,
     * code 100, and no request is made. Unlike the validation calls, only product and device
     * identifiers are sent, with no purchase token or order id.
     */
    private void queryPurchaseForeverCardStatus(String productId, Integer productType) {
        if(productType==1){
            foreverCardStatusReceivedError(ErrorCode.OTHER_ERROR);
           return;
        }
        String deviceId = GameApplication.deviceID;
        // 构建服务器端 API URL
        String apiUrl = GameApplication.getGameServerUrl() + "/google/product/oneTime";

        HttpUrl request = HttpUrl.parse(apiUrl).newBuilder().addQueryParameter("appid", "rhythmRushLite").addQueryParameter("productId", productId).addQueryParameter("deviceId", deviceId).addQueryParameter("gaid", MagCoreConfig.gaid != null && !MagCoreConfig.gaid.isEmpty() ? MagCoreConfig.gaid : "").addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId()).build();

        Request okRequest = new Request.Builder().url(request).build();

        RetryHandler.FailureHandler failureHandler = new RetryHandler.FailureHandler() {
            @Override
            public void handleFailure(IOException e) {
                // An IOException here reports RESPONSE_ERROR, code 7, not VERIFY_FAIL as in the
                // validation paths.
                foreverCardStatusReceivedError(ErrorCode.RESPONSE_ERROR);
            }
        };

        RetryHandler.ResponseHandler responseHandler = new RetryHandler.ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                Log.d(TAG, "queryPurchaseForeverCardStatus Verify purchase onResponse: " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Map<String, Object> product = new HashMap<>();
                    // The server's code field is not consulted. Any reply that parses and contains
                    // a data object goes to script as code 0 with that object as res; otherwise
                    // getJSONObject throws and JSON_PARSE_ERROR is sent.
                    JSONObject data = jsonResponse.getJSONObject("data");
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("res", data);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("onForeverCardStatusReceived", new JSONObject(map).toString());
                        }
                    });
                } catch (JSONException e) {
                    foreverCardStatusReceivedError(ErrorCode.JSON_PARSE_ERROR);
                }
            }
        };

        RetryHandler retryHandler = new RetryHandler(okHttpClient, okRequest, 2, responseHandler, failureHandler, 1000);

        // 发起请求
        okHttpClient.newCall(okRequest).enqueue(retryHandler);
    }
    //从后台查询订阅状态，失败时再查询本地购买记录
    private void querySubStatusFromServer() {
        // 构建服务器端 API URL
        String apiUrl = GameApplication.getGameServerUrl() + "/user/subscription";
    
        String deviceId = GameApplication.deviceID;
      
        // Only app and device identifiers are sent. When code is 0, the data object of the reply
        // is handed to handleRequestSubscriptionStatus.
        HttpUrl request = HttpUrl.parse(apiUrl).newBuilder()
            .addQueryParameter("appid", "rhythmRushLite")
            .addQueryParameter("deviceId", deviceId)
            .addQueryParameter("gaid", MagCoreConfig.gaid != null && !MagCoreConfig.gaid.isEmpty() ? MagCoreConfig.gaid : "")
            .addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId()).build();
    
        Request okRequest = new Request.Builder().url(request).build();
    
        // Every failure path in this request calls handleRequestSubscriptionStatus(null): an
        // IOException, a nonzero code or bad JSON. That method then validates the newest local
        // subscription itself.
        RetryHandler.FailureHandler failureHandler = new RetryHandler.FailureHandler() {
            @Override
            public void handleFailure(IOException e) {
                // 处理失败的情况
                handleRequestSubscriptionStatus(null);
            }
        };
    
        RetryHandler.ResponseHandler responseHandler = new RetryHandler.ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                Log.d(TAG, "querySubStatusFromServer onResponse: " + response);
                // 处理响应
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int code = jsonResponse.getInt("code");
                    // A code of 0 without a data object throws JSONException and also ends in the
                    // null fallback below.
                    if (code == 0) {
                        JSONObject result = jsonResponse.getJSONObject("data");
                        handleRequestSubscriptionStatus(result);
                    
                    } else{
                      
                        handleRequestSubscriptionStatus(null);
                       
                    }
                
                } catch (JSONException e) {
                   
                    handleRequestSubscriptionStatus(null);
                }
            }
        };
    
        RetryHandler retryHandler = new RetryHandler(okHttpClient, okRequest, 2, responseHandler, failureHandler, 1000);
    
        // 发起请求
        okHttpClient.newCall(okRequest).enqueue(retryHandler);
    }

    /**
     * Each error helper sends ErrorCode.toString under the same event name as its success path.
     * Script tells them apart by the code field: successes send 0, and every ErrorCode value is at
     * least 1.
     */
    private void subscriptionStatusReceivedError(ErrorCode errorCode)
    {
        Log.d(TAG, "subscriptionStatusReceivedError: " + errorCode);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                
                JsbBridgeWrapper.getInstance().dispatchEventToScript("onSubscriptionStatusReceived", errorCode.toString());
            }
        });
    }

    /**
     * Used both for billing flow results and for server validation failures; one purchase request
     * can therefore end in this event from either place.
     */
    private void purchaseCompleteError(ErrorCode errorCode)
    {
        Log.d(TAG, "purchaseCompleteError: " + errorCode);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
               
              JsbBridgeWrapper.getInstance().dispatchEventToScript("onPurchaseComplete", errorCode.toString());
            }
          });
    }

    /**
     * Reports errors for the one-time product status request, including the immediate refusal of
     * type 1.
     */
    private void foreverCardStatusReceivedError(ErrorCode errorCode)
    {
        Log.d(TAG, "foreverCardStatusReceivedError: " + errorCode);
       
       CocosHelper.runOnGameThread(new Runnable() {
        @Override
        public void run() {
            JsbBridgeWrapper.getInstance().dispatchEventToScript("onForeverCardStatusReceived", errorCode.toString());
        }
      });
    }

    /**
     * Reports precondition, parse and query failures of the product list request.
     */
    private void productListReceivedError(ErrorCode errorCode)
    {
        Log.d(TAG, "productListReceivedError: " + errorCode);
        
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper.getInstance().dispatchEventToScript("onProductListReceived", errorCode.toString());
            }
          });
    }

    /**
     * The numeric codes are not unique: CONNECT_FAIL and INIT_FAIL both carry 1, so only msg tells
     * them apart in the JSON reply.
     */
    public enum ErrorCode {
        CONNECT_FAIL(1),
        INIT_FAIL(1),
        NOT_SUPPORT(2),
        NOT_LOGIN(3),
        JSON_PARSE_ERROR(4),
        VERIFY_FAIL(5),
        NOT_PURCHASE(6),
        RESPONSE_ERROR(7),
        USER_CANCELED(8),
        OTHER_ERROR(100);
    
        private final int code;
    
        ErrorCode(int code) {
            this.code = code;
        }
    
        public int getCode() {
            return code;
        }
    
        /**
         * Returns the enum constant's name, the same text toString puts into msg.
         */
        public String getMsg() {
         
            return this.name();
        }
    
      
        @Override
        public String toString() {
        
            // Builds the reply JSON by hand; for example, VERIFY_FAIL gives {"code":5,
            // "msg":"VERIFY_FAIL"}. Enum names contain only letters and underscores, so no
            // escaping is needed.
            return "{\"code\":" + code + ", \"msg\":\"" + this.name() + "\"}";
        }
    }

    /**
     * Connection listener with its own retry budget: retryCount starts at 1, and each failed
     * result while it is below 3 increments it and passes this listener to billingClient.j again.
     * A failure at 1 retries with the count at 2, a failure at 2 retries with the count at 3, and
     * a failure at 3 stops, so there are at most three attempts. A successful result does not
     * reset the count.
     */
    private final d_2 billingClientStateListener = new d_2() {
        private int retryCount = 1;
    
        @Override
        public void a(e_2 billingResponseCode) {
            // 连接失败时最多重试到第 3 次
            if (billingResponseCode.b() != 0) {
                if(retryCount<3)
                {
                    retryCount++;
                    billingClient.j(this);
                }
            } 
            Log.d(TAG, "onBillingSetupFinished: " + billingResponseCode.b());
        }
    
       
        @Override
        public void onBillingServiceDisconnected() {
            
        }
    
       
    };

}
