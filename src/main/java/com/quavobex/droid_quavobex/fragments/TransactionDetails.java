/*
 * Shows one stored transaction from its arguments: coin images, amounts, addresses, order id, and
 * a status line whose text and color depend on transactionStatus. AddressFragment and
 * ShiftFragment are fetched through MainActivity's pager adapter. Saving goes through
 * addressFragment's validation flag, its spinner and an HttpRequests address lookup. "Another
 * exchange" passes both coin symbols to shiftFragment. The block-chain button opens the QuavoBex
 * status page for "failed", "received" or "deposit", and the getBlockChain URL otherwise.
 */
package com.quavobex.droid_quavobex.fragments;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.service.HttpRequests;
import com.squareup.picasso.Picasso;

public class TransactionDetails extends Fragment{
    //the things from the agruments
    private String depImage, recImage, depSymbol, recSymbol, recName, recAddress, depAddress, recAmount, depAmount, orderId, date, blockChain, transaction, transactionStatus;
    /**
     * Static, so shared by every instance; true between onResume and onPause, and any instance
     * pausing sets it false.
     */
    public static boolean isVisible;
    /**
     * Either fragment may come back null from the pager; the save and another-exchange handlers
     * return early in that case.
     */
    private AddressFragment addressFragment;
    private ShiftFragment shiftFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.transaction_details, container, false);

        //get the tracker
        Tracker mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        //set screen name
        mTracker.setScreenName("TransactionsDetails");
        //send a screen view
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //instantiate the fragments
        addressFragment = (AddressFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.addressPos);
        shiftFragment = (ShiftFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.shiftPos);

        //collect the bundles
        Bundle arguments = getArguments();
        // Without arguments every field stays null, and the subtitle concatenation then shows the
        // text "null".
        if (arguments != null) {
            depImage = arguments.getString("depImage");
            recImage = arguments.getString("recImage");
            depSymbol = arguments.getString("depSymbol");
            recSymbol = arguments.getString("recSymbol");
            recName = arguments.getString("recName");
            recAddress = arguments.getString("recAddress");
            depAddress = arguments.getString("depAddress");
            recAmount = arguments.getString("recAmount");
            depAmount = arguments.getString("depAmount");
            orderId = arguments.getString("orderId");
            date = arguments.getString("date");
            blockChain = arguments.getString("blockChain");
            transaction = arguments.getString("transaction");
            transactionStatus = arguments.getString("transactionStatus");

        }

        //take care of variables
        ImageView depCoinImage = v.findViewById(R.id.depCoinImage);
        ImageView recCoinImage = v.findViewById(R.id.recCoinImage);
        ImageView icon = v.findViewById(R.id.icon);
        ImageView withIcon = v.findViewById(R.id.withIcon);
        TextView subtitle = v.findViewById(R.id.subtitle);
        TextView subtitle2 = v.findViewById(R.id.subtitle2);
        TextView depAddressText = v.findViewById(R.id.depAddress);
        TextView recAddressText = v.findViewById(R.id.withAddress);
        TextView orderIdText = v.findViewById(R.id.orderId);
        //bottom buttons
        Button blockChainButton = v.findViewById(R.id.blockChain);
        Button anotherExchangeButton = v.findViewById(R.id.anotherExchange);
        Button saveButton = v.findViewById(R.id.save);
        // A null order id or the literal "unavailable" hides the label. Its copy listener is still
        // attached, but a gone view cannot be tapped.
        if (orderId != null && !orderId.equals("unavailable")) {
            orderIdText.setText("Order # " + orderId);
        }else{
            orderIdText.setVisibility(View.GONE);
        }

        //set the clipboard on click
        orderIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", orderId);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Order Id Copied..", Toast.LENGTH_SHORT).show();
            }
        });
        //get the images
        if (depImage != null && !depImage.equals("")) {
            Picasso.with(getActivity()).load(depImage).into(depCoinImage);
            Picasso.with(getActivity()).load(depImage).into(icon);
        }
        if (recImage != null && !recImage.equals("")) {
            Picasso.with(getActivity()).load(recImage).into(recCoinImage);
            Picasso.with(getActivity()).load(recImage).into(withIcon);
        }
        //text items
        subtitle.setText(Html.fromHtml("<b>" + depAmount + "</b> " + depSymbol + " " + "to" + " " + "<b>" + recAmount + "</b> " + recSymbol));
        // Status mapping: "failed" turns both lines red with "Transaction Failed:". "deposit" and
        // "received" say "View details on QuavoBex:". Anything else, null included, says
        // "Completed On:".
        if (transactionStatus != null && transactionStatus.equals("failed")) {
            subtitle.setTextColor(getActivity().getResources().getColor(R.color.error_red));
            subtitle2.setTextColor(getActivity().getResources().getColor(R.color.error_red));
            subtitle2.setText(Html.fromHtml("Transaction Failed: <b>" + date + "</b>"));
        } else if (transactionStatus != null && transactionStatus.equals("deposit")) {
            subtitle2.setText(Html.fromHtml("View details on QuavoBex: <b>" + date + "</b>"));
        } else if (transactionStatus != null && transactionStatus.equals("received")) {
            subtitle2.setText(Html.fromHtml("View details on QuavoBex: <b>" + date + "</b>"));
        } else {
            subtitle2.setText(Html.fromHtml("Completed On: <b>" + date + "</b>"));
        }
        depAddressText.setText(depAddress);
        recAddressText.setText(recAddress);
        //set on click listener for the save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns while a validation is already running, so repeated taps start only one
                // request; the flag is raised before the request is sent.
                if (addressFragment == null || addressFragment.validationIsRunning) {
                    return;
                }
                addressFragment.validationIsRunning = true;
                Toast.makeText(getActivity(), "Saving...", Toast.LENGTH_SHORT).show();
                // The address fragment's spinner is set to this coin and address before the lookup
                // is sent.
                addressFragment.setSpinner(recSymbol, recAddress);
                new HttpRequests().getAddress(recSymbol, recAddress, getActivity(), addressFragment.addressFragmentInterface, false);
            }
        });
        //change things if transaction failed
        if (transactionStatus != null && (transactionStatus.equals("failed") || transactionStatus.equals("received") || transactionStatus.equals("deposit"))) {
            // An unfinished or failed shift has no outgoing transaction, so the button links to
            // the QuavoBex status page instead.
            blockChainButton.setText("See it on QuavoBex");
        }
        //block chain button
        blockChainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same three statuses as the label change above, so the button text
                    // and its destination agree.
                    if (transactionStatus != null && (transactionStatus.equals("failed")
                            || transactionStatus.equals("received") || transactionStatus.equals("deposit"))) {
                        //open to "https://quavobex.io/#/status/:id"
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://quavobex.io/#/status/" + orderId));
                        // The order id is appended to the status path; a null id appends the text
                        // "null".
                        startActivity(browserIntent);
                    } else {
                        //open in the phones default browser (block chain)
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(((MainActivity) getActivity()).getBlockChain(transaction, recSymbol, recName)));
                        startActivity(browserIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //another exchange button
        anotherExchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (shiftFragment == null) {
                    return;
                }
                shiftFragment.doAnotherTrans(getActivity(), recSymbol, depSymbol);
            }
        });
        // Runs after the save listener was set. If doesExistNoToast finds the address under this
        // coin name, the button reads "SAVED" and its listener is removed, so taps do nothing.
        if (addressFragment != null) {
            //check to see if the address is already saved
            if (addressFragment.doesExistNoToast(recAddress, recName)) {
                //if already saved, disable button and say its saved.
                saveButton.setText("SAVED");
                saveButton.setOnClickListener(null);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so it is true only while this screen is in the resumed
        // state.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
