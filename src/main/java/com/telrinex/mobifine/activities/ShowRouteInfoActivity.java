/*
 * Shows a route's turn-by-turn steps in a list, below a header holding the total distance and
 * time. The route arrives as a serializable bundle in the Intent extras. onCreate builds the list
 * and header; onResume fills the header and sets a fresh adapter over the route rows. Each row
 * shows a direction icon chosen from the step's direction text, along with the step's description,
 * distance and time.
 */
package com.telrinex.mobifine.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.itinerary.ItiResultDTO;
import com.telrinex.mobifine.itinerary.ItiRowDTO;

import java.util.Arrays;
import java.util.List;

public class ShowRouteInfoActivity extends MobiFineActivity {
	
	private ListView lv;
	private ItiResultDTO itiResult;
	private View header;
	
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		setContentView(R.layout.roadmap_menu);
		
        // getExtras() is dereferenced directly, so the Intent must carry an "itiResult" bundle.
        itiResult = (ItiResultDTO) getIntent().getExtras().getSerializable("itiResult");
        
        lv = (ListView)findViewById(R.id.roadmap_list);
        header = LayoutInflater.from(this).inflate(R.layout.route_info_header_view, null);
        
        // Added in onCreate, before any adapter is set in onResume, so it stays the list's first
        // row.
        lv.addHeaderView(header);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The totals are shown as the strings the result provides, with no formatting applied.
		String dist = itiResult.getTotDistance();
        String time = itiResult.getTotTime();
        
        TextView distanceText = (TextView) header.findViewById(R.id.route_info_header_distance);
        distanceText.setText(dist);
        TextView timeText = (TextView) header.findViewById(R.id.route_info_header_time);
        timeText.setText(time);
        
		// A new adapter is set on every resume. The rows are rebuilt from itiResult, which does
		// not change while the activity lives.
		lv.setAdapter(new RouteInfoAdapter(Arrays.asList(itiResult.getRows())));
		
	}
	
	/**
	 * Matches the direction text case-insensitively. Any text that matches none of the known
	 * values, including null, gets the forward arrow. For example, "DROITE" gives iti_right and
	 * "tout droit" gives iti_forward.
	 */
	private int getTurnTypeImageId(String turnType) {
		int imageId = R.drawable.iti_forward;
		if ("Depart".equalsIgnoreCase(turnType)){
			imageId = R.drawable.iti_start;				
		}else if("droite".equalsIgnoreCase(turnType)){
			imageId =  R.drawable.iti_right;				
		}else if("gauche".equalsIgnoreCase(turnType)){
			imageId = R.drawable.iti_left;				
		}else if ("Peage".equalsIgnoreCase(turnType)){
			imageId = R.drawable.iti_peage;			
		}else if("Arrivee".equalsIgnoreCase(turnType)){
			imageId = R.drawable.iti_finish;				
		}
		return imageId;
	}
	
	private class RouteInfoAdapter extends ArrayAdapter<ItiRowDTO> {
        RouteInfoAdapter(List<ItiRowDTO> list) {
            super(ShowRouteInfoActivity.this, R.layout.route_info_list_item, list);
            // Change notification is turned off because the list is built once from a fixed-size
            // array and never changed.
            this.setNotifyOnChange(false);
        }
        
        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            View row=convertView;
            
            // Reuses a recycled row when there is one and inflates a new one only when there is
            // not.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.route_info_list_item, parent, false);
            }
            
            ItiRowDTO model = getItem(position);
            
            TextView label=(TextView)row.findViewById(R.id.description);
            TextView distanceLabel = (TextView)row.findViewById(R.id.distance);
            TextView timeLabel = (TextView)row.findViewById(R.id.time);
            ImageView icon=(ImageView)row.findViewById(R.id.direction);

            // The direction text picks the icon, and the other fields are copied as given.
            icon.setImageResource(getTurnTypeImageId(model.getDirection()));
            distanceLabel.setText(model.getDistance());
            label.setText(model.getRoadMap());
            timeLabel.setText(model.getTime());
            
            return row;
        }
    }
}
