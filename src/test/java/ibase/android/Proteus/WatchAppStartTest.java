package ibase.android.Proteus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ibase.android.Proteus.remote.RemoteMainActivity;
import ibase.android.Proteus.remote.VideoPlayerActivity;
import ibase.android.Proteus.wearPresentationPlayer.WearScreenSlideActivity;
import ibase.android.Proteus.workflow.WorkFlowActivity;

/** The watch app started as its user starts it: the menu, and each of its buttons opening its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearController.class)
public class WatchAppStartTest {

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Watch menu shows: " + texts(menu.findViewById(R.id.insetlayout)));

        Activity workflow = open(menu, R.id.workflow, WorkFlowActivity.class);
        assertEquals("sync", workflow.getIntent().getStringExtra("sync"));
        assertEquals(View.VISIBLE, workflow.findViewById(R.id.progressbar).getVisibility());

        Activity remote = open(menu, R.id.ble_remote, RemoteMainActivity.class);
        assertNotNull("the WatchViewStub inflated its layout", remote.findViewById(R.id.video));
        open(remote, R.id.video, VideoPlayerActivity.class);

        Activity presentation = open(menu, R.id.ble_presentation, WearScreenSlideActivity.class);
        assertEquals(View.VISIBLE, presentation.findViewById(R.id.tv_loading_screenSlide).getVisibility());
    }

    private static Activity open(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        System.out.println(screen.getSimpleName() + " shows: " + texts(opened.getWindow().getDecorView()));
        return opened;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
