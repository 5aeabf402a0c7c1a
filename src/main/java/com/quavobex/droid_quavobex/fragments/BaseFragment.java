package com.quavobex.droid_quavobex.fragments;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavobex.droid_quavobex.data.Coin;

import java.util.ArrayList;

/**
 * Shared base for fragments that take a scanned QR string and fill a coin spinner and an address
 * field from it.
 */
public class BaseFragment extends Fragment {
    //select the scanned coin in the spinner and put the address into the text field
    public void qrCodeResults(String results, Spinner spinner, EditText editText, ArrayList<Coin> coins) {
        //boolean for whether or not the result has a coin prefix
        boolean isQrCode = results.contains(":");
        // A result without ':' carries no coin prefix, so only the address field is filled and the
        // spinner is left alone.
        if (isQrCode) {
            //split the barcode results up by :
            String[] qrCode = results.split(":");
            //verifies that the qr code is valid
            if (qrCode.length >= 2) {
                //grab the deposit code and the address
                String type = qrCode[0].toLowerCase();
                // Only the second piece is used, so for "bitcoin:abc:def" the address is "abc" and
                // anything after a second ':' is dropped.
                String address = qrCode[1];
                // Query parameters such as "?amount=1" are cut off, so "abc?amount=1" becomes
                // "abc".
                if (address.contains("?")) {
                    int index = address.indexOf("?");
                    address = address.substring(0, index);
                }
                //loop through the coin list and check
                for (int i = 0; i < coins.size(); i++) {
                    // These branches have no break, so the loop keeps running after the match. The
                    // generic branch below stops at the first match.
                    if (type.equals("nu") || type.equals("nubits")) {
                        if (coins.get(i).getName().toLowerCase().equals("nubits")) {
                            spinner.setSelection(i);
                            editText.setText(address);
                        }
                    }
                    //ethereum
                    else if (type.equals("ethereum")) {
                        if (coins.get(i).getName().toLowerCase().equals("ether")) {
                            spinner.setSelection(i);
                            editText.setText(address);
                        }
                    }
                    //ethereum classic
                    else if (type.equals("ethereum classic")) {
                        if (coins.get(i).getName().toLowerCase().equals("ether classic")) {
                            spinner.setSelection(i);
                            editText.setText(address);
                        }
                    } else if (coins.get(i).getName().toLowerCase().equals(type.toLowerCase())) {
                        spinner.setSelection(i);
                        editText.setText(address);
                        break;
                    }
                }
            } else {
                // Reached only when the string has a ':' but splits into fewer than two pieces,
                // for example "bitcoin:" with nothing after it.
                Toast.makeText(getActivity(), "Not a valid qr code", Toast.LENGTH_SHORT).show();
            }
        } else {
            //still strip the ? and the end in case
            if (results.contains("?")) {
                int index = results.indexOf("?");
                results = results.substring(0, index);
            }
            // With no prefix the coin cannot be inferred, so the current spinner selection stays
            // as it is.
            editText.setText(results);
        }
    }
}
