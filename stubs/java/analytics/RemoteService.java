// Stand-in for the bundled measurement SDK's remote service interface.
package analytics;

public interface RemoteService {
    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws android.os.RemoteException;
}
