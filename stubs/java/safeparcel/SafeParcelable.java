// Stand-in for the bundled SDK's safe-parcelable base class.
package safeparcel;

public abstract class SafeParcelable implements android.os.Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
