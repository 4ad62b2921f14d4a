package jaldaRen.android.BaseE12.utils;

import android.content.pm.ShortcutInfo;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppStaticMethods {

    public static JSONObject convertXmltoJson(String stringAppsCategories) {

        return new XmlToJson.Builder(stringAppsCategories).build().toJson();

    }

    /** the notification id of a geofence, the same for its push and its entry: the id itself, or the hash of one that is not a number */
    public static int geofenceNotificationId(String geofenceId) {
        // Example: "42" gives 42, "gate-A" gives its hash. A digit string past int range makes
        // parseInt throw.
        return geofenceId.matches("\\d+") ? Integer.parseInt(geofenceId) : geofenceId.hashCode();
    }

    /**
     * the dynamic shortcuts with the added ones: one shortcut per id, the oldest dropped when there are more
     * than the launcher takes
     */
    public static List<ShortcutInfo> mergeShortcuts(List<ShortcutInfo> existing, List<ShortcutInfo> added, int max) {
        List<ShortcutInfo> merged = new ArrayList<>(existing);
        // Drops any existing entry sharing an id with an added one, so the added version replaces
        // it.
        for (ShortcutInfo shortcut : added)
            for (int i = merged.size() - 1; i >= 0; i--)
                if (merged.get(i).getId().equals(shortcut.getId()))
                    merged.remove(i);
        // Trims from the front, where the oldest sit; e.g. max 4, three kept and two added leaves
        // two kept.
        while (!merged.isEmpty() && merged.size() + added.size() > max)
            merged.remove(0);
        merged.addAll(added);
        return merged;
    }

}
