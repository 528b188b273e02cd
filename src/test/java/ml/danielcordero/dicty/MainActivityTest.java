/*
 * Launches MainActivity from a launcher-style intent and walks the drawer, where each entry either
 * swaps the fragment in content_frame, starts another activity or shows a dialog. launch is also
 * how the other test classes get a ready activity.
 */
package ml.danielcordero.dicty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app starts as the launcher starts it, with the drawer and the Interactuar screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component matches how the home screen
        // opens an app; setup then runs the activity through create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("ml.danielcordero.dicty", MainActivity.class.getName()));
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static Class<?> shown(MainActivity activity) {
        // Fragment transactions from a click are posted, so the looper is idled before
        // content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    @Test
    public void startsWithDrawerAndEachEntryDoesWhatItSays() {
        MainActivity activity = launch();
        ListView drawer = activity.findViewById(R.id.listview_drawer);
        // There are six drawer rows, and the first one, Interactuar, is also the screen shown at
        // start.
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Interactuar", drawer.getAdapter().getItem(0));
        assertEquals(Fragment1Interactuar.class, shown(activity));

        Class<?>[] fragments = {Fragment2OpcionesDeMotor.class, Fragment3TextosRapidos.class,
                Fragment4Ayuda.class, Fragment1Interactuar.class};
        // Entry i selects fragments[i]; ending on 0 checks that the first screen can be picked
        // again.
        int[] entries = {1, 2, 3, 0};
        for (int i = 0; i < entries.length; i++) {
            shadowOf(drawer).performItemClick(entries[i]);
            assertEquals(fragments[i], shown(activity));
        }

        shadowOf(drawer).performItemClick(4);
        assertEquals(ActividadMensajePantallaCompleta.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Entry 4 starts the full-screen message activity and leaves the Interactuar fragment in
        // place.
        assertEquals(Fragment1Interactuar.class, shown(activity));

        // Entry 5 shows a dialog whose positive button opens the contact page as a new task.
        shadowOf(drawer).performItemClick(5);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.example.org/contactenos"), web.getData());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
