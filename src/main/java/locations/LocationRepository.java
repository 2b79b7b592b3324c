/*
 * Fetches a list of locations with a Volley GET request, parses the JSON reply into Location
 * objects and lets callers look one up by id. loadLocations puts a new empty list in the locations
 * field, returns it at once and fills it later when the response arrives. The constructor starts
 * one such load. getLocation searches the current list when it has entries. Otherwise it starts a
 * fresh load and returns a placeholder Location that is filled in as matching items arrive. The
 * locations and selected fields are shared between these methods and the response callbacks.
 */
package locations;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import model.Location;

public class LocationRepository {
    private Context context;

    private ArrayList locations;

    private Location selected;

    private LocationsCallback callback;

    public interface LocationsCallback {
        void onLocationsLoaded(ArrayList locations);
    }

    public LocationRepository(Context ctx) {
        context = ctx;
        loadLocations(null);
    }

    /**
     * Linear scan that returns the first Location whose id equals the given one, or null when none
     * matches; it searches whatever list the locations field holds at the moment of the call.
     */
    private Location findById(String id) {
        for (int i = 0; i< locations.size(); i++) {
            if (((Location)locations.get(i)).getId().equals(id)) {
                return (Location)locations.get(i);
            }
        }
        return null;
    }

    public ArrayList loadLocations(final LocationsCallback cb) {
        locations = new ArrayList();
        // The response fills the list of this load, so a load still pending from before cannot add
        // its items to it.
        final ArrayList list = locations;
        // A null callback leaves any earlier stored callback in place.
        if (cb != null) {
            callback = cb;
        }
        // Network errors are dropped here: a failed request leaves the returned list empty and no
        // callback runs.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "https://tickets.example/scan/Locations.ashx",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseLocations((String)response);
                    }

                    public void parseLocations(String response) {
                        // The server's JSON contains line breaks and trailing commas that JSONObject rejects.
                        response = response.replace("\n", "");
                        response = response.replace("\r", "");
                        // Line breaks are stripped first so that a comma followed by a newline and
                        // then } or ] becomes ",}" or ",]" and is caught here; a comma followed by
                        // spaces before the bracket is not matched.
                        response = response.replace(",}", "}");
                        response = response.replace(",]", "]");
                        try {
                            // A JSONException at any step ends parsing; items already added stay
                            // in the list and are not removed.
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("item");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Location loc = new Location();
                                // Each element needs id, TypeId, Name and TypeText; getString
                                // throws JSONException when one is missing, which stops the loop
                                // at that item.
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String type_id = jsonArray.getJSONObject(i).getString("TypeId");
                                String name = jsonArray.getJSONObject(i).getString("Name");
                                String type = jsonArray.getJSONObject(i).getString("TypeText");

                                loc.setId(id);
                                loc.setName(name);
                                loc.setTypeId(type_id);
                                // The type text is stored inside parentheses, so "Hall" becomes
                                // "(Hall)".
                                loc.setTypeText("(" + type + ")");

                                list.add(loc);

                                // The callback runs after every added item with the growing list,
                                // not once at the end: for three items it is called three times,
                                // with sizes 1, 2 and 3.
                                if (cb != null) {
                                    cb.onLocationsLoaded(list);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                errorListener
        ) {
            // Adds two fixed headers, username and password, to the GET request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", "YOUR_USERNAME");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }
        };
        // Volley.newRequestQueue builds and starts a new queue from the context on each call, and
        // the response arrives later, so the list returned below is still empty at this point.
        Volley.newRequestQueue(context).add(stringRequest);

        return locations;
    }

    public Location getLocation(final String id) {
        // Whenever the list is empty, the caller gets this blank Location, which the lookup in the
        // callback fills once the location is loaded.
        selected = new Location();
        final Location blank = selected;
        // locations is null only before loadLocations first assigns it; the constructor always
        // calls loadLocations, so after construction only an empty list takes this branch.
        if (locations == null || locations.size() == 0) {
            this.loadLocations(new LocationsCallback() {
                @Override
                public void onLocationsLoaded(ArrayList ls) {
                    // Because the callback fires once per parsed item, this lookup repeats as the
                    // list grows; selected stays null until the matching item is added, and later
                    // items copy from that same match again.
                    selected = findById(id);
                    if (selected != null) {
                        blank.setId(selected.getId());
                        blank.setName(selected.getName());
                        blank.setTypeText(selected.getTitle());
                    }
                }
            });
        } else {
            // With a non-empty list the match is returned directly, or null when the id is absent;
            // the blank Location created above is not returned in this case.
            return findById(id);
        }
        return selected;
    }
}
