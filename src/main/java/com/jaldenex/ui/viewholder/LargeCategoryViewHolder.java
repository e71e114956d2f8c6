/*
 * Builds the row view for a top-level category node in a tree view: an image, the name set in
 * Raleway Regular, and a click handler. Clicking a leaf opens the product list for that category,
 * with its ids and name as intent extras. Every click, leaf or not, then schedules a scroll 500 ms
 * later. The inflated row is kept in mView so the delayed scroll can find the row's screen
 * position and its enclosing ScrollView.
 */
package com.jaldenex.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.ui.activity.ProductListActivity;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.FontUtil;
import com.unnamed.b.atv.model.TreeNode;

public class LargeCategoryViewHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemViewHolder.IconTreeItem> {

	private View mView;

	public LargeCategoryViewHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(final TreeNode node, IconTreeItemViewHolder.IconTreeItem value) {
		mView = LayoutInflater.from(context).inflate(R.layout.treenode_large_category, null, false);

		SSImageView img_avatar = (SSImageView) mView.findViewById(R.id.img_avatar);
		img_avatar.showImage(value.model.image);

		TextView tvValue = (TextView) mView.findViewById(R.id.txt_value);
		tvValue.setText(value.model.name);
		FontUtil.setFont(tvValue, FontUtil.RalewayRegular);

		// The listener is set on mNode rather than on the node argument. The value it receives is
		// cast to IconTreeItem, so the node must carry that type.
		mNode.setClickListener(new TreeNode.TreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, Object value) {
				if (node.isLeaf()) {
					IconTreeItemViewHolder.IconTreeItem itemValue = (IconTreeItemViewHolder.IconTreeItem)value;
					Intent intent = new Intent(context, ProductListActivity.class);
					intent.putExtra("main_category_id", itemValue.mMainCategoryId);
					intent.putExtra("store_id", itemValue.mStoreId);
					intent.putExtra("category_id", itemValue.model.id);
					intent.putExtra("categoryName", itemValue.model.name);
					context.startActivity(intent);
				}

				// Positions are read 500 ms after the click rather than at click time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//scroll the tree view on screen, the row's nearest ScrollView, so the selected item
						//moves to a fixed position near the top (tView.getView() would build another tree)
						View treeView = mView;
						// Climbs the parents until it finds a ScrollView or reaches a parent that
						// is not a View, as at the window root. In that second case the check
						// below skips scrolling.
						while (!(treeView instanceof ScrollView) && treeView.getParent() instanceof View) {
							treeView = (View) treeView.getParent();
						}
						if (treeView instanceof ScrollView) {
							ScrollView scrollTreeView = (ScrollView) treeView;
							int y_pos[] = new int[2];
							mView.getLocationOnScreen(y_pos);
							// Scrolls so the row's top lands 300 px below the screen top. A row at
							// screen y 800 gives an offset of 500; a row at y 100 gives -200,
							// which scrolls up.
							int offset = y_pos[1] - 300;
							scrollTreeView.smoothScrollBy(0, offset);
						}
					}
				}, 500);
			}
		});

		return mView;
	}
}
