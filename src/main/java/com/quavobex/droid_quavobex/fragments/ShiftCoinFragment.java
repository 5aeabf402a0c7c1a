/*
 * Drives the progress screen for a shift in flight. On creation it logs a screen view and rebuilds
 * the parent ShiftFragment's transaction from the "Prefs" shared preferences. It then loads a
 * looping frame animation from assets and puts a DepositBody in the shift_body container.
 * depositReceived, shiftComplete and shiftFailed move the three status labels forward and reuse
 * that one animation, so they depend on onCreateView having run with an activity attached.
 * shiftComplete swaps in ExchangeComplete with the result details. A one-time dialog appears when
 * the KYC status is not "NONE", governed by a preference flag and MainActivity.kycShown.
 */
package com.quavobex.droid_quavobex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Coin;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftCoinFragment extends Fragment {
    /**
     * Created and attached in onCreateView; null before that.
     */
    public DepositBody depositBody;
    private TextView awaitingImg;
    private TextView exchange;
    private TextView completed;
    /**
     * Taken from the activity so later status updates can resolve colors; null until onCreateView
     * passes its attachment checks.
     */
    private Context context;
    private ShiftFragment shiftFragment;
    /**
     * One AnimationDrawable serves both the deposit and exchange labels in turn. While it is null,
     * depositReceived, shiftComplete and shiftFailed would throw NullPointerException.
     */
    private AnimationDrawable animation = null;
    /**
     * Set only in shiftComplete. onCreateView hands whatever it holds to DepositBody, which on a
     * first creation is null.
     */
    private Bundle bundle;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ShiftCoinFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shift_coin, container, false);

        //get the tracker
        Tracker mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        //set screen name
        mTracker.setScreenName("Conduit");
        //send a screen view
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // If the fragment is not attached, the bare inflated view is returned and every field
        // below stays null.
        if (isAdded()) {
            if (getActivity() != null) {
                //get the shiftfragment
                shiftFragment = (ShiftFragment) getParentFragment();
                final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                //instatiate objects
                shiftFragment.trans.setDepCoin(new Coin());
                shiftFragment.trans.setRecCoin(new Coin());
                //insert all the stuff into the string and integer values
                shiftFragment.trans.getRecCoin().setSymbol(sharedPreferences.getString("recType", null));
                shiftFragment.trans.getRecCoin().setName(sharedPreferences.getString("recName", null));
                shiftFragment.trans.getDepCoin().setSymbol(sharedPreferences.getString("depType", null));
                shiftFragment.trans.getDepCoin().setImage(sharedPreferences.getString("depImage", null));
                shiftFragment.trans.getDepCoin().setName(sharedPreferences.getString("depName", null));
                shiftFragment.trans.getRecCoin().setImage(sharedPreferences.getString("recImage", null));
                shiftFragment.trans.setRecAddress(sharedPreferences.getString("recAdd", null));
                shiftFragment.trans.setDepAddress(sharedPreferences.getString("depAdd", null));
                shiftFragment.trans.setRetAdd(sharedPreferences.getString("retAdd", null));
                shiftFragment.trans.setSpecAmount(sharedPreferences.getString("specAmount", null));
                shiftFragment.trans.setQuotedAmount(sharedPreferences.getString("quoteAmount", null));
                shiftFragment.trans.setDepAmout(sharedPreferences.getString("depAmount", null));
                shiftFragment.trans.setOrderId(sharedPreferences.getString("orderId", null));
                shiftFragment.trans.setDestTag(sharedPreferences.getString("destTag", null));
                //instantiate the body
                context = getActivity();
                awaitingImg = (TextView) v.findViewById(R.id.awaitingDep);
                exchange = (TextView) v.findViewById(R.id.exchange);
                completed = (TextView) v.findViewById(R.id.completed);

                //animation stuff
                //first get the assetmanager
                AssetManager am = getActivity().getAssets();
                //instantiate the animation
                animation = new AnimationDrawable();
                animation.setOneShot(false);
                // Loads ss_orange_scrolly_0.png to ss_orange_scrolly_67.png as 68 frames at 50 ms
                // each, about 3.4 s per loop. A file that fails to open is logged and skipped,
                // which only shortens the loop.
                for (int i = 0; i < 68; i++) {
                    //create the animation used later one
                    StringBuilder f = new StringBuilder();
                    f.append("ss_orange_scrolly_").append(i).append(".png");
                    try {
                        InputStream in = am.open(f.toString());
                        Drawable d = Drawable.createFromStream(in, null);
                        in.close();
                        animation.addFrame(d, 50);
                    } catch (IOException e) {
                        Log.d("ImageViewAdapter", "IOException: " + e.getMessage());
                    }
                    f.delete(14, f.length());
                }
                awaitingImg.setBackgroundDrawable(animation);
                animation.start();

                depositBody = new DepositBody();
                depositBody.setArguments(bundle);
                // commitNow runs the transaction synchronously, so depositBody is attached under
                // the tag "deposit" before this method returns.
                getChildFragmentManager().beginTransaction().replace(R.id.shift_body, depositBody, "deposit").commitNow();

                boolean foxDialogShown = sharedPreferences.getBoolean("foxDialogShown", false);
                //fox dialog
                if (!(MyApplication.kycStatus.equals("NONE"))
                        && !(((MainActivity) getActivity()).kycShown)
                        && !foxDialogShown) {

                    //set kyc to true
                    MyApplication.kycPassed = true;
                    sharedPreferences.edit().putBoolean("kyc", true).apply();

                    //show dialog that says user will receive some fox
                    ((MainActivity) getActivity()).kycShown = true;
                    //custom dialog
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);

                    //title of dialog
                    TextView title = dialog.findViewById(R.id.dialog_title);
                    title.setText("Congratulations!");

                    //set the body text
                    TextView desc = dialog.findViewById(R.id.dialog_desc);
                    desc.setText("You will be earning FOX back on this shift!");

                    Button cancel =  dialog.findViewById(R.id.cancel);
                    Button ok =  dialog.findViewById(R.id.ok);
                    ok.setText("Ok");
                    cancel.setVisibility(View.GONE);

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //close the dialog
                            dialog.cancel();
                            //mark the dialog as shown
                            if (isAdded()) {
                                ((MainActivity) getActivity()).kycShown = false;
                                sharedPreferences.edit().putBoolean("foxDialogShown", true).apply();
                            }
                        }
                    });

                    dialog.show();
                }
                }
            }
        return v;
    }

    /**
     * Turns the first step green and "Received", then moves the same animation onto the exchange
     * label and restarts it. The awaiting label gets a plain color first, so the drawable only
     * shows on one view.
     */
    public void depositReceived(){
        animation.stop();
        awaitingImg.setBackgroundColor(context.getResources().getColor(R.color.green));
        awaitingImg.setText("Received");
        exchange.setText("Awaiting Exchange");

        exchange.setBackgroundDrawable(animation);
        animation.start();
    }

    /**
     * Marks all three steps green, tells the parent via backToDone, then replaces the deposit body
     * with ExchangeComplete. If res has no "outgoingCoin", getString throws after the labels and
     * backToDone have already changed but before the fragment switch.
     */
    public void shiftComplete(JSONObject res, String blockChain, String transaction, String symbol, String name) throws JSONException {
        animation.stop();
        awaitingImg.setBackgroundColor(context.getResources().getColor(R.color.green));
        awaitingImg.setText("Received");
        exchange.setBackgroundColor(context.getResources().getColor(R.color.green));
        exchange.setText("Exchanged");
        completed.setBackgroundColor(context.getResources().getColor(R.color.green));

        shiftFragment.backToDone();

        //switch the fragments
        ExchangeComplete exchangeComplete = new ExchangeComplete();
        //put the received amount and transaction details in a bundle
        bundle = new Bundle();
        bundle.putString("amountReceived", res.getString("outgoingCoin"));
        bundle.putString("blockChain", blockChain);
        bundle.putString("transaction", transaction);
        bundle.putString("recCoinSymbol", symbol);
        bundle.putString("recCoinName", name);
        exchangeComplete.setArguments(bundle);
        //switch fragment
        getChildFragmentManager().beginTransaction().replace(R.id.shift_body, exchangeComplete).commit();
    }

    /**
     * Stops the animation. It leaves the deposit step as it was and turns the exchange step red
     * with white text before notifying the parent through backToDone.
     */
    public void shiftFailed(){
        animation.stop();
        exchange.setBackgroundColor(context.getResources().getColor(R.color.error_red));
        exchange.setText("Exchange Failed");
        exchange.setTextColor(context.getResources().getColor(R.color.white));
        shiftFragment.backToDone();
    }

}
