package com.ralteto.HjzLsd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.Sqlite.BaseDBSQLite;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.Global.MyApplication;
import com.ralteto.HjzLsd.UserLoginActivity.Entity.LoginInfoEntity;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the app's tests: the server stand-in on the manifest's port, waiting for callbacks, a stored login. */
public final class AppHarness {
    public static final String TEACHER = "13800000001", TEACHER2 = "13800000002", PARENT = "13900000001", PASSWORD = "123456";

    private AppHarness() {
    }

    /** Also forgets the database singleton, which would otherwise keep the first test's application and rows. */
    public static StubServer startServer() throws Exception {
        java.lang.reflect.Field db = BaseDBSQLite.class.getDeclaredField("baseDBSQLite");
        db.setAccessible(true);
        db.set(null, null);
        return StubServer.start(8723);
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network callbacks arrive from worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own request (E1) and stores the record of the given school (or the first). */
    public static LoginInfoEntity login(String mobile, String sid) {
        MyApplication app = app();
        Map<String, String> map = Global.fetchWebServiceMap(app);
        map.put("action", "login");
        map.put("loginName", mobile);
        map.put("password", PASSWORD);
        final LoginInfoEntity[] chosen = new LoginInfoEntity[1];
        final boolean[] done = new boolean[1];
        app.fetchWebAPI().getGetEntity(app.InitUrl(app.fetchWebAPI().common), map,
                new APIResponse<List<LoginInfoEntity>>(app) {
                    @Override
                    public void onSuccess(List<LoginInfoEntity> list) {
                        for (LoginInfoEntity e : list)
                            if (chosen[0] == null && (sid == null || sid.equals(e.getSid())))
                                chosen[0] = e;
                    }

                    @Override
                    public void onFinish() {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        app.setLoginInfo(chosen[0]);
        return chosen[0];
    }
}
