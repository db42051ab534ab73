/*
 * Supplies the shared action bar behaviour of the search screens: a list-navigation spinner that
 * opens other activities, a search view and a category item whose action views exclude each other,
 * and a radius editor shown in an action mode. Every search path ends in a GetCompanies task
 * started on the main thread, with a loading dialog shown right after it. The paths are a typed
 * query, a chosen suggestion, a picked leaf category, a changed radius, and the offer to show the
 * nearest company. The three AsyncTask classes fetch JSON over HTTP, parse it in onPostExecute,
 * store the results in the TftModel singleton, dismiss the loading dialog, and then open the next
 * dialog or call the subclass hooks displaySearchResults and drawRadius. setUpOptionsMenu then
 * copies the model's search mode, query, category and radius back into the menu items.
 */
package rs.tft.telefonoteka.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCategory;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.fragments.CategoriesDialogFragment;
import rs.tft.telefonoteka.fragments.LoadingDialogFragment;
import rs.tft.telefonoteka.fragments.ShowNearestDialogFragment;
import rs.tft.telefonoteka.fragments.WhatsNewDialogFragment;
import rs.tft.telefonoteka.model.TftModel;
import rs.tft.telefonoteka.providers.TftSearchSuggestionsProvider;

/**
 * Subclasses supply displaySearchResults and drawRadius and may extend clearSearchData; the
 * activity is also the listener for the navigation spinner and all three dialog fragments, so
 * their callbacks arrive on the methods below.
 */
public abstract class SearchBaseActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, CategoriesDialogFragment.CategoriesDialogListener, ShowNearestDialogFragment.ShowNearestDialogListener, WhatsNewDialogFragment.WhatsNewDialogListener {

	// Action bar search menu item.
	protected MenuItem miSearch;
	
	// Action bar categories menu item.
	protected MenuItem miCategories;
	
	// Action bar results list menu item.
	protected MenuItem miResultsList;
	
	// Action bar radius display menu item.
	protected MenuItem miDistance;
	
	// Reference to the main menu.
	protected Menu mMenu;
	
	// List of menu items in the navigation bar.
	protected String[] mLocations;
	
	// Fallback search query shown in the search view when there is no current query.
	protected String tempSearchQuery;
	
	// Used to handle popup window listing categories.
	protected CategoriesDialogFragment categoriesDialog;
	
	// Used to handle popup window containing What's New on screen.
	protected WhatsNewDialogFragment whatsNewDialog;
	
	// Used to handle popup window informing user that there is no company results.
	protected ShowNearestDialogFragment showNearestDialog;
	
	// Used to handle popup loading window while results are downloaded.
	protected LoadingDialogFragment loadingDialog;
	
	// Dummy flag used to inform onCollapseActionView methods that one search menu item is collapsed
	// in order to expand another search menu item.
	protected boolean switchingBetweenActionViews = false;
	
	// Action mode used for setting the search radius.
	protected ActionMode actionMode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TftModel is initialised with the application context first, because onResume, the menu
		// handlers and the tasks all read the singleton.
		TftModel.getInstance().initialize(this.getApplicationContext());
		
		// mLocations and the spinner adapter are built from the same array, so spinner positions
		// match indexes into mLocations and the cases in onNavigationItemSelected.
		mLocations = getResources().getStringArray(R.array.locations);
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar()
				.getThemedContext(), R.array.locations, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		
		// DISPLAY_SHOW_TITLE is not among these options, so list navigation shows the locations
		// spinner without a title; setListNavigationCallbacks makes this activity receive each
		// selection.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The What's New dialog is shown on every resume while the model's flag stays set;
		// onDialogOKClick clears it.
		if (TftModel.getInstance().isShowUpdates()) {
			// Setup dialog instance.
			this.whatsNewDialog = new WhatsNewDialogFragment();

			this.whatsNewDialog.show(getSupportFragmentManager(),
					"WhatsNewFragment");
		}
		
