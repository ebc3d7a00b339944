/*
 * Loads one API resource from the network or from a file cache and hands the result to an
 * EventLoadHandler. A caller sets the request fields (URL path, method, parameters, cache folder
 * and key) and then calls load. load adds the page parameter and picks download or cache as the
 * first source according to the CacheManagement policy. Each response, whether it arrives through
 * the inner download handler or is read from the cache, either goes through
 * manageResponseByCacheManagement, which may switch policy and fetch from the other source, or
 * goes straight to loadResponse. loadResponse records the response and the error flag, writes the
 * response to the cache when allowed, and calls doSpecificLoading, which subclasses override to
 * parse JSON before the handler is notified.
 */
package com.garlenix.android.garlenix.data.dao;

import android.content.Context;
import android.util.Log;

import com.garlenix.android.garlenix.manager.api.APICommunication;
import com.garlenix.android.garlenix.manager.api.APICommunicationHandler;
import com.garlenix.android.garlenix.manager.api.APIErrorResponse;
import com.garlenix.android.garlenix.manager.api.APIResponse;
import com.garlenix.android.garlenix.util.Util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Entity {
    private static final String TAG = "Entity";

    public enum EntityType {DEFAULT_ENTITY, FEEDBACK_MESSAGE, PARTIES_EVT_LIST,
                             PAYMENT_INFO, EVENT, POST_PAYMENT, CONTACTS_LIST,
                             EVNT_ORGS_LIST, MEDIA_LIST, OWN_USR_PROFILE,
                             USR_PROFILE, ALTER_FRIENDSHIP_STATUS_REQ, MODIFY_PWD_REQ,
                            EDIT_PROFILE_REQ, MEDIA_RESOURCE_LIKE_REQ, EVNT_ORG_PROFILE,
                            I_LIKED_MEDIA, PUBLISH_MEDIA_TAG, REMOVE_MEDIA_TAG,
                            GET_MEDIA_TAGS, EXISTS_EMAIL, UPDATE_NOTIFICATIONS_TOKEN,
                            CHAT_GET_LIST, SEND_CHAT_MESSAGE, UNIVERSITIES_FINDER,
                            UNIVERSITY_CREATE, CONTACTS_FINDER}

    /**
     * Decides the first source in manageLoadByCacheManagement and what
     * manageResponseByCacheManagement does with each response. DEFAULT and
     * BY_TIME_DOWNLOAD_PREFERENCE can switch the field to ON_DOWNLOAD_FAIL or FORCE_UPDATED_CACHE
     * during a load, so after a load the value may differ from the one passed in.
     */
    public enum CacheManagement {FORCE_DONWLOAD, FORCE_UPDATED_CACHE, DEFAULT, ON_DOWNLOAD_FAIL, BY_TIME,
                                BY_TIME_DOWNLOAD_PREFERENCE, STORE_DOWNLOAD}
    public static final String CACHE_FORMAT = ".cache";


    /**
     * Expiry limits are in seconds, because isExpiredResponse measures in TimeUnit.SECONDS. With
     * CACHE_TIME_NONE, any gap of zero or more seconds counts as expired.
     */
    public static final int CACHE_TIME_NONE = -1;
    public static final int CACHE_TIME_TINY = 30;
    public static final int CACHE_TIME_SHORT = 60;
    public static final int CACHE_TIME_MEDIUM = 300;
    public static final int CACHE_TIME_LONG = 600;

    private int page;

    /**
     * These request settings are passed unchanged to APICommunication.doAndManageCommunication on
     * every download.
     */
    APICommunication.CommunicationType commType = APICommunication.CommunicationType.POST;
    List<AbstractMap.SimpleEntry<String, String>> postParameters = null;
    List<AbstractMap.SimpleEntry<String, String>> forcedGetParameters = null;
    boolean securizeChannel = false;
    boolean requiresSessionParams = false;
    boolean manageRefresh = true;
    APICommunication.AuthorizationType authorizationType = APICommunication.AuthorizationType.BEARER;

    /**
     * When true, the next response, downloaded or cached, goes through
     * manageResponseByCacheManagement; when false, it goes straight to loadResponse. The policy
     * step clears it, so a chain of fetches ends after its fallback.
     */
    boolean requiredCacheManagement = true;

    private boolean entityError;

    private EntityType entityType;

    CacheManagement cacheManagement = CacheManagement.DEFAULT;
    /**
     * Number of seconds a cached response stays fresh. It is boxed, so a null value throws when
     * isExpiredResponse unboxes it.
     */
    protected Integer timeToExpiration = CACHE_TIME_MEDIUM;

    Context activity;

    protected APIResponse response;

    /**
     * The folder and key together name the one cache file this entity reads and writes, so
     * entities that keep these defaults share the same file.
     */
    private String entityCachePathLocation = "entities/";
    private String entityIdCacheKey = "entity";

    private boolean paginable = false;

    private String entityMainNode = "entity";


    public int getPage() {
        return page;
    }

    public Entity setPage(int page) {
        this.page = page;

        return this;
    }

    public boolean isPaginable() {
        return paginable;
    }

    protected void setPaginable(boolean paginable) {
        this.paginable = paginable;
    }

    protected void setEntityMainNode(String entityMainNode) {
        this.entityMainNode = entityMainNode;
    }

    protected String getEntityMainNode() {
        return entityMainNode;
    }

    private String jsonEntityName;
    private String jsonEntityPlural;

    protected String urlPath = "";
    /**
     * No-op default, so a load without setHandler can still call onEntityLoaded and
     * onProgressUpdate.
     */
    protected EventLoadHandler handler = new EventLoadHandler() {
        @Override
        public void onProgressUpdate(Integer[] percentageProgress) {

        }

        @Override
        public void onEntityLoaded(Entity model) {

        }

    };

    public Entity() {
        setEntityType(EntityType.DEFAULT_ENTITY);
    }

    /**
     * Stores the policy, limit and context for the later callbacks, then adds the page parameter
     * before choosing the first source. Returns this so calls can be chained.
     */
    public Entity load(Context activity, CacheManagement cacheManagement, Integer timeToExpiration) {
        this.cacheManagement = cacheManagement;
        this.timeToExpiration = timeToExpiration;
        this.activity = activity;

        managePagination();

        manageLoadByCacheManagement();

        return this;
    }

    // Replaces any existing "page" GET parameter with the current page
    protected void managePagination() {
        if (isPaginable()) {

            // Only the first "page" entry is removed, and the loop breaks right after remove so it
            // never reads the shifted indices. The list given to setForcedGetParameters is changed
            // in place; with page 3 it ends with ("page", "3").
            if (forcedGetParameters != null) {
                for (int i = 0; i < forcedGetParameters.size(); i++) {
                    AbstractMap.SimpleEntry<String, String> param = forcedGetParameters.get(i);
                    if (param.getKey().equals("page")) {
                        forcedGetParameters.remove(i);
                        break;
                    }
                }
            } else {
                // A null list is replaced with a new one so the page can always be appended.
                forcedGetParameters = new ArrayList<>();
            }

            forcedGetParameters.add(new AbstractMap.SimpleEntry<>("page", Integer.toString(getPage())));
        }
    }


    /**
     * Chooses the first source and whether its response must go through the policy step. DEFAULT
     * and BY_TIME read the cache first; the others download first. FORCE_DONWLOAD turns the policy
     * step off, so its download is loaded directly and manageCacheStorage never stores it.
     */
    public void manageLoadByCacheManagement() {
        switch (cacheManagement) {
            case FORCE_DONWLOAD:
                requiredCacheManagement = false;

                loadResourceByDownload();
                break;
            case DEFAULT:
                requiredCacheManagement = true;

                loadResourceByCache();
                break;
            case ON_DOWNLOAD_FAIL:
                requiredCacheManagement = true;

                loadResourceByDownload();
                break;
            case BY_TIME:
                requiredCacheManagement = true;

                loadResourceByCache();
                break;
            case STORE_DOWNLOAD:
                requiredCacheManagement = true;

                loadResourceByDownload();
                break;
            case BY_TIME_DOWNLOAD_PREFERENCE:
                requiredCacheManagement = true;

                loadResourceByDownload();
                break;
            // Only FORCE_UPDATED_CACHE reaches this branch, since every other value has its own
            // case. Passed in directly, it downloads and loads the result without a freshness
            // check.
            default:
                requiredCacheManagement = false;

                loadResourceByDownload();
                break;

        }
    }

    /**
     * Creates a new APICommunication on each call. Its result comes back through
     * handleEntityDownloadCommunication.setResponse.
     */
    protected void loadResourceByDownload() {
        String communicationFullUrl = APICommunication.getAPIUrl(urlPath);
        APICommunication apiCommunication = new APICommunication(activity).setCommunicationHandler(new handleEntityDownloadCommunication());
        apiCommunication.doAndManageCommunication(communicationFullUrl, commType, postParameters, forcedGetParameters, securizeChannel, requiresSessionParams, manageRefresh, authorizationType);
    }

    protected void loadResourceByCache() {

        // Under the DEFAULT policy, an ERROR-typed result from this read triggers a download.
        APIResponse cacheApiResponse = APIResponse.loadAPIResponseFromCache(activity, entityCachePathLocation, entityIdCacheKey);

        if (requiredCacheManagement) {
            manageResponseByCacheManagement(cacheApiResponse);
        } else {
            loadResponse(cacheApiResponse);
        }
    }

    public String getUrlPath() {
        return urlPath;
    }

    public APIResponse getResponse() {
        return response;
    }

    public EventLoadHandler getHandler() {
        return handler;
    }

    public boolean isEntityError() {
        return entityError;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }


    /**
     * Expired means strictly greater than the limit. With CACHE_TIME_MEDIUM, a gap of 300 seconds
     * reported by Util.getDateDiff between the communication date and now is still fresh, and 301
     * is expired.
     */
    private boolean isExpiredResponse(APIResponse response, int timeToExpiration) {
        return Util.getDateDiff(response.getCommunicationDate(), Calendar.getInstance(), TimeUnit.SECONDS) > timeToExpiration;
    }

    /**
     * Applies the policy to one response and may fetch from the other source. It first clears
     * requiredCacheManagement, so the follow-up response is loaded directly unless a case sets the
     * flag again; this limits a load to at most three fetches.
     */
    protected void manageResponseByCacheManagement(APIResponse response) {
        requiredCacheManagement = false;
        Log.d(TAG, getUrlPath() + ", " + commType);
        switch (cacheManagement) {
            case FORCE_DONWLOAD:
                Log.d(TAG, "FORCE_DONWLOAD");

                loadResponse(response);

                break;
            case DEFAULT:

                Log.d(TAG, "DEFAULT");
                // An ERROR-typed cache entry triggers a plain download. An expired entry triggers
                // a download whose failure falls back to that same cache file under
                // ON_DOWNLOAD_FAIL. For example, with the 300-second default, a 400-second-old
                // entry leads to a download, and if the download fails the old entry is loaded
                // anyway.
                if (response.getType().equals(APIResponse.ResponseType.ERROR)) {
                    loadResourceByDownload();
                } else {
                    if (isExpiredResponse(response, timeToExpiration)) {
                        cacheManagement = CacheManagement.ON_DOWNLOAD_FAIL;
                        requiredCacheManagement = true;

                        loadResourceByDownload();
                    } else {
                        loadResponse(response);
                    }
                }
                break;
            case ON_DOWNLOAD_FAIL:

                Log.d(TAG, "ON_DOWNLOAD_FAIL");
                // After a failed download, the cache is read with the policy step off, so the
                // cached copy is loaded whatever its age or type.
                if (response.getType().equals(APIResponse.ResponseType.ERROR)) {
                    loadResourceByCache();
                } else {
                    loadResponse(response);
                }

                break;
            case BY_TIME:

                Log.d(TAG, "BY_TIME");
                // Only age is checked here, not the response type. An expired entry is replaced by
                // a download that is loaded directly even if it fails.
                if (isExpiredResponse(response, timeToExpiration)) {
                    loadResourceByDownload();
                } else {
                    loadResponse(response);
                }

                break;
            case STORE_DOWNLOAD:

                Log.d(TAG, "STORE_DOWNLOAD");

                // Stores a successful download but never calls loadResponse, so response keeps its
                // earlier value and the handler is not notified.
                setEntityError(response.getType().equals(APIResponse.ResponseType.ERROR));
                manageCacheStorage(response);

                break;
            case BY_TIME_DOWNLOAD_PREFERENCE:

                Log.d(TAG, "BY_TIME_DOWNLOAD_PREFERENCE");
                if (response.getType().equals(APIResponse.ResponseType.ERROR)) {
                    // A failed download falls back to the cached copy, but only while it is fresh.
                    cacheManagement = CacheManagement.FORCE_UPDATED_CACHE;
                    requiredCacheManagement = true;

                    loadResourceByCache();
                } else {
                    loadResponse(response);
                }

                break;
            case FORCE_UPDATED_CACHE:

                Log.d(TAG, "FORCE_UPDATED_CACHE");
                // A stale cache entry is turned into a new error response, so the handler sees a
                // failure rather than outdated data.
                if (isExpiredResponse(response, timeToExpiration)) {
                    loadResponse(new APIErrorResponse(null, Calendar.getInstance()));
                } else {
                    loadResponse(response);
                }

                break;
            default:

                loadResponse(response);

                break;
        }
    }



    /**
     * Every path ends here. The error flag must be set first because manageCacheStorage and
     * doSpecificLoading both read it. A successful response is written back to the cache even when
     * it was read from the cache.
     */
    protected void loadResponse(APIResponse response) {
        this.response = response;

        setEntityError(response.getType().equals(APIResponse.ResponseType.ERROR));
        manageCacheStorage(response);

        doSpecificLoading();
    }

    protected void manageCacheStorage(APIResponse response) {
        // Error responses are never stored, so a failure cannot replace a good cached copy.
        // FORCE_DONWLOAD loads never write the cache.
        if (!isEntityError() && cacheManagement != CacheManagement.FORCE_DONWLOAD) {
            response.saveInFileSystemAsCache(activity, entityCachePathLocation, entityIdCacheKey);
        }
    }

    /**
     * Subclasses in this package parse the response first and then call this method, so the
     * handler runs after parsing.
     */
    protected void doSpecificLoading() {
        handler.onEntityLoaded(this);
    }

    public Entity setHandler(EventLoadHandler handler) {
        this.handler = handler;

        return this;
    }

    protected void setEntityError(boolean entityError) {
        this.entityError = entityError;
    }

    public void setCommType(APICommunication.CommunicationType commType) {
        this.commType = commType;
    }

    public void setPostParameters(List<AbstractMap.SimpleEntry<String, String>> postParameters) {
        this.postParameters = postParameters;
    }

    public void setForcedGetParameters(List<AbstractMap.SimpleEntry<String, String>> forcedGetParameters) {
        this.forcedGetParameters = forcedGetParameters;
    }

    public void setSecurizeChannel(boolean securizeChannel) {
        this.securizeChannel = securizeChannel;
    }

    public void setRequiresSessionParams(boolean requiresSessionParams) {
        this.requiresSessionParams = requiresSessionParams;
    }

    public void setAuthorizationType(APICommunication.AuthorizationType authorizationType) {
        this.authorizationType = authorizationType;
    }

    public void setResponse(APIResponse response) {
        this.response = response;
    }

    protected String getJsonEntityName() {
        return jsonEntityName;
    }

    protected String getJsonEntityPlural() {
        return jsonEntityPlural;
    }

    protected void setJsonEntityName(String jsonEntityName) {
        this.jsonEntityName = jsonEntityName;
    }

    protected void setJsonEntityPlural(String jsonEntityPlural) {
        this.jsonEntityPlural = jsonEntityPlural;
    }

    public void setEntityCachePathLocation(String entityCachePathLocation) {
        this.entityCachePathLocation = entityCachePathLocation;
    }

    public void setEntityIdCacheKey(String entityIdCacheKey) {
        this.entityIdCacheKey = entityIdCacheKey;
    }

    public String getEntityCachePathLocation() {
        return entityCachePathLocation;
    }

    public String getEntityIdCacheKey() {
        return entityIdCacheKey;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public void flushAllCache() {

    }

    /**
     * Receives each download result and routes it the way loadResourceByCache does: through the
     * policy step while requiredCacheManagement is set, otherwise straight to loadResponse.
     * Progress updates go directly to the current handler.
     */
    private class handleEntityDownloadCommunication implements APICommunicationHandler {

        @Override
        public void setResponse(APIResponse response) {

            if (requiredCacheManagement) {
                manageResponseByCacheManagement(response);
            } else {
                loadResponse(response);
            }

        }

        @Override
        public void onProgressUpdate(Integer[] progress) {
            handler.onProgressUpdate(progress);
        }
    }


}
