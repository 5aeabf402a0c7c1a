/*
 * Runs the coin-exchange screen, which lets the user pick a deposit coin and a receive coin, see
 * their rate, get a quote for an amount and start a shift. The two spinners are backed directly by
 * MainActivity's depCoins and recCoins lists, which receiveCoins refills from the network. A
 * 30-second CountDownTimer refreshes the selected pair's rate, and two debounced TextWatchers turn
 * typed amounts into quote requests answered in receiveCustomRate. Pressing shift starts a chain
 * of requests: doShift, receiveReturnAddress, receiveValidAddress, then either startShift or
 * receiveMarket, and finally receiveShift. Every HttpRequests result comes back through
 * shiftFragmentInterface, which forwards to the methods of the same name here. The gettingQuote
 * and shifting flags, the static MainActivity.middleOfShift flag and the "Prefs" preferences
 * written by setState tie these steps together, so that onCreateView can resume a shift through
 * initShift.
 */
package com.quavobex.droid_quavobex.fragments;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;
import com.quavobex.droid_quavobex.qr.QRShiftActivity;
import com.quavobex.droid_quavobex.service.HttpRequests;
import com.quavobex.droid_quavobex.service.ShiftFragmentInterface;
import com.quavobex.droid_quavobex.service.SplashInterface;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment class for the Shift Coins screen
 *
 * Initiates shift between entered Coins
 */
public class ShiftFragment extends BaseFragment {

    /**
     * Shows the pair rate that receiveRate sets: the returned value, "1" when the same item is
     * selected in both spinners, or "Unavailable".
     */
    private TextView exchangeRate;
    /**
     * specAmount and orderId come from the transaction in receiveShift or from "Prefs" when a
     * shift is resumed, and setState saves them back.
     */
    public String specAmount = null, orderId;
    private EditText shiftAmtEditText, shiftAmtDepEditText, retAddEditText, recAddEditText, destTagEditText;
    /**
     * gettingQuote is set before each quote request and cleared only in receiveCustomRate, so only
     * one quote is in flight at a time. shifting is set in doShift and cleared when any step of
     * the shift chain fails or after receiveShift succeeds, and the shift button is ignored while
     * it is set.
     */
    private boolean gettingQuote = false, shifting = false;
    private ProgressBar mProgressBar;
    private CountDownTimer timer;
    private Button shiftButton;
    /**
     * The current shift's details, copied from trans in receiveShift or read from "Prefs" in
     * onCreateView, and written by setState. recSym and depSym also tell receiveCoins which coins
     * to preselect.
     */
    public String qr, depName, depImage, depSym, depAdd, depAmount, recName, recSym, recAdd, recImage, retAdd, quotedAmount, destTag;
    private ConnectivityManager cm;
    private AddressFragment addressFragment;
    /**
     * Both adapters wrap MainActivity's coin lists themselves rather than copies, so receiveCoins
     * can clear and refill those lists and then call notifyDataSetChanged to refresh the spinners.
     */
    private MySpinnerAdapter recAdapter, depAdapter;
    private ImageView depCaret, recCaret;
    private Spinner mDepSpinner, mRecSpinner;
    /**
     * When set, receiveCoins selects the coin with this symbol in the matching spinner and then
     * clears the field.
     */
    private String anotherRec, anotherDep;
    /**
     * Pair key built as deposit symbol, "_", receive symbol, for example "BTC_ETH". It is rebuilt
     * by the spinner listeners and by the timer, and it is used by the rate and shift requests.
     */
    private String pair;
    /**
     * Debounce interval for both amount watchers: a quote is requested only after typing has
     * paused this long.
     */
    private final long DELAY = 1500; // Milliseconds
    /**
     * Replaced in each watcher's afterTextChanged. That method runs on the UI thread, so the new
     * Handler is bound to the main looper and lets the timer thread post UI work.
     */
    private Handler handler;
    private TextWatcher recWatcher, depWatcher;
    public Transaction trans;
    private TextView backButton;
    /**
     * Last accepted spinner positions. When both spinners end up on the same coin, the selections
     * are swapped back using these positions.
     */
    private int depPos, recPos;
    /**
     * Rate requests in the spinner listeners and in swapSameCoins are skipped while this is false.
     * onCreateView sets it false at the start and true at the end.
     */
    private boolean runThrough;
    private LinearLayout depLayout, recLayout, specLayout, rateLayout;
    private TextView depCoinName, recCoinName, rateNumber;
    private ProgressDialog progress;
    private HttpRequests httpRequests;
    /**
     * When non-null, receiveCoins reselects a coin with the same symbol after the list is
     * refreshed. Otherwise it falls back to BTC for deposit and ETH for receive.
     */
    private Coin prevDepCoin, prevRecCoin;
    /**
     * The single callback object passed to every HttpRequests call. Each of its methods forwards
     * to this fragment's method of the same name.
     */
    private ShiftFragmentInterface shiftFragmentInterface;
    /**
     * Taken from the "shiftCoin" child fragment whenever updateSave or deleteOrKeep needs it.
     */
    public DepositBody depositBody;

