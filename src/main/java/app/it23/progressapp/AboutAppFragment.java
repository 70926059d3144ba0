/*
 * Shows the about screen: a toolbar, buttons that open a store page, a privacy-policy dialog, a
 * feedback mail chooser and a license dialog, plus an optional promo-code button. The promo flow
 * signs in anonymously to Firebase, counts the entries under the "promocode" node and shows them
 * in a confirmation dialog. Confirming calls claimPromocode, which either re-reads codes already
 * stored under "promocodereqister/<uid>" or takes up to two codes from the pool in a transaction
 * and stores them there. A shared loading view is shown at each step and hidden by callbacks, and
 * every callback that may arrive after the screen is gone checks isAdded() before using the
 * context.
 */
package app.it23.progressapp;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ShareCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.it23.plantodo.android.ThemeUtils;
import app.it23.plantodo.system.AppSettings;
import app.it23.plantodo.system.RepositoryProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AboutAppFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView, so these views are
     * usable only between those two calls.
     */
    @BindView(app.it23.progressapp.R.id.toolbar)
    Toolbar toolbar;
    @BindView(app.it23.progressapp.R.id.appbar)
    AppBarLayout appbar;
    @BindView(app.it23.progressapp.R.id.license_button)
    LinearLayout licenseButton;
    @BindView(app.it23.progressapp.R.id.mail_button)
    LinearLayout mailButton;
    @BindView(app.it23.progressapp.R.id.privacy_policy_button)
    LinearLayout privacyPolicyButton;

    @BindView(app.it23.progressapp.R.id.promocode_button)
    FButton promocodeButton;

    @BindView(app.it23.progressapp.R.id.publicsite_button)
    LinearLayout publicsiteButton;

    /**
     * Both are set on the first promo button click and reused by claimPromocode, which does
     * nothing but run its callback while they are unset.
     */
    private FirebaseAuth auth;
    FirebaseDatabase database;

    @BindView(app.it23.progressapp.R.id.loading)
    View loading;
    /**
     * Obtained in onCreate, which runs before onCreateView, so bindPromocode can read it there.
     */
    private AppSettings settings;

    Unbinder unbinder;

    public AboutAppFragment() {
    }

    /**
     * Hides the button and drops its click listener when there is no promo info or no code;
     * otherwise labels it with the code and starts the sign-in and pool count on click.
     */
    private void bindPromocode(final AppSettings.PromoInfo promoInfo) {
        if (promoInfo == null || promoInfo.code == null) {
            promocodeButton.setVisibility(View.GONE);
            promocodeButton.setOnClickListener(null);
            return;
        }
        promocodeButton.setText(getString(app.it23.progressapp.R.string.aboutapp_fragment_button_promocode_name, promoInfo.code));
        promocodeButton.setVisibility(View.VISIBLE);
        promocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // unbinder.unbind() in onDestroyView sets bound views to null, so the
                        // loading view may be gone when this runs.
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                };
                auth = FirebaseAuth.getInstance();
                database = FirebaseDatabase.getInstance();
                // Registering with the activity ties the listener to its lifecycle; a failed
                // sign-in hides the loading view and toasts the exception message.
                auth.signInAnonymously().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                        if (!task.isSuccessful()) {
                            runnable.run();
                            // getContext() and getString() need the fragment attached, so the
                            // toast is skipped if the screen has been left.
                            if (!isAdded()) return;
                            Toast.makeText(getContext(),
                                    AboutAppFragment.this.getString(app.it23.progressapp.R.string.aboutapp_fragment_promocode_error,
                                            String.valueOf(task.getException().getMessage())),
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        }
                        database.getReference("promocode").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                runnable.run();
                                // The screen may have been left while the read was pending.
                                if (!isAdded()) return;

                                // The number of children under "promocode" is the pool size shown
                                // in the dialog title, e.g. a node with 5 entries shows "5".
                                long value = dataSnapshot.getChildrenCount();
                                showPromocodeDialog(promoInfo, value);
                            }

                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                runnable.run();
                                if (!isAdded()) return;
                                Toast.makeText(getContext(),
                                        AboutAppFragment.this.getString(app.it23.progressapp.R.string.aboutapp_fragment_promocode_error,
                                                String.valueOf(databaseError.getCode())),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Asks the user to confirm before any code is taken; only the positive button calls
     * claimPromocode.
     */
    private void showPromocodeDialog(AppSettings.PromoInfo promoInfo, long value) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
        dlgBuilder.setTitle(getString(
                app.it23.progressapp.R.string.aboutapp_fragment_promocode_dialog_title_with_value,
                promoInfo.code,
                String.valueOf(value)
        ));

        CharSequence message = getString(app.it23.progressapp.R.string.aboutapp_fragment_promocode_dialog_prepare_description);
        // The promo description is appended only when it has something besides whitespace: "  " is
        // skipped, "Valid once" is added after a blank line.
        if (promoInfo.description != null && !promoInfo.description.trim().equalsIgnoreCase("")) {
            message = TextUtils.concat(message, "\n\n", promoInfo.description);
        }
        dlgBuilder.setMessage(message);

        dlgBuilder.setCancelable(true);
        dlgBuilder.setPositiveButton(app.it23.progressapp.R.string.aboutapp_fragment_promocode_dialog_prepare_getlink, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The loading view is shown again and hidden by the callback that claimPromocode
                // runs when it finishes.
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
                claimPromocode(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null)
                            loading.setVisibility(View.GONE);
                    }
                });
            }
        });
        dlgBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dlg = dlgBuilder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * Every path runs callback exactly once, whether codes are shown, an error is toasted or the
     * preconditions are not met.
     */
    private void claimPromocode(final Runnable callback) {
        if (auth != null && auth.getCurrentUser() != null && database != null) {
            final String uid = auth.getCurrentUser().getUid();
            // Without a uid there is no per-user node to read or write, so the claim stops here.
            if (uid == null) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            database.getReference("promocodereqister").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    // An existing per-user record means codes were already claimed; they are shown
                    // again and the pool is left untouched. Non-string children are ignored.
                    if (dataSnapshot.exists()) {
                        Iterator<com.google.firebase.database.DataSnapshot> it = dataSnapshot.getChildren().iterator();
                        List<String> codes = new ArrayList<>();
                        while (it.hasNext()) {
                            com.google.firebase.database.DataSnapshot child = it.next();
                            Object value = child.getValue();
                            if (value instanceof String) {
                                codes.add((String) value);
                            }
                        }

                        if (isAdded()) showPromocodeResult(codes);
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        // Takes up to two free codes out of the shared pool, giving up after three attempts
                        database.getReference("promocode").runTransaction(new Transaction.Handler() {

                            // Kept on the handler so they survive retries: doTransaction can run
                            // several times while the local copy differs from the server, so codes
                            // is reset on each run and the fourth run aborts.
                            private int attempts = 0;
                            private List<String> codes = new ArrayList<>();

                            @Override
                            public Transaction.Result doTransaction(MutableData node) {
                                Iterable<MutableData> children = node.getChildren();
                                // Null children abort the transaction, which onComplete reports as
                                // not committed.
                                if (children == null)
                                    return Transaction.abort();

                                codes.clear();
                                ++attempts;
                                if (attempts > 3) {
                                    return Transaction.abort();
                                }
                                // Each string child is collected and deleted from the pool until
                                // two are taken. Pool {k1:"A", k2:5, k3:"B", k4:"C"} yields ["A",
                                // "B"], removes k1 and k3, and leaves k2 and k4.
                                for (MutableData child : children) {
                                    String key = child.getKey();
                                    Object value = child.getValue();
                                    if (value instanceof String) {
                                        codes.add((String) value);
                                        node.child(key).setValue((Object) null);
                                    }
                                    if (codes.size() == 2) {
                                        break;
                                    }
                                }
                                // Commits even when no code was taken; onComplete then treats the
                                // empty list as an error.
                                return Transaction.success(node);
                            }

                            @Override
                            public void onComplete(com.google.firebase.database.DatabaseError databaseError, boolean committed, com.google.firebase.database.DataSnapshot snapshot) {
                                // With no codes, or none taken from the pool, the toast gets an
                                // empty detail string.
                                if (!committed || codes.size() == 0) {
                                    if (callback != null)
                                        callback.run();
                                    if (!isAdded()) return;
                                    Toast.makeText(getContext(),
                                            AboutAppFragment.this.getString(app.it23.progressapp.R.string.aboutapp_fragment_promocode_error, ""),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    return;
                                }
                                // Codes are written under child keys "0", "1" of the user's node,
                                // so a later claim finds them through the existing-record branch
                                // above; the writes are not awaited before showing the result.
                                int i = 0;
                                for (String code : codes) {
                                    database.getReference("promocodereqister").child(uid).child(String.valueOf(i)).setValue((Object) code);
                                    i++;
                                }
                                if (callback != null)
                                    callback.run();

                                if (isAdded()) showPromocodeResult(codes);
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                    // The error toast needs an attached fragment, while the callback runs
                    // regardless so the loading view is still hidden.
                    if (databaseError != null && isAdded()) {
                        String errorCode = String.valueOf(databaseError.getCode());
                        Toast.makeText(getContext(),
                                AboutAppFragment.this.getString(app.it23.progressapp.R.string.aboutapp_fragment_promocode_error,
                                        errorCode),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Shows up to two codes; a missing one is shown as "---", so ["A"] gives code1 "A" and code2
     * "---". Each code is passed twice to the HTML format string.
     */
    private void showPromocodeResult(List<String> codes) {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());

        View scrollView = LayoutInflater.from(getContext()).inflate(app.it23.progressapp.R.layout._text_scrollable, null);
        dlgBuilder.setView(scrollView);

        TextView message = (TextView) scrollView.findViewById(android.R.id.text1);
        // Selectable text lets the user copy a code; LinkMovementMethod makes links in the HTML
        // clickable.
        message.setTextIsSelectable(true);
        message.setLineSpacing(0, 1.3f);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        String code1;
        if (codes == null || codes.size() <= 0) {
            code1 = "---";
        } else {
            code1 = codes.get(0);
        }
        String code2;
        if (codes == null || codes.size() <= 1) {
            code2 = "---";
        } else {
            code2 = codes.get(1);
        }
        message.setText(Html.fromHtml(
                getString(app.it23.progressapp.R.string.aboutapp_fragment_button_promocode_htmlresult,
                        code1, code1, code2, code2)
        ));

        dlgBuilder.setCancelable(true);

        Dialog dlg = dlgBuilder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application context is used for the analytics instance rather than the fragment's
        // own context.
        Context ctx = getContext().getApplicationContext();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx);
        // Reports the about screen name to Firebase Analytics each time onResume() runs.
        analytics.setCurrentScreen(getActivity(), getString(app.it23.progressapp.R.string.firebaseScreenName_aboutPage), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before the toolbar and promo button below are configured, since they
        // are ButterKnife fields.
        View view = inflater.inflate(app.it23.progressapp.R.layout.about_app_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Toolbar
        setHasOptionsMenu(true);

        toolbar.setNavigationIcon(new android.support.v7.graphics.drawable.DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setTitle(app.it23.progressapp.R.string.main_activity_navigationview_item_aboutapp);
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        promocodeButton.setButtonColor(getResources().getColor(app.it23.progressapp.R.color.colorPrimary));
        promocodeButton.setShadowColor(getResources().getColor(app.it23.progressapp.R.color.colorPrimaryDark));
        promocodeButton.setShadowEnabled(true);
        // Radius and shadow are 8 dp converted to pixels, e.g. density 2.0 gives 16 px.
        promocodeButton.setCornerRadius((int) (getResources().getDisplayMetrics().density * 8));
        promocodeButton.setShadowHeight((int) (getResources().getDisplayMetrics().density * 8));
        promocodeButton.setAllCaps(false);

        // settings is filled in onCreate(Bundle). While it is null the promo button stays hidden.
        bindPromocode(settings == null ? null : settings.getPromoInfo());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings stay null when the Application does not implement RepositoryProvider, which
        // keeps the promo button hidden.
        Application app = getActivity().getApplication();
        if (app instanceof RepositoryProvider) {
            settings = ((RepositoryProvider) app).getSettings();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is cleared after unbinding so a later call does not unbind a second time.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * One handler serves the four static buttons and branches on the clicked view's id.
     */
    @OnClick({app.it23.progressapp.R.id.publicsite_button,
            app.it23.progressapp.R.id.privacy_policy_button,
            app.it23.progressapp.R.id.mail_button,
            app.it23.progressapp.R.id.license_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case app.it23.progressapp.R.id.publicsite_button:
                // The content-type parameter is logged as a select-content event before the
                // external page is opened.
                Bundle pubsite = new Bundle();
                pubsite.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        getString(app.it23.progressapp.R.string.firebaseLogEvent_selectContent_contentWebsite)
                );
                Context ctx = getContext().getApplicationContext();
                FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, pubsite);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(intent);
                break;
            case app.it23.progressapp.R.id.privacy_policy_button:
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
                dlgBuilder.setTitle(app.it23.progressapp.R.string.app_privacy_policy_title);

                View scrollView = LayoutInflater.from(getContext()).inflate(app.it23.progressapp.R.layout._text_scrollable, null);
                dlgBuilder.setView(scrollView);

                TextView message = (TextView) scrollView.findViewById(android.R.id.text1);
                message.setLineSpacing(0, 1.3f);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                message.setText(Html.fromHtml(getString(app.it23.progressapp.R.string.app_privacy_policy_description_html)));

                dlgBuilder.setCancelable(true);

                Dialog dlg = dlgBuilder.create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();

                break;
            case app.it23.progressapp.R.id.mail_button:
                // The message/rfc822 type limits the chooser to apps that handle mail, with
                // recipient and subject prefilled.
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("message/rfc822")
                        .addEmailTo("feedback@app.example")
                        .setSubject(getString(app.it23.progressapp.R.string.aboutapp_fragment_button_mail_title))
                        .startChooser();
                break;
            case app.it23.progressapp.R.id.license_button:
                Bundle argument = new Bundle();
                // The license dialog receives "license" through its arguments bundle before being
                // shown by the fragment manager.
                ThemeUtils.LicenseDialog.putArgs(argument, "license");
                ThemeUtils.LicenseDialog dlg0 = new ThemeUtils.LicenseDialog();
                dlg0.setArguments(argument);
                dlg0.show(getFragmentManager(), null);
                break;
        }
    }
}
