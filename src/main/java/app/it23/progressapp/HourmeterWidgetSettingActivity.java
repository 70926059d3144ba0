/*
 * Configures a newly placed hourmeter home-screen widget, but only for users who own the
 * "advance_edition" in-app product. onCreate reads the widget id from the launching intent and, on
 * a fresh start only, creates a BillingHelper whose listener drives the rest of the flow. Setup
 * completion triggers a purchase query, and the query result leads to one of three outcomes: it
 * pushes the widget views and returns RESULT_OK, it starts a purchase, or it closes the screen.
 */
package app.it23.progressapp;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import app.it23.progressapp.billing.BillingHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class HourmeterWidgetSettingActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.main_content)
    ViewGroup main_content;

    private int widgetId;

    private BillingHelper billing;

    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // When the extras lack this key, INVALID_APPWIDGET_ID is used; when there are no
            // extras at all, widgetId keeps the field default of 0.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.abc_widget_setting_activity);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar); //use Toolbar as ActionBar Widget for this activity

        // A recreated activity starts no second billing flow, so billing stays null here, which
        // onDestroy checks for.
        if (savedInstanceState != null) {
            return;
        }
        if (savedInstanceState == null) {
            billing = new BillingHelper(this, new BillingHelper.BillingListener() {
                @Override
                public void onSetupFinished() {
                    billing.queryPurchases();
                }

                @Override
                public void onPurchasesUpdated(int responseCode, final List<Purchase> availablePurchases) {
                    // Code 0 checks ownership and code 1 closes the screen; any other code does
                    // nothing and leaves the activity open.
                    switch (responseCode) {
                        case 0: {
                            boolean isAdvanced_Edition = false;
                            if (availablePurchases != null && availablePurchases.size() != 0) {
                                // Null entries are skipped and the loop stops at the first SKU
                                // that matches "advance_edition" ignoring case, so
                                // "Advance_Edition" also counts as owned.
                                for (Purchase purchase : availablePurchases) {
                                    if (purchase == null) {
                                        continue;
                                    }
                                    if ("advance_edition".equalsIgnoreCase(purchase.getSku())) {
                                        isAdvanced_Edition = true;
                                        break;
                                    }
                                }
                            }
                            if (isAdvanced_Edition) {
                                // Posted with runOnUiThread so the widget update and finish run on
                                // the main thread, whichever thread delivers this callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateWidgetAndFinish();
                                    }
                                });
                            } else {
                                billing.startPurchase("advance_edition", "inapp");
                            }
                        }
                        break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            break;
                    }
                }
            });
            // base64 public licence key of the app from the Play Console
            billing.startSetup("YOUR_BASE64_PUBLIC_KEY");
        }
    }

    /**
     * Pushes the built views to the widget id read in onCreate and returns that id with RESULT_OK,
     * the result a widget host expects from a configuration activity. If buildViews returns null,
     * the activity finishes without setting a result, so the result stays RESULT_CANCELED.
     */
    private void updateWidgetAndFinish() {
        RemoteViews rv = HourmeterWidgetProvider.buildViews(this.getApplicationContext(), null);
        if (rv == null) {
            finish();
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        manager.updateAppWidget(widgetId, rv);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Nulling the unbinder after unbinding keeps a second call away from the binding, whose
        // unbind throws once its bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (billing != null) {
            billing.destroy();
        }

        super.onDestroy();
    }
}
