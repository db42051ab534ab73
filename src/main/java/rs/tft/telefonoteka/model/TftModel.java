package rs.tft.telefonoteka.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.tft.telefonoteka.dto.TftCategory;
import rs.tft.telefonoteka.dto.TftCompany;

/**
 * Class that holds different data objects 
 * throughout the lifetime of the application.
 * Uses Singleton approach.
 */
public class TftModel {
	/**
	 * Search mode values; NO_SEARCH_MODE is the starting state after initialize.
	 */
	public static final int NO_SEARCH_MODE = -1;
	public static final int QUERY_SEARCH_MODE = 0;
	public static final int CATEGORY_SEARCH_MODE = 1;
	
	// Only one instance of the model can exist
	private static TftModel _instance = null;
	
	// Application and preference info
	private SharedPreferences appSharedPrefs;
	private Context applicationContext;
	private static final String FAVORITES = "rs.tft.telefonoteka.preferences.favorites";
	private static final String DISTANCE = "rs.tft.telefonoteka.preferences.currentDistance";
	private static final String SHOW_UPDATES = "rs.tft.telefonoteka.preferences.showUpdates";
	
	// Fields
	private boolean initialized = false;
	private List<TftCategory> parentCategories;
	private Map<TftCategory, List<TftCategory>> childCategories; 
	private List<TftCompany> favorites;
	/*
	 * Results from the search that is currently loaded; 
	 * it doesn't have to be loaded if it's from a previous/different search
	 */
	private List<TftCompany> searchResults;
	/*
	 * The company that will appear on the map 
	 * (if there are results for the current search, 
	 * it won't be the same company that is first in the list)
	 */
	private TftCompany selectedCompany;
	private LatLng currentPosition;
	private String currentQuery;
	private int currentSearchMode;
	private TftCategory selectedCategory;
	private int currentDistance;
	private boolean showUpdates;
	
	// Constructor is private, don't allow instances
	private TftModel() {
		
	}
	
	/**
	 * Lazy creation without synchronization, so this assumes calls come from a single thread.
	 */
	public static TftModel getInstance() {
		// Create instance if doesn't exist
		if (_instance == null) {
			_instance = new TftModel();
		}
		
		return _instance;
	}
	
	/**
	 * Only the first call has an effect; later contexts are ignored, so pass the application
	 * context to avoid holding an activity.
	 */
	public void initialize(Context iAppContext) {
		// Initialize only once
		if (!initialized) {
			applicationContext = iAppContext;
			// Initialize app and preference info
			appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			
			// Preferences must be loaded before any favorites, distance or update methods are
			// used, because those read fields set here.
			this.loadDataFromSharedPreferences();
			
			parentCategories = new ArrayList<TftCategory>();
			childCategories = new HashMap<TftCategory, List<TftCategory>>();
			searchResults = new ArrayList<TftCompany>();
			// Position starts at latitude 0, longitude 0 until a real position is set, and that
			// value is sent in suggestion requests.
			currentPosition = new LatLng(0, 0);
			currentQuery = "";
			currentSearchMode = NO_SEARCH_MODE;
			
			initialized = true;
		}
	}
	
	/**
	 * Add the companies from memory to our model.
	 * Also add current distance from memory.
	 * Also load whether updates are shown.
	 */
	private void loadDataFromSharedPreferences () {
		// Get companies from memory
		String favoritesCompaniesJson = appSharedPrefs.getString(FAVORITES, "");
		// Check if there are any
		if (!favoritesCompaniesJson.equals("")) {
			// Convert JSON to List of TftCompany objects
			Type collectionType = new TypeToken<List<TftCompany>>(){}.getType();
			// A stored empty string means no favorites yet; any other value must be a JSON array
			// of companies.
			favorites = new Gson().fromJson(favoritesCompaniesJson, collectionType);
		}
		else {
			// If there are none, start with an empty list
			favorites = new ArrayList<TftCompany>();
		}
		
		// Get current distance from memory
		currentDistance = appSharedPrefs.getInt(DISTANCE, 500);
		
		// Get value showUpdates
		showUpdates = appSharedPrefs.getBoolean(SHOW_UPDATES, true);
	}
	
	/* 
	 * FAVORITES methods
	 */
	
	public List<TftCompany> getFavorites () {
		return favorites;
	}
	
	// Find a favorite company by its ID, null if it isn't a favorite
	public TftCompany getFavorite (String id) {
		// Linear scan by ID; IDs are compared with equals, so a company with a null ID throws
		// here.
		int len = favorites.size();
		
		// Iterate through favorites, compare IDs
		for (int i = 0; i < len; i++) {
			TftCompany favoriteCompany= favorites.get(i);
			
			// If this company's ID matches search, return it
			if (favoriteCompany.getId().equals(id)) {
				return favoriteCompany;
			}
		}
		
		return null;
	}
	
