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
import io.realm.RealmResults;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AddressCoinAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Static and shared by every AddressCoinAdapter instance; each constructor resets it to false.
     */
    public static boolean isEdit;

    private FragmentActivity context;
    private RealmResults<Address>addressList;
    private LayoutInflater inflater;
    /**
     * Static, so names collected by one adapter stay in the list for later adapters until
     * clearNames is called.
     */
    private static ArrayList<String> coinNames = new ArrayList<String>();

    public AddressCoinAdapter(FragmentActivity context, RealmResults<Address>addressList) {
        this.context = context;
        this.addressList = addressList;

        isEdit = false;

        inflater = LayoutInflater.from(context);

        // Each distinct coin name is recorded once, in the order it first appears in addressList.
        for(int i = 0; i < this.addressList.size(); i++){
            Address item = this.addressList.get(i);
            if(!coinNames.contains(item.getCoinName())){
                coinNames.add(item.getCoinName());
            }
        }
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
        return position;
    }

    /*
        Return the layout of how the ListView row should display the data, used by the ListView.
    */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.address_coin_row, parent, false);
        }

        TextView header = (TextView) convertView.findViewById(R.id.sectionHeader);
        // The row's own header is always hidden, because the sticky list draws headers separately
        // through getHeaderView.
        header.setVisibility(View.GONE);

        ImageView coinImage = (ImageView) convertView.findViewById(R.id.coinImage);

        Address address_item = getItem(position);
        if (address_item != null) {
            // An empty image string is skipped; a recycled row then gets the layout's placeholder
            // back instead of keeping its previous image.
            if (address_item.getImage() != null && !address_item.getImage().equals("")) {
                Picasso.with(context).load(address_item.getImage()).into(coinImage);
            } else {
                Picasso.with(context).cancelRequest(coinImage);
                coinImage.setImageResource(R.drawable.placeholder_coin);
            }
        }

        TextView address = (TextView) convertView.findViewById(R.id.address);

        address.setText(getItem(position).getAddress());

        ImageView delete = (ImageView) convertView.findViewById(R.id.deleteButton);

        // If the common delate button is clicked display delete buttons in all rows with
        // items, if none are left display the add button.
        if(isEdit){
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // The removal runs inside a Realm write transaction, because the results are
                    // Realm-managed.
                    addressList.remove(position);
                    realm.commitTransaction();
                    realm.close();
                    // The collected coin names are cleared after a delete so they no longer
                    // include coins with no addresses left.
                    clearNames();
                    notifyDataSetChanged();

                    // This casts context to MainActivity to reach the address fragment and reset
                    // its button.
                    if(addressList.isEmpty()){
                        // if list is empty reset the button to be add new
                        ((AddressFragment)((MainActivity)context).myPagerAdapter.getFragment(MainActivity.addressPos)).changeButton();
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }
        return convertView;
    };

    public static void clearNames(){
        coinNames.clear();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.coin_header, viewGroup, false);
            holder.text = (TextView) convertView.findViewById(R.id.sectionHeader);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //set header coinName
        String coinName = getItem(position).getCoinName();
        holder.text.setText(coinName);

        return convertView;
    }

    /**
     * Returns the coin name without spaces, limited to 12 characters, read as a base-36 number,
     * so addresses of the same coin share a header.
     */
    @Override
    public long getHeaderId(int position) {
        // A name must contain only letters and digits once spaces are removed, or parseLong throws
        // NumberFormatException; an empty name also throws.
        String coinName = addressList.get(position).getCoinName();
        coinName = coinName.replace(" ", "");

        long headerId = 0;
        // Twelve base-36 digits stay below Long.MAX_VALUE (36^12 is about 4.7e18); thirteen could
        // overflow. Names that share their first 12 characters get the same header.
        if(coinName.length() > 12) {
            headerId = Long.parseLong(coinName.substring(0, 12), Character.MAX_RADIX);
        } else {
            headerId = Long.parseLong(coinName, Character.MAX_RADIX);
        }
        return headerId;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
