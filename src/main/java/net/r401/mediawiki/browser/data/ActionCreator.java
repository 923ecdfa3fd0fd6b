/*
 * Rebuilds Action objects from a Parcel and allocates Action arrays for Android's Parcelable
 * machinery; the two overridden methods forward to the typed helpers.
 */
package net.r401.mediawiki.browser.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionCreator implements Parcelable.Creator {
    public Action fromParcel(Parcel source){
        return new Action(source);
    }

    public Action[] newActionArray(int size){
        return new Action[size];
    }


    @Override
    public Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newActionArray(size);
    }
}
