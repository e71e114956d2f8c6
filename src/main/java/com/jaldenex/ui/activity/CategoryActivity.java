/*
 * Shows a store's categories as an expandable tree and lets the user open a search limited to that
 * context. onCreate reads the main category, store and search-store ids from the launching intent.
 * It then takes the children of the store id from the global category list. showData turns those
 * into tree nodes: top-level rows use the large view holder, and every deeper level, built
 * recursively by addChildNode, uses the small one. The tree's expand state is saved under "tState"
 * and restored in showData, so mSavedInstanceState must be set before showData runs.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.model.CategoryModel;
import com.jaldenex.ui.viewholder.IconTreeItemViewHolder;
import com.jaldenex.ui.viewholder.LargeCategoryViewHolder;
import com.jaldenex.ui.viewholder.SmallCategoryViewHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

public class CategoryActivity extends BaseRightMenuActivity {

    /**
     * These stay 0 until onCreate copies them from the intent extras; a missing key also reads as
     * 0.
     */
    private int mMainCategoryId = 0;
    private int mStoreId = 0;
    private int mSearchStoreId = 0;
    private Bundle mSavedInstanceState;
    private AndroidTreeView treeView;

    private ArrayList<CategoryModel> mCategoryList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        // setting titlebar parameters.
        if (actionBar != null) {
            titlebar_txt_title.setText(R.string.CATEGORIES);

            img_search.setVisibility(View.VISIBLE);
            // The listener reads the id fields when it is clicked, not when it is created, so it
            // sees the values loaded further down in onCreate.
            img_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // start search activity
                    Intent i = new Intent(instance, SearchActivity.class);
                    i.putExtra("main_category_id", mMainCategoryId);
                    i.putExtra("store_id", mStoreId);
                    i.putExtra("search_store_id", mSearchStoreId);
                    i.putExtra("is_global_search", false);
                    startActivity(i);
                }
            });
        }

        mSavedInstanceState = savedInstanceState;

        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // directly.
        mMainCategoryId = getIntent().getExtras().getInt("main_category_id");
        mStoreId = getIntent().getExtras().getInt("store_id");
        mSearchStoreId = getIntent().getExtras().getInt("search_store_id");

        // The store id is passed as the parent id, so the top level of the tree is the store's
        // direct child categories.
        mCategoryList = AppGlobals.getChildCategoryListByParentId(mStoreId, AppGlobals.gCategoryList);

        // A null lookup becomes an empty list, which leaves showData with a root that has no
        // children.
        if (mCategoryList == null) {
            mCategoryList = new ArrayList<CategoryModel>();
        }
        showData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_category;
    }

    private void showData() {
        ViewGroup containerView = (ViewGroup) findViewById(R.id.layout_container);

        // The root itself is not drawn; its children become the visible top-level rows.
        TreeNode root = TreeNode.root();

        if (mCategoryList != null && mCategoryList.size() > 0) {
            ArrayList<TreeNode> parentNodeList = new ArrayList<TreeNode>();
            for (int i = 0; i < mCategoryList.size(); i++) {
                CategoryModel parentCate = mCategoryList.get(i);

                TreeNode parentNode = new TreeNode(new IconTreeItemViewHolder.IconTreeItem(mMainCategoryId, mStoreId, parentCate))
                        .setViewHolder(new LargeCategoryViewHolder(this));

                parentNodeList.add(parentNode);
                addChildNode(parentNode, parentCate);

            }
            root.addChildren(parentNodeList);
        }

        // The tree view is created even when there are no categories, so onSaveInstanceState
        // always has a treeView to read.
        treeView = new AndroidTreeView(this, root);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);

        containerView.addView(treeView.getView());

        if (mSavedInstanceState != null) {
            String state = mSavedInstanceState.getString("tState");
            // An absent or empty saved string leaves the tree in its default expansion.
            if (!TextUtils.isEmpty(state)) {
                treeView.restoreState(state);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in showData.
        outState.putString("tState", treeView.getSaveState());
    }

    /**
     * Depth follows the category nesting, and a node with null or empty children gets none. Every
     * level below the top uses SmallCategoryViewHolder: for example, both a child and a grandchild
     * of a top-level category get the small holder.
     */
    private void addChildNode(TreeNode parentNode, CategoryModel model) {
        if (model.children != null && model.children.size() > 0) {
            ArrayList<TreeNode> childNodeList = new ArrayList<TreeNode>();
            for (int i = 0; i < model.children.size(); i++) {

                CategoryModel childCategory = model.children.get(i);

                TreeNode childNode = new TreeNode(new IconTreeItemViewHolder.IconTreeItem(mMainCategoryId, mStoreId, childCategory))
                        .setViewHolder(new SmallCategoryViewHolder(this));
                childNodeList.add(childNode);
                addChildNode(childNode, childCategory);
            }

            parentNode.addChildren(childNodeList);
        }
    }

}
