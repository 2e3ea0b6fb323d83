/*
 * Creates the app's DataManager once and puts its own uncaught-exception handler in front of the
 * one already installed. That handler prints the stack trace and then passes the throwable on to
 * the previous handler, so the normal crash handling still runs.
 */
package smart.cabs;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class ServiceProviderApp extends MultiDexApplication {
    private DataManager dataManager;
    ServiceProviderApp app;
    // The handler in place before this app's own, which ends the process
    private Thread.UncaughtExceptionHandler platformHandler;
    public DataManager getDataManager() { return dataManager; }
    @Override
    public void onCreate() {
        // call superclass
        super.onCreate();
        MultiDex.install(this);
        try{
            app = (ServiceProviderApp) getApplicationContext();
            dataManager = new DataMangerImpl(this);
            // The previous handler must be captured before the new one is set; otherwise
            // platformHandler would point at the new handler and it would call itself.
            platformHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {

                    handleUncaughtException(thread, e);
                }
            });
        }catch (Exception e) {
            // Failures are discarded here, which can leave dataManager null for callers of
            // getDataManager.
            e.getMessage();
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    public void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        if (platformHandler != null) {
            platformHandler.uncaughtException(thread, e);
        }

    }
}
