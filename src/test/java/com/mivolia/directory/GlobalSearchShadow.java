package com.mivolia.directory;

import android.app.SearchManager;
import android.app.SearchableInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Robolectric's search service gives null where a device lists the search providers, which
 * DirectoriesActivity's menu walks; robolectric.properties applies this to every test.
 */
@Implements(SearchManager.class)
public class GlobalSearchShadow extends ShadowSearchManager {

	@Implementation
	protected List<SearchableInfo> getSearchablesInGlobalSearch() {
		return new ArrayList<SearchableInfo>();
	}
}
