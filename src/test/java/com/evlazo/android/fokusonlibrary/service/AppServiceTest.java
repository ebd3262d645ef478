package com.evlazo.android.fokusonlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnRoomDatabase;
import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.model.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Room refuses queries on the main thread, so they run where the app runs them: off it. */
    private <T> T offMainThread(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    private static AppItem app(String id, long opened) {
        AppItem item = new AppItem();
        item.setAppId(id);
        item.setLabel(id);
        item.setNoOfTimesOpened(opened);
        return item;
    }

    @Test
    public void theAppsDatabaseStoresUpdatesAndReturnsAppItems() throws Exception {
        AppService service = new AppService(RuntimeEnvironment.getApplication());
        AppItemDao dao = FokusOnRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).appItemDao();

        offMainThread(() -> { dao.insert(app("com.example.tv", 1)); return null; });
        offMainThread(() -> { dao.updateAppItem(app("com.example.tv", 2)); return null; });
        offMainThread(() -> { dao.insert(app("com.example.radio", 5)); return null; });

        assertEquals(2, (long) offMainThread(() -> service.getAppItem("com.example.tv").getNoOfTimesOpened()));
        assertEquals(2, (int) offMainThread(() -> service.getAllAppItems().size()));
        assertNull(offMainThread(() -> service.getAppItem("com.example.missing")));
    }
}
