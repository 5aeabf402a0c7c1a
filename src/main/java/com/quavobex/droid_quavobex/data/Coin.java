package com.quavobex.droid_quavobex.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm-persisted coin as the server lists it (name, symbol, image url, status); also the deposit
 * and receive coins of a Transaction.
 */
@RealmClass
public class Coin extends RealmObject {
    /**
     * Every field stays null until set. parseCoins leaves token null, and
     * CoinRealmProxy.copyOrUpdate with update throws on a null token, so set the token first.
     */
    private String name;
    private String symbol;
    private String image;
    /**
     * As the server reports it; "unavailable" marks a coin that cannot be shifted now.
     */
    private String status;
    /**
     * Primary key: the coin's list index for the coin list, "dep" or "rec" plus the transaction id
     * for a transaction's coins, so each transaction keeps its own two coin rows.
     */
    @PrimaryKey private String token;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getSymbol() {
        return symbol;
    }
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
