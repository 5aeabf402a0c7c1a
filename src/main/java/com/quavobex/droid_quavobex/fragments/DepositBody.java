/*
 * Shows the awaiting-deposit screen of an exchange order and follows it until it completes, fails
 * or runs out of time. onCreateView takes the current Transaction from the grandparent
 * ShiftFragment, fills the address fields, QR code and coin icons, and sends time-left,
 * market-info and deposit-status requests. Their answers come back through a DepositBodyInterface
 * into receiveTimeLeft, receiveMarket and receiveStatus. receiveTimeLeft runs a CountDownTimer
 * that ends in finished. receiveStatus writes the order to Realm on each answer and reposts a
 * polling runnable every 10000 ms until the status becomes complete or failed, so it needs the
 * Realm opened in onCreateView and not yet closed in onDestroyView.
 */
package com.quavobex.droid_quavobex.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Transaction;
import com.quavobex.droid_quavobex.service.DepositBodyInterface;
import com.quavobex.droid_quavobex.service.HttpRequests;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child fragment of ShiftCoinFragment, which is itself a child of ShiftFragment; the casts in
 * onCreateView and receiveStatus assume this nesting and a MainActivity host.
 */
public class DepositBody extends Fragment {

    /**
     * Opened in onCreateView and closed in onDestroyView; every status write goes through it, so
     * writes after the view is destroyed would hit a closed instance.
     */
    private Realm realm;

    /**
     * Created in onCreateView on the thread that builds the view; it carries the delayed status
     * polls, and the same instance is used to remove them.
     */
    private Handler handler;

    /**
     * Page of the MainActivity pager at addressPos; it may be null, so the save button and the
     * saved check test it first.
     */
    private AddressFragment addressFragment;

    private HttpRequests httpRequests;

    /**
     * Callback handed to HttpRequests; each method forwards to the matching public method of this
     * fragment.
     */
    private DepositBodyInterface depositBodyInterface;
    /**
     * Static, so shared by every instance: set in onAttach and cleared in onDetach. receiveStatus
     * does nothing with an answer while it is false.
     */
    private static boolean m_iAmVisible;

    private Button save;

    /**
     * Countdown length in milliseconds; receiveTimeLeft overwrites it with seconds_remaining times
     * 1000 before each timer starts.
     */
    private static int timeLeft = 600000;

    /**
     * The running countdown, or null when the order has no quote; it is cancelled before being
     * replaced and on finish, detach, receipt, completion and failure.
     */
    public CountDownTimer count;

    private  ShiftFragment shiftFragment;

    private ShiftCoinFragment shiftCoinFragment;

    /**
     * min shows the minimum, the countdown or the received notice; min2 shows the send-exactly
     * instructions and copies the amount when tapped.
     */
    private TextView orderId, min, min2;

    private TextView depLimit;

    /**
     * Asks for the deposit status each time it runs; only receiveStatus posts it again, so polling
     * stops when it stops reposting.
     */
    private Runnable runnable;

