/*
 * Holds the card, title and delete button of one table row, plus a grouping flag. TablesFragment
 * sets the flag on each bind and its delete handler reads it to choose which rows to remove.
 */
package com.dc2.datacollector2.ViewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dc2.datacollector2.R;
import com.google.android.material.card.MaterialCardView;

public class TablesViewHolder extends RecyclerView.ViewHolder {

    private final MaterialCardView cardView;
    private final TextView tableName;
    private final ImageButton deleteAllData;
    /**
     * Recycled holders keep their last value, so it must be set on every bind before any click
     * reads it.
     */
    private boolean isToGroup;

    public TablesViewHolder(@NonNull View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.xCard);
        tableName = itemView.findViewById(R.id.xCardTitle);
        deleteAllData = itemView.findViewById(R.id.mDeleteAllData);
    }

    public TextView getTableName() {
        return tableName;
    }

    public ImageButton getDeleteAllData() {
        return deleteAllData;
    }

    /**
     * The MaterialCardView is returned as its supertype CardView, which is enough for attaching a
     * click listener.
     */
    public CardView getCardView() {
        return cardView;
    }

    public boolean isToGroup() {
        return isToGroup;
    }

    public void setToGroup(boolean toGroup) {
        isToGroup = toGroup;
    }
}
