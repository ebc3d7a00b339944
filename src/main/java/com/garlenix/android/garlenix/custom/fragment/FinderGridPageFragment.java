/*
 * Shows loaded entities in a grid that supports pull-to-refresh and endless scrolling.
 * onCreateView inflates the layout and runs configureEntityAndAdapter, the subclass hook that
 * supplies the loader, adapter and column count. It then wires the grid and attaches the
 * listeners. A refresh or a scroll near the end calls downloadItems, which asks the
 * EntitiesModelList loader for one page and names this fragment as the handler. onEntityLoaded
 * then moves the loaded models into the adapter. Search patterns go through
 * updateEntitiesListByString, which starts a delayed thread that ends in the runAfterWaitAction
 * hook.
 */
package com.garlenix.android.garlenix.custom.fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.adapter.DefaultDisplayableGridAdapter;
import com.garlenix.android.garlenix.custom.adapter.DisplayableEntity;
import com.garlenix.android.garlenix.custom.adapter.EndlessRecyclerViewScrollListener;
import com.garlenix.android.garlenix.custom.adapter.RecyclerViewClickListener;
import com.garlenix.android.garlenix.data.dao.EntitiesModelList;
import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.data.dao.EventLoadHandler;

/**
 * A fragment showing found entities in a refreshable, endlessly scrolling grid.
 */
public class FinderGridPageFragment extends Fragment implements RecyclerViewClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        EventLoadHandler {

    private CoordinatorLayout coordinatorLayout;

    int rowViewLayout = R.layout.fragment_generic_updatable_recyclerview;
    /**
     * Passed to GridLayoutManager as its span count, so in the default vertical grid it is the
     * number of columns.
     */
    int numOfRows = 1;

    EntitiesModelList findableListDownloadManager;
    private RecyclerView.Adapter foundItemsGridAdapter;

    private String strPattern;
    private String lastFoundPattern = "";

    private RecyclerView gridview;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected GridLayoutManager gridLayoutMgr;

    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * The pending delayed search, kept so that a newer pattern can interrupt it.
     */
    GonnaRunAsyncThread thread = null;

    /**
     * Delay in milliseconds handed to each new GonnaRunAsyncThread.
     */
    int waitingTime = 0;

    /**
     * Waits for its delay, then runs the hook; an interrupt during the wait skips the hook.
     */
    protected class GonnaRunAsyncThread extends Thread {

        int waitingTime = 0;

        public int getWaitingTime() {
            return waitingTime;
        }

        public GonnaRunAsyncThread setWaitingTime(int waitingTime) {
            this.waitingTime = waitingTime;
            return this;
        }

        public void run() {
            try {
                // Object.wait must be called while holding this object's monitor, or it throws
                // IllegalMonitorStateException.
                synchronized (this) {
                    this.wait(getWaitingTime());
                }
                // Runs on this background thread, so overrides that touch views must post back to
                // the UI thread.
                runAfterWaitAction();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void defineRowViewLayout(){
        this.setRowViewLayout(R.layout.fragment_generic_updatable_recyclerview);
    }

    public FinderGridPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Must run before inflation, because the layout id is read on the next line.
        defineRowViewLayout();

        View rootView = inflater.inflate(getRowViewLayout(), container, false);
        gridview = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // May be absent from the layout; displayLoadingError checks for null.
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);

        doCustomConfigurationsWithView(rootView);

        // configureView creates scrollListener and addListeners attaches it, so swapping these two
        // calls would register a null listener.
        configureView();
        addListeners();
        return rootView;
    }

    protected void doCustomConfigurationsWithView(View rootView){}

    @Override
    public void onResume(){
        super.onResume();
        ((FinderActivityBehaviour)this.getActivity()).onResumeFragment(this);
    }

    /**
     * Subclasses override this to set the loader, call setFoundItemsGridAdapter and choose the
     * column count before configureView uses them.
     */
    protected void configureEntityAndAdapter(){
        setFindableListDownloadManager(new EntitiesModelList());
        setNumOfRows(1);
    }

    public interface FinderActivityBehaviour{
        public void onResumeFragment(FinderGridPageFragment f);
    }

    public int getRowViewLayout() {
        return rowViewLayout;
    }

    public void setRowViewLayout(int rowViewLayout) {
        this.rowViewLayout = rowViewLayout;
    }

    public EntitiesModelList getFindableListDownloadManager() {
        return findableListDownloadManager;
    }

    public void setFindableListDownloadManager(EntitiesModelList findableListDownloadManager) {
        this.findableListDownloadManager = findableListDownloadManager;
    }

