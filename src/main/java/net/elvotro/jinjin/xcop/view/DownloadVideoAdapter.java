/*
 * Turns a list of folders into RecyclerView rows, with an optional header row before them and an
 * optional footer row after them. getItemViewType picks the row kind from the two flags and
 * getItemCount, onCreateViewHolder inflates the layout given for that kind, and onBindViewHolder
 * fills the folder rows. A folder row shows the folder name. Its icon is shown only when none of
 * the folder's plain files has a preference value of "true". Tapping the row calls onCallAction(1,
 * index), and tapping the icon calls onCallAction(2, index).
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
 * 리스트 뷰 어뎁터 모듈
 *</br><b>DownloadVideoAdapter.java</b>:
 */
public class DownloadVideoAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Row kinds returned by getItemViewType. The activity's grid span lookup also compares against
	 * them.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_FOOTER = 2;

	private Util mUtil = new Util();

	private Context mContext;

	/**
	 * The constructor replaces this with the caller's own list, which this class only reads. The
	 * owner changes the list and then notifies the adapter.
	 */
	private ArrayList<File> alTotalList = new ArrayList<File>();

	/**
	 * isListCheck is only stored and returned in this class.
	 */
	private Boolean isListCheck = false;
	private Boolean isHeaderCheck = false;
	private Boolean isFooterCheck = false;

	/**
	 * Layout resources that onCreateViewHolder inflates for each row kind.
	 */
	private int listLayoutHeader;
	private int listLayoutItem;
	private int listLayoutFooter;
	private List_Interface adapterCallback;

	/**
	 * The count is the folder count plus a row each for the header and the footer when they are on.
	 */
	@Override
	public int getItemCount() {
		return alTotalList.size() + (getHeaderCheck() ? 1 : 0) + (getFooterCheck() ? 1 : 0);
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout llRowRoot;
		public LinearLayout llRowBody;
		public ImageView ivRowBody_Del;
		public TextView rowBodyTitle;
		public TextView rowBodyDate;

		public ItemViewHolder(View itemView) {
			super(itemView);
			// findViewById gives null for an id that is not in the layout, so a field can stay
			// null without throwing. The catch covers a view of the wrong type, which fails the
			// cast.
			try {
				llRowRoot = (LinearLayout) itemView
						.findViewById(R.id.llRowRoot);
				llRowBody = (LinearLayout) itemView
						.findViewById(R.id.llRowBody);
				rowBodyTitle = (TextView) itemView
						.findViewById(R.id.tvRowBody_Title);
				ivRowBody_Del = (ImageView) itemView
						.findViewById(R.id.ivRowBody_Del);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout llFooterRoot;
		public LinearLayout llFooterBody;
		public LinearLayout llFooterProgress;
		public TextView tvFooterTitle;
		public ImageView ivFooterAdd;

		/**
		 * The footer fields are not assigned in this constructor.
		 */
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * The header and footer layouts are inflated only when their flags are on. The activity passes
	 * 0 for the header with that flag off.
	 */
	public DownloadVideoAdapter(Context context, int headerLayoutItem,
			int listLayoutItem, int footerLayoutItem,
			ArrayList<File> alTmp, List_Interface adapterCallback) {
		mContext = context;
		alTotalList = alTmp;
		listLayoutHeader = headerLayoutItem;
		this.listLayoutItem = listLayoutItem;
		listLayoutFooter = footerLayoutItem;
		try {
			this.adapterCallback = adapterCallback;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	public boolean getListCheck() {
		return isListCheck;
	}

	public void setListCheck(boolean isCheck) {
		isListCheck = isCheck;
	}

	public boolean getHeaderCheck() {
		return isHeaderCheck;
	}

	public void setHeaderCheck(boolean isCheck) {
		isHeaderCheck = isCheck;
	}

	public boolean getFooterCheck() {
		return isFooterCheck;
	}

	public void setFooterCheck(boolean isCheck) {
		isFooterCheck = isCheck;
	}

	/* 새로운 Holder 가 필요할 때 호출되는 메소드 */
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder vh;
		// Any other view type throws, and getItemViewType returns only these three.
		if (viewType == TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					listLayoutItem, parent, false);
			vh = new ItemViewHolder(view);
		} else if (viewType == TYPE_HEADER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					listLayoutHeader, parent, false);
			vh = new HeaderViewHolder(view);
		} else if (viewType == TYPE_FOOTER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					listLayoutFooter, parent, false);
			vh = new FooterViewHolder(view);
		} else {
			throw new RuntimeException("there is no type that matches the type "
					+ viewType + " + make sure your using types correctly");
		}
		return vh;
	}

	/*
	 * Holder 에 데이터를 바인딩 해주는 메소드
	 */
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		// Errors while binding are caught and printed so that other rows still bind. A folder removed
		// since the scan lists no files.
		try {
			// Header and footer rows show no folder.
			final int index = position - (getHeaderCheck() ? 1 : 0);
			// Example: with a header, position 1 gives index 0, the first folder.
			File content = holder instanceof DownloadVideoAdapter.ItemViewHolder ? alTotalList.get(index) : null;

			if (holder instanceof DownloadVideoAdapter.ItemViewHolder) {
				DownloadVideoAdapter.ItemViewHolder itemViewHolderView = (DownloadVideoAdapter.ItemViewHolder) holder;
				/* 리스트 타이틀 */
				itemViewHolderView.rowBodyTitle.setText(content.getName().toString());
				
				File[] files = content.listFiles();
				
				Boolean isRead = false;
				// Stops at the first plain file whose getPreferences value is "true". A folder
				// with no such file keeps the icon visible.
				for (int i=0; files != null && i<files.length; i++) {
					if (files[i].isFile()) {
						
						String Filename = mUtil.null2string(files[i].getName());
						if (mUtil.getPreferences(mContext, Filename).equals("true")) {

							isRead = true;
							break;
						}
					}
				}
				if (isRead) { // 읽음처리 하였다면.
					itemViewHolderView.ivRowBody_Del.setVisibility(View.GONE);
				} else {
					itemViewHolderView.ivRowBody_Del.setVisibility(View.VISIBLE);
				}

				/* 삭제 */
				itemViewHolderView.ivRowBody_Del.setTag(Integer.valueOf(index));
				// The folder's index is stored on the view and read at click time, so a recycled
				// holder reports the row it was last bound to.
				itemViewHolderView.ivRowBody_Del.setOnClickListener(new View.OnClickListener() {
					// tag is overwritten on every click, so its starting 0 is never passed on.
					int tag = 0;

					@Override
					public void onClick(View view) {
						tag = (Integer) view.getTag();
						adapterCallback.onCallAction(2, tag);
					}
				});

				/* 리스트 */
				itemViewHolderView.llRowBody.setTag(Integer.valueOf(index));
				itemViewHolderView.llRowBody.setOnClickListener(new View.OnClickListener() {
					int tag = 0;

					@Override
					public void onClick(View view) {
						tag = (Integer) view.getTag();
						adapterCallback.onCallAction(1, tag);
					}
				});
			} else if (holder instanceof DownloadVideoAdapter.HeaderViewHolder) {
				DownloadVideoAdapter.HeaderViewHolder holderView = (DownloadVideoAdapter.HeaderViewHolder) holder;

			} else if (holder instanceof DownloadVideoAdapter.FooterViewHolder) {
				DownloadVideoAdapter.FooterViewHolder holderView = (DownloadVideoAdapter.FooterViewHolder) holder;

			}
			// A folder row also keeps its File on the row's root view.
			holder.itemView.setTag(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Type 지정해주는 메소드 */
	public int getItemViewType(int position) {
		// The header and footer checks come first. With one folder and both flags on, positions 0,
		// 1 and 2 are the header, the item and the footer.
		if (getHeaderCheck() && position == 0) {
			return TYPE_HEADER;
		}

		// getItemCount already includes the footer, so the last position is the footer row itself.
		if (getFooterCheck() && position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}

		return TYPE_ITEM;
	}
}
