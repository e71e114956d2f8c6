/*
 * Keeps process-wide mutable state in public static fields next to static helpers. Two helpers
 * walk a CategoryModel tree through its children lists, checking a whole level before recursing
 * into each child in order. A third reformats a date string from one pattern to another.
 */
package com.jaldenex;

import com.jaldenex.model.CategoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppGlobals {
	public static float SCREEN_WIDTH = 480;
	public static float SCREEN_HEIGHT = 800;
	
	public static ArrayList<CategoryModel> gCategoryList = new ArrayList<CategoryModel>();
	public static ArrayList<CategoryModel> gMerchantList = new ArrayList<CategoryModel>();
	public static ArrayList<String> gMerchantTitleList = new ArrayList<String>();
	public static String str_homeScreenData = "";

	/**
	 * Returns the children of the first node whose id matches, or null when the list is null,
	 * empty or holds no match; for example, a match two levels down is reached by recursing
	 * through its parent's children.
	 */
	public static ArrayList<CategoryModel> getChildCategoryListByParentId(int parent_id, ArrayList<CategoryModel> cat_list) {
		ArrayList<CategoryModel> serchCategories = null;
		
		if(cat_list != null && cat_list.size() > 0) {
			
			// check the direct level first, then descend into children
			for(int index = 0; index < cat_list.size(); index++) {
				CategoryModel category = cat_list.get(index);
				if(category.id == parent_id) {
					serchCategories = category.children;
					return serchCategories;
					
				}
			}
			
			boolean searchEnd = false;
			for(int index = 0; index < cat_list.size(); index++) {
				if(searchEnd == false) {
					CategoryModel category = cat_list.get(index);
					
					serchCategories = AppGlobals.getChildCategoryListByParentId(parent_id, category.children);
					if(serchCategories != null) {
						searchEnd = true;
						break;
					}
				}
			}
			
		}
		return serchCategories;
	}
	


	/**
	 * Uses the same search order as above but returns the matching node itself, so a match at the
	 * current level beats any deeper node with the same id.
	 */
	public static CategoryModel getCategoryModel(int parent_id, ArrayList<CategoryModel> cat_list) {
		CategoryModel serchCategories = null;
		
		if(cat_list != null && cat_list.size() > 0) {
			
			// check the direct level first, then descend into children
			for(int index = 0; index < cat_list.size(); index++) {
				CategoryModel category = cat_list.get(index);
				if(category.id == parent_id) {
					serchCategories = category;
					break;
				}
			}
			
			if(serchCategories == null) {

				for(int index = 0; index < cat_list.size(); index++) {
					CategoryModel category = cat_list.get(index);
					
					serchCategories = AppGlobals.getCategoryModel(parent_id, category.children);
					if(serchCategories != null) {
						break;
					}
				}
			}
			
		}
		return serchCategories;
	}

	/**
	 * Patterns default to dd/MM/yyyy for input and MMM dd yyyy for output when null; any parse
	 * failure is printed and yields an empty string rather than an exception.
	 */
	public static String StringToDate(String dateToConvert, String destFormat, String currentFormat) {

		java.util.Date myDate = null;
		String formated_str = "";
		SimpleDateFormat sourceFormatter = null;
		if(currentFormat == null) {
			sourceFormatter = new SimpleDateFormat("dd/MM/yyyy");
		} else {
			sourceFormatter = new SimpleDateFormat(currentFormat);
		}
		
		SimpleDateFormat Targetformatter = null;
		if(destFormat == null) {
			Targetformatter = new SimpleDateFormat("MMM dd yyyy");
		} else {
			Targetformatter = new SimpleDateFormat(destFormat);
		}

		try {
			myDate = sourceFormatter.parse(dateToConvert);
			formated_str = Targetformatter.format(myDate);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return formated_str;
	}
}
