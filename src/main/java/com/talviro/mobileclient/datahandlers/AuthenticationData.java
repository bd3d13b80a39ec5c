/*
 * Caches the user's subscriptions and a map of their products keyed by product id. Both are filled
 * either from the server, with the raw JSON saved to a per-login file, or from that file when
 * offline. Network status codes map to return values as follows: 200 returns 100, 401 returns 4,
 * 403 returns 5, and anything else or an exception returns 101.
 */
package com.talviro.mobileclient.datahandlers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.types.GetSubscriptionsResponse;
import mobileclient.talviro.com.model.authentication.Product;
import mobileclient.talviro.com.model.authentication.Subscription;
import mobileclient.talviro.com.util.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationData {

    private static String TAG = AuthenticationData.class.getSimpleName();

    private static List<Subscription> subscriptions = Collections.synchronizedList(new ArrayList<Subscription>());

    private static Map<Integer, Product> products =   Collections.synchronizedMap(new HashMap<Integer, Product>());

    public static List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public static Map<Integer, Product> getProducts() {
        return products;
    }

    public static int updateSubscriptions(String login, Context context) {

        int code = 101;
        try {
            MSGClient msgClient = MSGClient.getInstance();
            JsonElement jobj = msgClient.getSubscriptions();
            Gson gson = new GsonBuilder().create();
            GetSubscriptionsResponse response = gson.fromJson(jobj, GetSubscriptionsResponse.class);
            // Both caches are cleared before the status check, so a non-200 response leaves them
            // empty.
            subscriptions.clear();
            products.clear();
            if (response.getCode() == 200) {
                subscriptions = response.getSubscriptions();
                products.clear();
                // Subscriptions without a product are skipped. If two subscriptions share a
                // product id, the later one's product wins.
                for (Subscription subscription : response.getSubscriptions()) {
                    Log.d(TAG, "Updating Subscription:" + subscription.toString());
                    if (subscription.getProduct() != null) {
                        products.put(subscription.getProduct().getId(), subscription.getProduct());
                    }
                }
                // Saved only on 200, under the name that updateOfflineSubscriptions reads.
                StorageUtil.writeToFile("Subscriptions" + login, jobj.toString(), context);
                code =  100;
            } else if (response.getCode() == 403) {
                code = 5;
            } else if (response.getCode() == 401) {
                code = 4;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return code;
    }

    /**
     * Returns 100 whatever happens. If the file can't be read or parsed, the subscriptions and
     * products keep their previous values.
     */
    public static int updateOfflineSubscriptions(String login, Context context) {

        try {
            String response = StorageUtil.readFromFile("Subscriptions" + login, context);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();
            GetSubscriptionsResponse result = gson.fromJson(response, GetSubscriptionsResponse.class);
            subscriptions = result.getSubscriptions();
            products.clear();
            for (Subscription sub : result.getSubscriptions()) {
                Log.d(TAG, "Updating Subscription:" + sub.toString());
                if (sub.getProduct() != null) {
                    products.put(sub.getProduct().getId(), sub.getProduct());
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 100;
    }
}
