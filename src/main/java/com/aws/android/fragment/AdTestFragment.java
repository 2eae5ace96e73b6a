package com.aws.android.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.aws.android.Typhoon;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.llb.R;

/**
 * The Class AdTestFragment.
 */
public class AdTestFragment extends TabFragment {

    /**
     * The hosting activity
     */
    private Typhoon typhoon;

    private EditText countText;
    private EditText intervalText;
    private Button startButton;
    private Handler handler;
    /**
     * A MSG_TIMER message carries the tick number in arg1, and arg1 of 0 marks the end of the run.
     * Ticks therefore start at 1 so they never look like the end signal.
     */
    private final int MSG_TIMER = 1, MSG_END = 2;
    private final String COUNT = "ad_count", INTERVAL = "ad_interval";

    private int count = 0, interval = 0;
    private ProgressBar progressBar;

    private Spinner siteId;

    /**
     * Called to have the fragment instantiate its user interface view.
     * 
     * @param inflater the LayoutInflater object that can be used to inflate any views in the fragment
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here
     * 
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get the active activity
        typhoon = (Typhoon) getActivity();
        
        // Create the view for the fragment
        ViewGroup layout = (ViewGroup) View.inflate(inflater.getContext(), R.layout.fragment_ad_test, null);
        
        //Initialize the items
        countText = (EditText)layout.findViewById(R.id.count);
        intervalText = (EditText)layout.findViewById(R.id.interval);
        siteId = (Spinner)layout.findViewById(R.id.site_id);
        
        //Set the adapter
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.test_site_ids,
				android.R.layout.simple_spinner_dropdown_item);
		siteId.setAdapter(adapter);

        startButton = (Button)layout.findViewById(R.id.start);
        progressBar = (ProgressBar)layout.findViewById(R.id.progress_bar);
        
        startButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                testAds();
            }
        });
        
        // Get a handler for this thread
        handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			
    			// A tick (arg1 above 0) updates the bar. The zero message sent after the loop
    			// hides the bar and schedules the stats.
    			if (msg.what == MSG_TIMER) {
    			    if (msg.arg1 > 0) {
                        if (getActivity() == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
   						// The site id is read from the spinner on every tick, so changing the
   						// selection during a run changes the events sent after that point.
   						bundle.putString("SITE_ID", siteId.getSelectedItem().toString());
   						((WBApplication) getActivity().getApplication()).sendEvent(EventType.PAGE_COUNT_EVENT, bundle);

                        // arg1 runs from 1 to count and the bar maximum is count, so the bar is
                        // full on the last tick. For example, count 10 gives progress 1 through
                        // 10.
                        progressBar.setProgress(msg.arg1);
    			    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        typhoon.getAdMarvelHelper();
                        // The stats are shown 5000 ms after the end message arrives.
                        handler.sendEmptyMessageDelayed(MSG_END, 5000);
    			    }
    			} else if (msg.what == MSG_END){
    			    showStats();
    			}
    		}
    	};
        
        return layout;
    }
    
    private void showStats() {
    }


    /**
     * Called when the Fragment is no longer resumed.
     * This is generally tied to Activity.onPause of the containing Activity's lifecycle.
     */
    @Override
    public void onPause() {
    	
        // Store the count and interval
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        
        edit.putString(COUNT, countText.getText().toString());
        edit.putString(INTERVAL, intervalText.getText().toString());
        
        // commit() writes synchronously, so both values are stored before the pause completes.
        edit.commit();

        // Perform normal onPause() processing
        super.onPause();
    }

    /**
     * Called when the Fragment is visible to the user and actively running.
     * This is generally tied to Activity.onResume of the containing Activity's lifecycle.
     */
    @Override
    public void onResume() {

        // Load up the preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        // Values used when nothing has been stored yet: 10 runs, 3000 ms apart.
        countText.setText(prefs.getString(COUNT, "10"));
        intervalText.setText(prefs.getString(INTERVAL, "3000"));

        super.onResume();
    }
    
    /**
     * Test ads
     * This code runs the trial number of times.
     */
    private void testAds(){
        
        try{
            
            progressBar.setVisibility(View.VISIBLE);
            
            // Parse the count and the interval
            String str = countText.getText().toString();
            // Empty or non-numeric text throws NumberFormatException. It is caught below, so no
            // worker thread is started.
            count = Integer.valueOf(str).intValue();
            interval = Integer.valueOf(intervalText.getText().toString()).intValue();
    
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(count);
            
            // The worker only posts messages. The handler was created on the UI thread in
            // onCreateView, so all view updates happen on that thread.
            Thread thread = new Thread(new Runnable(){

                @Override
                public void run() {
                    Message msg;
                    // count and interval are read from the fields while the loop runs, not copied
                    // when it starts.
                    for(int i = 0; i < count; i++){
                        msg = Message.obtain();
                        msg.arg1 = i + 1;
                        msg.what = MSG_TIMER;
                        handler.sendMessage(msg);
                        
                        try {
                            // The whole run takes about count × interval. For example, 10 × 3000
                            // ms is about 30 s. An interrupt is ignored and the loop goes on.
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                        }
                    }
                    
                    msg = Message.obtain();
                    msg.what = MSG_TIMER;
                    // arg1 of 0 signals that the loop has finished.
                    msg.arg1 = 0;
                    handler.sendMessage(msg);

                }});
            thread.start();
            
        } catch (NumberFormatException e){
            progressBar.setVisibility(View.INVISIBLE);
            
        }
    }
}
