/*
 * Covers the registration profile, the professional certification and the avatar upload, picking
 * photos from a media store that the test supplies. Pictures is a content provider registered
 * under MediaStore.AUTHORITY that answers every query with one row for a single file. photo()
 * writes a small JPEG, stores it in Pictures.photo and registers the provider, so it must run
 * before any screen opens the picker. pick() then waits in whichever picker a screen has opened
 * and taps the last grid item. Each test follows the screens with AppRun and checks the server's
 * JSON state and stored files.
 */
package com.zenvator.doctor.ui.register;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.center.BasicInfoActivity;
import com.zenvator.doctor.ui.center.MyPositionActivity;
import com.zenvator.doctor.ui.center.MyProfileActivity;
import com.zenvator.doctor.ui.center.ProfileTest;
import com.zenvator.photopicker.PhotoEditActivity;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PhotoPreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** The phone's pictures, as the media store lists them: one photo. */
    public static class Pictures extends ContentProvider {
        /**
         * This is static because setupContentProvider builds the provider instance from the class.
         * photo() must set it before the first query, or query fails on the null file.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection and are filled by position: path,
            // name, modification time in seconds, then 1. The projection must have exactly four
            // columns in that order, because addRow rejects a row of a different length. For
            // example, a lastModified of 12,345 ms becomes 12.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getPath(), photo.getName(), photo.lastModified() / 1000, 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same type, since the store holds only the one JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo on the phone that the picker lists. */
    public static File photo() throws Exception {
        File photo = new File(AppRun.app().getExternalFilesDir(null), "DCIM/photo.jpg");
        // DCIM is created first, because ImageIO.write fails when the parent directory is missing.
        photo.getParentFile().mkdirs();
        // The image is a 64 by 48 RGB picture left all black, written as JPEG through
        // javax.imageio on the test JVM.
        javax.imageio.ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Pictures.photo = photo;
        // The provider is registered last, after the file and the static field exist.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        return photo;
    }

    /** Picks the phone's photo in the picker that the screen has opened. */
    public static PhotoPickerActivity pick() {
        PhotoPickerActivity picker = AppRun.next(PhotoPickerActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // The condition also requires the last item to be non-null, because that is the item the
        // click below takes.
        AppRun.waitFor("the phone's photo", () -> grid.getAdapter().getCount() > 0
                && grid.getAdapter().getItem(grid.getAdapter().getCount() - 1) != null);
        int last = grid.getAdapter().getCount() - 1;
        // performItemClick needs a view, so one is built from the adapter for the last position,
        // and that position is passed as the id too.
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        return picker;
    }

    @Test
    public void aNewDoctorCompletesTheProfileThenTheCertification() throws Exception {
        AppRun run = new AppRun();
        // Registers a new doctor through ValidCodeActivityTest.registered with this phone number.
        // The test then reads that doctor as the fourth server entry, at index 3, along with its
        // profile.
        YibaoHomeActivity home = com.zenvator.ui.register.ValidCodeActivityTest.registered(run, "13900000009");
        JSONObject doctor = run.server.state.getJSONArray("doctors").getJSONObject(3);
        JSONObject profile = doctor.getJSONObject("profile");
        AppRun.waitFor("the education columns", () -> ((android.support.design.widget.TabLayout)
                home.findViewById(com.zenvator.education.R.id.edu_tablyout)).getTabCount() > 0);
        AppRun.homeTab(home, 4);
        AppRun.tap(home.findViewById(R.id.ll_info));
        // Tapping the info item shows a dialog. btn_complete in the latest dialog opens the
        // profile form.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete));
        StairCompleteDoctorInfoActivity form = AppRun.next(StairCompleteDoctorInfoActivity.class);
        // The test waits until the form has queried the doctor's base data once, so the loaded
        // data is in place before the fields are filled.
        AppRun.waitFor("the profile", () -> run.server.count("api-web/doctor/base/query") == 1);
        AppRun.type(form, R.id.et_name, "钱医生");

        AppRun.click(form, R.id.ll_sex);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview)).performItemClick(null, 1, 1);
        AppRun.click(form, R.id.ll_hospital);
        SelectAreaActivity area = AppRun.next(SelectAreaActivity.class);
        ListView provinces = (ListView) area.findViewById(R.id.lv_area);
        // Province 0, then city 0, leads to the hospital search, which must list exactly two
        // hospitals before the first is chosen.
        provinces.performItemClick(AppRun.row(provinces, 0), 0, 0);
        ListView cities = (ListView) area.findViewById(R.id.lv_search_city);
        cities.performItemClick(AppRun.row(cities, 0), 0, 0);
        SelectHospitalActivity hospital = AppRun.next(SelectHospitalActivity.class);
        ListView hospitals = (ListView) hospital.findViewById(R.id.lv_search_result);
        AppRun.waitFor("the city's hospitals", () -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 2);
        hospitals.performItemClick(AppRun.row(hospitals, 0), 0, 0);
        // Screens are returned innermost first: the hospital screen back to the area screen, then
        // the area screen back to the form.
        AppRun.returnTo(area, hospital);
        AppRun.returnTo(form, area);
        assertEquals("第一人民医院", ProfileTest.text(form, R.id.tv_hospital));
        // ll_room is clicked again on every poll until the room dialog appears, because the rooms
        // are only available after the hospital is chosen.
        AppRun.waitFor("the hospital's rooms", () -> {
            AppRun.click(form, R.id.ll_room);
            return ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview) != null;
        });
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview)).performItemClick(null, 1, 1);
        // Room item 1 must read 神经内科. It is later stored as roomId 102.
        AppRun.waitFor("the room", () -> ProfileTest.text(form, R.id.tv_room).equals("神经内科"));

        AppRun.click(form, R.id.ll_title);
        MyPositionActivity titles = AppRun.next(MyPositionActivity.class);
        AppRun.tap(AppRun.row((ListView) titles.findViewById(R.id.lv_position), 2).findViewById(R.id.ll_item));
        AppRun.returnTo(form, titles);
        // Commit stays disabled with a title chosen but no speciality. It becomes enabled once the
        // speciality is added.
        assertFalse(form.findViewById(R.id.btn_commit).isEnabled());
        AppRun.click(form, R.id.ll_illness);
        AddSpecialityActivity added = AppRun.next(AddSpecialityActivity.class);
        AppRun.click(added, R.id.ivRight);
        SearchSpecialityActivity search = AppRun.next(SearchSpecialityActivity.class);
        ListView all = (ListView) search.findViewById(R.id.lv_sp);
        // The search must list five diseases. Row 3 is the one chosen, later stored as 偏头痛 in
        // doctorExports.
        AppRun.waitFor("the diseases", () -> all.getAdapter().getCount() == 5);
        all.performItemClick(AppRun.row(all, 3), 3, 3);
        AppRun.click(search, R.id.tvRight);
        AppRun.returnTo(added, search);
        // The speciality screen is closed explicitly to hand the choice back to the form.
        AppRun.close(added);
        AppRun.returnTo(form, added);
        assertTrue(form.findViewById(R.id.btn_commit).isEnabled());

        // Commit saves the profile and opens certification. Title row 2 is stored as doctorTitle
        // 3, and the doctor's status becomes 3.
        AppRun.click(form, R.id.btn_commit);
        ProfessionalCertificationActivity certification = AppRun.next(ProfessionalCertificationActivity.class);
        assertEquals("3", doctor.getString("status"));
        assertEquals("钱医生", doctor.getString("name"));
        assertEquals("102", profile.getString("roomId"));
        assertEquals("3", profile.getString("doctorTitle"));
        assertEquals("偏头痛", profile.getString("doctorExports"));
        // A newly registered doctor's certification form starts editable, with the submit button
        // disabled.
        assertTrue(certification.findViewById(R.id.et_certificate_code).isEnabled());
        assertFalse(certification.findViewById(R.id.btn_commit_audit).isEnabled());
    }

    @Test
    public void certificatesArePickedUploadedPreviewedAndSentForReview() throws Exception {
        AppRun run = new AppRun();
        photo();
        // ProfileTest.profile opens a profile whose status is given as 2, shown as 已认证. The
        // certification then opens read-only, and the first btn_commit_audit click only makes it
        // editable.
        MyProfileActivity profile = ProfileTest.profile(run, "2");
        assertEquals("已认证", ((TextView) profile.findViewById(R.id.tv_practice_qualification_status)).getText().toString());
        AppRun.click(profile, R.id.ll_practice_qualification);
        ProfessionalCertificationActivity certification = AppRun.next(ProfessionalCertificationActivity.class);
        assertFalse(certification.findViewById(R.id.et_certificate_code).isEnabled());
        AppRun.click(certification, R.id.btn_commit_audit);
        assertTrue(certification.findViewById(R.id.et_certificate_code).isEnabled());

        AppRun.click(certification, R.id.ll_certificate_type);
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
        // The certificate type dialog lists two types, and item 0 is chosen.
        assertEquals(2, types.getCount());
        types.performItemClick(null, 0, 0);
        AppRun.type(certification, R.id.et_certificate_code, "110105194912310021");
        AppRun.type(certification, R.id.et_qualification_code, "Q2016001");
        AppRun.type(certification, R.id.et_practice_code, "P2016001");
        AppRun.click(certification, R.id.ll_qualification_img);
        // Each image row opens the picker. pick() taps the photo, and returnTo goes back to
        // certification before the next row is used.
        AppRun.returnTo(certification, pick());
        AppRun.click(certification, R.id.ll_practice_img);
        AppRun.returnTo(certification, pick());
        assertTrue(certification.findViewById(R.id.btn_commit_audit).isEnabled());

        AppRun.click(certification, R.id.iv_qualification_img);
        PhotoPreviewActivity preview = AppRun.next(PhotoPreviewActivity.class);
        String shown = preview.getIntent().getStringArrayListExtra("extra_photos").get(0);
        // The preview receives the server download URL of the uploaded qualification_ file.
        // Stripping baseUrl from it gives the key under which run.server.files holds the bytes.
        assertTrue(shown.startsWith(run.server.baseUrl() + "File/DoctorDownLoad.do?fileName=qualification_"));
        byte[] served = run.server.files.get(shown.substring(run.server.baseUrl().length()));
        assertEquals((byte) 0xFF, served[0]);

        // The ID number ending 0021 is rejected with the format toast. The same leading digits
        // ending in X are accepted, and the submit returns to the profile.
        AppRun.click(certification, R.id.btn_commit_audit);
        AppRun.waitForToast(certification.getString(R.string.cardnumber_format_error_toast));
        AppRun.type(certification, R.id.et_certificate_code, "11010519491231002X");
        AppRun.click(certification, R.id.btn_commit_audit);
        AppRun.returnTo(profile, certification);
        // The stored practice holds the accepted code and a practice_ file name, and updateStatus
        // reads 1.
        JSONObject practice = ProfileTest.stored(run).getJSONObject("practice");
        assertEquals("11010519491231002X", practice.getString("cerCode"));
        assertTrue(practice.getString("practiceCertificate").startsWith("practice_"));
        assertEquals("1", ProfileTest.stored(run).getString("updateStatus"));
    }

    @Test
    public void anAvatarIsPickedCroppedAndUploaded() throws Exception {
        AppRun run = new AppRun();
        photo();
        MyProfileActivity profile = ProfileTest.profile(run, "2");
        AppRun.click(profile, R.id.ll_basic_info);
        BasicInfoActivity basic = AppRun.next(BasicInfoActivity.class);
        AppRun.click(basic, R.id.rl_head);
        PhotoPickerActivity picker = pick();
        // An avatar pick goes through the crop screen. tvRight confirms the crop, then the screens
        // close back to the picker and then to basic info.
        PhotoEditActivity crop = AppRun.next(PhotoEditActivity.class);
        AppRun.click(crop, R.id.tvRight);
        AppRun.returnTo(picker, crop);
        AppRun.returnTo(basic, picker);
        JSONObject doctor = run.server.state.getJSONArray("doctors").getJSONObject(0);
        // The avatar_ file name is stored both on doctor 0 on the server and in the userAvatar
        // preference, and its uploaded bytes are checked.
        assertTrue(doctor.getString("avatar").startsWith("avatar_"));
        assertEquals(doctor.getString("avatar"), basic.getPrefs().getString("userAvatar"));
        assertEquals((byte) 0xFF, run.server.files.get("File/DoctorDownLoad.do?fileName=" + doctor.getString("avatar"))[0]);

        AppRun.click(basic, R.id.iv_head);
        PhotoPreviewActivity original = AppRun.next(PhotoPreviewActivity.class);
        String shown = original.getIntent().getStringArrayListExtra("extra_photos").get(0);
        // Tapping the head opens a preview whose URL, stripped of baseUrl, is a key that
        // run.server.files holds.
        assertEquals((byte) 0xFF, run.server.files.get(shown.substring(run.server.baseUrl().length()))[0]);
    }
}