		// setUpOptionsMenu does nothing until mMenu is stored, and onCreateOptionsMenu calls it
		// again, so the menu is synced whichever of the two runs first.
		setUpOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.items, menu);
	
		// The menu and its four items are kept in fields because the listeners, the tasks and
		// setUpOptionsMenu reach them outside this method.
		mMenu = menu;
		miSearch = menu.findItem(R.id.search);
		miCategories = menu.findItem(R.id.categories);
		miResultsList = menu.findItem(R.id.results_list);
		miDistance = menu.findItem(R.id.distance);
		
		/* SEARCH HANDLER START */
		
		SearchManager searchManager = (SearchManager) this
				.getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) miSearch.getActionView();
		final SearchableInfo si = searchManager
				.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(si);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextChange(String newText) {
						// Returning false leaves text changes to the search view's default
						// handling.
						return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						// Only the request uses the trimmed text; the model and the
						// recent-suggestions store get the query exactly as typed.
						String currentQuery = query.trim();

						// Save search term to current session and retrieve current user position and search display radius. 
						TftModel.getInstance().setCurrentQuery(query);
						LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
						int currentDistance = TftModel.getInstance().getCurrentDistance();
						
						// Save query for later suggestions retrieval.
						SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
								SearchBaseActivity.this,
								TftSearchSuggestionsProvider.AUTHORITY,
								TftSearchSuggestionsProvider.MODE);
						suggestions.saveRecentQuery(query, null);

						searchView.clearFocus();
						
						// Fetch search results from server.
						new GetCompanies(null, currentQuery, currentPosition.latitude, currentPosition.longitude, currentDistance, false).execute();
						
						// The dialog is created after execute but before any dismiss can happen:
						// onPostExecute is posted to this main thread and cannot run until this
						// handler returns, so loadingDialog is always assigned by then.
						loadingDialog = new LoadingDialogFragment();
						loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
						
						// Returning true marks the submit as handled here, so the search view does
						// not launch its own search intent.
						return true;
					}

				});
		searchView
				.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

					@Override
					public boolean onSuggestionSelect(int position) {
						return false;
					}

					@Override
					public boolean onSuggestionClick(int position) {
						// The adapter item is the suggestions cursor moved to the clicked row; its
						// _ID column decides which of the two row kinds was picked.
						Cursor c = (Cursor) searchView.getSuggestionsAdapter()
								.getItem(position);
						String id = c.getString(c
								.getColumnIndex(BaseColumns._ID));
						searchView.clearFocus();

						// If there is id, user selected line that is just a search previous query; otherwise, it is company.
						if (id != null) {						
							String currentQuery = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));	
							
							// Saves search term (selected) in current session, retrieves current user position and search display radius, repopulates search text view. 
							TftModel.getInstance().setCurrentQuery(currentQuery);
							searchView.setQuery(currentQuery, false);
							
							LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
							int currentDistance = TftModel.getInstance().getCurrentDistance();
							
							new GetCompanies(null, currentQuery, currentPosition.latitude, currentPosition.longitude, currentDistance, false).execute();
							
							loadingDialog = new LoadingDialogFragment();
							loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");						
						}
						else {
							TftCompany company = null;
							
							try {
								// For company rows SUGGEST_COLUMN_QUERY holds the company as JSON;
								// if parsing fails, company stays null and the click only clears
								// focus.
								company = new TftCompany(new JSONObject(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY))));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if (company != null) {
								// The lowercased company name becomes an ordinary search term, so
								// the click runs a query search on the name instead of opening the
								// company itself.
								String query = company.getName().toLowerCase();
								
								TftModel.getInstance().setCurrentQuery(query);
								
								// Save search term to recent queries (only for showing as suggestions).
								SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
										SearchBaseActivity.this,
										TftSearchSuggestionsProvider.AUTHORITY,
										TftSearchSuggestionsProvider.MODE);
								suggestions.saveRecentQuery(query, null);
								searchView.setQuery(query, false);
								
								LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
								int currentDistance = TftModel.getInstance().getCurrentDistance();
								
								new GetCompanies(null, query, currentPosition.latitude, currentPosition.longitude, currentDistance, false).execute();
								
								loadingDialog = new LoadingDialogFragment();
								loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
							}
						}

						// Returning true in every branch keeps the search view from launching the
						// suggestion's own intent.
						return true;
					}
				});

		/* SEARCH HANDLER END */

		miSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Only one of the two action views is open at a time; setting the flag tells the
				// categories collapse listener that this collapse is a switch, so it skips
				// clearing the search data.
				if (miCategories.isActionViewExpanded()) {
					switchingBetweenActionViews = true;
					miCategories.collapseActionView();
				} else {
					switchingBetweenActionViews = false;
				}

				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// A collapse by the user clears the search data; a collapse caused by the other
				// item expanding only resets the flag and keeps the current results.
				if (!switchingBetweenActionViews) {
					// The result of clearSearchData is returned as permission to collapse; the
					// base version always returns true.
					return clearSearchData(false);
				} else {
					switchingBetweenActionViews = false;
					return true;
				}
			}

		});

		miCategories.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Categories action view can only be opened while in categories search mode. 
				if (TftModel.getInstance().isCurrentSearchMode(TftModel.CATEGORY_SEARCH_MODE)) {
					if (miSearch.isActionViewExpanded()) {
						switchingBetweenActionViews = true;
						miSearch.collapseActionView();
					} else {
						switchingBetweenActionViews = false;
					}
					
					return true;
				}
				
				// Returning false refuses the expansion outside category search mode.
				return false;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Mirrors the search item's collapse handling with the two items' roles swapped.
				if (!switchingBetweenActionViews) {
					return clearSearchData(false);
				} else {
					switchingBetweenActionViews = false;
					return true;
				}
			}

		});
		
		// Called here as well as in onResume so that a search mode already stored in the model
		// expands the matching action view once the items exist.
		setUpOptionsMenu();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handles the categories and radius items itself; every other item goes to the superclass, and
	 * that result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.categories: {
				// Check if there is parent categories list already loaded. If it is not, fetch it from server, and display the window with categories when fetching is complete. 
				if (TftModel.getInstance().parentCategoriesLoaded()) {
					// The cached parent list is reused; otherwise GetParentCategories opens the
					// same dialog from its onPostExecute.
					categoriesDialog = new CategoriesDialogFragment();
					categoriesDialog.categories = TftModel.getInstance().getParentCategories();
					categoriesDialog.show(getSupportFragmentManager(), "ParentCategoriesDialogFragment");
				}
				else {
					new GetParentCategories()
							.execute();

					loadingDialog = new LoadingDialogFragment();
					loadingDialog.show(getSupportFragmentManager(),
							"LoadingDialogFragment");
				}

				break;
			}
			case R.id.distance: {
				// A fresh layout is inflated on every press, so the watcher and seek bar listener
				// added in onCreateActionMode never pile up on old views.
				LinearLayout distanceSeekBar = (LinearLayout) LayoutInflater
						.from(this).inflate(
								R.layout.action_distance_layout, null);
				final EditText etDistance = (EditText) distanceSeekBar
						.findViewById(R.id.et_distance);
				final SeekBar sbDistance = (SeekBar) distanceSeekBar
						.findViewById(R.id.sb_distance);

				ActionMode.Callback distanceActionMode = new ActionMode.Callback() {

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						// 1st scenario: Set edit text field event listener to listen when value in the text field is changing manually. 
						etDistance.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
							@Override
							public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

							@Override
							public void afterTextChanged(Editable s) {
								int typed;
								
								// An empty field falls back to the seek bar's progress, so the
								// empty string is never parsed.
								if (s.toString().equals(""))
									typed = sbDistance.getProgress();
								else
									typed = Integer.valueOf(s.toString());
								
								// If the value in the field is bigger than 10000 m, clear the field.
								if (typed > 10000) {
									// Clearing the field re-enters afterTextChanged with an empty
									// string, which takes the fallback branch above.
									s.clear();
								}
							}

						});

						// The seek bar covers 0 to 10000, the same upper bound the text watcher
						// enforces on typed values.
						sbDistance.setMax(10000);
						sbDistance
								.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
										int progress = seekBar
												.getProgress();
										// Progress snaps to a multiple of 50, and a remainder of
										// exactly 25 rounds down: 137 gives 137 / 50 = 2, so 100,
										// and the remainder 37 is over 25, which adds 50 for 150;
										// 125 stays at 100.
										int modulus = progress % 50;
										int dist = Math.round(progress / 50) * 50;
										if (modulus > 25)
											dist += 50;

										// The title shows the snapped value when the user lets go;
										// setUpOptionsMenu later rewrites it from the distance
										// stored in the model.
										miDistance.setTitle("Radius: "
												+ Integer.valueOf(dist)
														.toString());
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										/*
										 * 2nd scenario: Set seek bar event
										 * listener to listen when seek bar is
										 * changing manually, and changing the
										 * value in the text field accordingly.
										 */
										int modulus = progress % 50;
										// Same rounding as in onStopTrackingTouch, for example
										// progress 4980 gives 4950 with remainder 30, so 5000.
										int dist = Math.round(progress / 50) * 50;
										if (modulus > 25)
											dist += 50;

										// Only set the text when it differs,
										// to avoid needlessly triggering the
										// EditText listener.
										if (!etDistance
												.getText()
												.toString()
												.equals(Integer
														.valueOf(dist)
														.toString()))
											etDistance.setText(Integer
													.valueOf(dist)
													.toString());
									}

								});
						// Setting the progress after the listener is attached lets
						// onProgressChanged fill the text field with the model's current distance,
						// snapped to 50.
						sbDistance.setProgress(TftModel.getInstance()
								.getCurrentDistance());

						return true;
					}

					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						// Returning false reports that the action menu needs no update.
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
						// Resetting the field lets the next press of the radius item start a new
						// action mode.
						actionMode = null;
					}

				};

				// If action mode is opened, clicking the button again will just collapse it.
				if (actionMode != null)
					return false;

				// startActionMode runs onCreateActionMode before it returns, so the listeners are
				// in place before the custom view is set.
				actionMode = startActionMode(distanceActionMode);
				actionMode.setCustomView(distanceSeekBar);

				// The platform close button is found by resource name at run time rather than
				// through a compile-time id.
				int actionModeDoneButtonId = Resources.getSystem()
						.getIdentifier(
								"action_mode_close_button",
								"id",
								"android");
				// If the system 'done button' is not found, use the ActionBarSherlock one.
				View doneButton = findViewById(actionModeDoneButtonId);
				if (doneButton == null) 
					doneButton = findViewById(R.id.abs__action_mode_close_button);
				// Replacing the close button's listener makes Done apply the radius before it
				// finishes the action mode.
				doneButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (actionMode != null) {	
							// Get the current distance value.
							EditText etDistance = (EditText) distanceSeekBar.findViewById(R.id.et_distance);
							String currentDistStr = etDistance.getText().toString();
							int currentDist, currentDistance;

							if (currentDistStr.equals("")) {
								currentDist = sbDistance.getProgress();
							}
							else {
								currentDist = Integer.valueOf(currentDistStr);
							}

							// Typed values are snapped the same way as seek bar values: 1030 gives
							// remainder 30 and base 1000, so 1050.
							int modulus = currentDist % 50;
							int dist = Math.round(currentDist / 50) * 50;

							if (modulus > 25)
								dist += 50;

							currentDistance = dist;
							
							// First, try to hide the soft keyboard.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etDistance.getWindowToken(), 0);
														
							// Saves the current distance so that we can draw the correct circle.
							TftModel.getInstance().setCurrentDistance(currentDistance);
							
							LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
							TftCategory selectedCategory = TftModel.getInstance().getSelectedCategory();
							String currentQuery = TftModel.getInstance().getCurrentQuery();
							
							// The new radius reruns the active search so that the results match
							// it; with no search active, only the radius is redrawn.
							switch (TftModel.getInstance().getCurrentSearchMode()) {
								// Category mode needs a selected category, which
								// onItemSelectedListener stores before every category search.
								case TftModel.CATEGORY_SEARCH_MODE:
									new GetCompanies(selectedCategory.getId(), null, currentPosition.latitude, currentPosition.longitude, currentDistance, false).execute();
									loadingDialog = new LoadingDialogFragment();
									loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
									break;
								case TftModel.QUERY_SEARCH_MODE:
									new GetCompanies(null, currentQuery, currentPosition.latitude, currentPosition.longitude, currentDistance, false).execute();
									loadingDialog = new LoadingDialogFragment();
									loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");							
									break;
								default:
									drawRadius(true); 
									break;
							}

							// finish triggers onDestroyActionMode, which sets actionMode back to
							// null.
							actionMode.finish();
						}
					}

				});

				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	// Implemented by derived classes to display the search results stored in TftModel.
	protected abstract void displaySearchResults();
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 starts no activity, positions 1 to 4 open the other sections, and every
		// selection is reported as handled.
		switch (itemPosition) {
		case 1:
			Intent discountsIntent = new Intent(getApplicationContext(),
					DiscountsActivity.class);
			startActivity(discountsIntent);
			break;
		case 2:
			Intent favoritesIntent = new Intent(getApplicationContext(),
					FavoritesActivity.class);
			startActivity(favoritesIntent);
			break;
		case 3:
			Intent contactIntent = new Intent(getApplicationContext(),
					ContactActivity.class);
			startActivity(contactIntent);
			break;
		case 4:
			Intent aboutUsIntent = new Intent(getApplicationContext(),
					AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		}

		return true;
	}

	@Override
	public void onItemSelectedListener(DialogFragment dialog, TftCategory category) {
		// A category with no parent is a top-level entry, so picking it drills down to its
		// children; picking a child runs a category search.
		boolean isParent = category.getParent() == null;

		if (isParent) {
			// Cached children are shown at once; otherwise GetChildCategories fetches them and
			// opens the dialog when it finishes.
			if (TftModel.getInstance().childCategoriesForParentLoaded(category)) {
				categoriesDialog = new CategoriesDialogFragment();
				categoriesDialog.categories = TftModel.getInstance().getChildCategories(category);
				categoriesDialog.show(getSupportFragmentManager(), "ChildCategoriesDialogFragment");
			}
			else {
				new GetChildCategories(category).execute();
				loadingDialog = new LoadingDialogFragment();
				loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
			}
		} else {
			// The category is stored before the search because the radius handler, the
			// nearest-result retry and setUpOptionsMenu read it back from the model.
			TftModel.getInstance().setSelectedCategory(category);
			LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
			int currentDistance = TftModel.getInstance().getCurrentDistance();
			new GetCompanies(category.getId(), null, currentPosition.latitude, currentPosition.longitude, currentDistance, false).execute();
			loadingDialog = new LoadingDialogFragment();
			loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, boolean isQuerySearch) {
		// Repeats the last query or category search with showNearest set; if that reply is also
		// empty, GetCompanies shows a toast instead of this dialog, so the offer cannot repeat.
		LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
		int currentDistance = TftModel.getInstance().getCurrentDistance();
		
		if (isQuerySearch) {
			new GetCompanies(null, TftModel.getInstance().getCurrentQuery(), currentPosition.latitude, currentPosition.longitude, currentDistance, true).execute();
		} else {
			new GetCompanies(TftModel.getInstance().getSelectedCategory().getId(), null, currentPosition.latitude, currentPosition.longitude, currentDistance, true).execute();
		}

		loadingDialog = new LoadingDialogFragment();
		loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, boolean isQuerySearch) {
		// User touched the dialog's negative button
		showNearestDialog.dismiss();
	}

	@Override
	public void onDialogOKClick(DialogFragment dialog) {
		// Clearing the flag stops onResume from showing What's New again.
		TftModel.getInstance().setShowUpdates(false);
		whatsNewDialog.dismiss();
	}

	// Get child categories of a parent category.
	protected class GetChildCategories extends
			AsyncTask<Void, Void, String> {
		/**
		 * The parent is attached to every parsed child and serves as the key for the child list in
		 * TftModel.
		 */
		private TftCategory parent;

		public GetChildCategories(TftCategory parent) {
			this.parent = parent;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the main thread; it returns the body only for HTTP 200 and null for any
			// other status or I/O failure, which onPostExecute treats as nothing to show.
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(
					"http://www.directory.example/apiclient/category/childsof/"
							+ parent.getId() + ".json");
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					return content;
				} else {
					Log.e(MapActivity.class.toString(),
							"Failed to download file");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			// Runs on the main thread, and every path dismisses the loading dialog opened by
			// onItemSelectedListener.
			if (results != null) {
				try {
					// An empty body dismisses the loading dialog without opening a categories
					// dialog.
					if (!results.equals("")) {
						JSONArray jsonArray = new JSONArray(results);
						int len = jsonArray.length();
						ArrayList<TftCategory> childCategories = new ArrayList<TftCategory>();

						for (int i = 0; i < len; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							TftCategory category = new TftCategory(
									jsonObject);
							// Setting the parent makes a later pick of this child take the search
							// branch of onItemSelectedListener instead of the drill-down branch.
							category.setParent(parent);
							childCategories.add(category);
						}

						TftModel.getInstance().setChildCategories(parent, childCategories);

						// Displays results.
						loadingDialog.dismiss();
						categoriesDialog = new CategoriesDialogFragment();
						categoriesDialog.categories = childCategories;
						categoriesDialog.show(getSupportFragmentManager(),
								"ChildCategoriesDialogFragment");
					} else {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					// Any parse error ends here; the dialog is dismissed only if isShowing reports
					// it still open, since the error may come after a dismiss above.
					e.printStackTrace();
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			} else {
				loadingDialog.dismiss();
			}
		}
	}

	// Gets parent categories.
	protected class GetParentCategories extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			// Same request pattern as GetChildCategories, for the fixed list of top-level
			// categories.
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(
					"http://www.directory.example/apiclient/category/parentsonly.json");
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					return content;
				} else {
					Log.e(MapActivity.class.toString(),
							"Failed to download file");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			if (results != null) {
				try {
					if (!results.equals("")) {
						JSONArray jsonArray = new JSONArray(results);
						int len = jsonArray.length();
						List<TftCategory> parentCategories = new ArrayList<TftCategory>();

						for (int i = 0; i < len; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							TftCategory category = new TftCategory(
									jsonObject);
							parentCategories.add(category);
							
							// Reset the child categories of each parent category.
							TftModel.getInstance().setChildCategories(category, null);
						}

						// Parents are stored only after the whole array parses, so a failure part
						// way through leaves the previous parent list in place.
						TftModel.getInstance().setParentCategories(parentCategories);
						
						// Displays results.
						loadingDialog.dismiss();
						categoriesDialog = new CategoriesDialogFragment();
						
						categoriesDialog.categories = parentCategories;
						categoriesDialog.show(getSupportFragmentManager(),
								"ParentCategoriesDialogFragment");
					} else {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			} else {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Builds one search request from a category id or a query plus position, radius and a
	 * nearest-result flag, and turns the JSON reply into the model's search results.
	 */
	protected class GetCompanies extends AsyncTask<Void, Void, String> {
		String categoryId;
		String query;
		String lat, lng, radius, showNearestResult;

		public GetCompanies(String catId, String query, double lat, double lng, int radius, boolean showNearest) {
			// "0" stands for no category; onPostExecute relies on it to tell a query search from a
			// category search.
			this.categoryId = catId == null ? "0" : catId;
			try {
				// The query is URL-encoded because it becomes a path segment: "pizza bar" becomes
				// "pizza+bar", and a null query is sent as "0".
				this.query = query == null ? "0" : URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				this.query = "";
			}
			this.lat = Double.valueOf(lat).toString();
			this.lng = Double.valueOf(lng).toString();
			this.radius = Integer.valueOf(radius).toString();
			this.showNearestResult = showNearest ? "1" : "0";
		}

		@Override
		protected String doInBackground(Void... arg0) {
			HttpClient client = new DefaultHttpClient();

			// For example, no category, query "pizza bar", position 44.8, 20.46, radius 1000 and
			// showNearest false give query/0/pizza+bar/44.8/20.46/1000/0/data.json.
			String url = "http://www.directory.example/apiclient/query/"
					+ this.categoryId + "/" + this.query + "/" + this.lat
					+ "/" + this.lng + "/" + this.radius + "/"
					+ this.showNearestResult + "/data.json";

			HttpGet httpGet = new HttpGet(url);
			try {
				// Only a 200 response yields a body; any other status or a thrown exception
				// returns null.
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					return content;
				} else {
					Log.e(MapActivity.class.toString(),
							"Failed to download file");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			if (results != null) {
				try {
					int currentSearchMode;
					// The mode comes from the request, not the reply, and it is stored only when
					// the reply has results.
					if (categoryId.equals("0")) {
						currentSearchMode = TftModel.QUERY_SEARCH_MODE;
					} else {
						currentSearchMode = TftModel.CATEGORY_SEARCH_MODE;
					}
					
					if (!results.equals("")) {
						JSONArray jsonArray = new JSONArray(results);
						int len = jsonArray.length();
						List<TftCompany> searchResults = new ArrayList<TftCompany>();
						int companyForMapCounter = 0;
						
						// Clear old data before setting the new companies.
						clearSearchData(true);
						
						for (int i = 0; i < len; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);							
							
							TftCompany company = new TftCompany(jsonObject);
							searchResults.add(company);
							
							// A company counts as mappable only when both coordinates are
							// non-zero; 0 in either one is taken as missing.
							if (company.getLatitude() != 0 && company.getLongitude() != 0)
								companyForMapCounter++;
						}
						
						// Results and mode are stored before displaySearchResults and
						// setUpOptionsMenu, because both read them from the model.
						TftModel.getInstance().setSearchResults(searchResults);
						TftModel.getInstance().setCurrentSearchMode(currentSearchMode);

						displaySearchResults();

						// Updates options menu after fetching is complete.
						setUpOptionsMenu();
						
						// In query search mode, reset the selected category.
						if (TftModel.getInstance().isCurrentSearchMode(TftModel.QUERY_SEARCH_MODE))
							TftModel.getInstance().setSelectedCategory(null);

						loadingDialog.dismiss();
						
						// We are redirecting the user to SearchResultListActivity if there is search results but none of them have coordinates (cannot be shown on map).
						if (len != 0 && companyForMapCounter == 0 && SearchBaseActivity.this instanceof MapActivity) {
							Intent intent = new Intent(getApplicationContext(),
									SearchResultListActivity.class);
							startActivity(intent);
						}
					} else {
						loadingDialog.dismiss();

						// The first empty reply offers the nearest company; a reply to a request
						// that already asked for the nearest result only shows a toast.
						if (showNearestResult.equals("0")) {
							// The field keeps the dialog so that onDialogNegativeClick can dismiss
							// it.
							showNearestDialog = new ShowNearestDialogFragment(
									currentSearchMode == TftModel.QUERY_SEARCH_MODE);
							showNearestDialog.show(getSupportFragmentManager(),
									"ShowNearestCompanyFragment");
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.toast_no_company_results,
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			} else {
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Expanding an action view here fires the expand listeners, so entering query mode collapses
	 * an open categories view through the switch flag without clearing data.
	 */
	protected void setUpOptionsMenu() {
		if (mMenu != null) {
			// Sets current display radius in the appropriate menu item.
			miDistance.setTitle("Radius: "
					+ Integer.valueOf(TftModel.getInstance().getCurrentDistance()).toString() + "m");
			
			if (TftModel.getInstance().isCurrentSearchMode(TftModel.QUERY_SEARCH_MODE)) {
				// Expand searchView action view if it is not expanded.
				if (!miSearch.isActionViewExpanded())
					miSearch.expandActionView(); 
				
				// Populate query text in search view from the current query, or from tempSearchQuery if there is none.
				String query = TftModel.getInstance().getCurrentQuery(); 
				
				if (query != null && !query.equals("") ) {
					((SearchView)miSearch.getActionView()).setQuery(query, false);
				}
				else if (tempSearchQuery != null && !tempSearchQuery.equals("")) {
					((SearchView)miSearch.getActionView()).setQuery(tempSearchQuery, false);
				}
				
				((SearchView)miSearch.getActionView()).clearFocus();
			}
			else if (TftModel.getInstance().isCurrentSearchMode(TftModel.CATEGORY_SEARCH_MODE)) {
				// Same as above.
				if (!miCategories.isActionViewExpanded())
					miCategories.expandActionView();
				
				// Sets the text (title) of the selected category action view.
				TextView tvCategory = ((TextView)miCategories.getActionView());
				// Category mode assumes a selected category is stored, as onItemSelectedListener
				// does before every category search.
				tvCategory.setText(TftModel.getInstance().getSelectedCategory().getTitle());
			}
			
			// The 'results list' button is visible only while in query or categories search mode.
			miResultsList.setVisible(!TftModel.getInstance().isCurrentSearchMode(TftModel.NO_SEARCH_MODE));
		}
	}
	
	/**
	 * The base version only resets the switch flag; its true result lets the collapse listeners
	 * allow the collapse.
	 */
	protected boolean clearSearchData(boolean toShowNewResults) {
		// Derived classes clear their own search data.
		switchingBetweenActionViews = false;
		return true;
	}

	/**
	 * The radius handler calls this with true when no search is active, after storing the new
	 * distance in the model.
	 */
	protected abstract void drawRadius(boolean extraInfo);

}
