package com.jaldenex.ui.viewholder;

import android.content.Context;

import com.jaldenex.model.CategoryModel;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Base of the category tree rows. Its IconTreeItem is the value of every tree node: the category
 * and the main category and store it was reached from, which a leaf tap passes on to the product
 * list.
 */
public abstract class IconTreeItemViewHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemViewHolder.IconTreeItem> {

	public IconTreeItemViewHolder(Context context) {
		super(context);
	}

	public static class IconTreeItem {
		public int mMainCategoryId;
		public int mStoreId;
		public CategoryModel model;

		public IconTreeItem(int mainCategoryId, int storeId, CategoryModel model) {
			this.mMainCategoryId = mainCategoryId;
			this.mStoreId = storeId;
			this.model = model;
		}
	}
}
