/*
 * Drives the file browser dialog from two places: the map screen's preview menu, where it lists
 * folders and GPX files of the save directory, and the settings dialog's directory field, where it
 * lists folders only. Both tests start from the same three files written by writeFiles. They read
 * the grid's adapter to see what is listed, then click grid items and buttons. The main looper is
 * idled after each step, so fragment transactions and posted work have run before the next
 * assertion.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obrerio.filebrowser.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    private ServiceGps service;
    private File directory;

    /**
     * The text file shows the filtering: notes.txt is never listed, while ride.GPX in a subfolder
     * is, so the extension check ignores case.
     */
    @Before
    public void writeFiles() throws Exception {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = AppHost.createService();
        directory = new File(new AppSettings(AppHost.app()).saveDirectory);
        MapTest.write(new File(directory, "walk.gpx"), MapTest.WALK);
        MapTest.write(new File(directory, "notes.txt"), "not a track");
        MapTest.write(new File(directory, "2023/ride.GPX"), MapTest.WALK);
    }

    private static Dialog browser(FragmentActivity activity) {
        // Idling first lets a pending fragment transaction attach the browser, so
        // findFragmentByTag finds it and its dialog already exists.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filebrowser")).getDialog();
    }

    /**
     * The adapter holds File objects and only their last name segment is kept, so the expected
     * lists must follow adapter order, where the folder comes before the file.
     */
    private static List<String> listed(Dialog browser) {
        GridView grid = (GridView) browser.findViewById(ResourceIds.Ids.fb_grid_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((File) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void pick(Dialog browser, int position) {
        ((GridView) browser.findViewById(ResourceIds.Ids.fb_grid_files)).performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAGpxFileFromTheFoldersOfTheSaveDirectory() throws Exception {
        GpsLink.Stub.asInterface(service.onBind(null)).start(directory.getPath(), 0, true, 0);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.preview);
        Dialog browser = browser(map);
        // The listing is the 2023 folder, then walk.gpx, and the title shows the absolute save
        // directory.
        assertEquals(Arrays.asList("2023", "walk.gpx"), listed(browser));
        assertEquals(directory.getAbsolutePath(),
                ((TextView) browser.findViewById(ResourceIds.Ids.fb_text_path)).getText().toString());

        // Position 0 is the 2023 folder, so picking it navigates into it instead of choosing it;
        // the back button then returns to the parent listing.
        pick(browser, 0);
        assertEquals(Arrays.asList("ride.GPX"), listed(browser));
        browser.findViewById(ResourceIds.Ids.fb_button_back).performClick();
        assertEquals(Arrays.asList("2023", "walk.gpx"), listed(browser));
        // Enter 2023 again, then pick ride.GPX at its position 0: choosing a file closes the
        // dialog, and the preview path is stored once the parse has finished.
        pick(browser, 0);
        pick(browser, 0);
        assertFalse(browser.isShowing());
        MapTest.awaitPreview(map);
        assertEquals(new File(directory, "2023/ride.GPX").getAbsolutePath(), new AppSettings(map).previewPath);
    }

    @Test
    public void selectsTheFolderShownForTheSaveDirectory() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.settings);
        ShadowLooper.idleMainLooper();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) settings.findViewById(R.id.directory);
        field.setText(directory.getPath());
        // Clicking the field opens the browser at the path typed into it; in this mode only the
        // folder 2023 is listed.
        field.performClick();
        Dialog browser = browser(main);
        assertEquals(Arrays.asList("2023"), listed(browser));
        // Picking 2023 and confirming with the positive button writes that folder's absolute path
        // back into the field.
        pick(browser, 0);
        ((AlertDialog) browser).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new File(directory, "2023").getAbsolutePath(), field.getText().toString());
    }
}
