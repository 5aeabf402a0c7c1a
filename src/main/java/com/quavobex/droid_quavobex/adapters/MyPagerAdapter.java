/*
 * Supplies the pager with five pages, one fragment for each position 0 to 4, and lets other code
 * look up the live fragment for a page. getItem builds a fresh fragment for its position, while
 * instantiateItem, which may instead hand back a fragment the superclass restored, records
 * whatever it returns in a position-keyed table of weak references. getFragment reads that table,
 * so it returns null for a page not yet instantiated or whose fragment has been garbage collected.
 */
package com.quavobex.droid_quavobex.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.quavobex.droid_quavobex.fragments.AddressFragment;
import com.quavobex.droid_quavobex.fragments.HelpFragment;
import com.quavobex.droid_quavobex.fragments.MyAlertDialogFragment;
import com.quavobex.droid_quavobex.fragments.ShiftFragment;
import com.quavobex.droid_quavobex.fragments.TransactionFragment;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Only the length of this array is read, which sets the page count at five; the last entry is
     * a label rather than a class name.
     */
    private String[] tabFragments = { AddressFragment.class.getName(),
            TransactionFragment.class.getName(), ShiftFragment.class.getName(),
            HelpFragment.class.getName(), "Logout Dialog" };
    private Context context;
    private FragmentManager fm;

    public MyPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        this.fm = fragmentManager;
    }

    @Override
    public int getCount() {
        return tabFragments.length;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                AddressFragment addressFragment = new AddressFragment();
                fragmentReferences.put(position, new WeakReference<>(addressFragment));
                return addressFragment;
            case 1:
                TransactionFragment transactionFragment = new TransactionFragment();
                fragmentReferences.put(position, new WeakReference<>(transactionFragment));
                return transactionFragment;
            case 2:
                ShiftFragment shiftFragment = new ShiftFragment();
                fragmentReferences.put(position, new WeakReference<>(shiftFragment));
                return shiftFragment;
            case 3:
                HelpFragment helpFragment = new HelpFragment();
                fragmentReferences.put(position, new WeakReference<>(helpFragment));
                return helpFragment;
            case 4:
                MyAlertDialogFragment myAlertDialogFragment = new MyAlertDialogFragment();
                fragmentReferences.put(position, new WeakReference<>(myAlertDialogFragment));
                return myAlertDialogFragment;
            default:
                ShiftFragment defaultFragment = new ShiftFragment();
                fragmentReferences.put(position, new WeakReference<>(defaultFragment));
                return defaultFragment;
        }
    }

    /**
     * Weak references let a fragment be collected once the fragment manager drops it, so this
     * table never keeps a destroyed page alive; a later put for the same position replaces the old
     * entry.
     */
    private Hashtable<Integer, WeakReference<Fragment>> fragmentReferences = new Hashtable<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so recording it here keeps getFragment pointed at the fragment actually shown.
        fragmentReferences.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    public Fragment getFragment(int key) {
        WeakReference<Fragment> weakReference = fragmentReferences.get(key);
        if (weakReference == null) {
            return null;
        } else {
            return weakReference.get();
        }
    }
}
