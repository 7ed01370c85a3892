/*
 * Holds one nearby store for a list: its id, name, distance, address, phone, a list of services, a
 * map position and a new-icon flag, all set by the constructor. The services list and the LatLng
 * are stored as the same objects that were passed in, and the getters return those same objects.
 */
package jp.co.sellalix.app.model.app.store;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * 近隣店舗リスト
 */
public class StoreItem {

    private String mStoreId;
    private String mName;
    private String mDistance;
    private String mAddress;
    private String mTel;
    /**
     * The constructor and setService store the caller's list itself, so later changes to that list
     * show up in this item.
     */
    private ArrayList<Service> mServices;
    /**
     * A Google Maps LatLng that gives the store position.
     */
    private LatLng mLatLng;
    private boolean mNewIconFlg;

    public StoreItem(String storeId, String name, String distance, String address, String tel,
                     ArrayList<Service> services, LatLng latLng, boolean newIconFlg) {
        mStoreId = storeId;
        mName = name;
        mDistance = distance;
        mAddress = address;
        mTel = tel;
        mServices = services;
        mLatLng = latLng;
        mNewIconFlg = newIconFlg;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDistance() {
        return mDistance;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change this item.
     */
    public ArrayList<Service> getServices() {
        return mServices;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public String getTel() {
        return mTel;
    }

    public boolean isNewIconFlg() {
        return mNewIconFlg;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNewIconFlg(boolean newIconFlg) {
        mNewIconFlg = newIconFlg;
    }

    /**
     * Despite the singular name, this replaces the whole services list with the one given.
     */
    public void setService(ArrayList<Service> services) {
        mServices = services;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

}