    /**
     * Builds the screen in a fixed order. Saved shift state is restored and initShift may run
     * before the spinners are bound, the default coins and the timer are set up, listeners are
     * attached, and the coin list is requested last. runThrough is raised only at the very end.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_shift, container, false);
        // Get tracker.
        Tracker t = ((MyApplication) getActivity().getApplication()).getDefaultTracker();

        // Set screen name.
        t.setScreenName("Home");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (getActivity().getIntent().getExtras() != null) {
            // Symbols held in MyApplication.buy and MyApplication.sell preselect the receive and
            // deposit coins once receiveCoins runs.
            if (MyApplication.buy != null)
                recSym = MyApplication.buy;
            if (MyApplication.sell != null)
                depSym = MyApplication.sell;
            getActivity().getIntent().putExtras(new Bundle());
        }

        // Kept so that receiveCoins can call initAddress on the address page after the coin list
        // changes.
        addressFragment = (AddressFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.addressPos);

        // A fresh, empty transaction that receiveShift fills from the server's shift response.
        trans = new Transaction();
        runThrough = false;

        handler = new Handler();
        // One non-cancelable dialog is shared by coin loading, quoting and the shift steps.
        // doShift replaces it with a new instance for each shift.
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);

        httpRequests = new HttpRequests();
        backButton = (TextView) rootView.findViewById(R.id.back);

        shiftAmtEditText = (EditText) rootView.findViewById(R.id.specificAmount);
        shiftAmtDepEditText = (EditText) rootView.findViewById(R.id.specificAmountDep);

        rateLayout = (LinearLayout) rootView.findViewById(R.id.rateLayout);
        rateNumber = (TextView) rootView.findViewById(R.id.rateNumber);

        // The watchers are kept in fields so that code setting a field's text can detach the other
        // field's watcher first. Otherwise a filled-in quote would set off a new quote in a loop.
        recWatcher = recWatcher();
        depWatcher = depWatcher();

        shiftAmtDepEditText.addTextChangedListener(depWatcher);
        shiftAmtEditText.addTextChangedListener(recWatcher);

        shiftFragmentInterface = new ShiftFragmentInterface() {
            @Override
            public void receiveCoins(ArrayList<Coin> coins, Context context) {
                // A null or empty coin list means the screen cannot work. The dialog that follows
                // hides its cancel button, and its OK button closes the whole activity.
                if (coins != null && coins.size() != 0) {
                    ShiftFragment.this.receiveCoins(coins, context);
                } else {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                    title.setText("Oops!");
                    TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                    desc.setText("Sorry! Something went wrong. Please try again later.");
                    Button cancel = (Button) dialog.findViewById(R.id.cancel);
                    Button ok = (Button) dialog.findViewById(R.id.ok);

                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    });

                    dialog.show();
                }
            }

            @Override
            public void receiveMarket(JSONObject marketInfo, Activity activity) {
                ShiftFragment.this.receiveMarket(marketInfo, activity);
            }

            @Override
            public void receiveCustomRate(Context context, JSONObject object, boolean fromReceiveAmount) {
                ShiftFragment.this.receiveCustomRate(context, object, fromReceiveAmount);
            }

            @Override
            public void receiveRate(JSONObject rate) {
                ShiftFragment.this.receiveRate(rate);
            }

            @Override
            public void receiveShift(JSONObject shift, Activity activity) {
                ShiftFragment.this.receiveShift(shift, activity);
            }

            @Override
            public void receiveValidAddress(JSONObject validAdd, Activity activity) {
                ShiftFragment.this.receiveValidAddress(validAdd, activity);
            }

            @Override
            public void receiveReturnAddress(JSONObject returnAdd, Activity activity) {
                ShiftFragment.this.receiveReturnAddress(returnAdd, activity);
            }
        };

        // The static middleOfShift flag survives activity recreation, so a shift in progress is
        // rebuilt from the keys setState wrote. The preference key "quoteAmount" maps to
        // quotedAmount. initShift only needs progress and backButton, which are already bound at
        // this point.
        if (MainActivity.middleOfShift) {
            SharedPreferences prefs = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            if (prefs != null) {
                recAdd = prefs.getString("recAdd", null);
                recSym = prefs.getString("recType", null);
                recImage = prefs.getString("recImage", null);
                recName = prefs.getString("recName", null);

                depSym = prefs.getString("depType", null);
                depAdd = prefs.getString("depAdd", null);
                depImage = prefs.getString("depImage", null);
                depName = prefs.getString("depName", null);
                depAmount = prefs.getString("depAmount", null);
                orderId = prefs.getString("orderId", null);
                retAdd = prefs.getString("retAdd", null);
                specAmount = prefs.getString("specAmount", null);
                quotedAmount = prefs.getString("quoteAmount", null);
                destTag = prefs.getString("destTag", null);

                initShift(getActivity());
            }
        }

        destTagEditText = (EditText) rootView.findViewById(R.id.extraDepText);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mDepSpinner = (Spinner) rootView.findViewById(R.id.depSpinner);
        mRecSpinner = (Spinner) rootView.findViewById(R.id.recSpinner);

        // isOnline returns false until this manager is set, so every network call below depends on
        // this line.
        cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

        // Total limit of time that the loading bar will run (* 10)
        mProgressBar.setProgress(30000);
        // The timer below runs for 30000 ms and sets progress to elapsed milliseconds divided by
        // 10, so a maximum of 3000 makes the bar fill exactly when the timer ends.
        mProgressBar.setMax(3000);
        mProgressBar.setInterpolator(new LinearInterpolator());

        progress.setTitle("Loading");
        progress.setMessage("Scanning Coins");

        exchangeRate = (TextView) rootView.findViewById(R.id.exchangeRate);
        depCoinName = (TextView) rootView.findViewById(R.id.depCoin);
        recCoinName = (TextView) rootView.findViewById(R.id.recCoin);

        // Add default coins Bitcoin and Ether to the spinners
        ((MainActivity) getActivity()).depCoins.add(new Coin());
        ((MainActivity) getActivity()).depCoins.get(0).setSymbol("BTC");
        ((MainActivity) getActivity()).depCoins.get(0).setName("Bitcoin");
        ((MainActivity) getActivity()).recCoins.add(new Coin());
        ((MainActivity) getActivity()).recCoins.get(0).setSymbol("ETH");
        ((MainActivity) getActivity()).recCoins.get(0).setName("Ether");

        // Set up buttons/edit texts

        final ImageButton depSwapButton, recSwapButton;
        Button scanQRButton, savedAddressButton, pasteButton;

        depSwapButton = (ImageButton) rootView.findViewById(R.id.depositSwap);
        recSwapButton = (ImageButton) rootView.findViewById(R.id.receiveSwap);
        depCaret = (ImageView) rootView.findViewById(R.id.depCaret);
        recCaret = (ImageView) rootView.findViewById(R.id.recCaret);
        scanQRButton = (Button) rootView.findViewById(R.id.scanQR);
        savedAddressButton = (Button) rootView.findViewById(R.id.saved_address);
        pasteButton = (Button) rootView.findViewById(R.id.paste);

        shiftButton = (Button) rootView.findViewById(R.id.button);
        recAddEditText = (EditText) rootView.findViewById(R.id.receiveAddress);
        retAddEditText = (EditText) rootView.findViewById(R.id.returnAddress);

        depLayout = (LinearLayout) rootView.findViewById(R.id.depositLayout);
        recLayout = (LinearLayout) rootView.findViewById(R.id.receiveLayout);
        specLayout = (LinearLayout) rootView.findViewById(R.id.specAmtLayout);
        // The deposit layout starts with no animation, and the caret handlers switch transitions
        // on only while a field is being shown.
        depLayout.setLayoutTransition(null);

        // Toggles the deposit amount field. The caret is flipped with a Y scale of -1 while the
        // field is open and restored to 1 when it is closed.
        depCaret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shiftAmtDepEditText.getVisibility() == View.VISIBLE) {
                    LayoutTransition transition = new LayoutTransition();
                    recLayout.setLayoutTransition(transition);
                    depLayout.setLayoutTransition(null);
                    shiftAmtDepEditText.setVisibility(View.GONE);
                    depCaret.setScaleY(1f);
                } else {
                    LayoutTransition transition = new LayoutTransition();
                    depLayout.setLayoutTransition(transition);
                    shiftAmtDepEditText.setVisibility(View.VISIBLE);
                    depCaret.setScaleY(-1f);
                }
            }
        });

        // The receive caret starts flipped, in its open orientation.
        recCaret.setScaleY(-1);

        // Toggles the receive amount section. On opening, NXT shows the extra field as "Public
        // Key" and XRP shows it as an optional destination tag. For any other coin, the extra
        // field's visibility is left as it was.
        recCaret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specLayout.getVisibility() == View.VISIBLE) {
                    recLayout.setLayoutTransition(null);
                    specLayout.setVisibility(View.GONE);
                    recCaret.setScaleY(1f);
                } else {
                    LayoutTransition transition = new LayoutTransition();
                    recLayout.setLayoutTransition(transition);
                    specLayout.setVisibility(View.VISIBLE);
                    recCaret.setScaleY(-1f);
                    if (mRecSpinner.getSelectedItem() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol().equals("NXT")) {
                        destTagEditText.setVisibility(View.VISIBLE);
                        destTagEditText.setHint("Public Key");
                    } else if (mRecSpinner.getSelectedItem() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol().equals("XRP")) {
                        destTagEditText.setVisibility(View.VISIBLE);
                        destTagEditText.setHint("Destination Tag (optional)");
                    }
                }
            }
        });

        // Check for back button flag
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is "Back" while a shift is shown, as set by receiveShift, and "Done"
                // after backToDone. Any text other than "Back" resets the screen without asking.
                if (backButton.getText().equals("Back")) {
                    // Create dialog to ask user if they truly want to go back
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);

                    TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                    TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);

                    // A null trans, or a complete status other than "deposit", gets a simple
                    // confirmation whose OK keeps the stored record. A null status or a status of
                    // "deposit" falls to the three-button dialog, where the user can keep or
                    // delete the record. Note that deleteOrKeep(true) keeps the record.
                    if (trans == null || (trans.getCompleteStatus() != null && !trans.getCompleteStatus().equals("deposit"))) {
                        title.setText("Are you sure?");
                        desc.setText("Do you want to exit the pending shift screen?  This transaction will still be saved to your transactions");

                        Button cancel = (Button) dialog.findViewById(R.id.cancel);
                        Button ok = (Button) dialog.findViewById(R.id.ok);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteOrKeep(true);
                                dialog.cancel();
                            }
                        });
                    } else {
                        title.setText("You have a transaction in progress");
                        desc.setText("Are you sure you want to leave this screen?");

                        // The three-choice layout replaces the two-button row in the same dialog
                        // layout.
                        LinearLayout vertButtons = (LinearLayout) dialog.findViewById(R.id.vertButtons);
                        LinearLayout horizButtons = (LinearLayout) dialog.findViewById(R.id.horizButtons);
                        horizButtons.setVisibility(View.GONE);
                        vertButtons.setVisibility(View.VISIBLE);

                        Button cancel = (Button) dialog.findViewById(R.id.vertCancel);
                        Button keep = (Button) dialog.findViewById(R.id.keep);
                        Button delete = (Button) dialog.findViewById(R.id.delete);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

                        keep.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteOrKeep(true);
                                dialog.cancel();
                            }
                        });

                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteOrKeep(false);
                                dialog.cancel();
                            }
                        });
                    }

                    dialog.show();
                } else {
                    // Reached when the text is "Done", that is, when the shift has finished: the
                    // screen is rebuilt without a dialog.
                    backButton.setVisibility(View.INVISIBLE);
                    reinstantiateShiftFragment();
                }
            }
        });

        savedAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up saved Address rows whose coinName equals the selected receive coin's
                // name. Exactly one match fills the receive address field directly. Zero or
                // several matches are handed to MainActivity.getSavedAddress. The Realm instance
                // is closed once the read is done.
                if (mRecSpinner.getSelectedItem() != null && ((Coin) mRecSpinner.getSelectedItem()).getName() != null) {
                    Realm realm = Realm.getDefaultInstance();
                    RealmResults<Address> addressRealmResults = realm.where(Address.class).equalTo("coinName", ((Coin) mRecSpinner.getSelectedItem()).getName()).findAll();
                    if (addressRealmResults.size() > 1 || addressRealmResults.size() == 0) {
                        ((MainActivity) getActivity()).getSavedAddress();
                    } else {
                        recAddEditText.setText(addressRealmResults.get(0).getAddress());
                    }
                    realm.close();
                }
            }
        });

        shiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a shift request is running or while
                // MyApplication.kycPassed is false.
                if (!shifting && MyApplication.kycPassed) {
                    doShift(getActivity());
                }
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipMan =
                        (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Only the clipboard's first item is used. If the pasted text equals
                // MainActivity.currentAddress, the receive spinner jumps to the coin whose name
                // equals MainActivity.currentCoin.
                ClipData clipData = clipMan.getPrimaryClip();
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item.getText() != null) {
                        String text = item.getText().toString();
                        recAddEditText.setText(text);
                        for (int i = 0; i < ((MainActivity) getActivity()).recCoins.size(); i++) {
                            if (((MainActivity) getActivity()).recCoins.get(i).getName().equals(((MainActivity) getActivity()).currentCoin)) {
                                if (text.equals(((MainActivity) getActivity()).currentAddress))
                                    mRecSpinner.setSelection(i);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Nothing in Clipboard..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Nothing in Clipboard..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        scanQRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the camera permission is denied, CAMERA is requested with request code 2 and
                // the scanner is not opened on this tap. Otherwise the scanner opens at once.
                int camPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);

                if (camPermission == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    startQR();
                }
            }
        });

        // pair is still null at this point, so the first rate request uses the "btc_eth" key
        // directly, matching the default coins added above.
        if (isOnline()) {
            // Initially retrieve BTC/ETH
            httpRequests.getRate("btc_eth", shiftFragmentInterface);
        }

        // Set up the timer
        timer = new CountDownTimer(30000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 12000 ms left, 18000 ms have passed, which gives a progress of
                // 1800 out of the bar's maximum of 3000.
                long current = 30000 - millisUntilFinished;
                float prog = current / 10.0f;
                mProgressBar.setProgress(Math.round(prog));
            }

            @Override
            public void onFinish() {
                // Refresh the rate of the selected pair and restart the timer
                if (getActivity() != null && ((MainActivity) getActivity()).depCoins != null
                        && ((MainActivity) getActivity()).recCoins != null
                        && ((MainActivity) getActivity()).depCoins.size() > 0
                        && ((MainActivity) getActivity()).recCoins.size() > 0
                        && mDepSpinner.getSelectedItemPosition() != -1
                        && mRecSpinner.getSelectedItemPosition() != -1) {

                    pair = ((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                            "_" + ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();

                    if (isOnline())
                        httpRequests.getRate(pair, shiftFragmentInterface);

                    mProgressBar.setProgress(0);
                    timer.start();
                }
            }
        }.start();

        // Both adapters share MainActivity's lists by reference, so later changes to those lists
        // show up after notifyDataSetChanged.
        recAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_entry, ((MainActivity) getActivity()).recCoins);
        depAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_entry, ((MainActivity) getActivity()).depCoins);
        mDepSpinner.setAdapter(depAdapter);
        mRecSpinner.setAdapter(recAdapter);

        mDepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing in the deposit spinner the coin that the receive spinner holds swaps
                // the two coins. Example: deposit BTC at position 3 and receive ETH at position 5,
                // then the user picks ETH for deposit. The deposit spinner is set to recPos 5
                // (ETH) and the receive spinner to depPos 3 (BTC), and both positions are then
                // read back.
                if (mRecSpinner != null && mDepSpinner.getSelectedItem().equals(mRecSpinner.getSelectedItem())) {
                    mDepSpinner.setSelection(recPos);
                    mRecSpinner.setSelection(depPos);
                    depPos = mDepSpinner.getSelectedItemPosition();
                    recPos = mRecSpinner.getSelectedItemPosition();
                    if (isOnline() && runThrough)
                        httpRequests.getRate(pair, shiftFragmentInterface);
                } else {
                    // On a normal change, the position is recorded, the rate labels are set to "1
                    // BTC" and " ETH" style text, and pair is rebuilt from both selections.
                    String depSymbol = ((MainActivity) getActivity()).depCoins.get(position).getSymbol();
                    String recSymbol = ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();

                    depPos = position;
                    depCoinName.setText("1 " + depSymbol);
                    recCoinName.setText(" " + recSymbol);

                    pair = ((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                            "_" + ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();

                    if (isOnline() && runThrough)
                        httpRequests.getRate(pair, shiftFragmentInterface);
                }

                // After any deposit change, an entered amount is quoted again for the new pair and
                // the amount fields' visibility is synced.
                updateSwitchCoins();
                checkFields();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Works like the deposit listener, with two differences: it waits until both
                // spinners have a selection, and it rebuilds pair in the swap branch as well.
                Coin coin = ((Coin) mRecSpinner.getSelectedItem());
                EditText tagExtra = (EditText) rootView.findViewById(R.id.extraDepText);
                LinearLayout shiftLayout = (LinearLayout) rootView.findViewById(R.id.depositLayout);

                if (mDepSpinner.getSelectedItem() != null && mRecSpinner.getSelectedItem() != null) {
                    if (mDepSpinner.getSelectedItem().equals(mRecSpinner.getSelectedItem())) {
                        mDepSpinner.setSelection(recPos);
                        mRecSpinner.setSelection(depPos);
                        depPos = mDepSpinner.getSelectedItemPosition();
                        recPos = mRecSpinner.getSelectedItemPosition();
                        pair = ((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                                "_" + ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();
                    } else {
                        recPos = pos;

                        String depSymbol = ((Coin) mDepSpinner.getSelectedItem()).getSymbol();
                        String recSymbol = ((Coin) mRecSpinner.getSelectedItem()).getSymbol();

                        depCoinName.setText("1 " + depSymbol);
                        recCoinName.setText(" " + recSymbol);

                        pair = ((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                                "_" + ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();
                    }

                    if (isOnline() && runThrough)
                        httpRequests.getRate(pair, shiftFragmentInterface);

                    // Only NXT and XRP use the extra field. For any other receive coin, it is
                    // hidden and the deposit layout's transition is turned off.
                    if (coin.getSymbol() != null && coin.getSymbol().equals("NXT")) {
                        LayoutTransition transition = new LayoutTransition();
                        shiftLayout.setLayoutTransition(transition);
                        tagExtra.setVisibility(View.VISIBLE);
                        tagExtra.setHint("Public Key");
                    } else if (coin.getSymbol() != null && coin.getSymbol().equals("XRP")) {
                        LayoutTransition transition = new LayoutTransition();
                        shiftLayout.setLayoutTransition(transition);
                        tagExtra.setVisibility(View.VISIBLE);
                        tagExtra.setHint("Destination Tag (optional)");
                    } else {
                        shiftLayout.setLayoutTransition(null);
                        tagExtra.setVisibility(View.GONE);
                    }

                    updateSwitchCoins();
                    checkFields();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // If the button is pressed with the intent to swap the coins (from the spinner)
        depSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String retAdd = retAddEditText.getText().toString(), recAdd = recAddEditText.getText().toString();

                retAddEditText.setText(recAdd);
                recAddEditText.setText(retAdd);

                int depInt = mDepSpinner.getSelectedItemPosition(), recInt = mRecSpinner.getSelectedItemPosition();
                mDepSpinner.setSelection(recInt);
                mRecSpinner.setSelection(depInt);
                updateSwitchCoins();
                checkFields();
            }
        });

        // Behaves exactly like the deposit swap button.
        recSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String retAdd = retAddEditText.getText().toString(), recAdd = recAddEditText.getText().toString();

                retAddEditText.setText(recAdd);
                recAddEditText.setText(retAdd);

                int depInt = mDepSpinner.getSelectedItemPosition(), recInt = mRecSpinner.getSelectedItemPosition();
                mDepSpinner.setSelection(recInt);
                mRecSpinner.setSelection(depInt);
                updateSwitchCoins();
                checkFields();
            }
        });

        // The coin list result arrives asynchronously in receiveCoins, which replaces the
        // placeholder coins and dismisses the progress dialog.
        if (isOnline()) {
            httpRequests.getCoins(getActivity(), shiftFragmentInterface);
        }

        // The loading dialog is shown only for a fresh screen. When resuming, initShift has
        // already moved the screen to the shift view.
        if (!MainActivity.middleOfShift) {
            if (isOnline()) {
                showSpinner(true);
            }
        }

        // Initially hide the rate layout
        ObjectAnimator anim = ObjectAnimator.ofFloat(rateLayout, "translationX", 1000);
        anim.setDuration(200);
        anim.start();
        rateLayout.setVisibility(View.GONE);

        // From here on, spinner selection changes may request a new rate.
        runThrough = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        HttpRequests httpRequests = new HttpRequests();

        // On each resume, the session token is checked. A null response, or one without a "user"
        // key, logs the user out.
        httpRequests.tokenDetails(new SplashInterface() {
            @Override
            public void receiveTokenDetails(JSONObject details) {

                if (details == null || !details.has("user"))
                    ((MainActivity) getActivity()).performLogout();
            }
        });

    }

    /**
     * Request code 1 is the one onActivityResult matches to read the scan result.
     */
    public void startQR() {
        Intent qrIntent = new Intent(getActivity(), QRShiftActivity.class);
        startActivityForResult(qrIntent, 1);
    }

