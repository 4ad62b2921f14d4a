package jaldaRen.android.BaseE12.utils;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

public class AppStaticMethods {

    public static JSONObject convertXmltoJson(String stringAppsCategories) {

        return new XmlToJson.Builder(stringAppsCategories).build().toJson();

    }

}
