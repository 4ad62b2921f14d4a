package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import timber.log.Timber;

/** The phone app started from the launcher: its application, the Cordova page and every plugin of config.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class PhoneAppStartTest {

    @Test
    public void launchLoadsTheStartPageAndEveryPlugin() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class, launch).setup().get();

        assertTrue(Timber.forest().get(0) instanceof CrashReportingTree);
        CordovaWebView appView = AppTestSupport.appView(activity);
        System.out.println("BaseE12 loads " + appView.getUrl());
        assertEquals("https://localhost/index.html", appView.getUrl());
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        for (PluginEntry entry : config.getPluginEntries()) {
            CordovaPlugin plugin = appView.getPluginManager().getPlugin(entry.service);
            System.out.println("plugin " + entry.service + " -> " + plugin.getClass().getName());
            assertNotNull(entry.service, plugin);
        }
        assertEquals("AllowList and the 23 plugins", 24, config.getPluginEntries().size());
    }
}