    /**
     * Relies on the "shiftCoin" child fragment added by receiveShift or initShift, and forwards to
     * its DepositBody.
     */
    public void updateSave() {
        ShiftCoinFragment frag = (ShiftCoinFragment) getChildFragmentManager().findFragmentByTag("shiftCoin");
        depositBody = frag.depositBody;
        depositBody.updateSave();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This receives the results from the QR code activity
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The scanned text under the "result" extra goes to qrCodeResults together
                    // with the receive spinner, the receive address field and the receive coin
                    // list.
                    qrCodeResults(data.getStringExtra("result"), mRecSpinner, recAddEditText, ((MainActivity) getActivity()).recCoins);
                }
            }
        }
    }

    /**
     * Ends the displayed shift. Passing true keeps the saved Transaction record, and passing false
     * deletes every Realm Transaction with trans's orderId and refreshes the transaction page. In
     * both cases, it clears middleOfShift, stops the DepositBody callback and countdown, and
     * rebuilds the screen.
     */
    public void deleteOrKeep(boolean delete) {
        if (!isAdded() || getActivity() == null)
            return;

        ((MainActivity) getActivity()).removeTransaction(getActivity());

        // Requires the "shiftCoin" child fragment to be present, so this is only valid while a
        // shift is displayed.
        ShiftCoinFragment shift_frag = (ShiftCoinFragment) getChildFragmentManager().findFragmentByTag("shiftCoin");
        depositBody = shift_frag.depositBody;
        depositBody.removeCallback();

        MainActivity.middleOfShift = false;
        backButton.setVisibility(View.INVISIBLE);

        if (!delete) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<Transaction> transactions = realm.where(Transaction.class).equalTo("orderId", trans.getOrderId()).findAll();
            transactions.clear();
            realm.commitTransaction();
            realm.close();
            TransactionFragment transactionFragment = (TransactionFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.transactionPos);
            transactionFragment.updateEdit();
        }

        if (depositBody.count != null)
            depositBody.count.cancel();

        reinstantiateShiftFragment();
    }

    // Method used to change the exchange rate and show the user
    public TextWatcher recWatcher() {
        // Debounces typing in the receive amount field. Every change disables the shift button,
        // and each afterTextChanged replaces the pending timer, so only a pause of DELAY leads to
        // a quote. Example: typing "0.25" quickly gives a single quote for 0.25.
        return new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shiftButton.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // A cancelled java.util.Timer cannot schedule again, so a new one is made each
                // time.
                timer.cancel();
                timer = new Timer();
                // afterTextChanged runs on the UI thread, so this Handler posts back to the main
                // thread from the timer thread below.
                handler = new Handler();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The fragment is detached when the screen was left within the delay.
                        final MainActivity activity = (MainActivity) getActivity();
                        // This runs on the timer's thread. If the user left the screen during the
                        // delay, the fragment is detached and the work is dropped.
                        if (activity == null) {
                            return;
                        }

                        // An empty field or a lone "." is rejected here, because Float.parseFloat
                        // would throw on either.
                        if (shiftAmtEditText.getText() != null &&
                                !shiftAmtEditText.getText().toString().equals("") &&
                                !shiftAmtEditText.getText().toString().equals(".") &&
                                mDepSpinner.getSelectedItemPosition() != -1 &&
                                mRecSpinner.getSelectedItemPosition() != -1 &&
                                activity.depCoins.size() != 0 &&
                                activity.recCoins.size() != 0) {
                            final String pair = activity.depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                                    "_" + activity.recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();

                            // Views may only be touched on the main thread, so hiding the keyboard
                            // and showing the dialog are posted through the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null || getActivity().isFinishing())
                                        return;

                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(recLayout.getWindowToken(), 0);

                                        progress.setTitle("Loading");
                                        progress.setMessage("Getting your custom rate");
                                        progress.show();
                                    }
                                }
                            });

                            // The true flag tells receiveCustomRate that the receive amount was
                            // quoted, so the deposit field is the one to fill in.
                            if (!gettingQuote) {
                                gettingQuote = true;
                                httpRequests.quoteSpecAmount(activity, pair, Float.parseFloat(shiftAmtEditText.getText().toString()), true, shiftFragmentInterface);
                            }
                        } else {

                            // An amount that cannot be quoted clears the deposit field, with its
                            // watcher detached so no new quote starts, and hides the rate layout.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shiftAmtDepEditText.removeTextChangedListener(depWatcher);
                                    shiftAmtDepEditText.setText("");
                                    shiftAmtDepEditText.addTextChangedListener(depWatcher);
                                    rateLayout.setVisibility(View.GONE);
                                    ObjectAnimator anim = ObjectAnimator.ofFloat(rateLayout, "translationX", 1000);
                                    anim.setDuration(200);
                                    anim.start();
                                }
                            });

                        }

                        // The button is enabled again once the debounce finishes, whichever branch
                        // ran.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shiftButton.setEnabled(true);
                            }
                        });

                    }
                }, DELAY);
            }
        };
    }

    public TextWatcher depWatcher() {
        // Mirrors recWatcher for the deposit amount: it quotes through quoteSpecDepAmount with
        // false, and on invalid input clears the receive field instead.
        return new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shiftButton.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                timer.cancel();
                timer = new Timer();
                handler = new Handler();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final MainActivity activity = (MainActivity) getActivity();
                        if (activity == null) {
                            return;
                        }

                        if (shiftAmtDepEditText.getText() != null &&
                                !shiftAmtDepEditText.getText().toString().equals("") &&
                                !shiftAmtDepEditText.getText().toString().equals(".") &&
                                mDepSpinner.getSelectedItemPosition() != -1 &&
                                mRecSpinner.getSelectedItemPosition() != -1 &&
                                activity.depCoins.size() != 0 &&
                                activity.recCoins.size() != 0) {
                            final String pair = activity.depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                                    "_" + activity.recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null || getActivity().isFinishing())
                                        return;

                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(depLayout.getWindowToken(), 0);

                                        progress.setTitle("Loading");
                                        progress.setMessage("Getting your custom rate");
                                        progress.show();
                                    }
                                }
                            });

                            if (!gettingQuote) {
                                gettingQuote = true;
                                httpRequests.quoteSpecDepAmount(activity, pair, Float.parseFloat(shiftAmtDepEditText.getText().toString()), false, shiftFragmentInterface);
                            }
                        } else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shiftAmtEditText.removeTextChangedListener(recWatcher);
                                    shiftAmtEditText.setText("");
                                    shiftAmtEditText.addTextChangedListener(recWatcher);
                                    rateLayout.setVisibility(View.GONE);
                                    ObjectAnimator anim = ObjectAnimator.ofFloat(rateLayout, "translationX", 1000);
                                    anim.setDuration(200);
                                    anim.start();
                                }
                            });

                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shiftButton.setEnabled(true);
                            }
                        });

                    }
                }, DELAY);
            }
        };
    }

    /**
     * Called after any coin change. If an amount is entered, the quote is requested again for the
     * new pair, and the receive amount takes priority when both fields are filled. The dialog is
     * shown even when a quote is already in flight, since that response will hide it.
     */
    public void updateSwitchCoins() {
        // If one field is filled out with a valid amount, check to make sure that two coins and an amount have been entered
        if (shiftAmtEditText.getText() != null && !shiftAmtEditText.getText().toString().equals("") &&
                !shiftAmtEditText.getText().toString().equals(".") &&
                mDepSpinner.getSelectedItemPosition() != -1 &&
                mRecSpinner.getSelectedItemPosition() != -1 &&
                getActivity() != null && !getActivity().isFinishing()) {
            progress.setTitle("Loading");
            progress.setMessage("Getting your custom rate");
            progress.show();
            String pair = ((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                    "_" + ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();
            if (!gettingQuote) {
                gettingQuote = true;

                httpRequests.quoteSpecAmount(getActivity(), pair, Float.parseFloat(shiftAmtEditText.getText().toString()), true, shiftFragmentInterface);
            }
        } else if (shiftAmtDepEditText.getText() != null && !shiftAmtDepEditText.getText().toString().equals("") &&
                !shiftAmtDepEditText.getText().toString().equals(".") &&
                mDepSpinner.getSelectedItemPosition() != -1 &&
                mRecSpinner.getSelectedItemPosition() != -1 &&
                getActivity() != null && !getActivity().isFinishing()) {
            progress.setTitle("Loading");
            progress.setMessage("Getting your custom rate");
            progress.show();
            String pair = ((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol() +
                    "_" + ((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol();
            if (!gettingQuote) {
                gettingQuote = true;

                httpRequests.quoteSpecDepAmount(getActivity(), pair, Float.parseFloat(shiftAmtDepEditText.getText().toString()), false, shiftFragmentInterface);
            }
        }
    }

    /**
     * Check to see if internet connection available
     */
    public boolean isOnline() {
        try {
            NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Receive Market info to customize shift amount
     */

    public void receiveMarket(JSONObject json, final Activity activity) {
        // The JSON argument is not read here. This step runs after the market info arrives,
        // requires a return address, and starts a shift for the entered receive amount. A
        // non-empty extra field is sent as an added argument.
        if (retAddEditText.getText().toString().isEmpty()) {
            shifting = false;
            Toast.makeText(activity, "You must enter a return address..", Toast.LENGTH_SHORT).show();
            return;
        }

        if (destTagEditText.getText().toString().toLowerCase().isEmpty()) {
            httpRequests.startSpecificShift(activity, shiftAmtEditText.getText().toString(), pair, recAddEditText.getText().toString(), retAddEditText.getText().toString(),  shiftFragmentInterface);
        } else if (!destTagEditText.getText().toString().toLowerCase().isEmpty()) {
            httpRequests.startSpecificShift(activity, shiftAmtEditText.getText().toString(), pair, recAddEditText.getText().toString(), retAddEditText.getText().toString(), destTagEditText.getText().toString(), shiftFragmentInterface);
        }
    }

    /**
     * Confirm information and shift
     */

    public void doShift(final Activity activity) {
        // Checks the inputs and starts the shift chain. NXT needs a public key, and both the
        // return and receive addresses must be filled. The return address is validated against the
        // deposit coin's symbol first, and its response continues in receiveReturnAddress.
        if (!isAdded() || activity == null)
            return;
        if (mRecSpinner.getSelectedItemPosition() == -1 || mDepSpinner.getSelectedItemPosition() == -1)
            return;

        if (((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol().toLowerCase().equals("nxt")) {
            if (destTagEditText.getText().toString().isEmpty()) {
                if (((MainActivity) getActivity()).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol().toLowerCase().equals("nxt")) {
                    Toast.makeText(activity, "You must enter a public key..", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        // If the user didn't input a return address
        if (retAddEditText.getText().toString().isEmpty()) {
            Toast.makeText(activity, "You must enter a return address..", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!recAddEditText.getText().toString().isEmpty()) {
            // The flag blocks repeat taps until the chain fails or receiveShift completes.
            shifting = true;

            // Each shift gets its own non-cancelable dialog. Later steps hide this dialog when
            // they fail.
            progress = new ProgressDialog(activity);
            progress.setCancelable(false);
            progress.setTitle("Loading");
            progress.setMessage("Starting Shift");
            progress.show();

            // Check to see if the return address is valid
            httpRequests.getReturnValidAddress(((MainActivity) getActivity()).depCoins.get(mDepSpinner.getSelectedItemPosition()).getSymbol(), retAddEditText.getText().toString(), activity, shiftFragmentInterface);

        } else {
            Toast.makeText(activity, "You must enter a receive address..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Once the text is no longer "Back", the back button resets the screen without asking for
     * confirmation.
     */
    public void backToDone() {
        backButton.setText("Done");
    }

    /**
     * Clears both amounts and puts the clipboard's first item into the receive address. If that
     * text equals MainActivity.currentAddress, the coin named currentCoin is selected. If that
     * coin is also the deposit coin, the address fields are swapped before the pasted text is
     * written.
     */
    public void getSavedAddress(FragmentActivity fragmentActivity) {
        shiftAmtEditText.setText("");
        shiftAmtDepEditText.setText("");
        ClipboardManager clipMan =
                (ClipboardManager) fragmentActivity.getSystemService(fragmentActivity.CLIPBOARD_SERVICE);
        if (clipMan == null) {
            return;
        }
        ClipData clipData = clipMan.getPrimaryClip();
        String name = null;
        String currentCoin = null;
        String text = null;

        if (clipData != null && clipData.getItemAt(0).getText() != null) {
            ClipData.Item item = clipData.getItemAt(0);
            text = item.getText().toString();

            for (int i = 0; i < ((MainActivity) fragmentActivity).recCoins.size(); i++) {
                name = ((MainActivity) fragmentActivity).recCoins.get(i).getName();
                currentCoin = ((MainActivity) fragmentActivity).currentCoin;
                if (name != null && currentCoin != null) {
                    if (name.equals(currentCoin)) {
                        if (text.equals(((MainActivity) fragmentActivity).currentAddress)) {
                            mRecSpinner.setSelection(i);
                            if (mRecSpinner != null && mDepSpinner.getSelectedItem().equals(mRecSpinner.getSelectedItem())) {
                                String tempRec = recAddEditText.getText().toString(), tempRet = retAddEditText.getText().toString();

                                recAddEditText.setText(tempRet);
                                retAddEditText.setText(tempRec);
                            }
                        }
                    }
                }
            }
            recAddEditText.setText(text);
        } else {
            Toast.makeText(fragmentActivity, "Nothing in Clipboard..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks to see if the receiving address is valid and starts the shift
     */

    public void receiveValidAddress(JSONObject json, final Activity activity) {
        // Second validation step, for the receive address. With no receive amount, the plain shift
        // starts at once, with or without the extra field. With an amount, the market info is
        // fetched first and the chain continues in receiveMarket. An invalid address or no
        // response resets shifting and hides the dialog.
        if (json != null && json.has("isvalid")) {
            try {

                if (json.getBoolean("isvalid")) {

                    if (shiftAmtEditText.getText().toString().isEmpty()) {
                        if (!retAddEditText.getText().toString().isEmpty() && destTagEditText.getText().toString().toLowerCase().isEmpty()) {
                            httpRequests.startShift(activity, pair, recAddEditText.getText().toString(), retAddEditText.getText().toString(), shiftFragmentInterface);
                        } else if (!retAddEditText.getText().toString().isEmpty() && !destTagEditText.getText().toString().toLowerCase().isEmpty()) {
                            httpRequests.startShift(activity, pair, recAddEditText.getText().toString(), retAddEditText.getText().toString(), destTagEditText.getText().toString(), shiftFragmentInterface);
                        }
                    } else {
                        // Receive the specific market info when the user entered an amount into the shift textview
                        httpRequests.getSpecificMarketInfo(pair, activity, shiftFragmentInterface);
                    }
                } else {
                    shifting = false;
                    Toast.makeText(activity, "Not a valid address", Toast.LENGTH_SHORT).show();
                    progress.hide();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                shifting = false;
                e.printStackTrace();
                Toast.makeText(activity, "Not a valid address", Toast.LENGTH_SHORT).show();
                progress.hide();
            }
        } else {
            shifting = false;
            Toast.makeText(activity, "Couldn't connect to server, try again.", Toast.LENGTH_SHORT).show();
            progress.hide();
        }
    }

    /**
     * Checks to see if returned address is valid
     */
    public void receiveReturnAddress(JSONObject json, final Activity activity) {

        // First validation step, for the return address. A parse error leaves valid false, which
        // falls to the invalid branch. If the address is valid, the receive address is checked
        // next with the receive coin's symbol.
        if (json != null && json.has("isvalid")) {
            boolean valid = false;
            try {
                valid = json.getBoolean("isvalid");
            } catch (JSONException e) {
                shifting = false;
                e.printStackTrace();
            }
            if (valid && !activity.isFinishing()) {
                // Validate the receiving address
                httpRequests.getShiftValidAddress(((MainActivity) activity).recCoins.get(mRecSpinner.getSelectedItemPosition()).getSymbol(), recAddEditText.getText().toString(), activity, shiftFragmentInterface);
            } else {
                shifting = false;
                Toast.makeText(activity, "Not a valid return address", Toast.LENGTH_SHORT).show();
                progress.hide();
            }
        } else {
            shifting = false;
            Toast.makeText(activity, "Couldn't connect to server, try again.", Toast.LENGTH_SHORT).show();
            progress.hide();
        }
    }

    /**
     * Removes progress dialog and changes fragment to ShiftCoinFragment to show transaction processes
     */

    public void receiveShift(final JSONObject json, Activity activity) {

        // Handles three response shapes. An "error" key shows its message. A "success" wrapper
        // holds fields such as orderId, withdrawal, deposit, quotedRate and the amounts, each
        // optional. Any other response is a flat object that must contain withdrawal, deposit and
        // orderId.
        if (json != null) {
            try {
                if (json.has("error")) {
                    shifting = false;
                    Toast.makeText(activity, json.getString("error"), Toast.LENGTH_SHORT).show();
                    progress.hide();

                } else if (json.has("success")) {
                    // If MyApplication.kycStatus is not "NONE" and MainActivity has not shown its
                    // KYC state, kycPassed is set, and doShift runs again whenever no shift is
                    // marked as running.
                    if (!MyApplication.kycStatus.equals("NONE") && !((MainActivity) getActivity()).kycShown) {
                        MyApplication.kycPassed = true;
                        if (!shifting && MyApplication.kycPassed) {
                            doShift(getActivity());
                        }
                    }
                    final JSONObject shift = json.getJSONObject("success");
                    // The spinners' current positions pick which coins are recorded on the
                    // transaction.
                    trans.setRecCoin(recAdapter.getItem(mRecSpinner.getSelectedItemPosition()));
                    trans.setDepCoin(depAdapter.getItem(mDepSpinner.getSelectedItemPosition()));
                    if (shift.has("orderId")) {
                        trans.setOrderId(shift.getString("orderId"));
                    }
                    if (shift.has("withdrawal")) {
                        trans.setRecAddress(shift.getString("withdrawal"));
                    }
                    if (shift.has("deposit")) {
                        trans.setDepAddress(shift.getString("deposit"));
                    }
                    trans.setRetAdd(retAddEditText.getText().toString());
                    if (shift.has("quotedRate")) {
                        trans.setQuotedAmount(shift.getString("quotedRate"));
                    }
                    if (shift.has("withdrawalAmount")) {
                        trans.setSpecAmount(shift.getString("withdrawalAmount"));
                    }
                    if (shift.has("depositAmount")) {
                        trans.setDepAmout(shift.getString("depositAmount"));
                    }
                    // The extra value's key depends on the deposit coin: "public" for nxt,
                    // "xrpDestTag" for xrp, "sAddress" for xmr, and a separate key for str. If
                    // that key is missing, a JSONException is thrown, which the catch below turns
                    // into a toast.
                    if (trans.getDepCoin().getSymbol().toLowerCase().equals("nxt")) {
                        trans.setDestTag(shift.getString("public"));
                    } else if (trans.getDepCoin().getSymbol().toLowerCase().equals("xrp")) {
                        trans.setDestTag(shift.getString("xrpDestTag"));
                    } else if (trans.getDepCoin().getSymbol().toLowerCase().equals("xmr")) {
                        trans.setDestTag(shift.getString("sAddress"));
                    } else if (trans.getDepCoin().getSymbol().toLowerCase().equals("str")) {
                        trans.setDestTag(shift.getString("destTagEditText"));
                    }


                } else {
                    // The flat response carries no quote fields, and its depositAmount is stored
                    // as specAmount.
                    final JSONObject shift = json;

                    trans.setRecCoin(recAdapter.getItem(mRecSpinner.getSelectedItemPosition()));
                    trans.setDepCoin(depAdapter.getItem(mDepSpinner.getSelectedItemPosition()));
                    trans.setRecAddress(shift.getString("withdrawal"));
                    trans.setDepAddress(shift.getString("deposit"));
                    trans.setOrderId(shift.getString("orderId"));
                    trans.setRetAdd(retAddEditText.getText().toString());
                    if (shift.has("depositAmount")) {
                        trans.setSpecAmount(shift.getString("depositAmount"));
                    }
                    if (trans.getDepCoin().getSymbol().toLowerCase().equals("nxt")) {
                        trans.setDestTag(shift.getString("public"));
                    } else if (trans.getDepCoin().getSymbol().toLowerCase().equals("xrp")) {
                        trans.setDestTag(shift.getString("xrpDestTag"));
                    } else if (trans.getDepCoin().getSymbol().toLowerCase().equals("xmr")) {
                        trans.setDestTag(shift.getString("sAddress"));
                    } else if (trans.getDepCoin().getSymbol().toLowerCase().equals("str")) {
                        trans.setDestTag(shift.getString("destTagEditText"));
                    }

                }

                // Builds the payment string from the deposit coin's lowercased symbol and address,
                // using "nu" for a coin named nubits. With a receive amount entered, it adds
                // "?amount=" and the deposit amount. Example: BTC to address A with depositAmount
                // 0.5 gives "btc:A?amount=0.5".
                if (!json.has("error")) {
                    // Create QR code
                    if (shiftAmtEditText.getText().toString().isEmpty()) {
                        if (trans.getDepCoin().getName().toLowerCase().equals("nubits")) {
                            qr = "nu:" + trans.getDepAddress();
                        } else {
                            qr = trans.getDepCoin().getSymbol().toLowerCase() + ":" + trans.getDepAddress();
                        }

                    } else {
                        if (trans.getDepCoin().getName().toLowerCase().equals("nubits")) {
                            qr = "nu:" + trans.getDepAddress() + "?amount=" + trans.getDepAmout();
                        } else {
                            qr = trans.getDepCoin().getSymbol().toLowerCase() + ":" + trans.getDepAddress() + "?amount=" + trans.getDepAmout();
                        }

                    }

                    // The fields are copied from trans so that setState can save them and a
                    // recreated activity can resume through initShift.
                    recSym = trans.getRecCoin().getSymbol();
                    recName = trans.getRecCoin().getName();
                    depSym = trans.getDepCoin().getSymbol();
                    depImage = trans.getDepCoin().getImage();
                    depName = trans.getDepCoin().getName();
                    recImage = trans.getRecCoin().getImage();
                    recAdd = trans.getRecAddress();
                    orderId = trans.getOrderId();
                    depAdd = trans.getDepAddress();
                    retAdd = retAddEditText.getText().toString();
                    specAmount = trans.getSpecAmount();
                    quotedAmount = trans.getQuotedAmount();
                    depAmount = trans.getDepAmout();
                    destTag = trans.getDestTag();

                    // This is set before setState so that the saved "shift" flag is true.
                    MainActivity.middleOfShift = true;

                    setState(activity, qr);

                    // Add Shift transaction fragment to Shift layout
                    getChildFragmentManager().beginTransaction().replace(R.id.reLayout, new ShiftCoinFragment(), "shiftCoin").commitAllowingStateLoss();

                    backButton.setVisibility(View.VISIBLE);
                    backButton.setText("Back");
                    shifting = false;

                    SharedPreferences prefs = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                    // The "foxDialogShown" flag is reset to false for each new shift.
                    prefs.edit().putBoolean("foxDialogShown", false).apply();

                    progress.hide();
                }

            } catch (JSONException e) {
                // Any missing required field ends the shift attempt: the flag is cleared and the
                // user is told to try again.
                shifting = false;
                e.printStackTrace();
                progress.hide();
                Toast.makeText(activity, "Couldn't connect to server, try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the current shift to the "Prefs" preferences, under the keys onCreateView reads back.
     */
    public void setState(Activity activity, String qr) {
        // Saves the QR string, both the "shift" and "awaitingShift" booleans, and each shift
        // field. The write is asynchronous through apply.
        SharedPreferences prefs = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("qr", qr);
        edit.putBoolean("shift", MainActivity.middleOfShift);
        edit.putBoolean("awaitingShift", MainActivity.awaitingExchange);
        edit.putString("recType", recSym);
        edit.putString("recName", recName);
        edit.putString("recImage", recImage);
        edit.putString("depAdd", depAdd);
        edit.putString("recAdd", recAdd);
        edit.putString("depType", depSym);
        edit.putString("depName", depName);
        edit.putString("depImage", depImage);
        edit.putString("retAdd", retAdd);
        edit.putString("specAmount", specAmount);
        edit.putString("quoteAmount", quotedAmount);
        edit.putString("depAmount", depAmount);
        edit.putString("orderId", orderId);
        edit.putString("destTag", destTag);

        edit.apply();
    }

    /**
     * Spinner will show when necessary to provide visual for HTTP requests
     */
    public void showSpinner(boolean show) {
        // show() also reopens the dialog after hide(). The catch covers an
        // IllegalArgumentException thrown while showing or dismissing the dialog.
        try {
            if (progress != null) {
                if (show)
                    progress.show();
                else if (progress.isShowing())
                    progress.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the rate between two input coins
     */

    public void receiveRate(JSONObject json) {
        // If the response has no "rate", the value becomes "0.00" and the displayed text is left
        // unchanged. A null response changes nothing.
        String rate = null;
        if (json != null) {
            try {
                rate = json.getString("rate");
            } catch (JSONException e) {
                e.printStackTrace();
                rate = "0.00";
            }

            // Compares the two selected items by reference, so only the same Coin object in both
            // spinners shows "1".
            if (mDepSpinner.getSelectedItem() == mRecSpinner.getSelectedItem()) {
                exchangeRate.setText("1");
            } else if (rate.equals("That pair is temporarily unavailable for trades.")) {
                // The server's exact message for an unavailable pair is shown as "Unavailable".
                exchangeRate.setText("Unavailable");
            } else if (!rate.equals("0.00")) {
                exchangeRate.setText(rate);
            }
        }
    }

    /**
     * Continue with shifting if Activity is destroyed in between screens
     */

    public void initShift(Activity activity) {
        // If a shift is currently happening, send to the Shift Coins screen

        progress.setTitle("Loading");
        progress.setMessage("Resuming Shift..");

        if (depSym != null && recSym != null) {

            // As in receiveShift: an address-only QR without a saved specAmount, else "?amount="
            // with the deposit amount.
            // An "nbt" symbol uses the "nu" prefix.
            if (specAmount == null || specAmount.isEmpty()) {
                if (depSym.toLowerCase().equals("nbt")) {
                    qr = "nu:" + depAdd;
                } else if (depSym != null) {
                    qr = depSym.toLowerCase() + ":" + depAdd;
                }
            } else {
                if (depSym.toLowerCase().equals("nbt")) {
                    qr = "nu:" + depAdd + "?amount=" + depAmount;
                } else if (depSym != null) {
                    qr = depSym.toLowerCase() + ":" + depAdd + "?amount=" + depAmount;
                }
            }

            setState(activity, qr);

            // A plain commit is used here because this runs from onCreateView, while the
            // fragment's state has not been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.reLayout, new ShiftCoinFragment(), "shiftCoin").commit();
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset the fragment to the initial state (First creation of the fragment)
     */

    public void reinstantiateShiftFragment() {

        // Cancel our timer
        if (timer != null)
            timer.cancel();

        // Rebuilding the whole pager produces a fresh ShiftFragment in its initial state.
        if (isAdded() && getActivity() != null) {
            // Recreate the view pager
            ((MainActivity) getActivity()).instantiateViewPager();
        }
    }

    /**
     * Opens the ShiftFragment for another transaction
     */
    public void doAnother() {
        // Like reinstantiateShiftFragment, but an IllegalStateException during the reset is caught
        // and logged.
        try {
            reinstantiateShiftFragment();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start another transaction with the given receive and deposit coin symbols
     */
    public void doAnotherTrans(Context context, String recSymbol, String depSymbol) {
        // While a shift is displayed, asks before starting over. Confirming deletes the stored
        // record through deleteOrKeep(false). The dialog does not block, so the coin selections
        // below are applied and the pager moves to the shift page before the user answers.
        if (backButton.getVisibility() == View.VISIBLE) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);

            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText("Are you sure?");

            TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
            desc.setText("Do you want to start a new transaction? You will no longer be able to monitor your current transaction.");

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            Button ok = (Button) dialog.findViewById(R.id.ok);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    deleteOrKeep(false);
                }
            });

            dialog.show();
        }

        // The loops do not stop at the first match, so the last coin with a matching symbol is the
        // one selected.
        for (int i = 0; i < ((MainActivity) getActivity()).recCoins.size(); i++) {
            if (((MainActivity) getActivity()).recCoins.get(i).getSymbol().equals(recSymbol)) {
                mRecSpinner.setSelection(i);
            }
        }

        for (int i = 0; i < ((MainActivity) getActivity()).depCoins.size(); i++) {
            if (((MainActivity) getActivity()).depCoins.get(i).getSymbol().equals(depSymbol)) {
                mDepSpinner.setSelection(i);
            }
        }

        ((MainActivity) getActivity()).viewPager.setCurrentItem(MainActivity.shiftPos);
    }

    /**
     * Receive information for all coins available
     */
    public void receiveCoins(ArrayList<Coin> coins, Context context) {

        // Rebuilds both coin lists from the server list. Each coin is copied, given its list index
        // as its token and saved to Realm. The lists are then sorted by name, and the selections
        // are restored in order: previous coins or the BTC/ETH defaults, then depSym/recSym, then
        // anotherRec/anotherDep.
        if (coins == null || !isAdded()) {
            return;
        }

        ((MainActivity) getActivity()).recCoins.clear();
        ((MainActivity) getActivity()).depCoins.clear();

        for (int i = 0; i < coins.size(); i++) {
            // Each coin is written in its own Realm transaction, with its own instance opened and
            // closed.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            Coin coin = new Coin();
            coin.setName(coins.get(i).getName());
            coin.setImage(coins.get(i).getImage());
            coin.setStatus(coins.get(i).getStatus());
            coin.setSymbol(coins.get(i).getSymbol());
            // The token is the coin's index in the server list, taken before sorting.
            coin.setToken(String.valueOf(i));

            realm.copyToRealmOrUpdate(coin);

            realm.commitTransaction();
            realm.close();

            // The same new Coin goes into both lists, so the deposit and receive spinners offer
            // the same coins.
            if (!((MainActivity) getActivity()).recCoins.contains(coin)) {
                ((MainActivity) getActivity()).recCoins.add(coin);
            }

            if (!((MainActivity) getActivity()).depCoins.contains(coin)) {
                ((MainActivity) getActivity()).depCoins.add(coin);
            }
        }

        // Both lists are sorted by name so that the two spinners show the coins in the same order.
        Collections.sort(((MainActivity) getActivity()).recCoins, new Comparator<Coin>() {
            @Override
            public int compare(Coin coin1, Coin coin2) {
                return coin1.getName().compareTo(coin2.getName());
            }
        });

        Collections.sort(((MainActivity) getActivity()).depCoins, new Comparator<Coin>() {
            @Override
            public int compare(Coin coin1, Coin coin2) {
                return coin1.getName().compareTo(coin2.getName());
            }
        });

        // Only when there was no previous deposit coin does "btc" become the default selection.
        for (int i = 0; i < ((MainActivity) getActivity()).depCoins.size(); i++) {
            // Set spinner to previously selected coin
            if (prevDepCoin != null && ((MainActivity) getActivity()).depCoins.get(i).getSymbol().toLowerCase().equals(prevDepCoin.getSymbol().toLowerCase())) {
                mDepSpinner.setSelection(i);
                depPos = i;

            } else if (prevDepCoin == null && ((MainActivity) getActivity()).depCoins.get(i).getSymbol() != null && ((MainActivity) getActivity()).depCoins.get(i).getSymbol().toLowerCase().equals("btc")) {
                mDepSpinner.setSelection(i);
                depPos = i;
            }
        }

        for (int i = 0; i < ((MainActivity) getActivity()).recCoins.size(); i++) {
            if (prevRecCoin != null && ((MainActivity) getActivity()).recCoins.get(i).getSymbol().toLowerCase().equals(prevRecCoin.getSymbol().toLowerCase())) {
                mRecSpinner.setSelection(i);
                recPos = i;
            } else if (prevRecCoin == null && ((MainActivity) getActivity()).recCoins.get(i).getSymbol() != null && ((MainActivity) getActivity()).recCoins.get(i).getSymbol().toLowerCase().equals("eth")) {
                mRecSpinner.setSelection(i);
                recPos = i;
            }
        }

        // The restored or preset symbols override the defaults. If a symbol matches the coin
        // already selected in the other spinner, swapSameCoins swaps the two selections back.
        if (depSym != null) {
            for (int i = 0; i < ((MainActivity) getActivity()).depCoins.size(); i++) {
                if (((MainActivity) getActivity()).depCoins.get(i).getSymbol() != null && ((MainActivity) getActivity()).depCoins.get(i).getSymbol().toUpperCase().equals(depSym.toUpperCase())) {
                    if (!((MainActivity) getActivity()).depCoins.get(i).getSymbol().toUpperCase().equals(((Coin) mRecSpinner.getSelectedItem()).getSymbol().toUpperCase())) {
                        mDepSpinner.setSelection(i);
                        depPos = i;
                    } else {
                        swapSameCoins();
                    }
                }
            }
        }
        if (recSym != null) {
            for (int i = 0; i < ((MainActivity) getActivity()).recCoins.size(); i++) {
                if (((MainActivity) getActivity()).recCoins.get(i).getSymbol() != null && ((MainActivity) getActivity()).recCoins.get(i).getSymbol().toUpperCase().equals(recSym.toUpperCase())) {
                    if (!((MainActivity) getActivity()).recCoins.get(i).getSymbol().toUpperCase().equals(((Coin) mDepSpinner.getSelectedItem()).getSymbol().toUpperCase())) {
                        mRecSpinner.setSelection(i);
                        recPos = i;
                    } else {
                        swapSameCoins();
                    }
                }
            }
        }

        // The adapters are notified after the lists are refilled, so the spinners redraw with the
        // new rows.
        depAdapter.notifyDataSetChanged();
        recAdapter.notifyDataSetChanged();

        if (addressFragment != null) {
            addressFragment.initAddress();
        }

        // Dismisses the loading dialog that onCreateView showed for the coin request.
        showSpinner(false);

        if (anotherRec != null) {
            for (int i = 0; i < ((MainActivity) getActivity()).recCoins.size(); i++) {
                if (((MainActivity) getActivity()).recCoins.get(i).getSymbol().equals(anotherRec)) {
                    mRecSpinner.setSelection(i);
                    anotherRec = null;
                }
            }


        }

        if (anotherDep != null) {
            for (int i = 0; i < ((MainActivity) getActivity()).depCoins.size(); i++) {
                if (((MainActivity) getActivity()).depCoins.get(i).getSymbol().equals(anotherDep)) {
                    mDepSpinner.setSelection(i);
                    anotherDep = null;
                }
            }
        }

    }

    /**
     * Clears gettingQuote first, so that an error or parse failure still allows the next quote.
     */
    public void receiveCustomRate(final Context context, JSONObject object, boolean fromReceiveAmount) {
        // User is done getting their custom rate
        gettingQuote = false;

        // On success, the rate layout slides in with the quoted rate, and the opposite amount
        // field is filled. On an error, the message is shown, both amounts are cleared with their
        // watchers detached, and the layout is hidden.
        if (object != null && rateLayout != null && rateNumber != null) {

            try {
                if (object.has("success")) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(rateLayout, "translationX", 0);
                    anim.setDuration(200);
                    anim.start();
                    rateLayout.setVisibility(View.VISIBLE);

                    JSONObject json = object.getJSONObject("success");
                    rateNumber.setText(json.getString("quotedRate"));
                    // fromReceiveAmount true means the receive amount was quoted, so the returned
                    // deposit amount fills the deposit field with its watcher detached to avoid a
                    // new quote. False means the opposite.
                    if (fromReceiveAmount) {
                        shiftAmtDepEditText.removeTextChangedListener(depWatcher);
                        shiftAmtDepEditText.setText(json.getString("depositAmount"));
                        shiftAmtDepEditText.addTextChangedListener(depWatcher);
                    } else {
                        shiftAmtEditText.removeTextChangedListener(recWatcher);
                        shiftAmtEditText.setText(json.getString("withdrawalAmount"));
                        shiftAmtEditText.addTextChangedListener(recWatcher);
                    }
                    checkFields();
                    progress.hide();
                } else if (object.has("error")) {
                    progress.hide();
                    Toast.makeText(context, object.getString("error"), Toast.LENGTH_SHORT).show();

                    shiftAmtDepEditText.removeTextChangedListener(depWatcher);
                    shiftAmtDepEditText.setText("");
                    shiftAmtDepEditText.addTextChangedListener(depWatcher);

                    shiftAmtEditText.removeTextChangedListener(recWatcher);
                    shiftAmtEditText.setText("");
                    shiftAmtEditText.addTextChangedListener(recWatcher);

                    rateLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                progress.hide();
                e.printStackTrace();
            }
        }
    }

    public void checkFields() {
        // The Handler belongs to the calling thread's looper. The callers here are UI callbacks,
        // so the posted work runs on the main thread after the current event.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each amount section is kept open while its field has text and collapsed while it
                // is empty, with the carets flipped to match.
                if (shiftAmtDepEditText.getText().toString().equals("")) {
                    depLayout.setLayoutTransition(null);
                    shiftAmtDepEditText.setVisibility(View.GONE);
                    depCaret.setScaleY(1f);
                } else if (!shiftAmtDepEditText.getText().toString().equals("")) {
                    LayoutTransition transition = new LayoutTransition();
                    depLayout.setLayoutTransition(transition);
                    shiftAmtDepEditText.setVisibility(View.VISIBLE);
                    depCaret.setScaleY(-1f);
                }

                if (shiftAmtEditText.getText().toString().equals("")) {
                    recLayout.setLayoutTransition(null);
                    specLayout.setVisibility(View.GONE);
                    recCaret.setScaleY(1f);
                } else {
                    LayoutTransition transition = new LayoutTransition();
                    recLayout.setLayoutTransition(transition);
                    specLayout.setVisibility(View.VISIBLE);
                    recCaret.setScaleY(-1f);
                    if (mRecSpinner.getSelectedItem() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol().equals("NXT")) {
                        destTagEditText.setVisibility(View.VISIBLE);
                        destTagEditText.setHint("Public Key");
                    } else if (mRecSpinner.getSelectedItem() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol() != null && ((Coin) mRecSpinner.getSelectedItem()).getSymbol().equals("XRP")) {
                        destTagEditText.setVisibility(View.VISIBLE);
                        destTagEditText.setHint("Destination Tag (optional)");
                    }
                }

            }
        });
    }

    /**
     * Swaps the spinner selections back when the deposit and receive coins are the same
     */

    public void swapSameCoins() {
        // Swaps the two selections using the last accepted positions, then records the new
        // positions. The rate request uses pair as it is currently stored.
        mDepSpinner.setSelection(recPos);
        mRecSpinner.setSelection(depPos);
        depPos = mDepSpinner.getSelectedItemPosition();
        recPos = mRecSpinner.getSelectedItemPosition();
        if (isOnline() && runThrough)
            httpRequests.getRate(pair, shiftFragmentInterface);
    }

    // Spinner adapter showing the coins
    public class MySpinnerAdapter extends ArrayAdapter<Coin> {

        private ArrayList<Coin> coinArrayList;

        public MySpinnerAdapter(Context context, int resource, ArrayList<Coin> objects) {
            super(context, resource, objects);
            // Holds the same list the adapter was built with, so coinArrayList.get(position) and
            // getItem(position) return the same coin.
            coinArrayList = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return this.getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View rowView = getActivity().getLayoutInflater().inflate(R.layout.spinner_entry, parent, false);
            TextView field = (TextView) rowView.findViewById(R.id.text);
            field.setText(coinArrayList.get(position).getName());

            ImageView img = (ImageView) rowView.findViewById(R.id.icon);
            // Load the coin icon into the row
            Coin coin = getItem(position);
            // The icon is loaded asynchronously by Picasso only when the coin has a non-empty
            // image URL.
            if (coin != null && coin.getImage() != null && !coin.getImage().equals("")) {
                Picasso.with(getContext()).load(coin.getImage()).into(img);
            }

            // Coins whose status is "unavailable" get grey text and a grey-tinted icon, and their
            // row is marked clickable.
            if (coinArrayList.get(position).getStatus() != null && coinArrayList.get(position).getStatus().equals("unavailable")) {
                field.setTextColor(Color.GRAY);
                rowView.setClickable(true);
                img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }

            return rowView;
        }
    }
}