	public void addFavorite (TftCompany favoriteCompany) {
		// Adding a company whose ID is already in favorites does nothing, so the list holds each
		// ID at most once.
		if (getFavorite(favoriteCompany.getId()) == null) {
			// Write in memory
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			
			// Add to our List
			favorites.add(favoriteCompany);
			
			// Convert favorites List to JSON
			String favoritesJson = new Gson().toJson(favorites);
			
			// Write JSON string to memory
			prefsEditor.putString(FAVORITES, favoritesJson);
			// commit writes synchronously, so the whole favorites list is re-serialized and saved
			// on every change.
			prefsEditor.commit();
		}
	}
	
	public void removeFavorite (String favoriteCompanyId) {
		TftCompany favoriteCompany = getFavorite(favoriteCompanyId);
		if (favoriteCompany != null) {
			// Write in memory
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			
			// Remove from our List
			favorites.remove(favoriteCompany);
			
			// Convert favorites List to JSON
			String favoritesJson = new Gson().toJson(favorites);
			
			// Write JSON string to memory
			prefsEditor.putString(FAVORITES, favoritesJson);
			prefsEditor.commit();
		}
	}
	
	/**
	 * Distance defaults to 500 when none is stored and is saved only when it changes.
	 */
	public void setCurrentDistance (int distance) {
		if (distance != currentDistance) {
			// Write in memory
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			
			currentDistance = distance;
			prefsEditor.putInt(DISTANCE, currentDistance);
			
			prefsEditor.commit();
		}
	}
	
	public int getCurrentDistance () {
		return currentDistance;
	}
	
	public void setShowUpdates (boolean _showUpdates) {
		if (_showUpdates != showUpdates) {
			// Write in memory
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			
			showUpdates = _showUpdates;
			
			prefsEditor.putBoolean(SHOW_UPDATES, showUpdates);
			prefsEditor.commit();
		}
	}
	
	public boolean isShowUpdates() {
		return showUpdates;
	}
	
	/* 
	 * PARENT CATEGORIES methods
	 */
	
	public boolean parentCategoriesLoaded () {
		// An empty list counts as not loaded, so loading an empty category list looks the same as
		// never loading.
		return (parentCategories.size() != 0);
	}
	
	public void setParentCategories(List<TftCategory> iParentCategories) {
		parentCategories = iParentCategories;
	}
	
	public List<TftCategory> getParentCategories() {
		return parentCategories;
	}
	
	/* 
	 * CHILD CATEGORIES methods
	 * If the model has parent categories loaded,
	 * then it's kept as a condition that it should have
	 * child categories mapped to those parent categories.
	 */
	
	public boolean childCategoriesForParentLoaded(TftCategory parentCategory) {
		// Child categories are treated as loaded only while parent categories are loaded, even if
		// the map has an entry.
		return parentCategoriesLoaded() && (childCategories.get(parentCategory) != null);
	}
	
	// Add a List of child categories as an "entry"
	public void setChildCategories(TftCategory parentCategory, List<TftCategory> iChildCategories) {
		childCategories.put(parentCategory, iChildCategories);
	}
	
	public List<TftCategory> getChildCategories (TftCategory parentCategory) {
		return childCategories.get(parentCategory);
	}
	
	/* 
	 * SELECTED CATEGORY methods
	 */
	
	public void setSelectedCategory(TftCategory category) {
		selectedCategory = category;
	}
	
	public TftCategory getSelectedCategory () {
		return selectedCategory;
	}
	
	/* 
	 * SEARCH RESULTS methods
	 */
	
	public void setSearchResults (List<TftCompany> iSearchResults) {
		searchResults = iSearchResults;
	}
	
	public List<TftCompany> getSearchResults () {
		return searchResults;
	}
	
	/* 
	 * CURRENT POSITION methods
	 */
	
	public void setCurrentPosition (LatLng position) {
		// Compares references, not coordinates; the assignment gives the same result either way.
		if (position != currentPosition) {
			currentPosition = position;
		}
	}
	
	public LatLng getCurrentPosition () {
		return currentPosition;
	}
	
	/* 
	 * CURRENT QUERY methods
	 */
	
	public void setCurrentQuery (String query) {
		// Trimmed so leading and trailing spaces never reach the stored query; a null query
		// throws.
		currentQuery = query.trim();
	}
	
	public String getCurrentQuery () {
		return currentQuery;
	}
	
	/* 
	 * CURRENT SEARCH MODE methods
	 */
	
	public boolean isCurrentSearchMode (int mode) {
		return (mode == currentSearchMode);
	}
	
	public void setCurrentSearchMode (int mode) {
		if (mode != currentSearchMode) {
			currentSearchMode = mode;
		}
	}
	
	public int getCurrentSearchMode() {
		return currentSearchMode;
	}
	
	/* 
	 * SELECTED COMPANY methods
	 */
	
	public void setSelectedCompany(TftCompany company) {
		selectedCompany = company;
	}
	
	public TftCompany getSelectedCompany () {
		return selectedCompany;
	}
}