    public int getNumOfRows() {
        return numOfRows;
    }

    public void setNumOfRows(int numOfRows) {
        this.numOfRows = numOfRows;
    }

    private void configureView(){

        configureEntityAndAdapter();

        gridview.setAdapter(foundItemsGridAdapter);

        gridLayoutMgr = new GridLayoutManager(this.getActivity(), numOfRows);
        gridview.setLayoutManager(gridLayoutMgr);

        // The listener calls onLoadMore with the next page number as the user scrolls toward the
        // end of the grid.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutMgr) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                downloadAndDisplayFoundItems(page);
            }
        };
    }

    private void addListeners(){
        swipeRefreshLayout.setOnRefreshListener(this);
        gridview.addOnScrollListener(scrollListener);
    }

    protected void downloadAndDisplayFoundItems(int page){
        downloadItems(page);
    }

    protected void downloadItems(int page){
        // Reuses the single loader for every page and forces a fresh download with no cache time.
        findableListDownloadManager.setPage(page)
                .setHandler(this)
                .load(getActivity(), Entity.CacheManagement.FORCE_DONWLOAD, Entity.CACHE_TIME_NONE);
    }

    protected void updateEntitiesListByString(String pattern){
        // Stops the spinner first; it is shown again only if a new search actually starts.
        swipeRefreshLayout.setRefreshing(false);

        // Cancels any pending delayed search, so that only the latest pattern fires.
        if (thread != null) thread.interrupt();

        // An empty pattern, or one equal to the last found pattern (for example "rock" typed again
        // after "rock" was found), starts nothing.
        if(pattern.equals("") || pattern.equals(getLastFoundPattern())){
            return;
        }

        // A fresh thread is needed each time because a Thread can be started only once.
        thread = new GonnaRunAsyncThread().setWaitingTime(getWaitingTime());

        swipeRefreshLayout.setRefreshing(true);
        thread.start();
    }

    protected void runAfterWaitAction(){
    }

    @Override
    public void onProgressUpdate(Integer[] percentageProgress) {
    }

    @Override
    public void onEntityLoaded(Entity entity) {
        if(!entity.isEntityError()){
            //updating status of the fragment, displaying the newly loaded entities
            if (getCurrentPage() == 0){
                ((DefaultDisplayableGridAdapter)getFoundItemsGridAdapter()).clear();
            }

            final EntitiesModelList mList = (EntitiesModelList)entity;
            // Popping empties the loaded list while moving each model, cast to DisplayableEntity
            // and passed through treatEntityBeforeAddingIt, into the adapter.
            while (mList.hasMoreEntityModels()) {
                ((DefaultDisplayableGridAdapter) getFoundItemsGridAdapter()).add(treatEntityBeforeAddingIt((DisplayableEntity) mList.popNexEntityModel()));
            }
            getFoundItemsGridAdapter().notifyDataSetChanged();
        }else{
            displayLoadingError(getResources().getText(R.string.error_on_update).toString());
        }

        // Runs after both success and error, so the spinner never stays on after a reply.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Subclass hook for adjusting each entity before display; the default returns it unchanged.
     */
    public DisplayableEntity treatEntityBeforeAddingIt(DisplayableEntity e){
        return e;
    }

    @Override
    public void onRefresh() {
        // Resets the listener's page tracking before page 0 is fetched, so that later scrolls
        // count from the start again.
        scrollListener.reset();
        downloadAndDisplayFoundItems(0);
    }

    @Override
    public void onReciclerViewItemClickListener(View v, int position) {
    }
    
    public RecyclerView.Adapter getFoundItemsGridAdapter() {
        return foundItemsGridAdapter;
    }

    public void setFoundItemsGridAdapter(RecyclerView.Adapter foundItemsGridAdapter) {
        this.foundItemsGridAdapter = foundItemsGridAdapter;
    }

    public String getStrPattern() {
        return strPattern;
    }

    public void setStrPattern(String strPattern) {
        this.strPattern = strPattern;
    }

    public String getLastFoundPattern() {
        return lastFoundPattern;
    }

    public void setLastFoundPattern(String lastFoundPattern) {
        this.lastFoundPattern = lastFoundPattern;
    }

    public int getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(int waitingTime) {
        this.waitingTime = waitingTime;
    }

    protected void displayLoadingError(String errorMsg){
        // A layout without a coordinator shows no error at all.
        if(coordinatorLayout==null){
            return;
        }
        Snackbar snackbar = Snackbar.make(coordinatorLayout, errorMsg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public int getCurrentPage() {
        // Valid only after configureView has created scrollListener.
        return scrollListener.getCurrentPage();
    }
}
