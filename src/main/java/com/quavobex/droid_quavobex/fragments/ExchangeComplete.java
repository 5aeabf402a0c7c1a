/*
 * Shows the completion screen after a shift and wires its three buttons. The received amount,
 * transaction id and receiving coin's symbol and name come from the arguments bundle and fill the
 * subtitle. "Another exchange" hands control back to the ShiftFragment found through
 * MainActivity's pager adapter. The block-chain button opens the URL built by
 * MainActivity.getBlockChain. The email button opens a dialog whose OK passes the typed address
 * and the transaction to HttpRequests.sendEmail. finishEmail is static and takes the Activity it
 * toasts on, so it needs no instance of this fragment.
 */
package com.quavobex.droid_quavobex.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.service.HttpRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeComplete extends Fragment {
    /**
     * Looked up on every onCreateView; only the "another exchange" click uses it.
     */
    private ShiftFragment shiftFragment;
    /**
     * These three are kept as fields so the click listeners can read them after onCreateView
     * returns; they stay null when there is no arguments bundle.
     */
    private String transaction;
    private String recCoinSymbol;
    private String recCoinName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exchange_complete, container, false);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        // One instance is captured by the email dialog's OK listener, so it must be final.
        final HttpRequests httpRequests = new HttpRequests();
        //instantiate the fragments
        shiftFragment = (ShiftFragment) (((MainActivity) getActivity()).myPagerAdapter).getFragment(MainActivity.shiftPos);
        //grab the bundle with the transaction details
        Bundle bundle = getArguments();
        // Without arguments the subtitle keeps its layout text, and null transaction, symbol and
        // name flow into getBlockChain and sendEmail.
        if (bundle != null) {
            String amountReceived = bundle.getString("amountReceived");
            transaction = bundle.getString("transaction");
            recCoinSymbol = bundle.getString("recCoinSymbol");
            recCoinName = bundle.getString("recCoinName");

            // Example: amountReceived "0.5" and recCoinName "Ether" give "0.5 - Ether have been
            // delivered to you.  Transaction stored on your device!".
            subtitle.setText(amountReceived + " - " + recCoinName
                    + " have been delivered to you.  Transaction stored on your device!");
        }
        //button items
        Button anotherTransaction = (Button) v.findViewById(R.id.anotherExchange);
        Button blockChain = (Button) v.findViewById(R.id.blockChain);
        Button email = (Button) v.findViewById(R.id.email);
        //anotherTransaction button
        anotherTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftFragment.doAnother();
            }
        });

        //blockChain button
        blockChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open in the phones default browser
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(((MainActivity) getActivity()).getBlockChain(transaction, recCoinSymbol, recCoinName)));
                startActivity(browserIntent);
            }
        });

        //send email button
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open a dialog asking for the email address
                //custom dialog
                final Dialog dialog = new Dialog(getActivity());
                // Android requires window features to be requested before setContentView, so this
                // order cannot be swapped.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);
                //title of dialog
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                title.setText("Email Receipt");
                //set the body text
                TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                desc.setText("Please enter your email address.");
                // The shared dialog layout is reused for the prompt: its description is hidden and
                // its email field shown.
                desc.setVisibility(View.GONE);
                final EditText email = (EditText) dialog.findViewById(R.id.eAddress);
                email.setVisibility(View.VISIBLE);
                //set up button
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                //if button is clicked, close the custom dialog
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                Button ok = (Button) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is sent as typed, with no check here, and the dialog closes
                        // at once without waiting for a reply.
                        httpRequests.sendEmail(email.getText().toString(), transaction, getActivity());
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        return v;
    }

    /**
     * Reports success only when the reply holds an "email" object whose "status" is "success" in
     * any letter case, e.g. {"email":{"status":"Success"}} toasts "Email sent!". A null reply,
     * {"email":{}} or any other status gives the error toast. The opt* checks run first, so the
     * later getJSONObject and getString calls find their keys. If a JSONException is still thrown,
     * it is only logged and no toast appears.
     */
    public static void finishEmail(JSONObject resObj, Activity activity) {
        //if successful, put up a toast, if not put up a toast a different way
        try {
            // A reply without the email object or its status gets the error toast.
            if (resObj != null
                    && resObj.optJSONObject("email") != null
                    && resObj.getJSONObject("email").optString("status", null) != null
                    && resObj.getJSONObject("email").getString("status").toLowerCase().equals("success")) {
                //toast success!!
                Toast.makeText(activity, "Email sent!", Toast.LENGTH_SHORT).show();
            } else {
                //toast that it didnt work, try again later
                Toast.makeText(activity, "An error happened when " +
                        "trying to send the email..", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
