/*
 * Runs each cache mode of Entity.load on real requests to the local ApiServer. One counting
 * handler is shared by all loads. load() resets the count and waits for exactly one call, while
 * cacheEventAnsweredSecondsAgo writes an entry of a chosen age directly through DataManager.
 * Stopping ApiServer makes a download fail, which shows which modes fall back to the cache. The
 * tests assert that event 101 is "Neon Night", 102 is "Sunset Sessions" and 999 comes back as an
 * error.
 */
package com.garlenix.android.garlenix.data.dao;

import static com.garlenix.android.garlenix.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlenix.android.garlenix.data.model.EntityModel;
import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.manager.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ApiServer;

/** Entity.load's cache modes, through PartyEventRequest, whose cache entry is entities/entity.cache, and PartiesEventsList. */
@RunWith(RobolectricTestRunner.class)
public class EntityTest {

    private static final String CACHE_PATH = "entities/";
    private static final String CACHE_FILE = "entity.cache";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new test object for each test, so this count starts at 0. It is reset before
     * each awaited load.
     */
    private int handlerCalls;

    /**
     * Progress is ignored; only completed loads are counted.
     */
    private final EventLoadHandler countingHandler = new EventLoadHandler() {
        @Override
        public void onProgressUpdate(Integer[] percentageProgress) {
        }

        @Override
        public void onEntityLoaded(Entity model) {
            handlerCalls++;
        }
    };

    /** Starts loading an event; its handler counts its calls. */
    private PartyEventRequest startLoading(int eventId, Entity.CacheManagement mode, int timeToExpiration) {
        PartyEventRequest request = new PartyEventRequest().setEventId(eventId);
        request.setHandler(countingHandler);
        request.load(context, mode, timeToExpiration);
        return request;
    }

    /** Loads an event and returns the request once its handler was called. */
    private PartyEventRequest load(int eventId, Entity.CacheManagement mode, int timeToExpiration) {
        handlerCalls = 0;
        PartyEventRequest request = startLoading(eventId, mode, timeToExpiration);
        // The condition is exactly one call, so a load that calls the handler twice before the
        // check would time out here.
        waitUntil(mode + " load", () -> handlerCalls == 1);
        return request;
    }

    private static String eventName(PartyEventRequest request) {
        // A failed load is reported by this assertion rather than by a null event further on.
        assertFalse(request.isEntityError());
        return request.getPartyEvent().getEventName();
    }

    private String cachedLine() {
        return DataManager.readLineFromFile(context, CACHE_PATH, CACHE_FILE, "cache");
    }

    /** Caches an event named "Cached Night", answered that many seconds ago. */
    private void cacheEventAnsweredSecondsAgo(int seconds) {
        // seconds * 1000L is a long, so the product cannot overflow int. For 301, the date is
        // 301000 ms before now.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000L));
        // The entry has the stat, event and local_sent_date fields that a downloaded entry has, as
        // the check in the first test shows.
        DataManager.writeTextFile(context, CACHE_PATH, CACHE_FILE,
                "{\"stat\":\"ok\",\"event\":{\"id\":101,\"event_name\":\"Cached Night\"},\"local_sent_date\":\"" + date + "\"}", "cache");
    }

    @Test
    public void defaultDownloadsAMissingEntryStoresItAndThenReadsIt() {
        // The first load finds no entry, downloads, and stores the answer with local_sent_date
        // added.
        assertEquals("Neon Night", eventName(load(101, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM)));
        assertTrue(cachedLine().contains("\"local_sent_date\""));

        ApiServer.stop();
        // With the server stopped, the same name can only come from the stored entry.
        assertEquals("Neon Night", eventName(load(101, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM)));
    }

    @Test
    public void anExpiredOrUnreadableEntryIsDownloadedAgain() {
        // The test takes 301 seconds to be past CACHE_TIME_MEDIUM, so DEFAULT downloads again.
        cacheEventAnsweredSecondsAgo(301);
        assertEquals("Neon Night", eventName(load(101, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM)));

        DataManager.writeTextFile(context, CACHE_PATH, CACHE_FILE, "not a response", "cache");
        assertEquals("Neon Night", eventName(load(101, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM)));
        assertTrue(cachedLine().contains("Neon Night"));
    }

