/*
 * Binds a list of File objects to RecyclerView rows, with optional header and footer rows; a
 * header shifts every file position by one. The list is the caller's own ArrayList, held by
 * reference, so the caller changes it and then calls notifyDataSetChanged. getItemViewType decides
 * the row kind from the header and footer flags, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills the file rows and wires their buttons to the List_Interface
 * callback with an action code and the file's list index.
 */
package net.elvotro.jinjin.xcop.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.c_interface.List_Interface;
import net.elvotro.jinjin.xcop.common.util.Util;

/**
 * The three flag fields choose the row kinds; they start off and change only through their
 * setters.
 */
public class DownloadVideoFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/*******************************************************************************************
	 * Variable
	 *******************************************************************************************/
	// Util
	private Util mUtil = new Util();
	// Context
	private Context mContext = null;
	// Layout
	private int listLayoutHeader, listLayoutItem, listLayoutFooter;
	/**
	 * Receives every row action as onCallAction(code, index): 1 for an icon tap, 2 for delete, 3
	 * for play and 4 for a long press on the row body.
	 */
	private List_Interface adapterCallback;
	private Boolean isListCheck = false;
	private Boolean isHeaderCheck = false;
	private Boolean isFooterCheck = false;
	/**
	 * After construction this is the caller's list itself, not a copy.
	 */
	private ArrayList<File> alTotalList = new ArrayList<File>();
	
	/*******************************************************************************************
	 * Constructor
	 *******************************************************************************************/
	public DownloadVideoFileAdapter(Context context, int headerLayoutItem, int listLayoutItem, int footerLayoutItem, ArrayList<File> alTmp, List_Interface adapterCallback) {
		super();
									
		this.mContext 				= context;
		this.alTotalList 			= alTmp;
		this.listLayoutHeader 		= headerLayoutItem;
		this.listLayoutItem 		= listLayoutItem;
		this.listLayoutFooter 		= footerLayoutItem;
		
		try { 
			this.adapterCallback    = adapterCallback; 
		} catch (ClassCastException ex) { 
			ex.printStackTrace();
		}	 
	}

	public boolean getListCheck() {
		return this.isListCheck;
	}
	public void setListCheck(boolean isCheck) {
		this.isListCheck = isCheck;
	}

	public boolean getHeaderCheck() {
		return this.isHeaderCheck;
	}
	public void setHeaderCheck(boolean isCheck) {
		this.isHeaderCheck = isCheck;
	}
	public boolean getFooterCheck() {
		return this.isFooterCheck;
	}
	public void setFooterCheck(boolean isCheck) {
		this.isFooterCheck = isCheck;
	}
	
	/**
	 * The count is the number of files plus a row each for the header and the footer when they are
	 * turned on. With the header on, file i shows at position i + 1.
	 */
	@Override
	public int getItemCount() {
		return alTotalList.size() + (getHeaderCheck() ? 1 : 0) + (getFooterCheck() ? 1 : 0);
	}
	
	/*******************************************************************************************
	 * Method:
	 *******************************************************************************************/

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Each view type inflates its own layout id from the constructor; header and footer
		// layouts are inflated only when their flags make getItemViewType return those types.
		RecyclerView.ViewHolder holder = null;

		if (viewType == TYPE_ITEM) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(listLayoutItem, viewGroup, false);
			holder = new ItemViewHolder(view);
		} else if (viewType == TYPE_HEADER) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(listLayoutHeader, viewGroup, false);
			holder = new HeaderViewHolder(view);
		} else if (viewType == TYPE_FOOTER) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(listLayoutFooter, viewGroup, false);
			holder = new FooterViewHolder(view);
		} else {
			// Any other view type stops binding with a RuntimeException.
			throw new RuntimeException("there is no type that matches the type "
					+ viewType + " + make sure your using types correctly");
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Any exception while binding, such as an index past the end of the list, is printed and
		// swallowed, which leaves that row partly bound.
		try {
			// Header and footer rows show no file.
			final int index = position - (getHeaderCheck() ? 1 : 0);
			// Example: with the header on, position 3 binds file index 2; with it off, position 3
			// binds index 3.
			File content = holder instanceof ItemViewHolder ? alTotalList.get(index) : null;

			if (holder instanceof ItemViewHolder) {
				String contentTitle = content.getName().toString();
				final ItemViewHolder itemViewHolderView = (ItemViewHolder) holder;

				// The lock branch below sets the icon again: the lock icon, or this same choice.
				if (contentTitle.endsWith(".jpg")) {
					itemViewHolderView.ivRowBody_Icon.setBackgroundResource(R.drawable.icon_photo);
				} else {
					itemViewHolderView.ivRowBody_Icon.setBackgroundResource(R.drawable.icon_video);
				}

				itemViewHolderView.tvRowBodyTitle.setText(contentTitle);
				itemViewHolderView.tvRowBodyDesc.setVisibility(View.GONE);
				//주행영상 다운로드 버튼 (필요없음)
				itemViewHolderView.ivRowBody_Down.setVisibility(View.GONE);

				// Play and delete are reset on each bind because holders are recycled between
				// rows; the lock check below then decides whether delete is visible.
				itemViewHolderView.ivRowBody_Play.setVisibility(View.VISIBLE);
				itemViewHolderView.ivRowBody_Del.setEnabled(true);

				// Locked files hide the delete button
				Boolean flag = false;
				final String Filename = mUtil.null2string(content.getName());
				// Reads the same preference key that the activity toggles. Only the exact value
				// true counts as locked, and a locked row shows the lock icon for photos and
				// videos alike.
				if(mUtil.getPreferences(mContext, Filename).equals("true")){
					flag = true;
				}
				if(flag) {
					itemViewHolderView.ivRowBody_Del.setVisibility(View.GONE);
					itemViewHolderView.ivRowBody_Icon.setBackgroundResource(R.drawable.icon_video_lock);
				}else{
					itemViewHolderView.ivRowBody_Del.setVisibility(View.VISIBLE);
					itemViewHolderView.ivRowBody_Icon.setBackgroundResource(contentTitle.endsWith(".jpg") ? R.drawable.icon_photo : R.drawable.icon_video);
				}


				// The file's index goes into the tag and is read at click time. Recycled holders get
				// their tag reset on every bind, so a click reports the row's current file.
				itemViewHolderView.ivRowBody_Icon.setTag(index);
				// Icon taps send code 1, which the activity uses to toggle the file's lock.
				itemViewHolderView.ivRowBody_Icon.setOnClickListener(new View.OnClickListener() {
					int tag = 0;

					@Override
					public void onClick(View v) {
						tag = (int) v.getTag();
						adapterCallback.onCallAction(1, tag);
					}
				});

				itemViewHolderView.ivRowBody_Del.setTag(index);
				// Code 2 asks the activity to delete the file after confirmation.
				itemViewHolderView.ivRowBody_Del.setOnClickListener(new View.OnClickListener() {
					int tag = 0;

					@Override
					public void onClick(View v) {
						tag = (int) v.getTag();
						adapterCallback.onCallAction(2, tag);
					}
				});

				itemViewHolderView.ivRowBody_Play.setTag(index);
				// Code 3 asks the activity to open the file.
				itemViewHolderView.ivRowBody_Play.setOnClickListener(new View.OnClickListener() {
					int tag = 0;

					@Override
					public void onClick(View v) {
						tag = (int) v.getTag();
						adapterCallback.onCallAction(3, tag);
					}
				});


				itemViewHolderView.llRowBody.setTag(index);
				// Code 4 asks the activity to share the file.
				itemViewHolderView.llRowBody.setOnLongClickListener(new View.OnLongClickListener() {
					int tag = 0;

					@Override
					public boolean onLongClick(View v) {
						tag = (int) v.getTag();
						adapterCallback.onCallAction(4, tag);
						// Returning false reports the long click as not consumed.
						return false;
					}
				});

			} else if (holder instanceof HeaderViewHolder) {
				HeaderViewHolder headerViewHolderView = (HeaderViewHolder) holder;
			}else if (holder instanceof FooterViewHolder) {
				FooterViewHolder footerViewHolderView = (FooterViewHolder) holder;
			}
			
			// Every file row carries its File in the item view tag.
			holder.itemView.setTag(content);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Item Type.
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_FOOTER = 2;
	
	/**
	 * Example: three files with the header and footer on give a count of 5, so position 0 is the
	 * header, 1 to 3 are files and 4 is the footer. With both flags off, as the activity sets
	 * them, every position is an item.
	 */
	@Override
	public int getItemViewType(int position) {
		// The header takes position 0 and the footer the last position.
		return getHeaderCheck() && position == 0 ? TYPE_HEADER :
				
			   (getFooterCheck() && position == getItemCount() -1 			) ? TYPE_FOOTER : 
				   															TYPE_ITEM;
	}

	/**
	 * Looks up the row's child views once for each inflated view. A layout missing an id leaves
	 * that field null, and a view of another class makes its cast throw, which the catch prints.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView tvRowBodyTitle;
		public TextView tvRowBodyDesc;
		public LinearLayout llRowRoot;
		public LinearLayout llRowBody;
		public ImageView ivRowBody_Icon;
		public TextView		 rowBodyDate;
		public ImageView ivRowBody_Play;
		public ImageView ivRowBody_Del;
		public ImageView ivRowBody_Down;

		public ItemViewHolder(View view) {
			super(view);

			try {
				llRowRoot = (LinearLayout) view.findViewById(R.id.llRowRoot);
				llRowBody = (LinearLayout) view.findViewById(R.id.llRowBody);
				ivRowBody_Icon 		   =  (ImageView) view.findViewById(R.id.ivRowBody_Icon);
				tvRowBodyTitle   	   =  (TextView) view.findViewById(R.id.tvRowBody_Title);
				tvRowBodyDesc   	   =  (TextView) view.findViewById(R.id.tvRowBody_Desc);
				ivRowBody_Play   =  (ImageView) view.findViewById(R.id.ivRowBody_Play);
				ivRowBody_Del  =  (ImageView) view.findViewById(R.id.ivRowBody_Del);
				ivRowBody_Down  =  (ImageView) view.findViewById(R.id.ivRowBody_Down);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Keeps only the base view; its declared fields are not looked up here.
	 */
	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout llFooterRoot;
		public LinearLayout llFooterBody;
		public LinearLayout llFooterProgress;
		public ImageView    ivFooterAdd;
		public TextView		tvFooterTitle;

		public FooterViewHolder(View view) {
			super(view);
		}
	};
	
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View view) {
			super(view);
		}
	};

}
