/*
 * Builds the row view for a nested category node: indentation from its depth, a depth-based icon
 * when no image is set, the name in Raleway Regular, and a right arrow shown only on leaves.
 * Clicking a leaf opens the product list for that category with its ids and name as extras.
 * Clicking a branch does nothing here.
 */
package com.jaldenex.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.ui.activity.ProductListActivity;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.FontUtil;
import com.unnamed.b.atv.model.TreeNode;

public class SmallCategoryViewHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemViewHolder.IconTreeItem> {

	public SmallCategoryViewHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(final TreeNode node, IconTreeItemViewHolder.IconTreeItem value) {
		View view = LayoutInflater.from(context).inflate(R.layout.treenode_small_category, null, false);

		int normal_padding = (int)view.getResources().getDimension(R.dimen.margin_normal);
		int large_padding = (int)view.getResources().getDimension(R.dimen.margin_large);
		// Left padding grows by one large margin per level below the first: depth 1 gets 0 and
		// depth 3 gets 2 × margin_large. The other sides use margin_normal. A depth of 0 or less
		// gives zero or negative left padding.
		view.setPadding((value.model.depth-1)*large_padding, normal_padding, normal_padding, normal_padding);

		SSImageView img_avatar = (SSImageView) view.findViewById(R.id.img_avatar);
		// An empty or null image falls back to a bundled icon chosen by depth. Depths 1 to 3 map
		// to level_0 to level_2, and depth 4, deeper levels and non-positive depths all use
		// level_3.
		if (TextUtils.isEmpty(value.model.image)) {
			switch (value.model.depth) {
			case 1:
				img_avatar.setImageResource(R.drawable.level_0);
				break;
			case 2:
				img_avatar.setImageResource(R.drawable.level_1);
				break;
			case 3:
				img_avatar.setImageResource(R.drawable.level_2);
				break;
			case 4:
				img_avatar.setImageResource(R.drawable.level_3);
				break;
			default:
				img_avatar.setImageResource(R.drawable.level_3);
				break;
			}
		} else {
			img_avatar.showImage(value.model.image);
		}

		TextView tvValue = (TextView) view.findViewById(R.id.txt_value);
		tvValue.setText(value.model.name);
		FontUtil.setFont(tvValue, FontUtil.RalewayRegular);

		ImageView img_right_arrow = (ImageView) view.findViewById(R.id.img_right_arrow);
		if (mNode.isLeaf()) {
			img_right_arrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so text lines up across leaf and
			// branch rows.
			img_right_arrow.setVisibility(View.INVISIBLE);
		}

		// Sends the same extras as the large-category row, but without the delayed scroll.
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
			}
		});

		return view;
	}
}
