package cl.electronica.uach.wwfchile.avistamientos;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import webservice.SightingsService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the web-service stand-in runs on a free loopback port and the app's
 * sightings.api.url setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.WorkKeepingJobScheduler.class)
public abstract class AppTest {

    /** Robolectric's JobScheduler drops the work items it is given; this one keeps them. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    static SightingsService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = SightingsService.start(0);
        System.setProperty("sightings.api.url", service.url());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Plays the scheduler's part: hands each enqueued work item to SyncRegService. */
    static List<Intent> runEnqueuedWork() {
        List<Intent> done = new ArrayList<>(WorkKeepingJobScheduler.work);
        WorkKeepingJobScheduler.work.clear();
        for (Intent intent : done) {
            Robolectric.buildService(SyncRegService.class).create().get().onHandleWork(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Creates an account on the service, as CreateAccountActivity does, and returns the reply. */
    static JSONObject createServiceAccount(String mail, String password) {
        return new Connection(new User().getCreateAccountMessage(mail, "Ana", "Soto",
                new Utils().md5(password), 3, "", "app", "Turismo", "Empresa")).doInBackground();
    }

    /** Creates an account on the service and stores it as the logged-in account. */
    static UserAccount storeAccount(String mail, String password) throws Exception {
        JSONObject reply = createServiceAccount(mail, password);
        UserAccount account = new User().getAccountInformation(reply, mail, password);
        new DBHandler(context()).addUserAccount(account);
        return account;
    }
}
