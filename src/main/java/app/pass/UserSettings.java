package app.pass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class that stores the user's info on their phone
 */
public class UserSettings {

    private Context context;

    /**
     * Clears user settings from the device
     *
     * @param context The context from which this method is called
     * @return Whether the changes were committed successfully
     */
    public boolean clearSettings(Context context) {
        // All settings live in the private "AppSettings" file, and every method here must use the
        // same name.
        SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("LocationId");
        editor.remove("UserName");
        editor.remove("UserEmail");
        editor.remove("LocationName");
        // ApprovalStatus is set to 0 rather than removed, so readers see 0 instead of their own
        // default.
        editor.putInt("ApprovalStatus", 0);
        // commit writes synchronously and reports success, so it blocks the calling thread.
        return editor.commit();
    }

    /**
     * @param context The context from which this method is called
     * @return The saved (stored) user name
     */
    public String getUserName(Context context) {
        this.context = context;
        SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Returns an empty string when no name is stored, for example after clearSettings.
        return settings.getString("UserName", "");
    }


    /**
     * @param context The context from which this method is called
     * @return The saved (stored) location ID
     */
    public String getLocationId(Context context) {
        this.context = context;
        SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Falls back to 1 when no location is stored, including after clearSettings. The int is
        // returned as decimal text, so 7 becomes "7".
        return Integer.valueOf(settings.getInt("LocationId", 1)).toString();
    }

}