    @Test
    public void aFailedDownloadFallsBackToTheCachedCopy() {
        ApiServer.stop();
        // With no server, DEFAULT falls back to the entry even though it is out of date, and so
        // does ON_DOWNLOAD_FAIL.
        cacheEventAnsweredSecondsAgo(301);
        assertEquals("Cached Night", eventName(load(101, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM)));
        assertEquals("Cached Night", eventName(load(101, Entity.CacheManagement.ON_DOWNLOAD_FAIL, Entity.CACHE_TIME_MEDIUM)));
    }

    @Test
    public void byTimeExpiresOnlyPastTheLimit() {
        ApiServer.stop();
        // With a 60-second limit, an entry 59 seconds old is served. At 61 seconds, with the
        // server down, BY_TIME gives an error instead.
        cacheEventAnsweredSecondsAgo(59);
        assertEquals("Cached Night", eventName(load(101, Entity.CacheManagement.BY_TIME, 60)));

        cacheEventAnsweredSecondsAgo(61);
        assertTrue(load(101, Entity.CacheManagement.BY_TIME, 60).isEntityError());
    }

    @Test
    public void afterAFailedDownloadOnlyAFreshCopyIsUsed() {
        ApiServer.stop();
        // BY_TIME_DOWNLOAD_PREFERENCE tries to download first, and after that fails, it uses the
        // entry only within the limit: 10 s is used, 120 s gives an error.
        cacheEventAnsweredSecondsAgo(10);
        assertEquals("Cached Night", eventName(load(101, Entity.CacheManagement.BY_TIME_DOWNLOAD_PREFERENCE, 60)));

        cacheEventAnsweredSecondsAgo(120);
        assertTrue(load(101, Entity.CacheManagement.BY_TIME_DOWNLOAD_PREFERENCE, 60).isEntityError());
    }

    @Test
    public void storeDownloadStoresWithoutNotifying() {
        // STORE_DOWNLOAD never calls the handler, so the test polls the cache file and then checks
        // that the count is still 0.
        startLoading(102, Entity.CacheManagement.STORE_DOWNLOAD, Entity.CACHE_TIME_MEDIUM);

        waitUntil("the stored download", () -> cachedLine() != null && cachedLine().contains("Sunset Sessions"));
        assertEquals(0, handlerCalls);
    }

    @Test
    public void errorsAndForcedDownloadsAreNeverStored() {
        // The error answer for 999 is not written. The forced download of 101 afterwards leaves
        // the entry empty as well.
        assertTrue(load(999, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM).isEntityError());
        assertNull(cachedLine());

        assertEquals("Neon Night", eventName(load(101, Entity.CacheManagement.FORCE_DONWLOAD, -1)));
        assertNull(cachedLine());
    }

    /** The names of the active events that match pattern (all of them for an empty one), by DEFAULT. */
    private String activeEventNames(String pattern) {
        handlerCalls = 0;
        // An empty pattern selects the plain active list; any other pattern adds it as a filter.
        PartiesEventsList list = new PartiesEventsList().setEventsListType(pattern.isEmpty()
                ? PartiesEventsList.EventsListType.ACTIVE_BY_GPS : PartiesEventsList.EventsListType.ACTIVE_BY_GPS_AND_PATTERN);
        list.setPattern(pattern);
        list.setHandler(countingHandler).load(context, Entity.CacheManagement.DEFAULT, Entity.CACHE_TIME_MEDIUM);
        waitUntil("the events matching " + pattern, () -> handlerCalls == 1);
        // Names are joined with a trailing ';', so "Techno Cave;" means exactly one match.
        StringBuilder names = new StringBuilder();
        for (EntityModel event : list.getEntitiesModels()) {
            names.append(((PartyEvent) event).getEventName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void eachSearchPatternIsCachedApartFromTheActiveEvents() {
        // startsWith allows further active events after the first two. The three loads run back to
        // back by DEFAULT, so the different answers show that each pattern has its own cache
        // entry.
        assertTrue(activeEventNames("").startsWith("Neon Night;Sunset Sessions;"));
        assertEquals("Techno Cave;", activeEventNames("cave"));
        assertEquals("Sunset Sessions;", activeEventNames("sunset"));
    }
}
