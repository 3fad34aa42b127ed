/*
 * Binds a list of channels to RecyclerView rows. onCreateViewHolder inflates item_channel, and
 * each holder looks up its picture and name views once and handles its own row's clicks.
 * onBindViewHolder fills those views from the channel at the row's position, loading the picture
 * with Glide. A tap goes from the holder's onClick to the listener given to
 * setOnItemClickListener. The adapter keeps the list reference it was given, so it reads whatever
 * that list holds at bind time.
 */
package com.minovo.chalermkrungtv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovo.chalermkrungtv.R;
import com.minovo.chalermkrungtv.model.Channel;

import java.util.ArrayList;

/**
 * The channel list's rows: each the channel's picture and name. A tapped row reports its position.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {
    private Context mContext;
    private ArrayList<Channel> mChannelList;
    /**
     * Null until setOnItemClickListener is called; onClick drops taps while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChannelListAdapter(Context context, ArrayList<Channel> channelList) {
        mContext = context;
        mChannelList = channelList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // The RecyclerView asks only for positions from 0 to getItemCount() - 1, so get stays in
        // range of the same list.
        Channel channel = mChannelList.get(position);
        Glide.with(mContext).load(channel.getChannelPicture()).into(holder.mImgChannelLogo);
        holder.mTxtChannelName.setText(channel.getChannelName());
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImgChannelLogo;
        private TextView mTxtChannelName;

        ChannelViewHolder(View itemView) {
            super(itemView);
            mImgChannelLogo = itemView.findViewById(R.id.img_channel_logo);
            mTxtChannelName = itemView.findViewById(R.id.txt_channel_name);
            // The holder is the click listener, so a recycled holder keeps serving whichever row
            // it is bound to.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The position is read at tap time rather than stored at bind time, so a reused
                // holder reports the row it shows now; while a layout is pending it can be
                // RecyclerView.NO_POSITION, which is passed on as is.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