    /**
     * Finds the parent fragments and the address page, wires the copy and save buttons, restores
     * the order when an exchange is resumed, lays out the per-coin fields, draws the QR code and
     * starts the network requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.awaiting_deposit, container, false);

        realm = Realm.getDefaultInstance();

        handler = new Handler();

        httpRequests = new HttpRequests();

        // getFragment may give null here, which is why addressFragment is tested before each use.
        addressFragment = (AddressFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.addressPos);

        shiftCoinFragment = (ShiftCoinFragment) getParentFragment();

        // The grandparent holds trans and the plain order fields copied into it below.
        shiftFragment = (ShiftFragment) shiftCoinFragment.getParentFragment();

        // Lets HttpRequests report back without knowing this class; each call just forwards.
        depositBodyInterface = new DepositBodyInterface() {
            @Override
            public void receiveTimeLeft(JSONObject jo, Activity activity) {
                DepositBody.this.receiveTimeLeft(jo, activity);
            }

            @Override
            public void receiveStatus(JSONObject jo, Activity activity) {
                DepositBody.this.receiveStatus(jo, activity);
            }

            @Override
            public void receiveMarket(JSONObject jo) {
                DepositBody.this.receiveMarket(jo);
            }
        };

        final ImageView qRCode = (ImageView) view.findViewById(R.id.qrCode);

        ImageView withIcon = (ImageView) view.findViewById(R.id.withIcon);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        final TextView withAddress = (TextView) view.findViewById(R.id.withAddress);

        final TextView depAddress = (TextView) view.findViewById(R.id.depAddress);

        final TextView depAddress2 = (TextView) view.findViewById(R.id.depAddress2);

        depLimit = (TextView) view.findViewById(R.id.depLim);

        orderId = (TextView) view.findViewById(R.id.orderId);

        min = (TextView) view.findViewById(R.id.min);

        min2 = (TextView) view.findViewById(R.id.min2);

        min2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies only for a quoted order (deposit and quoted amounts both non-empty) and
                // only before receiveStatus has put "Received" into min. The copied value is
                // shiftFragment.depAmount, not the amount stored in trans.
                if (shiftFragment.trans.getDepAmout() != null && !shiftFragment.trans.getDepAmout().isEmpty() && shiftFragment.trans.getQuotedAmount() != null && !shiftFragment.trans.getQuotedAmount().isEmpty()) {
                    if (!min.getText().toString().contains("Received")) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.depAmount);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Send Amount Copied..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        orderId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getOrderId());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Order Id Copied..", Toast.LENGTH_SHORT).show();
            }
        });

        // Used further down to encode shiftFragment.qr.
        QRCodeWriter writer = new QRCodeWriter();

        Button send = (Button) view.findViewById(R.id.copy);

        save = (Button) view.findViewById(R.id.save);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.getPrimaryClip();
                // Coins with a second field get a chooser: the second field is made visible below
                // for nxt, xmr and str, and bts and bitusd use an account plus memo.
                if (depAddress2.getVisibility() == View.VISIBLE || shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bts") || shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bitusd")) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                    title.setText("Quick Question");
                    TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                    desc.setText("Which field would you like to copy?");
                    Button dismissButton = (Button) dialog.findViewById(R.id.cancel);
                    dismissButton.setText("Deposit Address");
                    Button ok = (Button) dialog.findViewById(R.id.ok);
                    // The left button always copies the address part; the right button's label
                    // names the coin's second field. For other coins it keeps the layout's own
                    // text.
                    if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("nxt")) {
                        ok.setText("Public Key");
                    } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bts") || shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bitusd")) {
                        ok.setText("Memo");
                    } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("xmr")) {
                        ok.setText("Payment ID");
                    } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("str")) {
                        ok.setText("Destination Tag");
                    }
                    dismissButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies what the screen shows as the main field: depAddress for nxt
                            // and str, the fixed account name for bts and bitusd, and destTag for
                            // xmr, which is displayed as the main address for that coin.
                            if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("nxt")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDepAddress());
                                clipboard.setPrimaryClip(clip);
                            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bts") || shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bitusd")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", "shapeshiftio");
                                clipboard.setPrimaryClip(clip);
                            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("xmr")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDestTag());
                                clipboard.setPrimaryClip(clip);
                            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("str")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDepAddress());
                                clipboard.setPrimaryClip(clip);
                            }
                            Toast.makeText(getActivity(), "Deposit Address Copied..", Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the second field: destTag for nxt and str, and depAddress for
                            // bts and bitusd (memo) and for xmr (payment id).
                            if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("nxt")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDestTag());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getActivity(), "Public Key Copied..", Toast.LENGTH_SHORT).show();
                            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bts") || shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bitusd")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDepAddress());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getActivity(), "Memo Copied..", Toast.LENGTH_SHORT).show();
                            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("xmr")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDepAddress());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getActivity(), "Payment ID Copied..", Toast.LENGTH_SHORT).show();
                            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("str")) {
                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", shiftFragment.trans.getDestTag());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getActivity(), "Destination Tag Copied..", Toast.LENGTH_SHORT).show();
                            }
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    // The widened width and height are applied to the dialog window only after
                    // show, so the chooser spans the screen.
                    dialog.getWindow().setAttributes(params);
                } else {
                    // Single-field coins copy the text as displayed, which for steem is the fixed
                    // account name set below.
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", depAddress.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Address Copied..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validationIsRunning is set here, so further taps do nothing while it stays true
                // and only one save request is sent at a time.
                if (addressFragment != null && !addressFragment.validationIsRunning) {
                    addressFragment.validationIsRunning = true;
                    Toast.makeText(getActivity(), "Saving...", Toast.LENGTH_SHORT).show();
                    addressFragment.setSpinner(shiftFragment.trans.getRecCoin().getSymbol(), withAddress.getText().toString());
                    httpRequests.getAddress(shiftFragment.trans.getRecCoin().getSymbol(), withAddress.getText().toString(), getActivity(), addressFragment.addressFragmentInterface, true);
                }
            }
        });

        // Each run reads the deposit address from trans at run time, so the steem overwrite below
        // also reaches later polls.
        runnable = new Runnable() {
            @Override
            public void run() {
                httpRequests.getDepositStatus(shiftFragment.trans.getDepAddress(), getActivity(), depositBodyInterface);
            }
        };

        // When an exchange is being resumed (receiveStatus sets this flag once a deposit is
        // received), trans is rebuilt from the plain fields ShiftFragment keeps.
        if (MainActivity.awaitingExchange) {
            shiftFragment.trans.getRecCoin().setSymbol(shiftFragment.recSym);

            shiftFragment.trans.getRecCoin().setName(shiftFragment.recName);

            shiftFragment.trans.getDepCoin().setSymbol(shiftFragment.depSym);

            shiftFragment.trans.getDepCoin().setName(shiftFragment.depName);

            shiftFragment.trans.getDepCoin().setImage(shiftFragment.depImage);

            shiftFragment.trans.getRecCoin().setImage(shiftFragment.recImage);

            shiftFragment.trans.setRecAddress(shiftFragment.recAdd);

            shiftFragment.trans.setDepAddress(shiftFragment.depAdd);

            shiftFragment.trans.setRetAdd(shiftFragment.retAdd);

            shiftFragment.trans.setSpecAmount(shiftFragment.specAmount);

            shiftFragment.trans.setQuotedAmount(shiftFragment.quotedAmount);

            shiftFragment.trans.setDepAmout(shiftFragment.depAmount);

            shiftFragment.trans.setOrderId(shiftFragment.orderId);
        }

        // Only quoted orders have a deadline, so only they fetch the time left and show the
        // instructions; other orders have no timer and hide min2.
        if (shiftFragment.trans.getQuotedAmount() != null && !shiftFragment.trans.getQuotedAmount().isEmpty()) {
            httpRequests.getTimeLeft(shiftFragment.trans.getDepAddress(), getActivity(), depositBodyInterface);
            min2.setVisibility(View.VISIBLE);
        } else {
            count = null;
            min2.setVisibility(View.GONE);
        }

        if (shiftFragment.trans.getOrderId() != null && !shiftFragment.trans.getOrderId().isEmpty()) {
            orderId.setText("Order # " + shiftFragment.trans.getOrderId());
        }

        // The pair key is the deposit symbol, an underscore and the receive symbol, such as
        // "btc_ltc".
        httpRequests.getMarketInfo(shiftFragment.trans.getDepCoin().getSymbol() + "_" + shiftFragment.trans.getRecCoin().getSymbol(), depositBodyInterface);

        withAddress.setText(shiftFragment.trans.getRecAddress());

        depAddress.setText(shiftFragment.trans.getDepAddress());

        // Per-coin layout. For bts and bitusd the main field holds the memo and the title names
        // the account; for xmr the main field shows destTag and the second shows depAddress as the
        // payment id; for steem, trans itself gets the fixed account name as its deposit address.
        if (shiftFragment.trans.getDepCoin() != null && shiftFragment.trans.getDepCoin().getSymbol() != null) {
            if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("nxt")) {
                depAddress2.setText(Html.fromHtml("<b>Public Key: </b>" + shiftFragment.trans.getDestTag()));
                depAddress2.setVisibility(View.VISIBLE);
            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bts") || shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("bitusd")) {
                depAddress.setText(Html.fromHtml("Memo: " + shiftFragment.trans.getDepAddress()));
                depAddress2.setVisibility(View.GONE);
                TextView depAddTitle = (TextView) view.findViewById(R.id.depAddTitle);
                depAddTitle.setText("Deposit Account: shapeshiftio");
            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("xmr")) {
                depAddress.setText(shiftFragment.trans.getDestTag());
                depAddress2.setText(Html.fromHtml("<b>Payment ID: </b>" + shiftFragment.trans.getDepAddress()));
                depAddress2.setVisibility(View.VISIBLE);
            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("str")) {
                depAddress2.setText(Html.fromHtml("<b>Destination Tag: </b>" + shiftFragment.trans.getDestTag()));
                depAddress2.setVisibility(View.VISIBLE);
            } else if (shiftFragment.trans.getDepCoin().getSymbol().toLowerCase().equals("steem")) {
                depAddress.setText("shapeshiftio");
                shiftFragment.trans.setDepAddress("shapeshiftio");
            }
        }

        Transaction trans = shiftFragment.trans;
        if (trans != null) {
            // An icon loads only when its image URL is non-null and non-empty, so a coin without
            // an image keeps the layout's placeholder.
            if (trans.getRecCoin() != null && trans.getRecCoin().getImage() != null && !trans.getRecCoin().getImage().equals("")) {
                Picasso.with(getActivity()).load(trans.getRecCoin().getImage()).into(withIcon);
            }

            if (trans.getDepCoin() != null && trans.getDepCoin().getImage() != null && !trans.getDepCoin().getImage().equals("")) {
                Picasso.with(getActivity()).load(shiftFragment.trans.getDepCoin().getImage()).into(icon);
            }
        }

        try {
            // Encodes the QR payload into a 750 x 750 module matrix and copies it pixel by pixel
            // into an RGB_565 bitmap, with black for set modules and white for the rest. A
            // WriterException or null pointer leaves the image view unchanged.
            BitMatrix bitMatrix = writer.encode(shiftFragment.qr, BarcodeFormat.QR_CODE, 750, 750);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qRCode.setImageBitmap(bmp);
        } catch (WriterException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // If the receive address is already stored for this coin name, the save button starts in
        // its saved state.
        if (addressFragment != null && addressFragment.doesExistNoToast(shiftFragment.trans.getRecAddress(), shiftFragment.trans.getRecCoin().getName())) {
            updateSave();
        }

        // First status poll, sent at once; later polls come from the runnable that receiveStatus
        // reposts.
        httpRequests.getDepositStatus(shiftFragment.trans.getDepAddress(), getActivity(), depositBodyInterface);

        return view;
    }

    /**
     * A "pending" answer restarts the countdown from the server's remaining seconds, an "expired"
     * answer goes straight to finished, and a null answer or any other status is ignored. For
     * example, seconds_remaining "125" gives 125000 ms, and the first tick shows "02:05".
     */
    public void receiveTimeLeft(JSONObject jo, final Activity activity) {
        try {
            if (jo != null && jo.has("status")) {
                if (jo.getString("status").equals("pending")) {
                    timeLeft = (Integer.parseInt(jo.getString("seconds_remaining")) * 1000);
                    min2.setVisibility(View.VISIBLE);
                    min2.setText("Send exactly " + shiftFragment.trans.getDepAmout() + " " + shiftFragment.trans.getDepCoin().getSymbol() + "\nYou will receive " + shiftFragment.trans.getSpecAmount() + " " + shiftFragment.trans.getRecCoin().getSymbol());
                    // Cancels the old timer so that repeated answers never leave two timers
                    // running, each ending in finished.
                    if (count != null) {
                        count.cancel();
                    }
                    count = new CountDownTimer(timeLeft, 1000) {
                        public void onTick(long millisUntilFinished) {
                            depLimit.setVisibility(View.GONE);
                            int seconds = (int) (millisUntilFinished / 1000) % 60;
                            // Minutes are taken modulo 60, so a deadline over an hour away shows
                            // only the minutes past the hour.
                            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                            String minS = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;
                            String secS = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
                            min.setText("In the next " + minS + ":" + secS);
                        }

                        public void onFinish() {
                            DepositBody.this.finished(activity);
                        }
                    };
                    count.start();
                } else if (jo.getString("status").equals("expired")) {
                    finished(activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the listener stops the address from being saved twice once it is known to be
     * stored.
     */
    public void updateSave() {
        save.setText("SAVED");
        save.setOnClickListener(null);
    }

    //Shows an error dialog for a failed transaction
    public void failedTransaction(JSONObject jo, Activity activity) {
        // Only the OK button is shown, and it just closes the dialog.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText("Error!");
        Button dismissButton = (Button) dialog.findViewById(R.id.cancel);
        dismissButton.setVisibility(View.GONE);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    //Dialog popup for when you run out of time
    public void finished(final Activity activity) {
        // Cancelled first, so a timer still running cannot fire finished a second time.
        if (count != null) {
            count.cancel();
        }
        // The dialog is built only while the activity is alive; otherwise nothing is shown, though
        // the timer is still cancelled.
        if (activity != null && !activity.isFinishing()) {
            min.setText("In the next 0 seconds");
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText("You ran out of time!");
            TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
            desc.setText("Please go back to the main menu and try another transaction.");
            Button dismissButton = (Button) dialog.findViewById(R.id.cancel);
            dismissButton.setVisibility(View.GONE);
            Button ok = (Button) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).removeTransaction(activity);
                    // OK drops the pending order from MainActivity and sends the user back to
                    // start a new exchange through ShiftFragment.
                    shiftFragment.doAnother();
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    //Receive market info and set the corresponding text fields
    public void receiveMarket(JSONObject jo) {
        try {
            // Applies only to orders without a quote, because for quoted orders min holds the
            // countdown. The format drops trailing zeros and groups thousands, so a minimum of
            // 1234.5 shows as "1,234.5".
            if (jo != null && (shiftFragment.trans.getQuotedAmount() == null || shiftFragment.trans.getQuotedAmount().isEmpty())) {
                depLimit.setText("Deposit Limit: " + jo.getString("limit") + " " + shiftFragment.trans.getDepCoin().getSymbol());
                DecimalFormat df = new DecimalFormat("###,###.############");
                min.setText("Minimum:  " + df.format(jo.getDouble("minimum")) + " " + shiftFragment.trans.getDepCoin().getSymbol());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onCreateView; receiveStatus writes after this would fail.
        realm.close();
    }

    //Remove callbacks if we leave the app.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending status poll so it does not run after the fragment is gone.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    //Remove callbacks if we leave the app.
    @Override
    public void onDetach() {
        super.onDetach();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // Also stops the countdown so its onFinish cannot raise the time-out dialog after the
        // fragment has left, and clears the flag so late status answers are ignored.
        if (count != null) {
            count.cancel();
        }
        m_iAmVisible = false;
    }

    //Mark the fragment as visible again
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-arms receiveStatus, which acts only while this flag is true.
        m_iAmVisible = true;
    }

    /**
     * Lets other code stop the pending status poll without destroying the fragment.
     */
    public void removeCallback() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Deletes, in its own write transaction, every stored Transaction whose "transaction" field
     * equals the given id. It is called only after the preceding write has been committed, because
     * Realm does not allow nested write transactions.
     */
    public void removeTempTransaction(final String transId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Transaction> trans = realm.where(Transaction.class).equalTo("transaction", transId).findAll();
                trans.clear();
            }
        });
    }

    //Receive status
    public void receiveStatus(JSONObject jo, Activity activity) {
        // Answers that arrive while detached, without a status, or without a shift state are
        // ignored; polling then continues only if the fragment is still added.
        try {
            // Callbacks can arrive after the fragment is detached or before the shift state
            // exists. In that case nothing is touched, and the poll is rescheduled through the else
            // branch only while the fragment is still attached.
            if (jo != null && jo.has("status") && m_iAmVisible && isAdded() && shiftFragment != null && shiftFragment.trans != null) {
                // Dispatches on status. "complete" stores the final record and hands off;
                // "received" stores an interim record and keeps polling; "failed" stores a zeroed
                // record and shows an error; anything else is stored as "deposit" and polled
                // again.
                shiftFragment.showSpinner(false);
                String status = jo.getString("status");
                //Completed transaction
                if (status != null && status.equals("complete")) {
                    if (m_iAmVisible) {
                        if (count != null) {
                            count.cancel();
                        }
                        realm.beginTransaction();
                        // Takes the largest token in the transaction list, or 0 if the list is
                        // empty. For tokens 3, 7 and 5 it gives 7.
                        int token = 0;
                        for (int i = 0; i < TransactionFragment.transactionList.size(); i++) {
                            if (TransactionFragment.transactionList.get(i).getToken() >= token) {
                                token = TransactionFragment.transactionList.get(i).getToken();
                            }
                        }
                        shiftFragment.trans.setToken(token);
                        // The final record uses the server's transaction id, and the coin tokens
                        // become "dep" or "rec" followed by that id, so each order's coin rows get
                        // their own keys.
                        shiftFragment.trans.setRecAmount(jo.getString("outgoingCoin"));
                        shiftFragment.trans.setTransaction(jo.getString("transaction"));
                        shiftFragment.trans.setBlockChain(shiftFragment.trans.getTransaction());
                        shiftFragment.trans.setCompleteStatus(status);
                        shiftFragment.trans.getDepCoin().setToken("dep" + shiftFragment.trans.getTransaction());
                        shiftFragment.trans.getRecCoin().setToken("rec" + shiftFragment.trans.getTransaction());
                        shiftFragment.trans.setDepAmout(jo.getString("incomingCoin"));
                        shiftFragment.trans.setTimestamp(new Date());
                        // Inserts the record or updates the stored one with the same primary key.
                        realm.copyToRealmOrUpdate(shiftFragment.trans);
                        realm.commitTransaction();
                        // Interim records were stored with the order id as their transaction
                        // value, so that row is deleted now that the final one exists.
                        removeTempTransaction(shiftFragment.trans.getOrderId());
                        Log.d("Realm", "Transaction Saved");
                        ((MainActivity) activity).removeTransaction(activity);
                        // Passes the completion data up to ShiftCoinFragment; the transactions
                        // page is refreshed afterwards.
                        shiftCoinFragment.shiftComplete(jo, shiftFragment.trans.getBlockChain(), shiftFragment.trans.getTransaction(), shiftFragment.trans.getRecCoin().getSymbol(), shiftFragment.trans.getRecCoin().getName());
                        ((TransactionFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.transactionPos)).updateTransactions();
                    } else {
                        handler.postDelayed(runnable, 10000);
                    }

                    //Deposit received.  Waiting on status to transition to "complete".
                } else if (status != null && status.equals("received")) {
                    // The deadline no longer matters once the deposit has arrived.
                    if (count != null) {
                        count.cancel();
                    }

                    shiftCoinFragment.depositReceived();

                    realm.beginTransaction();

                    // The received amount stays "0" until the status becomes complete.
                    shiftFragment.trans.setRecAmount("0");

                    shiftFragment.trans.setCompleteStatus(status);

                    // The order id serves as the record's transaction value, which lets
                    // removeTempTransaction find it after completion.
                    shiftFragment.trans.setTransaction(shiftFragment.trans.getOrderId());

                    shiftFragment.trans.setDepAmout(jo.getString("incomingCoin"));

                    shiftFragment.trans.getDepCoin().setToken("dep" + shiftFragment.trans.getTransaction());

                    shiftFragment.trans.getRecCoin().setToken("rec" + shiftFragment.trans.getTransaction());

                    shiftFragment.trans.setTimestamp(new Date());

                    realm.copyToRealmOrUpdate(shiftFragment.trans);

                    realm.commitTransaction();

                    ((TransactionFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.transactionPos)).updateTransactions();

                    depLimit.setVisibility(View.GONE);

                    DecimalFormat df = new DecimalFormat("###,###.############");

                    // Parses the stored amount to reformat it, so "0.50000000" is shown as "0.5";
                    // with no amount the line is hidden.
                    if(shiftFragment.trans.getDepAmout() != null) {
                        min.setText(df.format(Double.parseDouble(shiftFragment.trans.getDepAmout())) + " " + shiftFragment.trans.getDepCoin().getSymbol() + " Received.  The QuavoBex is now in progress!  Stand by...");
                    }else{
                        min.setVisibility(View.GONE);
                    }


                    min2.setVisibility(View.GONE);

                    // Marks an exchange as in progress, so a rebuilt view restores trans from
                    // ShiftFragment's fields instead of starting fresh.
                    MainActivity.awaitingExchange = true;
                    // Keeps polling until the status moves on to complete or failed.
                    handler.postDelayed(runnable, 10000);
                    //Failed transaction
                } else if (status != null && status.equals("failed")) {
                    if (count != null) {
                        count.cancel();
                    }
                    realm.beginTransaction();
                    // Same largest-token search as the complete branch.
                    int token = 0;
                    for (int i = 0; i < TransactionFragment.transactionList.size(); i++) {
                        if (TransactionFragment.transactionList.get(i).getToken() >= token) {
                            token = TransactionFragment.transactionList.get(i).getToken();
                        }
                    }
                    shiftFragment.trans.setToken(token);
                    shiftFragment.trans.setRecAmount("0");
                    shiftFragment.trans.setCompleteStatus(status);
                    shiftFragment.trans.setTransaction(shiftFragment.trans.getOrderId());
                    shiftFragment.trans.getDepCoin().setToken("dep" + shiftFragment.trans.getTransaction());
                    shiftFragment.trans.getRecCoin().setToken("rec" + shiftFragment.trans.getTransaction());
                    // A failed order is stored with zero deposit and receive amounts.
                    shiftFragment.trans.setDepAmout("0");
                    shiftFragment.trans.setTimestamp(new Date());
                    realm.copyToRealmOrUpdate(shiftFragment.trans);
                    realm.commitTransaction();
                    Log.d("Realm", "Transaction Saved");
                    ((MainActivity) activity).removeTransaction(activity);
                    ((TransactionFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.transactionPos)).updateTransactions();
                    // Shows the error dialog, then lets ShiftCoinFragment handle the failure; no
                    // further poll is posted.
                    failedTransaction(jo, activity);
                    shiftCoinFragment.shiftFailed();
                    //Still waiting!
                } else {
                    // Any other status stores the order as "deposit" with a zero receive amount,
                    // so the transactions page lists it while it waits.
                    realm.beginTransaction();
                    shiftFragment.trans.setRecAmount("0");
                    shiftFragment.trans.setCompleteStatus("deposit");
                    shiftFragment.trans.setTransaction(shiftFragment.trans.getOrderId());
                    shiftFragment.trans.getDepCoin().setToken("dep" + shiftFragment.trans.getTransaction());
                    shiftFragment.trans.getRecCoin().setToken("rec" + shiftFragment.trans.getTransaction());
                    // A quoted order keeps the amount it was quoted; a plain one stores "0".
                    if (shiftFragment.trans.getDepAmout() == null) {
                        shiftFragment.trans.setDepAmout("0");
                    }
                    shiftFragment.trans.setTimestamp(new Date());
                    realm.copyToRealmOrUpdate(shiftFragment.trans);
                    realm.commitTransaction();
                    ((TransactionFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.transactionPos)).updateTransactions();
                    // Checks again in 10 seconds.
                    handler.postDelayed(runnable, 10000);
                }
            } else if (isAdded()) {
                // Not ready or not visible, but still attached, so the poll is tried again later.
                handler.postDelayed(runnable, 10000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(IllegalStateException e){
            e.printStackTrace();
            // After an IllegalStateException the next poll is still scheduled, so polling
            // continues.
            handler.postDelayed(runnable, 10000);
        }
    }
}
