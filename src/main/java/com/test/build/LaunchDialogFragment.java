/*
 * Dialog shown after a successful map install. It offers to launch the game package, to open that
 * package's store page, or to close. onCreateView inflates the dialog layout and sends all three
 * buttons to onClick, which picks the action by view id. Every dismissal shows an ad through
 * Appodeal.
 */
package com.test.build;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;

public class LaunchDialogFragment extends DialogFragment implements View.OnClickListener {

    final String LOG_TAG = "myLogs";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog, null);

        // кнопка
        v.findViewById(R.id.btnYes).setOnClickListener(this);
        v.findViewById(R.id.btnNo).setOnClickListener(this);

        v.findViewById(R.id.btn_imc).setOnClickListener(this);

        return v;


    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnYes) {

            // The package manager returns null when the package is not installed, so the else
            // branch shows a toast instead of starting anything.
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");


            if (launchIntent != null) {

                startActivity(launchIntent);

            } else {

                Toast.makeText(getActivity(), getString(R.string.mcpe_not_found_error), Toast.LENGTH_LONG).show();

            }


        } else if (v.getId() == R.id.btn_imc) {


            // The ad is requested first, then the store page opens on top of it.
            Appodeal.show(getActivity(), 131);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.mojang.minecraftpe"));
            startActivity(i);

        } else {

            // Any other id reaches here, which is the No button. Dismissing the dialog also
            // triggers onDismiss and its ad.
            getDialog().dismiss();

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button caused it.
        Appodeal.show(getActivity(), 131);

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        Log.d(LOG_TAG, "Dialog 1: onCancel");

    }
}
