/*
 * Serves location search suggestions to the Android search framework. A query returns an empty
 * cursor at once and starts a network location search. When the matching search completes, its
 * results are filtered, sorted and added to that same cursor on the handler's thread. The cursor's
 * observer is then told to refresh. Only the newest query's cursor is ever filled: the lower-cased
 * query text and the cursor are kept in fields that each new query replaces.
 */
package com.aws.android.location;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.LocationSearchPulseRequest;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Acts both as the suggestions provider and as the listener that receives the search requests it
 * starts.
 */
public class LocationSuggestionProvider extends ContentProvider implements RequestListener{

	public final static int MAX_SUGGESTIONS_SHOWN = 20;
	
	/**
	 * Bound to the looper of the thread that builds the provider, so every cursor update posted
	 * here runs on that one thread.
	 */
	Handler handler = new Handler();
	Thread t = null;

	/**
	 * Goes up once per query and down once per completed request that still matches the current
	 * query.
	 */
	private int requestCount;

	/**
	 * Lower-cased text of the latest query; a completed request is used only if its lower-cased
	 * search string equals this.
	 */
	private String savedQuery;

	public static String AUTHORITY = "com.aws.searchauthority.llb.locationQuery";

	public static final int SEARCH_SUGGEST = 0;

	public static final int SUGGESTION_CONTENT_REFRESH = 1;

	/**
	 * Declared after AUTHORITY and the match codes, so static initialization has set them before
	 * buildUriMatcher reads them.
	 */
	public static final UriMatcher sUriMatcher = buildUriMatcher();
	
	/**
	 * Each row added later gives these four columns values in this same order.
	 */
	private static final String[] COLUMNS = {
		"_id", "suggest_text_1", "suggest_intent_data",
	"suggest_shortcut_id"};

	/**
	 * Cursor from the latest query; each new query replaces it.
	 */
	MyCursor cursor;
	
