/*
 * Feeds a RecyclerView from a list of strings, with an optional header row before the entries and
 * an optional footer row after them, each switched on by a flag. getItemViewType picks the header,
 * item or footer type from the position and the flags, and onCreateViewHolder inflates the layout
 * id the constructor gave for that type. onBindViewHolder maps the position back to a list index,
 * shows up to 10 characters of the string and hides the delete icon. A tap on the row body sends
 * action code 1 with the entry's index to the List_Interface callback.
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

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.c_interface.List_Interface;
import net.elvotro.jinjin.xcop.common.util.Util;

public class BlackboxVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    private Util mUtil = new Util();
    /**
     * Holds the entries in display order: entry i sits at position i, or at i + 1 when the header
     * is on. The constructor replaces this empty list with the caller's own list, so both refer to
     * one object.
     */
    private ArrayList<String> alTotalList = new ArrayList<>();
    private List_Interface adapterCallback;

    private Boolean isListCheck = false;
    /**
     * The header and footer flags change both the row count and the mapping from position to
     * index, so the RecyclerView has to be notified after one is flipped.
     */
    private Boolean isHeaderCheck = false;
    private Boolean isFooterCheck = false;

    private int listLayoutHeader;
    private int listLayoutItem;
    private int listLayoutFooter;

    /**
     * The three layout ids are only stored here and are inflated later in onCreateViewHolder. The
     * header and footer ids are used only when their flags are on.
     */
    public BlackboxVideoAdapter(int headerLayoutItem, int listLayoutItem, int footerLayoutItem, ArrayList<String> alTmp , List_Interface adapterCallback) {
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
        // The count is the list size plus a row each for the header and the footer when they are on.
        return alTotalList.size() + (getHeaderCheck() ? 1 : 0) + (getFooterCheck() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        if (viewType == TYPE_ITEM) {
            // Inflating with attachToRoot false applies the parent's layout params but lets the
            // RecyclerView add the view itself.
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
            // Header and footer rows show no entry.
            final int index = position - (getHeaderCheck() ? 1 : 0);
            // With the header on, position 3 gives index 2. Header and footer holders skip the
            // lookup, since their index would be -1 or the list size.
            String content = holder instanceof ItemViewHolder ? alTotalList.get(index) : null;

            if(holder instanceof ItemViewHolder)
            {
                final ItemViewHolder itemViewHolderView = (ItemViewHolder) holder;

                // A title longer than 10 characters shows only its first 10, so a 14-character
                // string loses its last 4. Shorter titles show whole.
                if(content.length() > 10) {
                    itemViewHolderView.rowBodyTitle.setText(content.substring(0, 10));
                }else{
                    itemViewHolderView.rowBodyTitle.setText(content);
                }

                // This runs on every bind, so no item row in this list shows the delete icon.
                itemViewHolderView.ivRowBody_Del.setVisibility(View.GONE);

                // The entry's index at bind time is stored as a tag. The click reads the tag, not a
                // captured variable, so a recycled row reports its current entry.
                itemViewHolderView.llRowBody.setTag(index);
                itemViewHolderView.llRowBody.setOnClickListener(new View.OnClickListener() {
                    int tag = 0;
                    @Override
                    public void onClick(View v) {
                        //postion번째
                        tag = (int) v.getTag();
                        adapterCallback.onCallAction(1, tag);
                    }
                });
            }else if(holder instanceof HeaderViewHolder)
            {
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            }else if(holder instanceof FooterViewHolder)
            {
                final FooterViewHolder footerHolder = (FooterViewHolder) holder;

            }
            // Every entry row carries its string as the item view tag.
            holder.itemView.setTag(content);
        } catch (Exception e) {
            // An exception during binding, such as an index outside the list, is printed here. The
            // row then keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * The header test comes first. With only the footer on and no entries, the count is 1 and
     * position 0 is the footer. With both flags on and no entries, position 0 is the header and
     * position 1 is the footer.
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

        public TextView rowBodyTitle;
        public TextView rowBodyDate;

        public ImageView ivRowBody_Del;

        public ItemViewHolder(View itemView) {
            super(itemView);
            try {
                llRowRoot = (LinearLayout) itemView.findViewById(R.id.llRowRoot);
                llRowBody = (LinearLayout) itemView.findViewById(R.id.llRowBody);

                rowBodyTitle = (TextView) itemView.findViewById(R.id.tvRowBody_Title);

                ivRowBody_Del = (ImageView) itemView.findViewById(R.id.ivRowBody_Del);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
