/*
 * Lists the Transaction records stored in the default Realm in a ListView, and opens a
 * TransactionDetails child fragment when a row is tapped. The row's fields are copied into that
 * fragment's argument Bundle. An Edit/Cancel label switches the adapter's static isEdit flag, and
 * a Back label pops the details fragment off the child back stack. updateEdit keeps the two
 * labels' visibility consistent with that state. A Handler redraws the list every 30 s, and
 * onDestroyView stops it and closes the Realm opened in onCreateView.
 */
package com.quavobex.droid_quavobex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.adapters.TransactionAdapter;
import com.quavobex.droid_quavobex.data.Transaction;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;

public class TransactionFragment extends Fragment {

    private ListView mListView;
    private TransactionAdapter mAdapter;
    /**
     * Static, so the field outlives this fragment instance and can be read as
     * TransactionFragment.transactionList; each onCreateView replaces it with fresh results.
     */
    public static RealmResults<Transaction> transactionList;

    public TextView edit, back;

    private Realm realm;

    private Handler handler;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction, container, false);

        Tracker mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker ();
        mTracker.setScreenName("TransactionsTable");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mListView = (ListView) v.findViewById(R.id.listView);
        edit = (TextView) v.findViewById(R.id.edit);
        back = (TextView) v.findViewById(R.id.back);

        // isEdit is static on the adapter, so it is reset here or a new view would start in the
        // edit mode left by an earlier one.
        TransactionAdapter.isEdit = false;

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    back.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                    // Removes the "details" entry added by the row click, then redraws the rows;
                    // an IllegalStateException from these steps is only printed.
                    getChildFragmentManager().popBackStack();
                    mAdapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already editing, or when the list has no rows, edit mode is switched off,
                // so an empty list can never enter edit mode.
                if(TransactionAdapter.isEdit || mListView.getAdapter().isEmpty()) {
                    TransactionAdapter.isEdit = false;
                    edit.setText("Edit");
                } else {
                    TransactionAdapter.isEdit = true;
                    edit.setText("Cancel");
                }
                // Redraws every row so the adapter picks up the new isEdit value.
                mAdapter.notifyDataSetChanged();
            }
        });
        // Opened here and closed in onDestroyView; transactionList is tied to this instance and
        // must not be read after it closes.
        realm = Realm.getDefaultInstance();
        transactionList = realm.where(Transaction.class).findAll();
        // The second argument is Realm's ascending flag, so false requests descending timestamp
        // order.
        transactionList.sort("timestamp", false);
        mAdapter = new TransactionAdapter(getActivity(), R.layout.address_row, transactionList);
        mListView.setAdapter(mAdapter);
        // Must run after back and transactionList are assigned, because updateEdit reads both.
        updateEdit();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransactionDetails transactionDetails = new TransactionDetails();
                Bundle bundle = new Bundle();
                // Every value is read by position from transactionList, the same results the
                // adapter shows, so the details match the tapped row.
                bundle.putString("depImage", transactionList.get(position).getDepCoin().getImage());
                bundle.putString("recImage", transactionList.get(position).getRecCoin().getImage());

                bundle.putString("recSymbol", transactionList.get(position).getRecCoin().getSymbol());
                bundle.putString("recName", transactionList.get(position).getRecCoin().getName());

                bundle.putString("depSymbol", transactionList.get(position).getDepCoin().getSymbol());

                bundle.putString("recAddress", transactionList.get(position).getRecAddress());
                bundle.putString("depAddress", transactionList.get(position).getDepAddress());

                bundle.putString("recAmount", transactionList.get(position).getRecAmount());
                bundle.putString("depAmount", transactionList.get(position).getDepAmout());

                bundle.putString("orderId", transactionList.get(position).getOrderId());

                // Twelve-hour clock with an AM/PM marker, using the device's default locale and
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, hh:mm:ss aa");
                String dateString = sdf.format(transactionList.get(position).getTimestamp());
                bundle.putString("date", dateString);

                bundle.putString("blockChain", transactionList.get(position).getBlockChain());
                bundle.putString("transaction", transactionList.get(position).getTransaction());

                bundle.putString("transactionStatus",transactionList.get(position).getCompleteStatus());
                transactionDetails.setArguments(bundle);
                edit.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                // commitAllowingStateLoss lets the commit go through even after state is saved,
                // and the back stack entry is what the Back label later pops.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.reLayout, transactionDetails, "details")
                        .addToBackStack("details")
                        .commitAllowingStateLoss();
            }
        });
        // Refresh the list every 30 seconds
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts itself first, so the refresh repeats every 30 s until onDestroyView
                // removes it.
                handler.postDelayed(this, 30000);
                mAdapter.notifyDataSetChanged();
            }
        }, 30000);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending refresh runnable, which otherwise keeps reposting itself and redrawing
        // a destroyed view.
        handler.removeCallbacksAndMessages(null);
        // Closed after the callbacks are removed, so no refresh can read results from a closed
        // Realm.
        realm.close();
    }

    public void changeButton () {
        updateEdit();
    }

    /**
     * Refreshes the Edit label's visibility and then redraws the rows; changeButton does only the
     * first step.
     */
    public void updateTransactions () {
        updateEdit();
        mAdapter.notifyDataSetChanged();
    }

    public void updateEdit () {
        // The checks run in order: an open details view hides Edit entirely, and an empty list
        // makes it INVISIBLE so it keeps its space. A null list or a list with rows shows it.
        if(back.getVisibility() == View.VISIBLE) {
            edit.setVisibility(View.GONE);
        } else if (transactionList != null && transactionList.size() == 0) {
            edit.setVisibility(View.INVISIBLE);
        } else{
            edit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }
}
