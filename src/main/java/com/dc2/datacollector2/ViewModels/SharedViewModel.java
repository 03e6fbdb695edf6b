/*
 * Passes state between the form and the list of one screen through LiveData: the id of the row
 * chosen for editing together with its field map, and two boolean flags that signal the list to
 * reload, one after new data and one after an update. Observers receive each new value while their
 * lifecycle is active.
 */
package com.dc2.datacollector2.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Map;

/**
 * Shared by the form and the list of one DataWithListActivity: the row chosen for editing and
 * the flags that ask the list to reload.
 */
public class SharedViewModel extends ViewModel {
    private final MutableLiveData<String> documentId = new MutableLiveData<>();
    private final MutableLiveData<Map<String, Object>> dataWithFieldsMap = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasDataToRefresh = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasUpdateToRefresh = new MutableLiveData<>();

    public LiveData<String> getDocumentId() { return documentId; }
    /**
     * Each setter uses setValue, so it must be called on the main thread; from a background thread
     * LiveData throws.
     */
    public void setDocumentId(String documentId) { this.documentId.setValue(documentId); }

    public LiveData<Map<String, Object>> getDataWithFieldsMap() { return dataWithFieldsMap; }
    public void setDataWithFieldsMap(Map<String, Object> data) { dataWithFieldsMap.setValue(data); }

    public LiveData<Boolean> getHasDataToRefresh() { return hasDataToRefresh; }
    public void setHasDataToRefresh(boolean hasDataToRefresh) { this.hasDataToRefresh.setValue(hasDataToRefresh); }

    public LiveData<Boolean> getHasUpdateToRefresh() { return hasUpdateToRefresh; }
    public void setHasUpdateToRefresh(boolean hasUpdateToRefresh) { this.hasUpdateToRefresh.setValue(hasUpdateToRefresh); }
}
