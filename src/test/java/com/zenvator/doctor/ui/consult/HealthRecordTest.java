/*
 * Checks the patient health record screens, reached from the patient detail page, against the fake
 * server's seeded healthRecords. healthRecord opens the record through PatientsTest.detail and
 * waits for its one history entry; firstRecord opens that entry and waits for its instruction
 * text; text reads a TextView. Tests also remove or extend healthRecords in run.server.state at
 * chosen moments. When each change happens relative to a screen opening decides what the app sees.
 */
package com.zenvator.doctor.ui.consult;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.HealthRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /**
     * tvRight on the patient detail opens the record. The history list sits inside
     * llMedicalHistory and has one seeded entry.
     */
    static HealthRecordActivity healthRecord(AppRun run) {
        PatientDetailsActivity detail = PatientsTest.detail(run);
        AppRun.click(detail, R.id.tvRight);
        HealthRecordActivity record = AppRun.next(HealthRecordActivity.class);
        ListView history = (ListView) record.findViewById(R.id.llMedicalHistory).findViewById(R.id.lv);
        AppRun.waitFor("the medical history", () -> history.getCount() == 1);
        return record;
    }

    /** The first record of the history tab, opened and loaded. */
    static HealthRecordDetailActivity firstRecord(HealthRecordActivity record) {
        ListView history = (ListView) record.findViewById(R.id.llMedicalHistory).findViewById(R.id.lv);
        history.performItemClick(AppRun.row(history, 0), 0, 0);
        HealthRecordDetailActivity detail = AppRun.next(HealthRecordDetailActivity.class);
        // Waiting for the seeded instruction text makes sure the detail has loaded before callers
        // read its fields.
        AppRun.waitFor("the record", () -> "注意低盐饮食".equals(text(detail, R.id.tv_record_approva)));
        return detail;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theRecordShowsThePatientTheRecordTabsTheAdviceAndTheProfile() throws Exception {
        HealthRecordActivity record = healthRecord(new AppRun());
        AppRun.waitFor("the patient", () -> "王患者".equals(text(record, R.id.tvPatientName)));
        assertEquals("男", text(record, R.id.tvPatientSex));
        assertEquals("青霉素", text(record, R.id.tvPatientAllergy));
        assertEquals("多喝水", text(record, R.id.tvElectronicMedicalText));
        assertEquals(record.getString(R.string.consult_online_consultation), text(record, R.id.tvElectronicMedicalType));

        ((View) record.findViewById(R.id.layoutFragmentItem).findViewById(R.id.tvPatientChemicalCheck)).performClick();
        ListView checks = (ListView) record.findViewById(R.id.llChemicalCheck).findViewById(R.id.lv);
        AppRun.waitFor("the checks", () -> checks.getCount() == 1);
        assertEquals("血常规", ((HealthRecord) checks.getAdapter().getItem(0)).getFileName());
        assertEquals(View.GONE, record.findViewById(R.id.llMedicalHistory).getVisibility());

        // The advice list's two rows are asserted right after opening, with no wait, and the
        // second row shows 无.
        AppRun.click(record, R.id.layoutAdvisoryOpinionHeader);
        ConsultAdviceActivity advice = AppRun.next(ConsultAdviceActivity.class);
        ListView adviceList = (ListView) advice.findViewById(R.id.lv_consult_advice);
        assertEquals(2, adviceList.getCount());
        assertEquals("无", ((TextView) AppRun.row(adviceList, 1).findViewById(R.id.tvElectronicMedicalText)).getText().toString());
        AppRun.close(advice);

        AppRun.click(record, R.id.btn_more_info);
        PatientMoreDetailActivity profile = AppRun.next(PatientMoreDetailActivity.class);
        assertEquals("1981-05-01", text(profile, R.id.tv_birthday));
        assertEquals("172", text(profile, R.id.tv_patientHeight));
    }

    @Test
    public void aRecordShowsItsPicturesAndInstructionsAndTheDoctorChangesTheInstruction() throws Exception {
        AppRun run = new AppRun();
        HealthRecordActivity record = healthRecord(run);
        HealthRecordDetailActivity detail = firstRecord(record);
        assertEquals("第一人民医院", text(detail, R.id.tv_record_hostital));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_record)).getCount());

        AppRun.click(detail, R.id.ll_record_approva);
        HealthRecordApprovaListActivity instructions = AppRun.next(HealthRecordApprovaListActivity.class);
        ListView approvals = (ListView) instructions.findViewById(R.id.lv_approva);
        AppRun.waitFor("the instructions", () -> approvals.getCount() == 1);
        AppRun.close(instructions);

        AppRun.click(detail, R.id.btn_record);
        HealthRecordApprovaActivity edit = AppRun.next(HealthRecordApprovaActivity.class);
        // A whitespace-only instruction is refused with the empty toast, so blank input is
        // rejected even when it is not empty.
        AppRun.type(edit, R.id.et_text, "  ");
        AppRun.click(edit, R.id.tvRight);
        AppRun.waitForToast(edit.getString(R.string.health_record_approva_null_toast));
        // A valid instruction returns to the detail showing it, and it replaces the first approval
        // of the first record on the server.
        AppRun.type(edit, R.id.et_text, "低盐低脂饮食");
        AppRun.click(edit, R.id.tvRight);
        AppRun.returnTo(detail, edit);
        assertEquals("低盐低脂饮食", text(detail, R.id.tv_record_approva));
        assertEquals("低盐低脂饮食", run.server.state.getJSONArray("healthRecords").getJSONObject(0)
                .getJSONArray("approvals").getJSONObject(0).getString("approvaContent"));
    }

    @Test
    public void aDeletedRecordClosesAndItsTabReloads() throws Exception {
        AppRun run = new AppRun();
        HealthRecordActivity record = healthRecord(run);
        // The record is removed only after the list has loaded, so the list still offers it.
        // Opening it closes the detail at once, and the history reloads empty.
        run.server.state.getJSONArray("healthRecords").remove(0);
        ListView history = (ListView) record.findViewById(R.id.llMedicalHistory).findViewById(R.id.lv);
        history.performItemClick(AppRun.row(history, 0), 0, 0);
        HealthRecordDetailActivity detail = AppRun.next(HealthRecordDetailActivity.class);
        AppRun.returnTo(record, detail);
        AppRun.waitFor("the tab reloaded", () -> history.getCount() == 0);
    }

    @Test
    public void anInstructionOnARecordDeletedMeanwhileClosesItsScreens() throws Exception {
        AppRun run = new AppRun();
        HealthRecordActivity record = healthRecord(run);
        ListView history = (ListView) record.findViewById(R.id.llMedicalHistory).findViewById(R.id.lv);
        HealthRecordDetailActivity detail = firstRecord(record);
        AppRun.click(detail, R.id.btn_record);
        HealthRecordApprovaActivity edit = AppRun.next(HealthRecordApprovaActivity.class);
        // Here the record is deleted after the editor is open. Saving shows the deleted toast, the
        // editor and then the detail close in turn, and the history reloads empty.
        run.server.state.getJSONArray("healthRecords").remove(0);
        AppRun.type(edit, R.id.et_text, "按时复查");
        AppRun.click(edit, R.id.tvRight);
        AppRun.waitForToast("病历已删除");
        AppRun.returnTo(detail, edit);
        AppRun.returnTo(record, detail);
        AppRun.waitFor("the tab reloaded", () -> history.getCount() == 0);
    }

    @Test
    public void theAllergyOpensAsATextPageAndARecordsPicturesOpenAsAGrid() throws Exception {
        AppRun run = new AppRun();
        // Adds the same picture path twice to the first record, giving three pictures that show as
        // three separate thumbnails.
        run.server.state.getJSONArray("healthRecords").getJSONObject(0).getJSONArray("pictures").put("files/r1-1.png").put("files/r1-1.png");
        HealthRecordActivity record = healthRecord(run);
        AppRun.waitFor("the allergy", () -> "青霉素".equals(text(record, R.id.tvPatientAllergy)));
        // The allergy row opens a generic text page with the allergy text and the drug_allergy
        // string as its title.
        AppRun.click(record, R.id.layoutPatientAllergy);
        com.zenvator.custom.CustomBorderTextActivity allergy = AppRun.next(com.zenvator.custom.CustomBorderTextActivity.class);
        assertEquals("青霉素", text(allergy, R.id.tv_text));
        assertEquals(allergy.getString(R.string.drug_allergy), text(allergy, R.id.tvTitle));
        AppRun.close(allergy);

        ListView history = (ListView) record.findViewById(R.id.llMedicalHistory).findViewById(R.id.lv);
        history.performItemClick(AppRun.row(history, 0), 0, 0);
        HealthRecordDetailActivity detail = AppRun.next(HealthRecordDetailActivity.class);
        GridView strip = (GridView) detail.findViewById(R.id.gv_record);
        AppRun.waitFor("the pictures", () -> strip.getChildCount() == 3);
        // Tapping the mask on the third thumbnail opens the full photo grid with all three
        // pictures, a count title and no right-hand action.
        AppRun.tap(strip.getChildAt(2).findViewById(R.id.mask));
        com.zenvator.photopicker.PhotoGridActivity grid = AppRun.next(com.zenvator.photopicker.PhotoGridActivity.class);
        assertEquals(3, ((GridView) grid.findViewById(R.id.gv_photos)).getCount());
        assertEquals(grid.getString(R.string.yb_all_photo_count, 3), text(grid, R.id.tvTitle));
        assertEquals(android.view.View.GONE, grid.findViewById(R.id.tvRight).getVisibility());
    }
}