	/** Build and return a {@link UriMatcher} that catches all {@link Uri}
     * variations supported by this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
         // Both the bare suggest path and the path with one extra segment are registered, so a URI
         // with or without query text gets the same code.
         UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
         
         matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,  SEARCH_SUGGEST);
         matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
         
         matcher.addURI(AUTHORITY,  SearchManager.SUGGEST_URI_PATH_SHORTCUT, SUGGESTION_CONTENT_REFRESH);
         matcher.addURI(AUTHORITY,  SearchManager.SUGGEST_URI_PATH_SHORTCUT +"/*", SUGGESTION_CONTENT_REFRESH);
         
         return matcher;
    }
		
	@Override
	public boolean onCreate() {
		requestCount = 0;
		return true; 
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		
		// Build.VERSION.SDK is a string and is parsed each call; API levels below 4 get no
		// suggestions.
		if (Integer.parseInt(Build.VERSION.SDK) <  4)
            return c;
		
		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allow for " + uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException("selectionArgs not allowed for "
					+ uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "
					+ uri);
		}
		
		switch (sUriMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            String query = null;
            // For a URI such as authority/search_suggest_query/par the segments are
            // ["search_suggest_query", "par"], so the size is 2 and the query is "par"; the bare
            // path has size 1 and returns null.
            if (uri.getPathSegments().size() > 1) {
                query = uri.getLastPathSegment();
            }
            if (query == null || query.length() < 1) {
                    return c;
            }
            return getLocationSuggestion(query, projection);

        case SUGGESTION_CONTENT_REFRESH:
                return null;
        default:
                throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private Cursor getLocationSuggestion(String query,
			String[] projection) {
		
		// Saves the query before queuing the request, so a completion can find it in savedQuery.
		requestCount++;
		
		LocationSearchPulseRequest locationPulseRequest;
		
		DataManager dm = DataManager.getManager();
		
		// Creates the command request first if the data manager has none yet.
		if (!dm.hasCommandRequest())
		{
			AndroidCommand.makeCommandRequest(getContext());
		}
		this.savedQuery = query.toLowerCase(Locale.US);
			locationPulseRequest = new LocationSearchPulseRequest(this,  query);
			try 
			{
				DataManager.getManager().getRequestManager()
					.addRequest(locationPulseRequest);
			} 
			catch (Exception e) 
			{
			}
			// The cursor is returned empty; rows only appear later, when onRequestComplete fills
			// it.
			return CreateInitialSuggestions();
	}
	
	public Cursor CreateInitialSuggestions()
	{
			// Replacing the field points any later completion at this new cursor rather than at an
			// older one.
			cursor = new MyCursor(COLUMNS);
		return cursor;
	}

	@Override
	public void onRequestComplete(final  Request request) 
	{
		if (request != null && request instanceof LocationSearchPulseRequest)
		{
			
			LocationSearchPulseRequest locationPulseRequest = 
			(LocationSearchPulseRequest) request;
			
			// Compares both sides lower-cased, so "Paris" and "paris" match; a completion for an
			// older query is ignored.
			if(locationPulseRequest.getSearchString().toLowerCase(Locale.US).equals
			(savedQuery))
			{
				requestCount--;
				// Copies the fields now, so the posted task fills the cursor that belongs to this
				// query even if another query replaces the fields before it runs.
				final String matchedQuery = savedQuery;
				final MyCursor matchedCursor = cursor;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (!request.hasError())
						{
							Location[] locs = ((LocationSearchPulseRequest)request).getLocations();
							if (locs != null && locs.length > 0)
							{
								updateCursorWithLocations(locs);
							}
						}
					}

					private void updateCursorWithLocations(Location[] locs) {
						// Prefix matches win: query "spr" with "Springfield" and "West
						// Springfield" keeps only "Springfield"; query "field" has no prefix
						// match, so the second pass keeps both by substring.
						boolean exactMatch = false;
						ArrayList<com.aws.android.lib.data.Location> selection = new ArrayList<Location>();
						for (Location eachLoc : locs)
						{
							String str = eachLoc.toString().toLowerCase(Locale.US);
							if (str.startsWith(matchedQuery))
							{
								selection.add(eachLoc);
								exactMatch  = true;
							}
						}
						if (!exactMatch)
						{
							for (Location eachLoc : locs)
							{
								String str = eachLoc.toString().toLowerCase(Locale.US);
								if (str.contains(matchedQuery))
								{
									selection.add(eachLoc);
								}
							}
							
						}
						
						Collections.sort(selection, new LocationManager.LocationComparator());
						
						// At most MAX_SUGGESTIONS_SHOWN rows are added; subList with the smaller
						// size also covers an empty selection.
						for (Location eachLoc : selection.subList(0, Math.min(selection.size(), MAX_SUGGESTIONS_SHOWN)))
						{
							String str = eachLoc.toString();
							// The row number is the _id. "_-1" is the search framework's value
							// for never making a shortcut from this row.
							matchedCursor.addRow(new Object[]{ Long.valueOf(matchedCursor.getCount()),
									str, str, "_-1"});
						}
						// Tells the search UI the rows changed, since they arrive after query has
						// returned.
						matchedCursor.notifyObserver();
						
					}
				});
			}
		}
		if (requestCount == 0)
		{
			
			
		}
		
	}

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Suggestion URIs give the suggest MIME type and shortcut URIs the shortcut type; any
		// other URI throws.
		switch (sUriMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            return SearchManager.SUGGEST_MIME_TYPE;
        case SUGGESTION_CONTENT_REFRESH:
            return SearchManager.SHORTCUT_MIME_TYPE;
        default:
                throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isValid() {
		// Tells the request system whether this listener still accepts results; nothing in this
		// class sets the flag to false.
		return listenerIsValid;	}
	
	private boolean listenerIsValid = true;
	
	// Wrapper of MatrixCursor with notifyObserver
	class MyCursor extends MatrixCursor
	{
		/**
		 * Holds only the most recently registered observer; an earlier one is no longer notified
		 * through notifyObserver.
		 */
		DataSetObserver dataSetObserver;
		
		public MyCursor(String[] columnNames) {
			super(columnNames);	
		}
		
		@Override 
		public void registerDataSetObserver(DataSetObserver observer)
		{
			dataSetObserver = observer;
			super.registerDataSetObserver(observer);
		}
		
		public void notifyObserver()
		{
			if (dataSetObserver != null)
			{
				dataSetObserver.onChanged();
			}
		}
	}
}
