/*
 * Holds the views of one data row: two action buttons, an identifier label with its value, and a
 * details view. Each is looked up once when the holder is built, so binding code can reach them
 * without searching the view tree again.
 */
package com.dc2.datacollector2.ViewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dc2.datacollector2.R;

public class DataViewHolder extends RecyclerView.ViewHolder {

    private final ImageButton mDelete;

    private final ImageButton mEdit;

    private final TextView mIdentifierName;

    private final TextView mIdentifier;

    private final View mDetailsView;


    public DataViewHolder(@NonNull View itemView) {
        super(itemView);
        // The delete button uses the same id as the table row's delete button, so both layouts
        // must keep that id.
        mDelete = itemView.findViewById(R.id.mDeleteAllData);
        mEdit = itemView.findViewById(R.id.mEdit);
        mIdentifierName = itemView.findViewById(R.id.textIdentifierField);
        mIdentifier = itemView.findViewById(R.id.textIdentifier);
        mDetailsView = itemView.findViewById(R.id.emptyView);
    }

    public TextView getIdentifierName(){
        return mIdentifierName;
    }

    public TextView getIdentifier() {
        return mIdentifier;
    }

    /**
     * The button is returned as ImageView, its supertype, so callers only get ImageView methods
     * unless they cast.
     */
    public ImageView getDelete() {
        return mDelete;
    }

    public ImageButton getEdit() {
        return mEdit;
    }

    public View getDetailsView() {
        return mDetailsView;
    }
}
