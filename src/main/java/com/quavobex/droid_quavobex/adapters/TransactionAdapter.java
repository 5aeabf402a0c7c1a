package com.quavobex.droid_quavobex.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavobex.droid_quavobex.R;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Transaction;
import com.quavobex.droid_quavobex.fragments.TransactionFragment;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  This contains logic to display transactions stored in Realm in a ListView.
 */

public class TransactionAdapter extends BaseAdapter {
    private RealmResults<Transaction> transactionList;
    private FragmentActivity mContext;

    /**
     * Static and shared; unlike the address adapters, the constructor does not reset it, so an
     * edit mode left on carries over to new instances.
     */
    public static boolean isEdit;

    /**
     * These constants are not used; calcTime works directly in seconds.
     */
    private final static int SECOND_MILLIS = 1000;
    private final static int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private final static int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private final static int DAY_MILLIS = 24 * HOUR_MILLIS;

    // Keeps the given transactions for display
    public TransactionAdapter(FragmentActivity context, int resource, RealmResults<Transaction> transactionList) {
        this.mContext = context;
        this.transactionList = transactionList;
    }

    // Counts the size of the transaction list, used by the listview
    @Override
    public int getCount() {
        return transactionList.size();
    }

    /*
        Return an transaction of transactionList from its postion, used by the ListView.
    */
    @Override
    public Object getItem(int position) {
        return transactionList.get(position);
    }

    /*
        Return an id associated with the specified position in the list, used by the ListView.
    */
    @Override
    public long getItemId(int position) {
        // Ids count down from the list size, so with 4 items position 0 maps to 4.
        return transactionList.size() - position;
    }

    /*
        Defines the layout of how an item in the list should look, used by an ListView.
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.transaction_row, parent, false);
        }
        ImageView delete = (ImageView) rowView.findViewById(R.id.deleteButton);

        // final so the delete click handler can remove this exact Realm object.
        final Transaction transaction = transactionList.get(position);

        // If the common delate button is clicked display delete buttons in all rows with
        // items, if none are left display the add button.
        if(isEdit){
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    transaction.removeFromRealm();
                    // Runs inside the same write transaction as the removal, after the object has
                    // already been removed.
                    realm.copyToRealmOrUpdate(transactionList);
                    realm.commitTransaction();
                    realm.close();
                    notifyDataSetChanged();

                    // When no transactions remain, the fragment at transactionPos resets its
                    // button; context must be a MainActivity.
                    if(transactionList.isEmpty()){
                        // if list is empty reset the button to be add new
                        ((TransactionFragment)((MainActivity)mContext).myPagerAdapter.getFragment(MainActivity.transactionPos)).changeButton();
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        // Up to 7 fraction digits with comma grouping, e.g. 12345.5 formats as "12,345.5".
        DecimalFormat formatter = new DecimalFormat("###,###.#######");
        ImageView depimgView = (ImageView) rowView.findViewById(R.id.depCoinImage);
        ImageView recimgView = (ImageView) rowView.findViewById(R.id.recCoinImage);
        TextView depAmountView = (TextView) rowView.findViewById(R.id.depAmmount);
        TextView recAmountView = (TextView) rowView.findViewById(R.id.recAmount);
        TextView depTypeView = (TextView) rowView.findViewById(R.id.depType);
        TextView recTypeView = (TextView) rowView.findViewById(R.id.recType);
        TextView date = (TextView) rowView.findViewById(R.id.timeStamp);

        if (transaction.getDepCoin() != null) {
            if (transaction.getDepCoin().getImage() != null && !transaction.getDepCoin().getImage().isEmpty()) {
                Picasso.with(mContext).load(transaction.getDepCoin().getImage()).into(depimgView);
            }
        }
        if (transaction.getRecCoin() != null) {
            if (transaction.getRecCoin().getImage() != null && !transaction.getRecCoin().getImage().isEmpty()) {
                Picasso.with(mContext).load(transaction.getRecCoin().getImage()).into(recimgView);
            }
        }
        // A timestamp in the future gives a negative difference, which calcTime shows as "< 1 min
        // ago".
        long difference = System.currentTimeMillis()-transaction.getTimestamp().getTime();
        String time = calcTime(difference, transaction.getTimestamp());


        date.setText(time);
        depAmountView.setText(formatter.format(((MainActivity) mContext).parseTwoDecimal(new BigDecimal(transaction.getDepAmout()))));
        recAmountView.setText(formatter.format(((MainActivity) mContext).parseTwoDecimal(new BigDecimal(transaction.getRecAmount()))));

        // The image checks above allow a null coin, but these lines would throw
        // NullPointerException if either coin were null.
        depTypeView.setText(transaction.getDepCoin().getSymbol());
        recTypeView.setText(transaction.getRecCoin().getSymbol());

        return rowView;
    }

    /**
     * This function will calculate and return the correct value for the time stamps
     */
    private String calcTime(long difference, Date time) {
        // Milliseconds to whole seconds; e.g. 5,430,000 ms gives 5430 s, so hours 1 and mins 30
        // produce "1h 30m  ago".
        long diff = difference / 1000;

        // 24 hours or more, show just date
        if (diff / 3600 >= 24){
            // The hh pattern is a 12-hour clock, so the AM/PM marker from aa tells 1 AM from 1 PM.
            SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy, hh:mm aa");
            return sd.format(time);
        }
        else{
            int secs = (int) (diff%60);
            int mins = (int) ((diff/60)%60);
            int hours = (int) ((diff/3600)%24);
            String prefix = "";
            if(hours > 0){
                prefix = hours+"h "+mins+"m ";
            }else if(mins > 0){
                // The minutes branch ends without a trailing space while the hours branch ends
                // with one, so the "ago" text is spaced differently in the two cases.
                prefix = mins+"m "+secs+"s";
            }else{
                prefix = "< 1 min";
            }
            return prefix+" ago";
        }
    }

}
