/*
 * Describes one exchange record as a Realm-persisted object. Each record has a string primary key,
 * a deposit and a receive Coin, addresses, a destination tag, amounts and a status kept as
 * strings, a timestamp and an integer token. Every field is read and written through a plain
 * getter and setter pair, with no other logic.
 */
package com.quavobex.droid_quavobex.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class Transaction extends RealmObject {
    /**
     * Realm treats this as the primary key, so its value must be unique among stored Transaction
     * records.
     */
    @PrimaryKey private String transaction;
    /**
     * Set to an empty Coin by the constructor, so a freshly built unmanaged instance returns a
     * non-null coin until a setter replaces it.
     */
    private Coin depCoin;
    private Coin recCoin;
    private String depAddress;
    private String destTag;
    private String recAddress;
    /**
     * Amounts are kept as text, so any comparison or arithmetic on them needs parsing first.
     */
    private String recAmount;
    private String depAmout;
    private String blockChain;
    private String completeStatus;
    /**
     * Stays null until setTimestamp is called.
     */
    private Date timestamp;
    /**
     * Defaults to 0 until set, as for any int field.
     */
    private int token;
    private String orderId;
    private String quotedAmount;
    private String specAmount;
    private String retAdd;

    /**
     * Realm needs a public no-argument constructor. This one also fills both coin fields, so
     * callers can read getDepCoin or getRecCoin on a new record without a null check.
     */
    public Transaction() {
        depCoin = new Coin();
        recCoin = new Coin();
    }

    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public Date getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public String getDestTag() {
        return destTag;
    }
    public void setDestTag(String destTag) {
        this.destTag = destTag;
    }
    public String getQuotedAmount() {
        return quotedAmount;
    }
    public void setQuotedAmount(String quotedAmount) {
        this.quotedAmount = quotedAmount;
    }
    public String getSpecAmount() {
        return specAmount;
    }
    public void setSpecAmount(String specAmount) {
        this.specAmount = specAmount;
    }
    public String getRetAdd() {
        return retAdd;
    }
    public void setRetAdd(String retAdd) {
        this.retAdd = retAdd;
    }
    public String getTransaction() {
        return transaction;
    }
    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public Coin getDepCoin() {
        return depCoin;
    }
    public void setDepCoin(Coin depCoin) {
        this.depCoin = depCoin;
    }
    public Coin getRecCoin() {
        return recCoin;
    }
    public void setRecCoin(Coin recCoin) {
        this.recCoin = recCoin;
    }
    public String getDepAddress() {
        return depAddress;
    }
    public void setDepAddress(String depAddress) {
        this.depAddress = depAddress;
    }
    public String getRecAddress() {
        return recAddress;
    }
    public void setRecAddress(String recAddress) {
        this.recAddress = recAddress;
    }
    public String getRecAmount() {
        return recAmount;
    }
    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }

    public String getDepAmout() {
        return depAmout;
    }
    public void setDepAmout(String depAmout) {
        this.depAmout = depAmout;
    }

    public String getBlockChain() {
        return blockChain;
    }
    public void setBlockChain(String blockChain) {
        this.blockChain = blockChain;
    }
    public String getCompleteStatus() {
        return completeStatus;
    }
    public void setCompleteStatus(String completeStatus) {
        this.completeStatus = completeStatus;
    }
    public int getToken() {
        return token;
    }
    public void setToken(int token) {
        this.token = token;
    }
}
