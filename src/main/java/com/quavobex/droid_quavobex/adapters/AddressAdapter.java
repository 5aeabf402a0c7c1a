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
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.fragments.AddressFragment;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.List;

/**
 *  This adapter class is used to display addresses stored in Realm, in ListViews
 *  like the addressListView of the addressFragment.
 */

public class AddressAdapter extends BaseAdapter {
    /**
     * Static, so one flag is shared by every AddressAdapter; a new adapter resets it to false,
     * hiding delete buttons in all rows.
     */
    public static boolean isEdit;

    private List<Address> addressList;
    private FragmentActivity context;

    /**
     * An AddressAdapter that takes in a list of addresses to display.
     */
    public AddressAdapter(FragmentActivity context, List<Address>addressList){
        this.context = context;
        this.addressList = addressList;

        isEdit = false;
    }

    /*
        Return the number of addresses in addressList, used by the ListView.
    */
    @Override
    public int getCount() {
        return addressList.size();
    }

    /*
        Return an address of addressList from its postion, used by the ListView.
    */
    @Override
    public Address getItem(int position) {
        return addressList.get(position);
    }

    /*
        Return an id associated with the specified position in the list, used by the ListView.
    */
    @Override
    public long getItemId(int position) {
        // Ids count down from the list size, so the first row gets the largest id and the last row
        // gets 1; e.g. with 5 items, position 0 maps to 5.
        return addressList.size() - position;
    }

    /*
        Return the layout of how the ListView row should display the data, used by the ListView.
    */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every view set below must be reassigned on each call or stale
        // values from another address would show.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.address_row, parent, false);
        }

        ImageView coinImage = (ImageView) convertView.findViewById(R.id.coinImage);

        try {
            Address address_item = getItem(position);
            if (address_item != null) {
                // An empty image string is skipped before Picasso loads it; a recycled row then
                // gets the layout's placeholder back instead of keeping its previous image.
                if (address_item.getImage() != null && !address_item.getImage().equals("")) {
                    Picasso.with(context).load(address_item.getImage()).into(coinImage);
                } else {
                    Picasso.with(context).cancelRequest(coinImage);
                    coinImage.setImageResource(R.drawable.placeholder_coin);
                }
            }
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }

        TextView address = (TextView) convertView.findViewById(R.id.address);
        ImageView delete = (ImageView) convertView.findViewById(R.id.deleteButton);

        // If the common delate button is clicked display delete buttons in all rows with
        // items, if none are left display the add button.
        if(isEdit){
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal runs inside a Realm write transaction because addressList may be
                    // a Realm-managed list that rejects changes outside one.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // position is captured when the row is bound; the list is refreshed right
                    // after so later clicks use new positions.
                    addressList.remove(position);
                    realm.commitTransaction();
                    realm.close();
                    notifyDataSetChanged();

                    // When the last address is removed, the fragment at MainActivity.addressPos
                    // switches its button back; this cast assumes context is a MainActivity.
                    if(addressList.isEmpty()){
                        // if list is empty reset the button to be add new
                        ((AddressFragment)((MainActivity)context).myPagerAdapter.getFragment(MainActivity.addressPos)).changeButton();
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        address.setText(getItem(position).getAddress());

        TextView dayMonth = (TextView)convertView.findViewById(R.id.dayMonth);
        TextView year = (TextView)convertView.findViewById(R.id.year);

        // Shown as month/day, e.g. month 3 and day 7 give "3/7".
        dayMonth.setText(String.valueOf(getItem(position).getMonth()) + "/" + String.valueOf(getItem(position).getDay()));
        year.setText(String.valueOf(getItem(position).getYear()));

        return convertView;
    }
}
