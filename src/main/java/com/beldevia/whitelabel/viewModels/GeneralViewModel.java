package com.beldevia.whitelabel.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.core.LiveDataManager;
import com.beldevia.whitelabel.core.SingleLiveEvent;
import com.beldevia.whitelabel.core.StorageService;
import com.beldevia.whitelabel.core.UserManager;
import com.beldevia.whitelabel.network.BeldeviaAPI;
import com.google.gson.Gson;

/**
 * The base of the view models that talk to the server: the app's services, a state stream
 * (the States numbers), error messages, and the paging state of a paged list.
 */
public class GeneralViewModel extends ViewModel {
    private final SingleLiveEvent<Integer> state = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> errorMessages = new SingleLiveEvent<>();
    protected final SingleLiveEvent<LiveDataManager> items = new SingleLiveEvent<>();

    protected boolean isLoading;
    protected boolean hasReachedEnd;
    protected int loadingId;
    protected int index;

    public BeldeviaAPI getWebService() {
        return App.Companion.getInstance().getWebService();
    }

    public Gson getGson() {
        return App.Companion.getInstance().getDefaultGson();
    }

    public UserManager getUserManager() {
        return App.Companion.getInstance().getUserManager();
    }

    public StorageService getStorage() {
        return App.Companion.getInstance().getStorage();
    }

    public LiveData<Integer> getState() {
        return state;
    }

    public void setState(int value) {
        state.setValue(value);
    }

    public LiveData<String> getErrorMessages() {
        return errorMessages;
    }

    public void setError(String message) {
        errorMessages.setValue(message);
    }

    public LiveData<LiveDataManager> getItems() {
        return items;
    }

    /**
     * Starts a paged list over: the next load asks for the first page, and answers to earlier
     * requests are dropped.
     */
    public void clear() {
        index = 0;
        loadingId++;
        isLoading = false;
        hasReachedEnd = false;
    }

    public void loadRideHistory(boolean refresh) {
    }
}
