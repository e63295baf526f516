/*
 * Checks the bill-photo path end to end for conveyance, purchase and travel entries: an entry is
 * created through the service, its edit screen opens, a photo is taken through CameraStandIn, and
 * the tests verify the file in the FTP folder, the image record in the service and the listed row
 * with its picture. The travel case also opens and deletes the image, and another case recreates
 * the screen while the camera is open. The last test checks that getJSONfromURL returns null for
 * an unreachable service.
 */
package com.Velrarex.satya.howell2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillPhotosTest extends AppTestBase {

    // Adds an entry through the service, as its add screen does, and answers its ID
    String insert(String call) throws Exception {
        // The insert call replies with a JSON string; dropping the quotes leaves the bare ID, e.g.
        // "17" becomes 17.
        return JSONFunctions.getStringFromURL("http://service.example/Service1.svc/" + call).replace("\"", "");
    }

    // Photographs a bill on the edit screen; it lands in httpdocs/Images, is recorded and listed with its picture
    View billListed(Activity edit, int photoButton, String module, String id) throws Exception {
        loggedIn();
        ListView bills = edit.findViewById(R.id.listview2);
        // Waits for the edit screen's first bill list, which must be empty for a new entry.
        idleUntil(() -> bills.getAdapter() != null);
        assertEquals(0, bills.getAdapter().getCount());

        photographBill(edit, photoButton);
        // The list reaching one row is the signal that the photo went through; the service and FTP
        // checks follow.
        idleUntil(() -> bills.getAdapter().getCount() == 1);
        List<Map<String, String>> images = standIns.service.images(module);
        assertEquals(1, images.size());
        // The image record must belong to the entry whose screen took the photo.
        assertEquals(id, images.get(0).get("EntryID"));
        File uploaded = new File(ftpHome, "httpdocs/Images/" + images.get(0).get("File"));
        assertTrue(uploaded.isFile());
        byte[] jpeg = Files.readAllBytes(uploaded.toPath());
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
        // Waits until no FTP connection is left open.
        idleUntil(() -> standIns.ftp.connections() == 0);

        // Builds row 0 straight from the adapter; its rank text must be the image record's ID.
        View row = bills.getAdapter().getView(0, null, bills);
        assertEquals(images.get(0).get("ID"), ((TextView) row.findViewById(R.id.rank)).getText().toString());
        ImageView picture = row.findViewById(R.id.flag);
        // ImageLoader fills the picture in the background, so its drawable is polled for.
        idleUntil(() -> picture.getDrawable() != null);
        return row;
    }

    @Test
    public void conveyanceBillIsUploadedRecordedAndShown() throws Exception {
        loggedIn();
        String id = insert("InsertConveyance/?E=1001&Y=2026&M=May&A=250&R=Taxi");
        // The same extras AllConveyances.putExtras sends, less Remarks.
        Intent intent = new Intent().putExtra("ID", id).putExtra("Year", "2026").putExtra("Month", "May").putExtra("Amount", "250");
        billListed(start(ConveyanceEdit.class, intent), R.id.btnScan, "Conveyance", id);
    }

    @Test
    public void purchaseBillIsUploadedRecordedAndShown() throws Exception {
        loggedIn();
        String id = insert("INSERTPurchases/?S=Goa&E=1001&A=900&R=Cement");
        billListed(start(PurchaseEdit.class, new Intent().putExtra("ID", id)), R.id.btnPurchaseEditAddDoc, "Purchase", id);
    }

    @Test
    public void travelBillOpensAndIsDeleted() throws Exception {
        loggedIn();
        String id = insert("InsertTravel/?E=1001&S=Goa&F=Panaji&T=Margao&A=400&R=Bus");
        TravelEdit edit = start(TravelEdit.class, new Intent().putExtra("ID", id));
        View row = billListed(edit, R.id.btnTravelEditAddDoc, "Travel", id);
        Map<String, String> image = standIns.service.images("Travel").get(0);

        // The tap runs ListViewAdapterTravel's listener, which starts TravelSingleImage with the
        // rank and flag extras.
        row.performClick();
        TravelSingleImage single = follow(edit, TravelSingleImage.class);
        assertEquals(image.get("ID"), text(single, R.id.txtTravelSinglerank));
        ImageView picture = single.findViewById(R.id.TravelSingleflag);
        idleUntil(() -> picture.getDrawable() != null);

        click(single, R.id.btnTravelSingleDelete);
        // Deleting has to remove both the service record and the FTP file.
        idleUntil(() -> standIns.service.images("Travel").isEmpty());
        assertFalse(new File(ftpHome, "httpdocs/Images/" + image.get("File")).exists());
        // Moves the looper clock on by one second so delayed work runs; the screen must then be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(single.isFinishing());

        // A fresh edit screen reloads from the service and must list no bills.
        edit = start(TravelEdit.class, new Intent().putExtra("ID", id));
        ListView bills = edit.findViewById(R.id.listview2);
        idleUntil(() -> bills.getAdapter() != null);
        assertEquals(0, bills.getAdapter().getCount());
    }

    @Test
    public void billPhotographedWhileTheScreenIsRecreatedIsStillUploaded() throws Exception {
        loggedIn();
        String id = insert("InsertTravel/?E=1001&S=Goa&F=Panaji&T=Margao&A=400&R=Bus");
        ActivityController<TravelEdit> edit = Robolectric.buildActivity(TravelEdit.class, new Intent().putExtra("ID", id)).setup();
        ShadowActivity.IntentForResult camera = askCamera(edit.get(), R.id.btnTravelEditAddDoc);
        // recreate destroys the screen that asked for the camera, and the result below goes to the
        // new instance.
        edit.recreate();
        takePhoto(edit.get(), camera);
        // The upload still has to happen through the recreated screen.
        idleUntil(() -> standIns.service.images("Travel").size() == 1);
        assertTrue(new File(ftpHome, "httpdocs/Images/" + standIns.service.images("Travel").get(0).get("File")).isFile());
    }

    @Test
    public void jsonIsNullWhenTheServiceCannotBeReached() {
        // nothing listens on port 8
        assertNull(JSONFunctions.getJSONfromURL("http://service.example:8/Service1.svc/GetLeaveTypes"));
    }
}
