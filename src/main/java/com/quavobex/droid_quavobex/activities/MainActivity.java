/*
 * Hosts the main tabbed screen. onCreate counts app launches and configures the Realm database
 * with a schema migration. It can wipe stored addresses and transactions, may show a rating
 * prompt, restores the shift flags from the "Prefs" store, and then builds the pager and tab
 * strip. The lifecycle chains dialogs: onStart shows the terms dialog until it is accepted, and
 * both accepting it and onResume call checkKyc. The verification dialog's logout button opens
 * callLogout, whose confirm button runs performLogout. Shift state lives in static flags that are
 * mirrored to the "Prefs" keys "shift" and "awaitingShift".
 */
package com.quavobex.droid_quavobex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.adapters.MyPagerAdapter;
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;
import com.quavobex.droid_quavobex.fragments.AddressFragment;
import com.quavobex.droid_quavobex.fragments.ShiftFragment;
import com.quavobex.droid_quavobex.fragments.TransactionDetails;
import com.quavobex.droid_quavobex.fragments.TransactionFragment;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Set in instantiateViewPager together with myPagerAdapter. finishSavedAddress,
     * getSavedAddress, onRequestPermissionsResult and onBackPressed all read them, so they assume
     * the pager has already been built.
     */
    public ViewPager viewPager;
    public MyPagerAdapter myPagerAdapter;
    private TabLayout tabLayout;
    private LinearLayout tabStrip;
    public ArrayList<Coin> recCoins = new ArrayList<>();
    public ArrayList<Coin> depCoins = new ArrayList<>();
    /**
     * These guards stop a second terms or logout dialog from stacking on one that is already open.
     * The dialogs' own buttons reset them.
     */
    private boolean acceptDialogShown = false;
    private boolean logoutDialogShown = false;
    /**
     * Guards the verification dialog the same way. Both of its buttons reset it, so the dialog can
     * appear again on a later check.
     */
    public boolean kycShown = false;
    public String currentAddress;
    public String currentCoin;

    /**
     * Selected-look icons indexed by tab position. The loop at the end of instantiateViewPager
     * calls getTabAt for every entry, so the array length must not exceed the tab count.
     */
    private int[] imageResId = {R.drawable.address_selector, R.drawable.transaction_selector, R.drawable.shift_selector, R.drawable.info_selector, R.drawable.logout_off};
    /**
     * Unselected icons, using the same indexing as imageResId.
     */
    private int[] offImageResId = {R.drawable.addresses_2_off, R.drawable.transactions_2_off, R.drawable.shift_off, R.drawable.help_off, R.drawable.logout_off};
    /**
     * Remembers which tab was selected when the logout tab was touched, so cancelling logout can
     * restore that tab's look.
     */
    private int lastPos;

    /**
     * Tab indices that must match the adapter's page order and both icon arrays. They are static
     * and non-final, so every instance shares them.
     */
    public static int shiftPos = 2;
    public static int transactionPos = 1;
    public static int helpPos = 3;
    public static int logoutPos = 4;
    public static int addressPos = 0;
    /**
     * Loaded from "Prefs" in onCreate and cleared to false by removeTransaction.
     */
    public static boolean middleOfShift = false;
    public static boolean awaitingExchange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        this.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);

        // The count is incremented and saved before the rating check, so the check sees this
        // launch too. For example, 49 stored becomes 50, which triggers the prompt.
        int opens = sharedPreferences.getInt("opens", 0);
        Boolean askedOpen = sharedPreferences.getBoolean("askedOpen", false);

        sharedPreferences.edit().putInt("opens", ++opens).apply();


        // Schema version 1. Opening a version 0 database adds a string column orderId to the
        // Transaction table, then returns the bumped version.
        RealmConfiguration config = new RealmConfiguration.Builder(this).schemaVersion(1).migration(new RealmMigration() {
            @Override
            public long execute(Realm realm, long version) {
                if (version == 0) {
                    Table table = realm.getTable(Transaction.class);
                    long index = table.addColumn(ColumnType.STRING, "orderId");
                    // Every existing row gets the placeholder value so that the new column is
                    // filled for old transactions.
                    for (long i = 0; i < table.size(); i++) {
                        table.setString(index, i, "unavailable");
                    }
                    version++;
                }
                return version;
            }
        }).build();
        Realm.setDefaultConfiguration(config);
        // When the application flag is set, the Address and Transaction tables are both emptied in
        // one write transaction before the pager is built. The instance is closed afterwards.
        if (MyApplication.deleteRealm) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.clear(Address.class);
                    realm.clear(Transaction.class);
                }
            });
            realm.close();
        }

        // Block auto-fill for the whole window:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }


        // The prompt appears only at these exact launch counts and only while askedOpen is unset.
        // "Ask Later" just closes the dialog, so the prompt returns at the next threshold.
        if (!askedOpen && (opens == 50 || opens == 200 || opens == 500 || opens == 1000)) {
            new AlertDialog.Builder(this).setMessage("Thanks for using QuavoBex!  If you like the app, please let us know by submitting a review!")
                    .setTitle("Rate QuavoBex").setCancelable(false).setPositiveButton("Ask Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).setNegativeButton("Sure!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    String appPackageName = getPackageName();
                    // Tries the store app's market: scheme first. If no activity can handle it,
                    // the same listing opens as a web page.
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }
                    // Only "Sure!" and "Don't Ask Again" record askedOpen.
                    sharedPreferences.edit().putBoolean("askedOpen", true).apply();
                }
            }).setNeutralButton("Don't Ask Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    sharedPreferences.edit().putBoolean("askedOpen", true).apply();
                }
            }).create().show();
        }

        // Re-reads the same "Prefs" store so that a shift still in progress survives a restart.
        SharedPreferences myPrefs = getSharedPreferences("Prefs", MainActivity.MODE_PRIVATE);
        if (myPrefs != null) {
            middleOfShift = myPrefs.getBoolean("shift", false);
            awaitingExchange = myPrefs.getBoolean("awaitingShift", false);
        }

        instantiateViewPager();
    }

    /**
     * Any kycStatus other than "NONE" marks verification as passed. Otherwise a non-cancelable
     * dialog opens, at most once at a time, offering either account verification in
     * WebViewActivity or logout. kycStatus must be non-null here.
     */
    public void checkKyc() {
        if (!MyApplication.kycStatus.equals("NONE")) {
            MyApplication.kycPassed = true;
        } else {
            if (!MyApplication.kycPassed && !kycShown) {
                kycShown = true;
                final Dialog imageDialog = new Dialog(this);
                imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imageDialog.setCanceledOnTouchOutside(false);
                imageDialog.setCancelable(false);
                imageDialog.setContentView(R.layout.dialog);
                TextView title = (TextView) imageDialog.findViewById(R.id.dialog_title);
                title.setText("Almost There!");
                TextView desc = (TextView) imageDialog.findViewById(R.id.dialog_desc);
                desc.setText("You must finish account verification to perform shifts, you'll earn FOX back on all shifts.");
                Button cancel = (Button) imageDialog.findViewById(R.id.cancel);
                Button ok = (Button) imageDialog.findViewById(R.id.ok);
                ok.setText("Verify Account");
                cancel.setText("Logout");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kycShown = false;
                        callLogout();
                        imageDialog.cancel();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kycShown = false;
                        Intent webView = new Intent(getBaseContext(), WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "https://portal.quavobex.io/me/settings/account-verification");
                        webView.putExtras(bundle);
                        startActivity(webView);
                        imageDialog.cancel();
                    }
                });
                imageDialog.show();
            }
        }
    }

    /**
     * Moves to the shift tab and then casts the fragment at the current item. This relies on the
     * current item having just become shiftPos.
     */
    public void finishSavedAddress() {
        viewPager.setCurrentItem(shiftPos);
        ((ShiftFragment) myPagerAdapter.getFragment(viewPager.getCurrentItem())).getSavedAddress(this);
    }

    public void instantiateViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(myPagerAdapter);
        // Keeps up to five pages on each side alive, which covers every tab.
        viewPager.setOffscreenPageLimit(5);
        lastPos = viewPager.getCurrentItem();

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        // The TabLayout's first child holds one view per tab. Touch listeners are attached
        // straight to these views.
        tabStrip = (LinearLayout) tabLayout.getChildAt(0);


        // Touching the logout tab gives it the highlighted look and dims the selected tab. It
        // records lastPos, opens the logout dialog and returns true so the tab is never selected.
        // Any other tab resets the logout look, restores its own icon and returns false so normal
        // selection proceeds.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final int pos = i;
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    if (pos == logoutPos) {
                        tabLayout.getTabAt(logoutPos).setIcon(getResources().getDrawable(R.drawable.logout_on));
                        tabStrip.getChildAt(logoutPos).setBackgroundColor(getResources().getColor(R.color.darkest_blue));
                        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).setIcon(getResources().getDrawable(offImageResId[tabLayout.getSelectedTabPosition()]));
                        tabStrip.getChildAt(tabLayout.getSelectedTabPosition()).setBackgroundColor(getResources().getColor(R.color.med_blue));
                        lastPos = tabLayout.getSelectedTabPosition();

                        callLogout();
                        return true;
                    } else {
                        tabLayout.getTabAt(logoutPos).setIcon(getResources().getDrawable(R.drawable.logout_off));
                        tabStrip.getChildAt(logoutPos).setBackgroundColor(getResources().getColor(R.color.med_blue));
                        tabLayout.getTabAt(pos).setIcon(getResources().getDrawable(imageResId[pos]));
                        tabStrip.getChildAt(pos).setBackground(getResources().getDrawable(R.drawable.tab_color_selector));
                        return false;
                    }
                }
            });
        }

        // Icons are set only after setupWithViewPager, because that call creates the tabs.
        for (int i = 0; i < imageResId.length; i++) {
            tabLayout.getTabAt(i).setIcon(imageResId[i]);
        }

        // The screen opens on the shift tab.
        viewPager.setCurrentItem(shiftPos);
    }

    /**
     * The dialog is built only when none is showing. The flag is set to true either way and is
     * cleared by the cancel button or by performLogout.
     */
    public void callLogout() {
        if (!logoutDialogShown) {
            final Dialog imageDialog = new Dialog(this);
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            imageDialog.setContentView(R.layout.dialog);
            imageDialog.setCanceledOnTouchOutside(false);
            imageDialog.setCancelable(false);
            TextView title = (TextView) imageDialog.findViewById(R.id.dialog_title);
            title.setText("Sign Out");
            TextView desc = (TextView) imageDialog.findViewById(R.id.dialog_desc);
            desc.setText("Are you sure you want to sign out?");
            Button cancel = (Button) imageDialog.findViewById(R.id.cancel);
            Button ok = (Button) imageDialog.findViewById(R.id.ok);
            ok.setText("Yes");

            // Cancel restores the logout tab and the tab at lastPos. It then re-runs checkKyc for
            // unverified users, so they land back on the verification dialog.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialogShown = false;
                    tabLayout.getTabAt(logoutPos).setIcon(getResources().getDrawable(R.drawable.logout_off));
                    tabStrip.getChildAt(logoutPos).setBackgroundColor(getResources().getColor(R.color.med_blue));
                    tabLayout.getTabAt(lastPos).setIcon(getResources().getDrawable(imageResId[lastPos]));
                    tabStrip.getChildAt(lastPos).setBackground(getResources().getDrawable(R.drawable.tab_color_selector));
                    imageDialog.cancel();
                    if (!MyApplication.kycPassed) {
                        checkKyc();
                    }
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performLogout();
                    imageDialog.cancel();
                }
            });
            imageDialog.show();
        }
        logoutDialogShown = true;
    }

    /**
     * Clears the in-memory token and verification state, and writes null for the stored token. It
     * then opens Login and finishes this activity.
     */
    public void performLogout() {
        logoutDialogShown = false;
        MyApplication.authToken = null;
        MyApplication.kycPassed = false;
        MyApplication.kycStatus = "NONE";
        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        sharedPreferences.edit().putString("token", null).apply();
        Intent login = new Intent(getBaseContext(), Login.class);
        startActivity(login);
        finish();
    }

    /**
     * Builds a block-explorer link for the transaction id. The coin symbol is compared
     * case-insensitively; "doge" and unknown coins use the lowercased imageUrl as the path
     * segment, e.g. imageUrl "Dogecoin" and transaction "abc" give bitinfocharts.com/dogecoin/tx/abc.
     */
    public String getBlockChain(String transaction, String coin, String imageUrl) {
        String url = null;
        // Each branch lowercases coin again, and the fallback branches lowercase imageUrl. Both
        // must therefore be non-null whenever their branch is reached.
        if (coin.toLowerCase().equals("doge")) {
            String coinUrl = imageUrl.toLowerCase();
            url = "https://bitinfocharts.com/" + coinUrl + "/tx/" + transaction;
        } else if (coin.toLowerCase().equals("btc")) {
            url = "https://blockchain.info/tx/" + transaction;
        } else if (coin.toLowerCase().equals("ltc") || coin.toLowerCase().equals("qrk") || coin.toLowerCase().equals("ppc")) {
            // The lowercased symbol itself becomes the path segment, so "LTC" and "ltc" produce
            // the same link.
            url = "https://chainz.cryptoid.info/" + coin.toLowerCase() + "/tx.dws?" + transaction;
        } else if (coin.toLowerCase().equals("nxt")) {
            url = "http://nxtportal.org/search/" + transaction;
        } else if (coin.toLowerCase().equals("eth")) {
            url = "http://etherscan.io/tx/" + transaction;
        } else if (coin.toLowerCase().equals("xrp")) {
            url = "https://api.ripple.com/v1/transactions/" + transaction;
        } else if (coin.toLowerCase().equals("xcp") || coin.toLowerCase().equals("gemz") || coin.toLowerCase().equals("swarm") || coin.toLowerCase().equals("sjcx")) {
            url = "https://blockscan.com/tx?txhash=" + transaction;
        } else if (coin.toLowerCase().equals("usdt") || coin.toLowerCase().equals("msc") || coin.toLowerCase().equals("maid")) {
            url = "http://omnichest.info/lookuptx.aspx?txid=" + transaction;
        } else if (coin.toLowerCase().equals("bts") || coin.toLowerCase().equals("bitusd")) {
            url = "http://bitsharesblocks.com/blocks/block?id=" + transaction;
        } else if (coin.toLowerCase().equals("nbt")) {
            url = "http://explorer.coinpayments.net/transaction.php?chain=17&hash=" + transaction;
        } else if (coin.toLowerCase().equals("str")) {
            url = "http://stellarchain.io/view/tx/" + transaction;
        } else if (coin.toLowerCase().equals("xmr")) {
            url = "http://chainradar.com/" + coin.toLowerCase() + "/transaction/" + transaction;
        } else {
            String coinUrl = imageUrl.toLowerCase();
            url = "https://bitinfocharts.com/" + coinUrl + "/tx/" + transaction;
        }
        return url;
    }

    /**
     * Moves to the address tab and calls setShift(true) on that fragment.
     */
    public void getSavedAddress() {
        viewPager.setCurrentItem(addressPos);
        ((AddressFragment) myPagerAdapter.getFragment(addressPos)).setShift(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch to learn whether an EditText held it when the touch
        // began. It is read again afterwards because the touch may have moved focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            v = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (v != null) {
                v.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the view's parent coordinates. For example,
                // a view with left 20 drawn at screen x 120, touched at raw x 300, gives x = 200.
                // If its right edge is 200 or less, the touch counts as outside.
                float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                float y = ev.getRawY() + v.getTop() - scrcoords[1];
                Log.d("Activity", "Touch event " + ev.getRawX() + "," + ev.getRawY() + " " + x + "," + y + " rect " + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom() + " coords " + scrcoords[0] + "," + scrcoords[1]);
                // The keyboard is hidden only when a touch lifts up outside the focused field. The
                // result of super is returned unchanged.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        if (getWindow() != null && getWindow().getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                        }
                }
            }
        }
        return ret;
    }

    /**
     * Keeps the digits of amount up to the digit after the first non-zero one after the point,
     * then parses it, e.g. 0.000450 becomes 0.00045 and 12.30 becomes 12.3. Commas are copied
     * through, so a string containing one would fail to parse.
     */
    public Double parseTwoDecimal(BigDecimal amount) {
        boolean zeros = false;
        boolean period = false;
        StringBuilder bui = new StringBuilder();
        for (char c : amount.toPlainString().toCharArray()) {
            bui.append(c);
            // Once the first non-zero digit after the point is seen, the next character is
            // appended before this break, so exactly one more character is kept. A value with no
            // fraction part is kept whole; for example, 120 gives 120.0.
            if (zeros)
                break;
            if (c == ',') {
                continue;
            } else if (c == '.') {
                period = true;
            } else if (period && c != '0') {
                zeros = true;
            }
        }
        return Double.parseDouble(bui.toString());
    }

    // Show the terms dialog until the user has agreed:
    @Override
    public void onStart() {
        super.onStart();
        final SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        // acceptDialogShown keeps repeated onStart calls from stacking copies of the dialog.
        if (!sharedPreferences.getBoolean("acceptedTerms", false) && !acceptDialogShown) {
            acceptDialogShown = true;
            final Dialog imageDialog = new Dialog(this);
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            imageDialog.setContentView(R.layout.dialog);
            imageDialog.setCancelable(false);
            imageDialog.setCanceledOnTouchOutside(false);
            TextView title = (TextView) imageDialog.findViewById(R.id.dialog_title);
            title.setText("Terms & Conditions");
            TextView desc = (TextView) imageDialog.findViewById(R.id.dialog_desc);
            desc.setText("By tapping \"Agree\" you affirm that you have read our terms and conditions and agree to those terms as well as affirming you are not located in the state of New York.  Please leave the app if you do not agree.");
            Button cancel = (Button) imageDialog.findViewById(R.id.cancel);
            Button ok = (Button) imageDialog.findViewById(R.id.ok);
            cancel.setText("Agree");
            ok.setText("View Terms & Conditions");
            // Viewing the terms closes the dialog and resets the guard, so it appears again on the
            // next onStart after the user returns.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://info.quavobex.io/terms-of-service/"));
                    startActivity(i);
                    imageDialog.cancel();
                    acceptDialogShown = false;
                }
            });
            // The button labelled "Agree" is the one that stores acceptedTerms. It then starts the
            // verification check.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageDialog.cancel();
                    sharedPreferences.edit().putBoolean("acceptedTerms", true).apply();
                    acceptDialogShown = false;
                    checkKyc();
                }
            });
            imageDialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        Boolean hasAccepted = sharedPreferences.getBoolean("acceptedTerms", false);

        // Verification is checked only after the terms are accepted, so its dialog never covers
        // the terms dialog. It then runs on every resume until kycPassed is true.
        if (!MyApplication.kycPassed && hasAccepted) {
            checkKyc();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array is ignored. Only the first grant result is checked, and request
        // code 1 routes to the address fragment while code 2 routes to the shift fragment.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ((AddressFragment) myPagerAdapter.getFragment(addressPos)).startQR();
                    }
                    break;
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ((ShiftFragment) myPagerAdapter.getFragment(shiftPos)).startQR();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears both static flags. It then writes them, along with empty strings for every stored
     * shift field, into the "Prefs" store of the given activity, so the next onCreate restores
     * false.
     */
    public void removeTransaction(Activity c) {
        middleOfShift = false;
        awaitingExchange = false;
        SharedPreferences getEndShift = c.getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = getEndShift.edit();
        prefsEditor.putBoolean("shift", middleOfShift);
        prefsEditor.putBoolean("awaitingShift", awaitingExchange);
        prefsEditor.putString("recAdd", "");
        prefsEditor.putString("recType", "");
        prefsEditor.putString("recName", "");
        prefsEditor.putString("recImage", "");
        prefsEditor.putString("depAdd", "");
        prefsEditor.putString("depType", "");
        prefsEditor.putString("depName", "");
        prefsEditor.putString("depImage", "");
        prefsEditor.putString("retAdd", "");
        prefsEditor.putString("specAmount", "");
        prefsEditor.putString("quoteAmount", "");
        prefsEditor.putString("depAmount", "");
        prefsEditor.putString("orderId", "");
        prefsEditor.putString("destTag", "");
        prefsEditor.apply();
    }

    @Override
    public void onBackPressed() {
        // While transaction details are showing, back presses that fragment's back button.
        // Otherwise back returns to the shift tab, and only from the shift tab does it finish the
        // activity.
        if (TransactionDetails.isVisible) {
            TransactionFragment tf = (TransactionFragment) myPagerAdapter.getFragment(transactionPos);
            tf.back.performClick();
        } else {
            if (viewPager.getCurrentItem() != shiftPos) {
                viewPager.setCurrentItem(shiftPos);
            } else {
                finish();
            }
        }
    }
}
