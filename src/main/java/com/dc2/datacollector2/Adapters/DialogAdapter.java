/*
 * Shows each entry of a string-keyed map as one RecyclerView row. Each row is inflated from the
 * dialog_field layout and filled with the upper-cased key and the value's text.
 */
package com.dc2.datacollector2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dc2.datacollector2.R;

import java.util.Map;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's map reference, so later changes to that map reach the
     * rows only after the adapter is notified.
     */
    private final Map<String, Object> dataFields;

    public DialogAdapter(Map<String, Object> dataFields){
        this.dataFields  = dataFields;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself; parent is passed
        // only so the layout params resolve.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_field, parent, false);
        return new ViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Row order follows the map's iteration order, because position indexes a fresh array of
        // the keys. With a LinkedHashMap holding a then b, position 1 shows "B".
        holder.fieldName.setText(dataFields.keySet().toArray()[position].toString().toUpperCase());
        // String.valueOf turns a null value into the text "null".
        holder.fieldValue.setText(String.valueOf(dataFields.get(dataFields.keySet().toArray()[position].toString())));
    }

    @Override
    public int getItemCount() {
        return dataFields.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView fieldName, fieldValue;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            fieldName = itemView.findViewById(R.id.headerName);
            fieldValue = itemView.findViewById(R.id.fieldValue);

        }
    }
}
