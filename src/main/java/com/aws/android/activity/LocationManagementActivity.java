/*
 * Works from a snapshot array of the saved locations, reloaded on each resume and after every move
 * or delete, and feeds a hand-built adapter from it together with two maps of fetched conditions
 * and alert counts keyed by location id. Each load queues hidden conditions and alerts requests
 * for every location; their completions are posted to the UI thread, stored, and redraw the list.
 * Ticks, drags and the help overlay's broadcasts all act through setChecked and moveRow, which
 * change LocationManager and then reload.
 */
package com.aws.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest;
import com.aws.android.lib.request.weather.LiveConditionsDataRequest;
import com.aws.android.llb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved-locations screen, reached from the location picker: My Location and the saved
 * locations in their order, each with its temperature, condition and alert mark. A tap edits a
 * location, the handle drags a row to another place, and the checked rows are deleted from the
 * action bar. The first time it opens it shows HelpLocationActivity over the list.
 */
public class LocationManagementActivity extends SpriteFragmentActivity
    implements RequestListener, AdapterView.OnItemClickListener
{
  private static final int MENU_DELETE = 1;

  /**
   * Created during field initialization on the UI thread, so posts through it run there.
   */
  private final Handler handler = new Handler();
  private ListView listView;
  /**
   * Starts empty so the adapter reports zero rows before the first load in onResume.
   */
  private Location[] locations = new Location[0];
  /**
   * Ids of ticked rows; they survive reloads and are cleared only after a delete.
   */
  private final ArrayList<Long> checked = new ArrayList<Long>();
  /**
   * Filled as requests come back; an id with no entry shows no temperature or icon, and no alert
   * mark.
   */
  private final HashMap<Long, Live> lives = new HashMap<Long, Live>();
  private final HashMap<Long, Integer> alertCounts = new HashMap<Long, Integer>();
  /**
   * Returned by isValid; false once the activity is destroyed.
   */
  private boolean listenerIsValid = true;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.locations_title);
    listView = new ListView(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    setContentView(listView);

    IntentFilter help = new IntentFilter(HelpLocationActivity.ACTION_SELECT_LOCATION);
    help.addAction(HelpLocationActivity.ACTION_UNSELECT_LOCATION);
    LocalBroadcastManager.getInstance(this).registerReceiver(helpReceiver, help);
    // The help waits for a layout pass because it points at rows that must already be on screen.
    if (!HelpLocationActivity.helpShown(this))
      listView.getViewTreeObserver().addOnGlobalLayoutListener(showHelp);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Reloading on each resume picks up edits made in EditLocationActivity and fetches conditions
    // afresh.
    loadLocations();
  }

  @Override
  protected void onDestroy()
  {
    listenerIsValid = false;
    LocalBroadcastManager.getInstance(this).unregisterReceiver(helpReceiver);
    super.onDestroy();
  }

  /**
   * Reads the locations in their order and asks for each one's conditions and alerts.
   */
  private void loadLocations()
  {
    locations = LocationManager.getManager().getSavedLocations(LocationManager.SORT_BY_INDEX);
    adapter.notifyDataSetChanged();
    for (Location location : locations)
    {
      LiveConditionsDataRequest live = new LiveConditionsDataRequest(this, location);
      // Two requests per location: with three locations six completions arrive, each redrawing the
      // list.
      live.hide();
      DataManager.getManager().addRequest(live);
      AlertDetailsDataPulseRequest alerts = new AlertDetailsDataPulseRequest(this, location);
      alerts.hide();
      DataManager.getManager().addRequest(alerts);
    }
  }

  @Override
  public void onRequestComplete(final Request request)
  {
    // A failed request leaves the maps as they were, so its row keeps any earlier value or stays
    // blank.
    if (request.hasError())
      return;
    // The maps and adapter are only touched on the UI thread, so the result is handed over through
    // the handler.
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (request instanceof LiveConditionsDataRequest)
        {
          LiveConditionsDataRequest live = (LiveConditionsDataRequest) request;
          // Keyed by id, so a later answer for the same location replaces the earlier one, and
          // rows still find their data after a reorder.
          lives.put(live.getLocation().getId(), live.getLive());
        }
        else if (request instanceof AlertDetailsDataPulseRequest)
        {
          AlertDetailsDataPulseRequest alerts = (AlertDetailsDataPulseRequest) request;
          alertCounts.put(alerts.getLocation().getId(), alerts.getNwsAlerts().getAlertCount());
        }
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public boolean isValid()
  {
    return listenerIsValid;
  }

  private boolean isMovable(int position)
  {
    // My Location is never ticked, dragged or moved by moveRow.
    return !LocationManager.getManager().isMyLocation(locations[position]);
  }

  /**
   * A tap edits the location.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Intent edit = new Intent(this, com.aws.android.lib.location.EditLocationActivity.class);
    edit.setAction("com.aws.action.llb.EDIT_LOCATION");
    edit.putExtra(getString(com.aws.android.lib.R.string.location_id_key), locations[position].getId());
    startActivity(edit);
  }

  /**
   * Moves a saved location from one row to another, one swap of neighbours at a time; My Location
   * keeps the first row. The location picker then reads the new order.
   */
  private void moveRow(int from, int to)
  {
    // first is the lowest row a location may move to: 1 when My Location holds row 0.
    int first = isMovable(0) ? 0 : 1;
    // Example: five rows with My Location first, a drop on row 0 becomes 1 and a drop on row 9
    // becomes 4.
    to = Math.max(first, Math.min(to, locations.length - 1));
    // Dragging from My Location's own row, or dropping back on the same row, changes nothing.
    if (from < first || from == to)
      return;
    long moving = locations[from].getId();
    int step = to > from ? 1 : -1;
    // The moving id is swapped with each neighbour in turn, using ids from the snapshot taken
    // before the move. Example: from 1 to 3 swaps with row 2's location, then row 3's, and those
    // two end up one row higher.
    for (int i = from; i != to; i += step)
      LocationManager.getManager().swapLocations(moving, locations[i + step].getId());
    // One event after all the swaps; the reload then redraws the new order and refetches its data.
    DataManager.getManager().getApp().sendEvent(EventType.LOCATION_REARRANGED_EVENT);
    loadLocations();
  }

  /**
   * Dragging a row's handle: where the finger is lifted, the row goes.
   */
  private final View.OnTouchListener dragListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View handle, MotionEvent event)
    {
      // Only the lift moves a row; returning true for every event keeps the gesture on the handle
      // up to ACTION_UP.
      if (event.getAction() == MotionEvent.ACTION_UP)
      {
        View row = (View) handle.getParent();
        // The finger's y is relative to the handle; adding the handle's and the row's tops gives
        // the list coordinates pointToPosition needs. Example: row top 200, handle top 10, finger
        // at 30 gives 240.
        int y = row.getTop() + handle.getTop() + (int) event.getY();
        int to = listView.pointToPosition(row.getLeft() + handle.getLeft(), y);
        // A drop outside every row goes to the top when above the list (y below 0), otherwise to
        // the last row; moveRow then clamps either.
        if (to == ListView.INVALID_POSITION)
          to = (y < 0) ? 0 : locations.length - 1;
        moveRow(listView.getPositionForView(row), to);
      }
      return true;
    }
  };

  private void setChecked(long id, boolean on)
  {
    // Removing first means an id is never held twice, so ticking a row that is already ticked does
    // no harm.
    checked.remove(id);
    if (on)
      checked.add(id);
    adapter.notifyDataSetChanged();
  }

  private final View.OnClickListener checkListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View box)
    {
      // The tag holds the row's location id, set in getView.
      setChecked((Long) box.getTag(), ((CheckBox) box).isChecked());
    }
  };

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    menu.add(0, MENU_DELETE, 0, com.aws.android.lib.R.string.location_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Delete removes the checked locations.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() != MENU_DELETE)
      return super.onOptionsItemSelected(item);
    // A copy is handed over, so clearing checked on the next line cannot change what
    // LocationManager received.
    LocationManager.getManager().removeSavedLocations(new ArrayList<Long>(checked));
    checked.clear();
    loadLocations();
    return true;
  }

  /**
   * The help overlay's select and unselect steps tick and untick the first row it points at.
   */
  private final BroadcastReceiver helpReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Needs at least two rows; row 1 is used because row 0 may be My Location, which shows no
      // checkbox.
      if (locations.length > 1)
        setChecked(locations[1].getId(), HelpLocationActivity.ACTION_SELECT_LOCATION.equals(intent.getAction()));
    }
  };

  /**
   * Once the rows are laid out, the help is shown the first time.
   */
  private final ViewTreeObserver.OnGlobalLayoutListener showHelp = new ViewTreeObserver.OnGlobalLayoutListener()
  {
    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout()
    {
      // Waits until two rows, or all of them when there are fewer, are laid out; with no locations
      // it goes ahead on the first layout.
      if (listView.getChildCount() < Math.min(2, locations.length))
        return;
      // Removed and marked shown before starting, so the help opens only once, now and on later
      // visits.
      listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      HelpLocationActivity.setHelpShown(LocationManagementActivity.this);
      startActivity(HelpLocationActivity.getHelpIntent(LocationManagementActivity.this, listView));
    }
  };

  private final BaseAdapter adapter = new BaseAdapter()
  {
    @Override
    public int getCount()
    {
      return locations.length;
    }

    @Override
    public Object getItem(int position)
    {
      return locations[position];
    }

    @Override
    public long getItemId(int position)
    {
      return locations[position].getId();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent)
    {
      if (row == null)
        row = getLayoutInflater().inflate(com.aws.android.lib.R.layout.location_list_row, parent, false);
      Location location = locations[position];
      // INVISIBLE rather than GONE, so My Location's row keeps the same layout as the others.
      int movable = isMovable(position) ? View.VISIBLE : View.INVISIBLE;

      CheckBox box = (CheckBox) row.findViewById(R.id.LocationListRowCheckbox);
      box.setVisibility(movable);
      box.setTag(location.getId());
      box.setChecked(checked.contains(location.getId()));
      box.setOnClickListener(checkListener);

      ((TextView) row.findViewById(com.aws.android.lib.R.id.LocationListName)).setText(location.getUsername());

      Live live = lives.get(location.getId());
      ((TextView) row.findViewById(com.aws.android.lib.R.id.LocationTemperature)).setText(live == null ? "" : live.getTempAsFormattedString());
      String icon = (live == null) ? null : live.getConditionsImageString();
      ((ImageView) row.findViewById(com.aws.android.lib.R.id.LocationConditionImage))
          .setImageResource(icon == null ? 0 : getResources().getIdentifier(icon, "drawable", getPackageName()));

      Integer alerts = alertCounts.get(location.getId());
      // The mark shows only for a known count above zero.
      row.findViewById(com.aws.android.lib.R.id.LocationAlert).setVisibility(alerts != null && alerts > 0 ? View.VISIBLE : View.INVISIBLE);

      View handle = row.findViewById(com.aws.android.lib.R.id.LocationMoveButton);
      handle.setVisibility(movable);
      handle.setOnTouchListener(dragListener);
      return row;
    }
  };
}
