/*
 * Feeds a RecyclerView from a list of maps that each describe one file, with an optional header
 * row before the entries and an optional footer row after them, each switched on by a flag.
 * getItemViewType picks the row type from the position and the flags, and onCreateViewHolder
 * inflates the matching layout id given to the constructor. onBindViewHolder maps the position to
 * a list index and shows the two file-name strings from the map. It also shows either the download
 * or the play icon, depending on the download flag. The download, delete and play icons send their
 * own action codes with the entry's index to the List_Interface callback.
 */
package net.elvotro.jinjin.xcop.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.c_interface.List_Interface;
import net.elvotro.jinjin.xcop.common.util.Util;

public class BlackboxVideoFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    private Util mUtil = new Util();
    /**
     * Holds one map per file in display order: entry i sits at position i, or at i + 1 when the
     * header is on. The constructor replaces this empty list with the caller's list, so both refer
     * to one object.
     */
    private ArrayList<HashMap<String,Object>> alTotalList = new ArrayList<>();
    private List_Interface adapterCallback;

    private Boolean isListCheck = false;
    /**
     * Both flags change the row count and the mapping from position to index, so the RecyclerView
     * has to be notified after either one is flipped.
     */
    private Boolean isHeaderCheck = false;
    private Boolean isFooterCheck = false;

    private int listLayoutHeader;
    private int listLayoutItem;
    private int listLayoutFooter;

    /**
     * The layout ids are stored per row type and inflated later. The header and footer ids matter
     * only while their flags are on.
     */
    public BlackboxVideoFileAdapter(int headerLayoutItem, int listLayoutItem, int footerLayoutItem,ArrayList<HashMap<String,Object>> alTmp , List_Interface adapterCallback) {
        this.alTotalList = alTmp;

        this.listLayoutHeader = headerLayoutItem;
        this.listLayoutItem = listLayoutItem;
        this.listLayoutFooter = footerLayoutItem;

        try {
            this.adapterCallback = adapterCallback;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public boolean getListCheck(){
        return isListCheck;
    }
    public void setListCheck(boolean isCheck){
        isListCheck = isCheck;
    }
    public boolean getHeaderCheck(){
        return isHeaderCheck;
    }
    public void setHeaderCheck(boolean isCheck){
        isHeaderCheck = isCheck;
    }

    public boolean getFooterCheck(){
        return isFooterCheck;
    }
    public void setFooterCheck(boolean isCheck){
        this.isFooterCheck = isCheck;
    }


    @Override
    public int getItemCount() {
        return alTotalList.size() + (getHeaderCheck() ? 1 : 0) + (getFooterCheck() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        if (viewType == TYPE_ITEM) {
            // Inflating with attachToRoot false applies the parent's layout params but leaves
            // adding the view to the RecyclerView.
            view = LayoutInflater.from(parent.getContext()).inflate(listLayoutItem, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(listLayoutHeader, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(listLayoutFooter, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            // Only the three values that getItemViewType returns should reach this method; any
            // other type throws.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Header and footer rows show no entry. With the header on, entry i is at position i + 1.
            final int index = position - (getHeaderCheck() ? 1 : 0);
            // Header and footer holders skip the lookup, since their index would be -1 or the list
            // size. For example, with the header on and 4 entries, the footer is at position 5 and
            // would map to index 4.
            HashMap<String, Object> hmItem= holder instanceof ItemViewHolder ? alTotalList.get(index) : null;

            if(holder instanceof ItemViewHolder)
            {
                final ItemViewHolder itemViewHolderView = (ItemViewHolder) holder;

                // Each entry is read by exact key: the two names under Filename1 and Filename2,
                // and the download flag under Down_YN.
                String Filename1 = mUtil.null2string(hmItem.get("Filename1"));
                String Filename2 = mUtil.null2string(hmItem.get("Filename2"));
                String downYN = mUtil.null2string(hmItem.get("Down_YN"));

                itemViewHolderView.tvRowBodyTitle.setText(Filename1);
                itemViewHolderView.tvRowBodyDesc.setText(Filename2);
                // Only the exact value "N" shows the download icon and hides the play icon; any
                // other value swaps them. A row therefore never shows both icons.
                if(downYN.equals("N")){
                    itemViewHolderView.ivRowBody_Down.setVisibility(View.VISIBLE);
                    itemViewHolderView.ivRowBody_Play.setVisibility(View.GONE);
                }else
                {
                    itemViewHolderView.ivRowBody_Down.setVisibility(View.GONE);
                    itemViewHolderView.ivRowBody_Play.setVisibility(View.VISIBLE);
                }
                // The delete icon is enabled on every bind, so a recycled row starts enabled
                // whatever state it was left in.
                itemViewHolderView.ivRowBody_Del.setEnabled(true);
                // Each button stores the entry's bind-time index as its tag and reads it at click
                // time. The callback gets action code 1 for download, 2 for delete and 3 for play,
                // with that index.
                itemViewHolderView.ivRowBody_Down.setTag(index);
                // Each bind sets a new listener, which replaces the one left from the row's
                // earlier entry. The listener's tag field only holds the last value read.
                itemViewHolderView.ivRowBody_Down.setOnClickListener(new View.OnClickListener() {
                    int tag = 0;
                    @Override
                    public void onClick(View v) {
                        //postion번째
                        tag = (int) v.getTag();
                        adapterCallback.onCallAction(1, tag);
                    }
                });

                itemViewHolderView.ivRowBody_Del.setTag(index);
                itemViewHolderView.ivRowBody_Del.setOnClickListener(new View.OnClickListener() {
                    int tag = 0;
                    @Override
                    public void onClick(View v) {
                        //postion번째
                        tag = (int) v.getTag();
                        adapterCallback.onCallAction(2, tag);
                    }
                });

                itemViewHolderView.ivRowBody_Play.setTag(index);
                itemViewHolderView.ivRowBody_Play.setOnClickListener(new View.OnClickListener() {
                    int tag = 0;
                    @Override
                    public void onClick(View v) {
                        //postion번째
                        tag = (int) v.getTag();
                        adapterCallback.onCallAction(3, tag);
                    }
                });

                // The row body gets an index tag but no click listener here.
                itemViewHolderView.llRowBody.setTag(index);
            }else if(holder instanceof HeaderViewHolder)
            {
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            }else if(holder instanceof FooterViewHolder)
            {
                final FooterViewHolder footerHolder = (FooterViewHolder) holder;

            }
            // The whole map is an entry row's item view tag, so code holding a view can get at the entry.
            holder.itemView.setTag(hmItem);
        } catch (Exception e) {
            // An exception during binding, such as an index outside the list, is printed here. The
            // row then keeps what it showed before.
            e.printStackTrace();
        }
    }

    /**
     * The header test comes first. With only the footer on and no entries, the count is 1 and
     * position 0 is the footer. With both flags on and no entries, positions 0 and 1 are the
     * header and the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // With both flags on and 5 entries, position 0 is the header, 6 is the footer and 1 to 5
        // are items.
        return getHeaderCheck() && position == 0 ? TYPE_HEADER : getFooterCheck() && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }



    /**
     * Header rows bind nothing, so the header layout shows exactly as it was inflated.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFooterTitle;
        public ImageView ivFooterAdd;
        public LinearLayout llFooterProgress;
        public LinearLayout llFooterBody;
        public LinearLayout llFooterRoot;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind reuses them. If a
     * lookup or cast fails, the error is printed and the fields not yet set stay null.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llRowRoot;
        public LinearLayout llRowBody;

        public TextView tvRowBodyTitle;
        public TextView tvRowBodyDesc;
        public TextView rowBodyDate;

        public ImageView ivRowBody_Icon;
        public ImageView ivRowBody_Del;
        public ImageView ivRowBody_Down;
        public ImageView ivRowBody_Play;

        public ItemViewHolder(View itemView) {
            super(itemView);
            try {
                llRowRoot = (LinearLayout) itemView.findViewById(R.id.llRowRoot);
                llRowBody = (LinearLayout) itemView.findViewById(R.id.llRowBody);

                ivRowBody_Icon = (ImageView) itemView.findViewById(R.id.ivRowBody_Icon);

                tvRowBodyTitle = (TextView) itemView.findViewById(R.id.tvRowBody_Title);
                tvRowBodyDesc = (TextView) itemView.findViewById(R.id.tvRowBody_Desc);

                ivRowBody_Play = (ImageView) itemView.findViewById(R.id.ivRowBody_Play);
                ivRowBody_Del = (ImageView) itemView.findViewById(R.id.ivRowBody_Del);
                ivRowBody_Down = (ImageView) itemView.findViewById(R.id.ivRowBody_Down);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
