/*
 * Base for list screens that ask the subclass to loadMore when the RecyclerView with id
 * recycler_view gets close to its last item. Loading is tried on a downward scroll, when the
 * fragment becomes visible to the user, on restart with an empty list, and whenever the network
 * reconnects as type 1 or 2. checkLoad compares the item count minus a fixed threshold against the
 * last visible position. Every path reads the linear layout manager captured in onViewCreated.
 */
package com.beldevia.whitelabel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.viewModels.NetworkLiveData;

public abstract class InfiniteScrollingFragment extends AppFragment {

    /**
     * Number of items left before the end that triggers loading; with 20 items, loadMore fires
     * once position 15 is visible.
     */
    private final int DEFAULT_THRESHOLD = 5;
    private ScrollListener scrollListener;
    private LinearLayoutManager linearlayoutManager;
    private boolean visibleInParent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollListener = new ScrollListener();
        // Observed with the fragment as owner. Connection types 1 and 2 both call loadMore, and
        // the log text labels them; other types and disconnects only log or do nothing.
        NetworkLiveData networkLiveData = new NetworkLiveData(getContext());
        networkLiveData.observe(this, connection -> {
            if (connection.getIsConnected()) {
                switch (connection.getType()) {
                    case 1:
                        loadMore();
                        Log.i("Network", String.format("Wifi turned ON"));
                        break;
                    case 2:
                        Log.i("Network", String.format("Mobile data turned ON"));
                        loadMore();
                        break;
                }
            } else {
                Log.i("Network", String.format("Connection turned OFF"));
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Stays null for any other layout manager, and checkLoad dereferences it without a check,
        // so subclasses must use a LinearLayoutManager.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearlayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        recyclerView.addOnScrollListener(scrollListener);
        // Only a top-level fragment already marked visible loads here; otherwise
        // setUserVisibleHint starts the first load.
        if (getParentFragment() == null && visibleInParent) {
            checkLoad(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped with the view hierarchy, which is why setUserVisibleHint checks
        // recyclerView for null.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = null;
        linearlayoutManager = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded even before the view exists so that onViewCreated can act on it later.
        visibleInParent = isVisibleToUser;
        if (isVisibleToUser && recyclerView != null) {
            checkLoad(false);
        }
    }


    protected void checkLoad(boolean useRecyclerView) {
        if (linearlayoutManager.getItemCount() - DEFAULT_THRESHOLD <= linearlayoutManager.findLastVisibleItemPosition()) {
            // While scrolling, defer loading to the next frame
            if (useRecyclerView) recyclerView.post(() -> loadMore());
            else loadMore();
        }
    }

    /**
     * Hook for subclasses, called on every scroll event before the load check, including upward
     * scrolls.
     */
    protected void onScroll(RecyclerView view, int dx, int dy) {
    }

    protected abstract void loadMore();

    @Override
    public void onRestart() {
        super.onRestart();
        // An empty list on restart triggers a load.
        if (linearlayoutManager != null && linearlayoutManager.getItemCount() == 0) checkLoad(false);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            onScroll(view, dx, dy);
            // Upward or purely horizontal scrolls (dy of zero or less) never trigger loading.
            if (dy <= 0) return;
            checkLoad(true);
        }
    }

}
