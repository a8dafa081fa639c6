/*
 * Drives CameraService's takePicture, pickFromGallery and pickImage through the activities they
 * start. It answers their system requests with Robolectric activity results, then checks the size
 * of the bitmap handed back and that the game is notified once. Test images are blank PNG or JPEG
 * files encoded on the fly. The Media provider, registered under the MediaStore authority, answers
 * every call with a Uri for the file it is given. The CAMERA permission is granted explicitly in
 * every test except the one checking refusal.
 */
package com.privotec;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.CompressFormat.PNG;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.imagepicker.ImagePickerActivity;
import com.privotec.mobile.services.imagepicker.ImagePickerActivityWithOverlayManip;
import com.privotec.mpandroid.CameraActivity;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.MainActivity;
import com.privotec.mpandroid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The camera, gallery and image-picker screens as CameraService starts them. */
public class CameraTest extends AppTestBase {
    /**
     * The native callback recorded by GameNatives when a picture is handed over.
     */
    static final String CAM = "notifyCameraTookPicture";
    MainActivity main;
    CameraService cs;
    /**
     * An 8×8 overlay passed to pickImage; after the cancels, the cancel test expects it to still
     * be the transferred bitmap.
     */
    Bitmap ov = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        main = startApp().get();
        cs = DI.getRootInjector().getInstance(CameraService.class);
        // Registering Media under the MediaStore authority makes calls to that authority reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The system media scanner as Intent asks it about a file:// EXTRA_OUTPUT: indexed at its own Uri. */
    public static class Media extends SearchRecentSuggestionsProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
    }

    void grant() {
        // Without this grant, no flow starts an activity, as refusedPermissionStartsNothing shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
    }

    static byte[] image(int w, int h, Bitmap.CompressFormat f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 affects only JPEG; PNG compression ignores it.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(f, 90, out);
        return out.toByteArray();
    }

    <T extends Activity> T next(Activity from, Class<T> c) {
        // Checks that the next started activity is of class c, then builds it from that very
        // intent so its extras carry over.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    Intent request(Activity a, String action) {
        // Pops the next startActivityForResult request and checks its action; callers reuse the
        // intent to deliver the result.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, i.getAction());
        return i;
    }

    void pick(Activity g, int w, int h) throws Exception {
        Intent i = request(g, Intent.ACTION_PICK);
        assertEquals("image/*", i.getType());
        // The picked image is a real file on disk, returned as a file Uri in the result data.
        File f = tmp.newFile();
        Files.write(f.toPath(), image(w, h, PNG));
        shadowOf(g).receiveResult(i, RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    void handed(int w, int h, Activity a) {
        // Checks the final bitmap's size and that the game was notified exactly once, not zero or
        // several times.
        Bitmap b = cs.getTransferedBitmap();
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        assertEquals(1, GameNatives.calls.stream().filter(CAM::equals).count());
        assertTrue(a.isFinishing());
    }

    float drag(ImageView o) {
        // Drags from (10,10) to (25,40), a move of 15 right and 30 down; the return packs
        // translationX×100 + translationY, so 15 and 30 give 1530 and no movement gives 0.
        o.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        o.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 25, 40, 0));
        return o.getTranslationX() * 100 + o.getTranslationY();
    }

    @Test
    public void takePictureHandsThePhotoOver() throws Exception {
        grant();
        cs.takePicture();
        CameraActivity a = next(main, CameraActivity.class);
        Intent i = request(a, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture request carries a file Uri in EXTRA_OUTPUT; a 40×30 JPEG is written there
        // before OK is returned with no data.
        Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), image(40, 30, JPEG));
        shadowOf(a).receiveResult(i, RESULT_OK, null);
        // The photo comes back at its own 40×30 size.
        handed(40, 30, a);
    }

    @Test
    public void cancelHandsNothingOver() throws Exception {
        grant();
        cs.takePicture();
        CameraActivity a = next(main, CameraActivity.class);
        shadowOf(a).receiveResult(request(a, MediaStore.ACTION_IMAGE_CAPTURE), RESULT_CANCELED, null);
        // Each flow is cancelled in turn: the camera and the gallery with RESULT_CANCELED, the
        // picker through its back button.
        cs.pickFromGallery(9, 9);
        GalleryActivity g = next(main, GalleryActivity.class);
        shadowOf(g).receiveResult(request(g, Intent.ACTION_PICK), RESULT_CANCELED, null);
        cs.pickImage(ov, false, false, false, 255, false, false, 9, 9);
        ImagePickerActivity p = next(main, ImagePickerActivity.class);
        p.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing() && g.isFinishing() && p.isFinishing());
        // After all three cancels, the transferred bitmap is still ov, the overlay given to
        // pickImage, and the game got no notification.
        assertSame(ov, cs.getTransferedBitmap());
        assertFalse(GameNatives.calls.contains(CAM));
    }

    @Test
    public void galleryScalesToFit() throws Exception {
        grant();
        // A 200×100 picture into a 50×50 box is scaled by min(50/200, 50/100) = 0.25 to 50×25,
        // keeping its aspect ratio.
        cs.pickFromGallery(50, 50);
        GalleryActivity g = next(main, GalleryActivity.class);
        pick(g, 200, 100);
        handed(50, 25, g);
    }

    @Test
    public void pickerShowsOverlayAndTakes() throws Exception {
        grant();
        // With these arguments the overlay shows at alpha 128, mirrored horizontally, and the
        // gallery button is hidden.
        cs.pickImage(ov, false, true, false, 128, false, false, 64, 48);
        ImagePickerActivity p = next(main, ImagePickerActivity.class);
        ImageView o = p.findViewById(R.id.overlayImageView);
        assertSame(ov, ((BitmapDrawable) o.getDrawable()).getBitmap());
        assertEquals("-1.0 1.0 128", o.getScaleX() + " " + o.getScaleY() + " " + o.getImageAlpha());
        assertEquals(View.GONE, p.findViewById(R.id.btnGallery).getVisibility());
        // In this picker the overlay does not follow the drag.
        assertEquals(0, drag(o), 0);
        // Bytes reach onPictureTaken directly; a 200×100 photo comes out at exactly the requested
        // 64×48, unlike the gallery, which keeps the aspect ratio.
        p.onPictureTaken(image(200, 100, JPEG), null);
        handed(64, 48, p);
    }

    @Test
    public void manipPickerDragsAndTakesFromGallery() throws Exception {
        grant();
        cs.pickImage(ov, true, false, true, 255, true, true, 30, 20);
        // These arguments open the overlay-manipulation variant, which flips the overlay
        // vertically instead.
        ImagePickerActivity p = next(main, ImagePickerActivityWithOverlayManip.class);
        ImageView o = p.findViewById(R.id.overlayImageView);
        assertEquals("1.0 -1.0 255", o.getScaleX() + " " + o.getScaleY() + " " + o.getImageAlpha());
        // Here the overlay follows the finger: 15 across and 30 down give 1530.
        assertEquals(1530, drag(o), 0);
        // All four buttons are present in this variant, read back by their labels.
        String words = "";
        for (int id : new int[] {R.id.btnBack, R.id.btnTake, R.id.btnRotate, R.id.btnGallery})
            words += ((Button) p.findViewById(id)).getText() + " ";
        assertEquals("Back Take Switch Gallery ", words);
        // Gallery from inside the picker starts GalleryActivity for a result; the gallery finishes
        // OK without notifying the game, and only the picker's own result hands the picture over.
        p.findViewById(R.id.btnGallery).performClick();
        Intent gi = shadowOf(p).getNextStartedActivityForResult().intent;
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gi).setup().get();
        pick(g, 60, 60);
        assertEquals(RESULT_OK, shadowOf(g).getResultCode());
        assertFalse(GameNatives.calls.contains(CAM));
        shadowOf(p).receiveResult(gi, RESULT_OK, null);
        // A 60×60 picture into a 30×20 target is scaled by min(30/60, 20/60) = 1/3 to 20×20.
        handed(20, 20, p);
    }

    @Test
    public void refusedPermissionStartsNothing() throws Exception {
        cs.takePicture();
        cs.pickFromGallery(9, 9);
        cs.pickImage(ov, true, false, false, 255, false, true, 9, 9);
        // Without CAMERA none of the three calls starts an activity or sets a bitmap, and a toast
        // names the missing permission.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(cs.getTransferedBitmap());
        assertEquals("missing permission: android.permission.CAMERA", ShadowToast.getTextOfLatestToast());
    }
}
