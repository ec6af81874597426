/*
 * Feeds a list of Comment objects into a RecyclerView, one row per comment. onCreateViewHolder
 * inflates the comment row layout and caches its two TextViews in a CommentHolder.
 * onBindViewHolder then fills those views with the text and date of the comment at the given
 * position. The list is held by reference, so the item count follows whatever the caller's list
 * holds when the view asks.
 */
package com.garnovan.cootel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.cootel.R;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    private ArrayList<Comment> comments;
    private Comment currentComment;

    public CommentAdapter(ArrayList<Comment> comments, Context context) {
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentHolder commentHolder, int i) {
        // currentComment is overwritten on every bind, so it only reflects the most recently bound
        // row.
        currentComment = comments.get(i);
        commentHolder.commentText.setText(currentComment.getText());
        commentHolder.dateText.setText(currentComment.getDate());
    }

    @Override
    public CommentAdapter.CommentHolder onCreateViewHolder(ViewGroup parent, int type) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comentario_item, parent, false);
        CommentHolder holder = new CommentHolder(view);

        return holder;
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        public TextView commentText;
        public TextView dateText;

        public CommentHolder(View view) {
            super(view);
            // Views are looked up once per holder, so rebinding a recycled row needs no further
            // findViewById calls.
            this.commentText = view.findViewById(R.id.comentario);
            this.dateText = view.findViewById(R.id.fecha);
        }
    }
}
