package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.it23.progressapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Helpers of the older screens, reached as ThemeUtils.X by some callers.
 */
public class ThemeUtils {

    /** The same lookup as the top-level ThemeResolver. */
    public static class ThemeResolver extends app.it23.plantodo.android.ThemeResolver {
    }

    /** The same dialog as the top-level LoadingDialog. */
    public static class LoadingDialog extends app.it23.plantodo.android.LoadingDialog {
    }

    /** The same conversions as the top-level DateConverter. */
    public static class DateConverter extends app.it23.plantodo.android.DateConverter {
    }

    public static class ProgressTinter {

        /**
         * Tints a widget's progress bar; RemoteViews can set a tint list from API 31 only, so
         * older systems answer false and the caller hides the bar.
         */
        public static boolean applyTint(RemoteViews views, int viewId, int color) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                return false;
            views.setColorStateList(viewId, "setProgressTintList", ColorStateList.valueOf(color));
            return true;
        }

        /** Asks every widget of the provider to redraw (ACTION_APPWIDGET_UPDATE with their ids). */
        public static void updateWidgets(Context context, Class<?> provider) {
            app.it23.arrange.view.ViewHelpers.Companion.sendWidgetUpdate(context, provider);
        }

        public static void updateWidget(Context context, Class<?> provider) {
            updateWidgets(context, provider);
        }

        public static void refreshWidgets(Context context, Class<?> provider) {
            updateWidgets(context, provider);
        }
    }

    /**
     * Shows a fragment from the factory in the activity's page (R.id.pageContent) and hands it
     * to the factory once the transaction has run.
     */
    public static class FragmentGuideLauncher {
        private final AppCompatActivity activity;

        public FragmentGuideLauncher(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void launch(FragmentFactory factory) {
            Fragment fragment = factory.create();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pageContent, fragment).commitNow();
            factory.onReady(fragment);
        }

        public interface FragmentFactory {
            Fragment create();

            void onReady(Fragment fragment);
        }
    }

    /**
     * The licence texts kept in the assets folder named by putArgs: a list of their file names,
     * sorted; a tap shows that file's text in its own dialog (as the main version's
     * LibraryLicenseListDialog does).
     */
    public static class LicenseDialog extends DialogFragment {
        public static void putArgs(Bundle args, String path) {
            args.putString("path", path);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String path = getArguments() == null ? null : getArguments().getString("path");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            try {
                final String[] names = path == null ? null : getContext().getAssets().list(path);
                if (names != null) {
                    Arrays.sort(names);
                    builder.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showText(path + "/" + names[which], names[which]);
                                }
                            });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Dialog dialog = builder.setCancelable(true).create();
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private void showText(String file, String title) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout._text_scrollable, null, false);
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(file)))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(text);
            Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(view).setCancelable(true).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
