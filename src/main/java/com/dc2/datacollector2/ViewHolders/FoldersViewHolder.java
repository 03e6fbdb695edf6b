/*
 * Keeps a folder card and its title label, looked up once when the holder is built, for the
 * adapter that binds folder rows.
 */
package com.dc2.datacollector2.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dc2.datacollector2.R;
import com.google.android.material.card.MaterialCardView;

public class FoldersViewHolder extends RecyclerView.ViewHolder {

    private final MaterialCardView folderCard;
    private final TextView folderTitle;

    public FoldersViewHolder(@NonNull View itemView) {
        super(itemView);
        // These ids match the ones TablesViewHolder uses, so folder and table rows can share card
        // layouts.
        folderCard = itemView.findViewById(R.id.xCard);
        folderTitle = itemView.findViewById(R.id.xCardTitle);
    }

    public TextView getFolderTitle() {
        return folderTitle;
    }

    public MaterialCardView getFolderCard() {
        return folderCard;
    }
}
