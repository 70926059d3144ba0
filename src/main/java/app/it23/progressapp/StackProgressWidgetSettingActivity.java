/*
 * Configures a stack progress home-screen widget, but only once it has confirmed that the advanced
 * edition is owned. onCreate reads the widget id from the launching intent and binds the views. It
 * then starts a billing helper whose listener queries purchases once connected. An owned
 * "advance_edition" purchase leads to createWidget, a missing one to the purchase flow, and a
 * cancel closes the screen. createWidget records the id in a JSON list kept in shared preferences
 * through loadWidgets and saveWidgets, pushes the first widget views and returns the id as the
 * configuration result.
 */
package app.it23.progressapp;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import app.it23.progressapp.billing.BillingHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StackProgressWidgetSettingActivity extends AppCompatActivity {
    /**
     * Persisted record of one configured widget; only its id is stored.
     */
    public static class WidgetModel {
        public int appWidgetId;
        public WidgetModel(int appWidgetId) { this.appWidgetId = appWidgetId; }
    }
    /**
     * Returns the stored list, or a new empty list when the preference is absent, when parsing
     * yields null or when parsing throws.
     */
    public static List<WidgetModel> loadWidgets(Context context) {
        String json = context.getSharedPreferences("stackprogresswidgetsettingactivity", Context.MODE_PRIVATE).getString("widgetmodel",null);
        try {
            // The anonymous TypeToken subclass carries the full List<WidgetModel> type, so the
            // elements are read back as WidgetModel objects.
            Type type = new TypeToken<List<WidgetModel>>() {}.getType();
            List<WidgetModel> widgetModels = (List<WidgetModel>) AppUtils.JsonHelper.fromJson(json, type);
            if(widgetModels == null) widgetModels = new ArrayList<WidgetModel>();
            return widgetModels;
        }
        catch (Exception e) { e.printStackTrace(); }

        return new ArrayList<WidgetModel>();
    }
    /**
     * Overwrites the whole stored list with the serialized models. commit writes synchronously and
     * its success flag is returned, though createWidget ignores it.
     */
    public static boolean saveWidgets(Context context, List<WidgetModel> models) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("stackprogresswidgetsettingactivity", Context.MODE_PRIVATE);
        String json = AppUtils.JsonHelper.toJson(models);
        return sharedPreferences.edit().putString("widgetmodel", json).commit();
    }

    Unbinder unbinder;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.main_content)
    ViewGroup main_content;

    /**
     * Stays 0 when the intent has no extras, and is INVALID_APPWIDGET_ID when the extras lack the
     * id key.
     */
    private int widgetId;
    private BillingHelper billingHelper;

    /**
     * Appends the id without looking for an existing entry, so configuring the same id twice
     * stores it twice. If the provider builds no views, the activity finishes without a result and
     * the host sees the default canceled result. Otherwise the views are pushed and RESULT_OK is
     * returned with EXTRA_APPWIDGET_ID, as a widget configuration screen must.
     */
    private void createWidget() {
        List<WidgetModel> models = loadWidgets(getApplicationContext());
        models.add(new WidgetModel(widgetId));
        saveWidgets(getApplicationContext(), models);

        RemoteViews views = StackProgressWidgetProvider.buildViews(getApplicationContext(), widgetId);
        if (views == null) { finish(); return; }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(widgetId, views);

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.abc_widget_setting_activity);
        unbinder= ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // On recreation the billing check is not started again, so billingHelper stays null.
        if (savedInstanceState != null) return;
        if(savedInstanceState != null) return;

        // The widget is only created once the advanced edition has been purchased
        billingHelper =new BillingHelper(this, new BillingHelper.BillingListener() {
            @Override
            public void onConnected() {
                billingHelper.queryPurchases();
            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                // Response codes other than OK and USER_CANCELED are ignored, which leaves the
                // screen open.
                switch (resultCode) {
                    case BillingClient.BillingResponse.OK: {
                        boolean  advanceEdition=false;
                        // Null purchases are skipped, the SKU match ignores case, and the scan
                        // stops at the first match.
                        if(purchases!=null && purchases.size()!=0) {
                            for (Purchase p : purchases) {
                                if (p != null) {
                                    if ("advance_edition".equalsIgnoreCase(p.getSku())) {
                                        advanceEdition = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(advanceEdition) {
                            // createWidget and finish are posted to the main thread whatever
                            // thread delivers this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() { createWidget(); }
                            });
                        }
                        else
                        {
                            billingHelper.launchPurchaseFlow("advance_edition", BillingClient.SkuType.INAPP);
                        }
                    }
                    break;

                    case BillingClient.BillingResponse.USER_CANCELED:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() { finish();  }
                        });
                        break;
                }
            }
        });

        final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper.startSetup(base64EncodedPublicKey);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) { unbinder.unbind(); unbinder = null; }

        // Null when onCreate returned early on recreation.
        if(billingHelper!=null) { billingHelper.dispose(); }

        super.onDestroy();
    }
}
