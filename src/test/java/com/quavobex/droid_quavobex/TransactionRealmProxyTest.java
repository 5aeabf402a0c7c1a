/*
 * Stores two Transaction objects with one transaction key through copyToRealmOrUpdate and checks
 * the second write updates that row and its linked coins in place. It then checks that a new key
 * adds a row with two coins of its own.
 */
package com.quavobex.droid_quavobex;

import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;

/** How a deposit screen's Transaction is stored: copied once, then updated under the same key. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRealmProxyTest {

    @Test
    public void sameTransactionKeyUpdatesTheRowAndItsCoins() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).schemaVersion(1).build());
        Realm realm = Realm.getDefaultInstance();
        store(realm, transaction("order-1", "deposit", null));
        Transaction received = transaction("order-1", "received", "0.01");
        // Renaming the receive coin checks that linked coins are updated too, not only the
        // transaction row.
        received.getRecCoin().setName("Ether");
        store(realm, received);

        List<Transaction> rows = realm.where(Transaction.class).findAll();
        // Both stores used key "order-1", so one row holds the second copy's values, e.g.
        // depAmount null became "0.01".
        assertEquals(1, rows.size());
        Transaction row = rows.get(0);
        assertEquals("received", row.getCompleteStatus());
        assertEquals("0.01", row.getDepAmout());
        assertEquals("order-1", row.getOrderId());
        assertEquals(BTC_ADDRESS, row.getRetAdd());
        // destTag was never set and reads back as an empty string, not null.
        assertEquals("", row.getDestTag());
        assertEquals(new Date(5000), row.getTimestamp());
        assertEquals("BTC", row.getDepCoin().getSymbol());
        assertEquals("Ether", row.getRecCoin().getName());
        // Two coins, tokens "deporder-1" and "recorder-1", were updated rather than duplicated.
        assertEquals(2, realm.where(Coin.class).findAll().size());

        // Key "tx-2" adds a row and coins "deptx-2" and "rectx-2", so 4 coins; both rows share
        // orderId "order-1", so orderId is not what matches rows.
        store(realm, transaction("tx-2", "complete", "0.01"));
        assertEquals(2, realm.where(Transaction.class).findAll().size());
        assertEquals(4, realm.where(Coin.class).findAll().size());
        assertEquals("complete", realm.where(Transaction.class).equalTo("transaction", "tx-2").findAll().get(0).getCompleteStatus());
    }

    private static final String BTC_ADDRESS = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";

    /** As DepositBody builds it: coins keyed "dep"/"rec" + the transaction key. */
    private static Transaction transaction(String key, String status, String depAmount) {
        Transaction t = new Transaction();
        t.setTransaction(key);
        t.setOrderId("order-1");
        t.setCompleteStatus(status);
        t.setDepAmout(depAmount);
        t.setRetAdd(BTC_ADDRESS);
        t.setTimestamp(new Date(5000));
        t.getDepCoin().setSymbol("BTC");
        // Tokens are built from the key, so transactions with different keys get different coins.
        t.getDepCoin().setToken("dep" + key);
        t.getRecCoin().setSymbol("ETH");
        t.getRecCoin().setToken("rec" + key);
        return t;
    }

    private static void store(Realm realm, Transaction t) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(t);
        realm.commitTransaction();
    }
}
