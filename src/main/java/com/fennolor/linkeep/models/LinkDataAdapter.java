/*
 * Binds LinkData entries to card_main cards in a RecyclerView and filters them by a text query.
 * Each card shows the name, an optional description, category and sub category chips, and
 * optionally the URL. Taps open the URL, open LinkActivity for editing, copy or share the URL, or,
 * when filtering is allowed, open FilterActivity for a chip's value. The adapter displays the
 * caller's list and keeps a separate snapshot, mAllLinkDataList, that the filter searches:
 * publishResults refills the shown list from the filter result, while the item methods change the
 * shown list and mirror each change into the snapshot through updateAllLinkDataList.
 */
package com.fennolor.linkeep.models;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.linkeep.FilterActivity;
import com.fennolor.linkeep.LinkActivity;
import com.fennolor.linkeep.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkDataAdapter extends RecyclerView.Adapter<LinkDataAdapter.ViewHolder> implements Filterable {

    /**
     * The shown list is the caller's own list, which publishResults clears and refills in place.
     */
    public List<LinkData> mLinkDataList;
    /**
     * Snapshot of every item, whatever the current query is. It starts as a shallow copy of the
     * constructor's list, and updateAllLinkDataList replaces it rather than changing it in place.
     */
    public List<LinkData> mAllLinkDataList;
    public Context context;
    /**
     * canFilter decides whether the chips get click listeners when a holder is created;
     * hideCategory and showUrl are applied on every bind.
     */
    private boolean canFilter, hideCategory, showUrl;

    public LinkDataAdapter(List<LinkData> linkDataList, boolean canFilter, boolean hideCategory,
                           boolean showUrl) {
        mLinkDataList = linkDataList;
        mAllLinkDataList = new ArrayList<>(linkDataList);
        this.canFilter = canFilter;
        this.hideCategory = hideCategory;
        this.showUrl = showUrl;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.card_main, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null URL makes the tap do nothing. The retry after
                    // ActivityNotFoundException sits inside the outer try, so a second failure is
                    // logged by the outer catch.
                    String url = mLinkDataList.get(viewHolder.getAdapterPosition()).getUrl();
                    if (url != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            intent.setPackage(null);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LinkData linkData = mLinkDataList.get(viewHolder.getAdapterPosition());
                    Intent intent = new Intent(context, LinkActivity.class);
                    intent.putExtra("link_name", linkData.getName());
                    intent.putExtra("link_description", linkData.getDescription());
                    intent.putExtra("link_url", linkData.getUrl());
                    intent.putExtra("link_category", linkData.getCategory());
                    intent.putExtra("link_sub_category", linkData.getSubCategory());
                    intent.putExtra("link_id", linkData.getId());
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("LinkDataURL",
                            mLinkDataList.get(viewHolder.getAdapterPosition()).getUrl()));
                    Snackbar snackbar = Snackbar.make(v, context.getString(R.string.copied),
                            Snackbar.LENGTH_LONG);
                    snackbar.setTextColor(Color.WHITE);
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LinkData linkData = mLinkDataList.get(viewHolder.getAdapterPosition());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The shared text is the URL, then the name, then the description only if
                    // there is one. For example, a link without a description yields two lines,
                    // and a link with one yields three.
                    intent.putExtra(Intent.EXTRA_TEXT, linkData.getUrl() + "\n" + linkData.getName()
                            + (linkData.getDescription() != null ? "\n" + linkData.getDescription() : ""));
                    intent.setType("text/plain");
                    context.startActivity(Intent.createChooser(intent, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Chip category = viewHolder.category;
        // Without canFilter the chips get no listener, so tapping them does nothing through this
        // adapter.
        if (canFilter) {
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int position = viewHolder.getAdapterPosition();
                        Intent intent = new Intent(context, FilterActivity.class);
                        intent.putExtra("link_category", mLinkDataList.get(position).getCategory());
                        // getData is the shown list, which a query may already have narrowed. The
                        // cast requires a Serializable list, and a ClassCastException would be
                        // caught and logged.
                        intent.putExtra("link_list", (Serializable) getData());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        Chip subCategory = viewHolder.subCategory;
        if (canFilter) {
            subCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int position = viewHolder.getAdapterPosition();
                        Intent intent = new Intent(context, FilterActivity.class);
                        // The sub category is sent under the same link_category key, so
                        // FilterActivity receives it as the value to filter by.
                        intent.putExtra("link_category", mLinkDataList.get(position).getSubCategory());
                        intent.putExtra("link_list", (Serializable) getData());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            LinkData linkData = mLinkDataList.get(position);
            holder.name.setText(linkData.getName());
            TextView description = holder.description;
            // Each optional view is set to VISIBLE or GONE on every bind, because a recycled
            // holder keeps the state of the item it showed before.
            if (linkData.getDescription() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(linkData.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
            Chip category = holder.category;
            if (linkData.getCategory() != null) {
                category.setVisibility(View.VISIBLE);
                category.setText(linkData.getCategory());
            } else {
                category.setVisibility(View.GONE);
            }
            Chip subCategory = holder.subCategory;
            if (linkData.getSubCategory() != null) {
                subCategory.setVisibility(View.VISIBLE);
                subCategory.setText(linkData.getSubCategory());
            } else {
                subCategory.setVisibility(View.GONE);
            }
            // This runs after the per-chip choice, so hideCategory hides both chips even when they
            // have values.
            if (hideCategory) {
                category.setVisibility(View.GONE);
                subCategory.setVisibility(View.GONE);
            }
            TextView url = holder.url;
            // When showUrl is false the URL view is left as the layout defines it and its text is
            // not set.
            if (showUrl) {
                url.setVisibility(View.VISIBLE);
                url.setText(linkData.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mLinkDataList.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Every structural change notifies first, then makes the same change in mAllLinkDataList, so
     * filtering starts from the list as it is after the change and keeps the items that a filter
     * hides. An out-of-range position throws, is only logged, and skips both steps.
     */
    public void addItem(LinkData linkData, int position) {
        try {
            mLinkDataList.add(position, linkData);
            notifyItemInserted(position);
            // The anchor is the snapshot element at the same index as the shown position, or null
            // when that index is at or past the snapshot's end. With a snapshot of 3 items,
            // position 3 appends.
            updateAllLinkDataList(null, linkData, position < mAllLinkDataList.size() ? mAllLinkDataList.get(position) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeItem(int position) {
        try {
            LinkData linkData = mLinkDataList.remove(position);
            notifyItemRemoved(position);
            // The removed element is used to take the equal element out of the snapshot.
            updateAllLinkDataList(linkData, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreItem(LinkData linkData, int position) {
        try {
            mLinkDataList.add(position, linkData);
            notifyItemInserted(position);
            updateAllLinkDataList(null, linkData, position < mAllLinkDataList.size() ? mAllLinkDataList.get(position) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adjacent swaps move one item. Example: from 4 to 1 swaps (4,3), (3,2), (2,1); the item ends
     * at 1 and the old items 1 to 3 end at 2 to 4. Afterwards the item moves in the snapshot too,
     * to just before the shown item that now follows it.
     */
    public void moveItem(int fromPosition, int toPosition) {
        try {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mLinkDataList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mLinkDataList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            // After the swaps the item is at toPosition. The element after it in the shown list
            // becomes the anchor, or null, which places the item last in the snapshot, when it
            // moved to the end.
            LinkData moved = mLinkDataList.get(toPosition);
            updateAllLinkDataList(moved, moved, toPosition + 1 < mLinkDataList.size() ? mLinkDataList.get(toPosition + 1) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<LinkData> getData() {
        return mLinkDataList;
    }

    /**
     * Replaces the snapshot with a fresh copy without removed and with added just before before,
     * or last when before is null. The old copy is left as it is for a filter pass still reading
     * it.
     */
    private void updateAllLinkDataList(LinkData removed, LinkData added, LinkData before) {
        try {
            List<LinkData> allLinkDataList = new ArrayList<>(mAllLinkDataList);
            // remove(Object) takes out only the first equal element; when removed is null, as in
            // addItem, only a null element would match.
            allLinkDataList.remove(removed);
            if (added != null)
                allLinkDataList.add(before == null ? allLinkDataList.size() : allLinkDataList.indexOf(before), added);
            mAllLinkDataList = allLinkDataList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        return linkDataFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * publishResults touches the shown list.
     */
    private Filter linkDataFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            try {
                ArrayList<LinkData> filteredLinkDataList = new ArrayList<>();
                // An empty query gives back every snapshot item in snapshot order.
                if (charSequence.toString().isEmpty()) {
                    filteredLinkDataList.addAll(mAllLinkDataList);
                } else {
                    // The query is lowercased and trimmed, but names are only lowercased. For
                    // example, the query " Doc " becomes "doc" and matches the name "My docs".
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (LinkData linkData : mAllLinkDataList) {
                        // The name is checked first and the description only in the else branch,
                        // so an item that matches both is added once.
                        if (linkData.getName().toLowerCase().contains(filterPattern)) {
                            filteredLinkDataList.add(linkData);
                        } else if (linkData.getDescription() != null
                                && linkData.getDescription().toLowerCase().contains(filterPattern)) {
                            filteredLinkDataList.add(linkData);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredLinkDataList;
                return filterResults;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception, such as a null name, yields null. publishResults then throws on it
            // and logs the exception, leaving the shown list unchanged.
            return null;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            try {
                if (filterResults.values != null) {
                    // The list is refilled in place because the caller holds the same object.
                    // notifyDataSetChanged is used because a query can change any number of rows.
                    mLinkDataList.clear();
                    mLinkDataList.addAll((ArrayList<LinkData>) filterResults.values);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the nine card views, looked up once for each inflated card_main.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        TextView name;
        TextView description;
        TextView url;
        ImageView edit;
        ImageView copy;
        ImageView share;
        Chip category;
        Chip subCategory;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            name = itemView.findViewById(R.id.text_name);
            description = itemView.findViewById(R.id.text_description);
            url = itemView.findViewById(R.id.text_url);
            edit = itemView.findViewById(R.id.button_edit);
            copy = itemView.findViewById(R.id.button_copy);
            share = itemView.findViewById(R.id.button_share);
            category = itemView.findViewById(R.id.chip);
            subCategory = itemView.findViewById(R.id.chip2);
        }
    }
}
