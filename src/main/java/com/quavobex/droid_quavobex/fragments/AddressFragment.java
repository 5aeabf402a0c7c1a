/*
 * Shows the user's saved addresses from Realm in two lists: a flat list ordered by token, newest
 * first, and a sticky-header list ordered by coin name. Two buttons switch which list is visible.
 * A collapsible panel lets the user type, paste or QR-scan an address and pick a coin from a
 * spinner. Save first rejects empty input and duplicates, then asks HttpRequests to validate the
 * address remotely. The reply arrives through addressFragmentInterface into receiveValidAddress,
 * which calls finishSave to write a new Address with the next token. Tapping a row copies the
 * address and hands the coin and address to MainActivity.
 */
package com.quavobex.droid_quavobex.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.adapters.AddressAdapter;
import com.quavobex.droid_quavobex.adapters.AddressCoinAdapter;
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.qr.QRScannerActivity;
import com.quavobex.droid_quavobex.service.AddressFragmentInterface;
import com.quavobex.droid_quavobex.service.HttpRequests;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddressFragment extends BaseFragment {
    /**
     * Handed to HttpRequests.getAddress as the reply target; it only forwards to
     * receiveValidAddress.
     */
    public AddressFragmentInterface addressFragmentInterface;
    /**
     * Set by the Save click and cleared first thing in receiveValidAddress, so only one validation
     * request is pending at a time.
     */
    public boolean validationIsRunning = false;
    /**
     * Live results of every stored Address. They are shared by both list adapters, the duplicate
     * checks and the token calculation in finishSave.
     */
    private RealmResults<Address> addressResults;
    private Realm realm;
    /**
     * One-shot flag set through setShift. The next row tap calls MainActivity.finishSavedAddress
     * and then resets it.
     */
    private boolean isShift = false;
    private FragmentActivity mActivity;
    private StickyListHeadersListView mListView;
    private ListView mListViewDate;
    private AddressAdapter mAdapter;
    private AddressCoinAdapter mCoinAdapter;
    private LinearLayout addView;
    private HttpRequests httpRequests;
    private EditText addressText;
    private Spinner mSpinner;
    private TextView editButton;
    private MySpinnerAdapter spinnerAdapter;
    /**
     * The same list object as MainActivity.recCoins. Spinner positions index straight into it, so
     * spinner selection and this list must stay in the same order.
     */
    private ArrayList<Coin> coinResults;

    private TextView addAddress;
    private TextView title;
    /**
     * True while the add panel is collapsed; only showAddress and hideAddress change it.
     */
    private boolean hidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_addresses, container, false);
        // Reports one screen view to the analytics tracker each time the view is created.
        Tracker mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName("AddressesTable");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mListView = (StickyListHeadersListView) v.findViewById(R.id.listView1);
        mListViewDate = (ListView) v.findViewById(R.id.listView);

        addressFragmentInterface = new AddressFragmentInterface() {
            @Override
            public void receiveValidAddress(JSONObject object, boolean shift) {
                AddressFragment.this.receiveValidAddress(object, shift);
            }
        };
        // Opened here and closed in onDestroyView; finishSave uses its own separate instance.
        realm = Realm.getDefaultInstance();
        addView = (LinearLayout) v.findViewById(R.id.addView);
        httpRequests = new HttpRequests();
        editButton = (TextView) v.findViewById(R.id.edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit toggles the shared static flag on both adapters. An empty coin-list adapter
                // always forces the non-edit state, so Edit cannot turn on with nothing to edit.
                if (AddressAdapter.isEdit || mListView.getAdapter().isEmpty()) {
                    AddressCoinAdapter.isEdit = false;
                    AddressAdapter.isEdit = false;
                    editButton.setText("Edit");
                } else {
                    AddressCoinAdapter.isEdit = true;
                    AddressAdapter.isEdit = true;
                    editButton.setText("Cancel");
                }
                // Both adapters are refreshed, because the hidden list must also redraw its rows
                // in the new mode when it is shown later.
                mAdapter.notifyDataSetChanged();
                mCoinAdapter.notifyDataSetChanged();
            }
        });
        editButton.setText("Edit");
        // The green background marks the active sort and each handler reads the other button's
        // color to decide whether to switch.
        final Button sortDate = (Button) v.findViewById(R.id.sortDate);
        sortDate.setBackgroundColor(getResources().getColor(R.color.green));
        final Button sortCoin = (Button) v.findViewById(R.id.sortCoin);
        Button paste = (Button) v.findViewById(R.id.paste);
        addressText = (EditText) v.findViewById(R.id.addressText);
        mActivity = getActivity();
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads only the first clip item. An empty clipboard or a non-text item shows a
                // toast, and a missing clipboard service does nothing.
                if (isAdded()) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = clipboard.getPrimaryClip();
                        String pasteData;
                        if (clip != null) {
                            ClipData.Item item = clip.getItemAt(0);
                            if (item.getText() != null) {
                                pasteData = item.getText().toString();
                                addressText.setText(pasteData);
                            } else {
                                if (mActivity != null) {
                                    Toast.makeText(mActivity, "Nothing in Clipboard..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "Nothing in Clipboard..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        sortDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because both sort buttons only ever get backgrounds through
                // setBackgroundColor, which gives a ColorDrawable.
                ColorDrawable cd = (ColorDrawable) sortCoin.getBackground();

                // Acts only when the other button is the active one, so tapping the already active
                // sort does nothing.
                if (cd.getColor() == getResources().getColor(R.color.green)) {
                    sortCoin.setBackgroundColor(getResources().getColor(R.color.med_blue));
                    sortDate.setBackgroundColor(getResources().getColor(R.color.green));
                    // Descending token order puts the newest address first, because finishSave
                    // gives each new address the highest token plus one.
                    addressResults.sort("token", false);
                    mListView.setVisibility(View.GONE);
                    mListViewDate.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    AddressCoinAdapter.clearNames();
                }
            }
        });

        sortCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDrawable cd = (ColorDrawable) sortDate.getBackground();

                // Mirror of the date handler: switches to the coin-grouped list sorted by coin
                // name, ascending by default.
                if (cd.getColor() == getResources().getColor(R.color.green)) {
                    sortDate.setBackgroundColor(getResources().getColor(R.color.med_blue));
                    sortCoin.setBackgroundColor(getResources().getColor(R.color.green));
                    addressResults.sort("coinName");
                    mListViewDate.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mCoinAdapter.notifyDataSetChanged();
                }
            }
        });

        coinResults = ((MainActivity)getActivity()).recCoins;

        addAddress = (TextView) v.findViewById(R.id.addAddress);
        title = (TextView) v.findViewById(R.id.title);

        // The listener removes itself and collapses the panel after the first layout. By then the
        // panel has a real measured height for collapse to animate from.
        addView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                hideAddress();
            }
        });

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hidden) {
                    hideAddress();
                } else {
                    showAddress();
                }
            }
        });
        addAddress.setText("+");
        addAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        title.setText("Addresses");
        mSpinner = (Spinner) v.findViewById(R.id.CoinType);
        // Both adapters are built on this one results object, so a sort applied to it shows up in
        // whichever list is visible.
        addressResults = realm.where(Address.class).findAll();
        mAdapter = new AddressAdapter(getActivity(), addressResults);
        mCoinAdapter = new AddressCoinAdapter(getActivity(), addressResults);
        // Copies the tapped address to the clipboard and publishes its coin and address on
        // MainActivity. When isShift is set, it also finishes the saved-address flow once.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", ((Address) mListView.getAdapter().getItem(position)).getAddress());
                if (clipboard != null && clip != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(mActivity, "Address Copied..", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).currentCoin = ((Address) mListView.getAdapter().getItem(position)).getCoinName();
                ((MainActivity) getActivity()).currentAddress = ((Address) mListView.getAdapter().getItem(position)).getAddress();
                if (isShift) {
                    ((MainActivity) getActivity()).finishSavedAddress();
                    isShift = false;
                }
            }
        });
        mListViewDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", ((Address) mListViewDate.getAdapter().getItem(position)).getAddress());
                if (clipboard != null && clip != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(mActivity, "Address Copied..", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).currentCoin = ((Address) mListViewDate.getAdapter().getItem(position)).getCoinName();
                ((MainActivity) getActivity()).currentAddress = ((Address) mListViewDate.getAdapter().getItem(position)).getAddress();
                if (isShift) {
                    ((MainActivity) getActivity()).finishSavedAddress();
                    isShift = false;
                }
            }
        });
        // From here the start state is set the same way as a tap on the date sort, with the date
        // list visible and the coin list hidden.
        mListView.setAdapter(mCoinAdapter);
        mListViewDate.setAdapter(mAdapter);
        sortCoin.setBackgroundColor(getResources().getColor(R.color.med_blue));
        sortDate.setBackgroundColor(getResources().getColor(R.color.green));
        addressResults.sort("token", false);
        mListView.setVisibility(View.GONE);
        mListViewDate.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
        AddressCoinAdapter.clearNames();
        spinnerAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_entry, coinResults);
        mSpinner.setAdapter(spinnerAdapter);

        Button coinOmi = (Button) v.findViewById(R.id.coinOmi);
        coinOmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder action that only shows a toast.
                Toast.makeText(mActivity, "Not yet available...", Toast.LENGTH_SHORT).show();
            }
        });

        Button qr = (Button) v.findViewById(R.id.qrCode);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is answered outside this fragment, so startQR is not called here
                // after a grant.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    startQR();
                }
            }
        });

        Button save = (Button) v.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only warns. Otherwise a request is sent only if none is pending, a
                // coin is selected and doesExist finds no match; doesExist shows its own toast on
                // a duplicate.
                if (addressText.getText().toString().isEmpty()) {
                    Toast.makeText(mActivity, "Please enter an address", Toast.LENGTH_SHORT).show();
                } else if (!validationIsRunning && (mSpinner.getSelectedItemPosition() != -1) && !doesExist(addressText.getText().toString(),
                        coinResults.get(mSpinner.getSelectedItemPosition()).getName())) {
                    validationIsRunning = true;
                    Toast.makeText(mActivity, "Saving...", Toast.LENGTH_SHORT).show();
                    // Validation uses the coin's symbol, while duplicates are matched by coin
                    // name; the final false is the flag for this plain save path.
                    httpRequests.getAddress(coinResults.get(mSpinner.getSelectedItemPosition()).getSymbol(),
                            addressText.getText().toString(), mActivity, addressFragmentInterface, false);
                }
            }
        });

        // The edit flags are static and outlive fragment instances, so every new view starts out
        // of edit mode.
        AddressAdapter.isEdit = false;
        AddressCoinAdapter.isEdit = false;
        return v;
    }

    /**
     * Opens the add panel and turns the header into "Add New Address" with a smaller "Cancel"
     * toggle.
     */
    public void showAddress() {
        hidden = false;
        expand(addView);
        title.setText("Add New Address");
        addAddress.setText("Cancel");
        addAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    public void hideAddress() {
        hidden = true;
        collapse(addView);
        title.setText("Addresses");
        addAddress.setText("+");
        addAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    }

    /**
     * Measures the view at its parent's width with unbounded height to find the target height. It
     * then grows the height from 1 pixel linearly. At the end it switches to WRAP_CONTENT so later
     * content changes can still resize the panel. Example: target 300px at density 2.0 gives a 150
     * ms run, and the height is 150px halfway through.
     */
    public void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public void startQR() {
        // Request code 0 is the one onActivityResult checks for a scanned code.
        startActivityForResult(new Intent(getActivity(), QRScannerActivity.class), 0);
    }

    /**
     * Shrinks from the current measured height to zero, then sets GONE on the last frame instead
     * of applying a zero height. Example: 240px at density 3.0 gives an 80 ms run. A view that was
     * never measured has height 0 and a zero duration.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Same visibility rule as updateEdit, and it also puts the label back to "Edit".
     */
    public void changeButton() {
        if (addressResults.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        editButton.setText("Edit");
    }

    public void setShift(boolean s) {
        isShift = s;
    }

    /**
     * Compares addresses without regard to case and coin names exactly; for example, "ABC" and a
     * stored "abc" for the same coin count as a match. The loop does not stop at the first hit, so
     * several matches each show the toast.
     */
    public boolean doesExist(String add, String coinName) {
        boolean ret = false;
        for (int i = 0; i < addressResults.size(); i++) {
            if (add.toLowerCase().equals(addressResults.get(i).getAddress().toLowerCase()) && addressResults.get(i).getCoinName().equals(coinName)) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "This address already exists!", Toast.LENGTH_SHORT).show();
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Same match rule without a toast. If called before onCreateView has loaded the results, it
     * queries the default Realm directly and keeps that result.
     */
    public boolean doesExistNoToast(String add, String coinName) {
        boolean ret = false;
        if (addressResults == null) {
            addressResults = Realm.getDefaultInstance().where(Address.class).findAll();
        }
        if (addressResults != null) {
            for (int i = 0; i < addressResults.size(); i++) {
                if (add.toLowerCase().equals(addressResults.get(i).getAddress().toLowerCase()) && addressResults.get(i).getCoinName().equals(coinName)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result for request code 0 from startQR. It passes the "result"
        // extra, with the spinner, text field and coin list, to qrCodeResults.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            if (data == null) { return; }
            //getting the scanned code
            String qrCode = data.getStringExtra("result");
            qrCodeResults(qrCode, mSpinner, addressText, coinResults);
        }
    }

    /**
     * Selects the first coin named "Bitcoin". If none matches, the current selection stays; a null
     * coin list skips everything.
     */
    public void initAddress() {
        if (coinResults != null) {
            for (int i = 0; i < coinResults.size(); i++) {
                if (coinResults.get(i).getName() != null && coinResults.get(i).getName().equals("Bitcoin")) {
                    mSpinner.setSelection(i);
                    break;
                }
            }
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    // Receive and validate the address
    public void receiveValidAddress(JSONObject result, boolean shift) {
        // Cleared before any check, so even a failed or malformed reply unblocks the Save button.
        validationIsRunning = false;
        boolean valid = false;
        // A null reply or one without "isvalid" is treated as a connection failure and stops here.
        // A JSONException leaves valid false, which leads to the invalid-address toast.
        if ((result != null) && result.has("isvalid")) {
            try {
                valid = result.getBoolean("isvalid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), "Couldn't connect to server, try again.", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (valid) {
            // Checks for a duplicate again, because the text, spinner or stored list may have
            // changed while the request was pending.
            if ((mSpinner.getSelectedItemPosition() != -1) && !doesExist(addressText.getText().toString(), coinResults.get(mSpinner.getSelectedItemPosition()).getName())) {
                finishSave(shift);
            }
        } else {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), "Not a valid address", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Selects every matching symbol in turn, so the last match wins. The address text is set
     * inside the loop, so with an empty coin list it is never set.
     */
    public void setSpinner(String symbol, String address) {
        for (int i = 0; i < coinResults.size(); i++) {
            if (symbol.equals(coinResults.get(i).getSymbol())) {
                mSpinner.setSelection(i);
            }
            addressText.setText(address);
        }
    }

    /**
     * Hides the Edit button when nothing is stored, so edit mode is not offered for an empty list.
     */
    public void updateEdit() {
        if (addressResults.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing once the fragment is detached. The new Address gets the current day, month and
     * year, with one added to Calendar's zero-based month. Its token is the highest existing token
     * plus one: stored tokens 3, 7 and 5 give 8, and an empty store gives 1. The write happens in
     * a transaction on a separate Realm instance that is closed right after.
     */
    public void finishSave(boolean shift) {
        if (isAdded()) {
            AddressCoinAdapter.isEdit = false;
            AddressAdapter.isEdit = false;
            editButton.setText("Edit");
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), "Adding...", Toast.LENGTH_SHORT).show();
            }
            Calendar cal = Calendar.getInstance();
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            Address newAddress = new Address(addressText.getText().toString(),
                    coinResults.get(mSpinner.getSelectedItemPosition()).getImage(),
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.YEAR));

            int token = 0;
            for (int i = 0; i < addressResults.size(); i++) {
                if (addressResults.get(i).getToken() > token) {
                    token = addressResults.get(i).getToken();
                }
            }
            newAddress.setToken(token + 1);
            newAddress.setCoinName(coinResults.get(mSpinner.getSelectedItemPosition()).getName());
            realm.copyToRealmOrUpdate(newAddress);
            realm.commitTransaction();
            realm.close();
            // Made visible first so the collapse that follows animates from a shown panel.
            addView.setVisibility(View.VISIBLE);
            hideAddress();
            mAdapter.notifyDataSetChanged();
            AddressCoinAdapter.clearNames();
            mCoinAdapter.notifyDataSetChanged();
            addressText.setText("");
            updateEdit();
            // On the shift path, tells the ShiftFragment held by MainActivity's pager about the
            // saved address.
            if (shift) {
                ((ShiftFragment) ((MainActivity) getActivity()).myPagerAdapter.getFragment(MainActivity.shiftPos)).updateSave();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEdit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateView; addressResults must not be read after this.
        realm.close();
    }

    /**
     * Spinner adapter that draws both the closed spinner and its drop-down rows with the same coin
     * name and icon layout.
     */
    public class MySpinnerAdapter extends ArrayAdapter<Coin> {
        private ArrayList<Coin> coins = new ArrayList<>();
        public MySpinnerAdapter(Context context, int resource, ArrayList<Coin> coins) {
            super(context, resource, coins);
            this.coins = coins;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Note it's not using the convertView
            View row = getActivity().getLayoutInflater().inflate(R.layout.spinner_entry, parent, false);
            TextView name = (TextView) row.findViewById(R.id.text);
            name.setText(coins.get(position).getName());
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            Coin rowItem = getItem(position);
            // Picasso loads the icon only for a non-empty image value; otherwise the icon stays as
            // the layout defines it.
            if ((rowItem != null) && (rowItem.getImage()!=null) && !rowItem.getImage().equals("")) {
                Picasso.with(getContext()).load(rowItem.getImage()).into(icon);
            }
            return row;
        }
    }
}
