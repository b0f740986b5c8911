package com.zenvator.doctor.ui.doctor;

import android.support.design.widget.TabLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.bean.DoctorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddDoctorTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void theDoctorsAreListedAndSearchedByName() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        ((TabLayout) home.findViewById(R.id.tl_home_tabs)).getTabAt(2).select();
        AppRun.waitFor("the contacts tab", () -> home.findViewById(R.id.lv_my_hy) != null);
        home.findViewById(R.id.tvRight).performClick();
        AddDoctorActivity add = AppRun.next(AddDoctorActivity.class);
        ListView doctors = (ListView) add.findViewById(R.id.lv_doctor);
        AppRun.waitFor("the other doctors", () -> rows(doctors) == 2);
        assertEquals("李医生", ((DoctorInfo) doctors.getAdapter().getItem(doctors.getHeaderViewsCount())).getDocName());

        EditText search = (EditText) add.findViewById(R.id.et_search);
        ListView found = (ListView) add.findViewById(R.id.lv_doctor_search);
        search.setText("孙");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor("the search", () -> run.server.count("api-web/v41/search/findDoctors") == 1);
        AppRun.waitFor("no such doctor", () -> rows(found) == 0);
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor("the doctor found", () -> rows(found) == 1);
    }
}
