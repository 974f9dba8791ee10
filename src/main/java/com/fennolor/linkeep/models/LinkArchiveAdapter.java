/*
 * Binds a list of LinkArchive entries to card_link cards in a RecyclerView and shows each entry's
 * URL. Each card has four taps: the card opens the URL with ACTION_VIEW, add opens LinkActivity
 * with the URL and archive id, copy puts the URL on the clipboard and shows a Snackbar, and share
 * sends the URL through a chooser. Listeners are attached once per ViewHolder in
 * onCreateViewHolder and look up the item when tapped, so they follow whatever item the holder
 * currently shows. The adapter works on the caller's list directly; the item methods change that
 * list and then send the matching RecyclerView notification.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.linkeep.LinkActivity;
import com.fennolor.linkeep.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

public class LinkArchiveAdapter extends RecyclerView.Adapter<LinkArchiveAdapter.ViewHolder> {

    /**
     * This is the caller's own list, stored by reference, so changes made here and changes made by
     * the caller are shared. The positions RecyclerView reports are indexes into this list.
     */
    public List<LinkArchive> mLinkArchiveList;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first card is
     * created; the click handlers and getContext read it.
     */
    public Context context;

    public LinkArchiveAdapter(List<LinkArchive> linkArchiveList) {
        mLinkArchiveList = linkArchiveList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.card_link, parent, false);
        // Declared final so the anonymous listeners can capture it. Each listener reads
        // getAdapterPosition when tapped rather than a bound position, because a recycled holder
        // later shows a different item.
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three handlers, this block catches only
                // ActivityNotFoundException; any other exception leaves onClick.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            mLinkArchiveList.get(
                                    viewHolder.getAdapterPosition()
                            ).getUrl()
                    ));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // On ActivityNotFoundException the same ACTION_VIEW intent is rebuilt with its
                    // package cleared and started again. A second failure is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            mLinkArchiveList.get(
                                    viewHolder.getAdapterPosition()
                            ).getUrl()
                    ));
                    intent.setPackage(null);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception here, such as an index of -1 from getAdapterPosition, is
                    // logged and no activity starts.
                    LinkArchive linkArchive = mLinkArchiveList.get(viewHolder.getAdapterPosition());
                    Intent intent = new Intent(context, LinkActivity.class);
                    intent.putExtra("link_url", linkArchive.getUrl());
                    intent.putExtra("link_archive_id", linkArchive.getId());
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
                    // The clip is labelled LinkArchiveURL. The Snackbar is anchored on the tapped
                    // view, and its text is forced to white.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("LinkArchiveURL",
                            mLinkArchiveList.get(viewHolder.getAdapterPosition()).getUrl()));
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
                    final int position = viewHolder.getAdapterPosition();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, mLinkArchiveList.get(position).getUrl());
                    intent.setType("text/plain");
                    // createChooser with a null title lets the user pick the receiving app each
                    // time.
                    context.startActivity(Intent.createChooser(intent, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the URL is bound here, because every listener was already attached when the holder
        // was created.
        holder.url.setText(mLinkArchiveList.get(position).getUrl());
    }

    @Override
    public int getItemCount() {
        return mLinkArchiveList.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inserts at position and shifts later items up by one; position may equal the size, which
     * appends. If position is out of range, add throws before the notify, so the list and the view
     * stay matched.
     */
    public void addItem(LinkArchive linkArchive, int position) {
        try {
            mLinkArchiveList.add(position, linkArchive);
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeItem(int position) {
        try {
            mLinkArchiveList.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as addItem, used to put a removed item back at its old index.
     */
    public void restoreItem(LinkArchive linkArchive, int position) {
        try {
            mLinkArchiveList.add(position, linkArchive);
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one item with adjacent swaps: from 1 to 4 swaps (1,2), (2,3), (3,4), leaving it at 4
     * and the old items 2 to 4 at 1 to 3, which is exactly the change notifyItemMoved reports.
     * Equal positions swap nothing.
     */
    public void moveItem(int fromPosition, int toPosition) {
        try {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mLinkArchiveList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mLinkArchiveList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the backing list itself, so callers see later changes made by the adapter.
     */
    public List<LinkArchive> getData() {
        return mLinkArchiveList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        TextView url;
        ImageView add;
        ImageView copy;
        ImageView share;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            url = itemView.findViewById(R.id.text_url);
            add = itemView.findViewById(R.id.button_add);
            copy = itemView.findViewById(R.id.button_copy);
            share = itemView.findViewById(R.id.button_share);
        }
    }
}
