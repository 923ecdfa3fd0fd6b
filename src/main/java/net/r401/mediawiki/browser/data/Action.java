/*
 * Holds one pending navigation request as a type string plus the values that type uses. The type
 * is "DRAWER", "SEARCH" or "WEB", or empty when the object is new. Each mutator switches the type
 * and sets only its own fields. The object moves between Android components as a Parcelable:
 * writeToParcel writes it, and CREATOR rebuilds it through the Parcel constructor.
 */
package net.r401.mediawiki.browser.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Action implements Parcelable {
    private String type;
    private int searchType;
    private int drawerPosition;
    private String query;

    /**
     * Android looks up this static field by name to recreate instances from a Parcel, and
     * ActionCreator hands each Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new ActionCreator();

    public Action(){
        this.type = "";
        this.searchType = 0;
        this.drawerPosition = 0;
        this.query = "";
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: type, query, searchType,
     * drawerPosition. Reordering either side swaps values.
     */
    public Action(Parcel p) {
        this.type = p.readString();
        this.query = p.readString();
        this.searchType = p.readInt();
        this.drawerPosition = p.readInt();
    }

    public String getType(){
        return this.type;
    }

    /**
     * Leaves searchType and query unchanged, so they still hold values from an earlier search.
     */
    public void openDrawer(int position){
        this.drawerPosition = position;
        this.type = "DRAWER";
    }

    public void showSearch(int searchType, String query){
        this.searchType = searchType;
        this.query = query;
        this.type = "SEARCH";
    }

    public int getSearchType(){
        return this.searchType;
    }

    public String getQuery(){
        return this.query;
    }

    public int getDrawerPosition(){
        return this.drawerPosition;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.query);
        dest.writeInt(this.searchType);
        dest.writeInt(this.drawerPosition);
    }

    /**
     * Only the type changes, so the drawer position, search type and query keep whatever earlier
     * calls stored.
     */
    public void openWeb() {
        this.type = "WEB";
    }
}
