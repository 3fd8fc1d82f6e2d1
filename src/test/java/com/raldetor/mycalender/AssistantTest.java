/*
 * Robolectric tests that drive the dashboard's assistant screens and check both the UI and what
 * the backend stores, reached through TestSupport.api(). The first test walks an owner with a plan
 * through the add form's checks, then a create, an edit and a delete. After each step it reads the
 * server list through serverList and logs in as the assistant. The second test starts a list load
 * and a submit, then switches to settings before either is answered. Helpers from AppointmentTest,
 * AccountTest and EventTest open screens, find list rows and pick dates.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Fragment.AddAssistantFragment;
import com.raldetor.mycalender.Fragment.AssistantFragment;
import com.raldetor.mycalender.Fragment.EditAssistantFragment;
import com.raldetor.mycalender.Fragment.SettingFragment;
import com.raldetor.mycalender.Model.AsistantModelRes;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/** Job 14: an owner's assistants, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    /**
     * Reads the owner's assistants straight from the backend with the owner's uid and token, so
     * assertions check what was saved rather than what the screen shows; execute() runs the call
     * synchronously on the test thread.
     */
    private static List<AsistantModelRes.XSecretaryListEntity> serverList(LoginModelRes owner) throws IOException {
        return TestSupport.api().getAssistantListRes(owner.getXUid(), owner.getXToken()).execute().body().getXSecretaryList();
    }

    @Test
    public void ownerAddsEditsAndDeletesAnAssistantWhoCanLogIn() throws IOException {
        LoginModelRes owner = TestSupport.loggedInUser("Deepak");
        // The owner takes plan "1" before the dashboard opens; DashboardTest shows that plan
        // holders get no popup that could cover these screens.
        TestSupport.takePlan(owner, "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        AssistantFragment assistants = AccountTest.open(dashboard, R.id.mn_assistant, AssistantFragment.class);
        // A fresh owner has no assistants, so the list shows the nodatafound message.
        assertEquals(dashboard.getString(R.string.nodatafound), TestSupport.text(assistants, R.id.tv_error));

        TestSupport.click(assistants, R.id.fab);
        AddAssistantFragment add = AppointmentTest.fragment(dashboard, AddAssistantFragment.class);
        // Each submit reports only the first empty field, in the order mobile, name, email,
        // password, so the fields are filled one at a time to reach each message.
        TestSupport.click(add, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.pleaseenternumber), TestSupport.error(add, R.id.editTextMobileNo));
        String mobile = TestSupport.newMobile();
        TestSupport.type(add, R.id.editTextMobileNo, mobile);
        TestSupport.click(add, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.please_enter_name), TestSupport.error(add, R.id.editTextName));
        TestSupport.type(add, R.id.editTextName, "Esha");
        TestSupport.click(add, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.please_enter_email), TestSupport.error(add, R.id.editTextEmail));
        TestSupport.type(add, R.id.editTextEmail, "esha@mail.example.com");
        TestSupport.click(add, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.please_enter_password), TestSupport.error(add, R.id.editpassword));
        TestSupport.type(add, R.id.editpassword, "assist1");
        // Calendar months are zero-based, so FEBRUARY is 1, yet the server stores the date as
        // day-month-year with padding: "14-02-1990".
        EventTest.pickDate(add, R.id.tv_dob, 1990, Calendar.FEBRUARY, 14);
        TestSupport.click(add, R.id.btn_submit);

        assistants = AppointmentTest.fragment(dashboard, AssistantFragment.class);
        assertEquals("Esha", ((TextView) AppointmentTest.row(assistants, 0).findViewById(R.id.tv_name)).getText().toString());
        // The line id is kept so the edit can be shown to update this same record rather than add
        // another.
        String assistantId = serverList(owner).get(0).getXLineid();
        assertEquals("14-02-1990", serverList(owner).get(0).getXBirth());

        // Tapping the row's main area opens the edit screen; settle lets that fragment transaction
        // run.
        AppointmentTest.row(assistants, 0).findViewById(R.id.ll_main).performClick();
        TestSupport.settle();
        EditAssistantFragment edit = AppointmentTest.fragment(dashboard, EditAssistantFragment.class);
        assertEquals("esha@mail.example.com", TestSupport.text(edit, R.id.editTextEmail));
        assertEquals(mobile, TestSupport.text(edit, R.id.editTextMobileNo));
        TestSupport.type(edit, R.id.editTextName, "Esha Rao");
        // The anniversary picked here, 20 November 2015, is stored as "20-11-2015".
        EventTest.pickDate(edit, R.id.tv_doa, 2015, Calendar.NOVEMBER, 20);
        TestSupport.click(edit, R.id.btn_submit);
        assertEquals("Esha Rao", serverList(owner).get(0).getXFullnm());
        assertEquals("20-11-2015", serverList(owner).get(0).getXAnnidate());
        assertEquals(assistantId, serverList(owner).get(0).getXLineid());

        // Logging in with the assistant's own mobile and password proves the account works, and
        // role "S" marks it as an assistant.
        LoginModelRes assistant = TestSupport.api().getLoginRes(mobile, "assist1").execute().body();
        assertEquals("S", assistant.getXUrole());

        assistants = AppointmentTest.fragment(dashboard, AssistantFragment.class);
        // The row's menu icon asks for confirmation, and the positive button deletes the
        // assistant.
        AppointmentTest.row(assistants, 0).findViewById(R.id.iv_menu).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        assertTrue(serverList(owner).isEmpty());
        // After the delete, the stored assistant_id is blank and the assistant's login reports
        // status "0".
        assertEquals("", new MySharedPreference(dashboard).getMyString("assistant_id"));
        assertEquals("0", TestSupport.api().getLoginRes(mobile, "assist1").execute().body().getXSts());
    }

    @Test
    public void leavingBeforeTheServerAnswers() throws IOException {
        LoginModelRes owner = TestSupport.loggedInUser("Gopal");
        TestSupport.takePlan(owner, "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        // Settings is selected right after the assistant screen, before its list load is answered,
        // and the settle that follows lets that answer arrive after the screen has gone.
        AccountTest.select(dashboard, R.id.mn_assistant);
        AccountTest.select(dashboard, R.id.mn_setting);
        TestSupport.settle();

        TestSupport.click(AccountTest.open(dashboard, R.id.mn_assistant, AssistantFragment.class), R.id.fab);
        AddAssistantFragment add = AppointmentTest.fragment(dashboard, AddAssistantFragment.class);
        TestSupport.type(add, R.id.editTextMobileNo, TestSupport.newMobile());
        TestSupport.type(add, R.id.editTextName, "Indu");
        TestSupport.type(add, R.id.editTextEmail, "indu@example.com");
        TestSupport.type(add, R.id.editpassword, "assist2");
        // The click goes to the view itself so the test can switch away straight after, before the
        // create call has been answered.
        TestSupport.field(add, R.id.btn_submit).performClick();
        AccountTest.select(dashboard, R.id.mn_setting);
        TestSupport.settle();
        // Leaving early does not cancel the create: the assistant still reaches the server, and
        // the settings screen stays visible.
        assertEquals("Indu", serverList(owner).get(0).getXFullnm());
        assertTrue(AppointmentTest.fragment(dashboard, SettingFragment.class).isVisible());
    }
}
