/*
 * Exercises user maintenance, login, session renewal, special reset commands given as changeflg,
 * and registration and node checks made directly through RegUserBean and T. Every test starts from
 * empty user, user-book, registration and node tables. saveUser posts a complete user form to
 * either user servlet, given the srno, name, password and device, so one form serves inserts,
 * updates and detail saves.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.RegUserBean;
import PrileFen.T;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UsersTest {

    @BeforeEach
    void clean() throws Exception {
        TestSupport.sql("delete from mnusr");
        TestSupport.sql("delete from mnusrb");
        // An empty validreginfo leaves the installation unregistered, which is why
        // getRegistrationInformation is expected to return 0.
        TestSupport.sql("delete from validreginfo");
        TestSupport.sql("delete from mnnod");
    }

    private static HttpResponse<String> saveUser(String servlet, String srno, String user, String pwd, String device) throws Exception {
        // The book rights string "SALE@1,PRCH" is sent as ubkcd; the detail servlet stores it
        // unchanged.
        return TestSupport.post(servlet, "newuserid", srno, "user", user, "pwd", pwd, "desc", user + " desc", "ucocd", "USR", "ucoyr", "2025",
                "ubkcd", "SALE@1,PRCH", "entry", "1", "edit", "1", "delete", "0", "view", "1", "report", "1", "dhfig", "0", "masters", "1111",
                "prdy", "0", "nxdy", "0", "invreport", "1", "zoom", "11111111", "rlvl", "0", "ugrpcdd", "", "ugrpcdc", "", "fldname", "",
                "fldvalue", "", "uarcd", "NTH", "usermno", "5550100001", "uDevice", device, "dmycd", "");
    }

    private static String login(String user, String pwd, String changeflg) throws Exception {
        return TestSupport.location(TestSupport.post("userLogin", "username", user, "password", pwd, "changeflg", changeflg, "regWiseMode", ""));
    }

    @Test
    void userSavedByUserMasterThenUpdatedAndNotSavedTwice() throws Exception {
        assertTrue(TestSupport.location(saveUser("UserMaster", "0", "ravi", "pw1", "B")).endsWith("/Users.jsp?msg=User Saved"));
        assertEquals("{user=ravi, device=B, mno=5550100001, lstcocd=USR, arcd=NTH}",
                TestSupport.rows("select user, device, mno, lstcocd, arcd from mnusr").get(0).toString());
        // A name that differs only in case is refused as an existing user.
        assertTrue(TestSupport.location(saveUser("UserMaster", "0", "RAVI", "pw2", "B")).endsWith("msg=User Already Exist"));
        String srno = TestSupport.one("select srno from mnusr where user='ravi'");
        // Posting the existing srno updates the password and device in place.
        assertTrue(TestSupport.location(saveUser("UserMaster", srno, "ravi", "pw3", "C")).endsWith("msg=User Updated"));
        assertEquals("pw3 C", TestSupport.one("select concat(pwd, ' ', device) from mnusr"));
        for (String servlet : new String[] {"UserMaster", "UserMasterDetail"}) {
            // A non-numeric ucoyr makes both servlets answer with the exception message, with the
            // posted markup HTML-escaped and no raw <b> left in the page.
            String page = TestSupport.post(servlet, "newuserid", "0", "user", "x", "ucoyr", "<b>2025</b>").body();
            assertTrue(page.contains("For input string: \"&lt;b&gt;2025&lt;/b&gt;\"") && !page.contains("<b>"), page);
        }
    }

    @Test
    void validLoginReadsTheUsersBookRightsAndEndsAtTheLicenceCheck() throws Exception {
        saveUser("UserMaster", "0", "ravi", "pw1", "B");
        // The detail servlet, sent an empty password and device, saves the user's book rights into
        // mnusrb.
        assertTrue(TestSupport.location(saveUser("UserMasterDetail", "0", "ravi", "", "")).endsWith("/UsersDetail.jsp?msg=User Detail Saved"));
        assertEquals("SALE@1,PRCH", TestSupport.one("select bkcd from mnusrb where user='ravi'"));
        // changeflg 1 with newpassword stores the new password. The 302 then goes to index.jsp
        // with an empty msg, the licence check.
        HttpResponse<String> answer = TestSupport.post("userLogin", "username", "ravi", "password", "pw1", "changeflg", "1", "newpassword", "pw9", "regWiseMode", "");
        assertEquals(302, answer.statusCode());
        assertTrue(TestSupport.location(answer).endsWith("/index.jsp?msg="), TestSupport.location(answer));
        assertEquals("pw9", TestSupport.one("select pwd from mnusr where user='ravi'"));
        assertEquals(0, new RegUserBean().getRegistrationInformation());
    }

    @Test
    void wrongPasswordOrDeviceIsRefused() throws Exception {
        saveUser("UserMaster", "0", "ravi", "pw1", "B");
        saveUser("UserMaster", "0", "mobi", "pw1", "M");
        // Passwords are matched case-sensitively, and a user saved with device M is refused for a
        // computer login.
        assertTrue(login("ravi", "PW1", "0").endsWith("msg=Invalid User name or Password"));
        assertTrue(login("mobi", "pw1", "0").endsWith("/index.jsp?msg=User not create for Computer."));
        // A post without changeflg and regWiseMode still gets the invalid-password message.
        assertTrue(TestSupport.location(TestSupport.post("userLogin", "username", "ravi", "password", "PW1")).endsWith("msg=Invalid User name or Password"));
    }

    @Test
    void aLoginGivesTheSessionANewId() throws Exception {
        saveUser("UserMaster", "0", "ravi", "pw1", "B");
        TestSupport.logOut();
        // An unknown CID is posted only to open a session and capture its cookie before login.
        String before = TestSupport.post("AppendtoMCS", "CID", "X").headers().firstValue("Set-Cookie").orElse("");
        HttpResponse<String> answer = TestSupport.post("userLogin", "username", "ravi", "password", "pw1", "changeflg", "0", "regWiseMode", "");
        String after = answer.headers().firstValue("Set-Cookie").orElse("");
        // Both answers set JSESSIONID, and the values must differ.
        assertTrue(before.startsWith("JSESSIONID=") && after.startsWith("JSESSIONID=") && !after.equals(before), before + " " + after);
    }

    @Test
    void failedLoginResetsTheAdminPasswordThenAdminReachesTheLicenceCheck() throws Exception {
        // On a failed login, changeflg RESETADMINPWD rewrites the admin user with a fixed password
        // and device B.
        assertTrue(login("x", "y", "RESETADMINPWD").endsWith("msg=Password Changed..."));
        assertEquals("Mcs@12345 B", TestSupport.one("select concat(pwd, ' ', device) from mnusr where user='admin'"));
        assertTrue(login("admin", "Mcs@12345", "0").endsWith("/index.jsp?msg="));
        // The three columns are filled first, so the next two commands can be shown to clear them.
        TestSupport.sql("update validreginfo set hno='H', mno='M', verinfo='V'");
        assertTrue(login("x", "y", "RESETHDDSRNO").endsWith("msg=ReSet ..."));
        assertTrue(login("x", "y", "RESETAUTHENTICATION").endsWith("msg=Authorized ..."));
        assertEquals("{hno=, mno=, verinfo=}", TestSupport.rows("select hno, mno, verinfo from validreginfo").get(0).toString());
    }

    @Test
    void registrationWithAWrongKeyRegistersNothing() throws Exception {
        // Seeds an unregistered installation row with valid 200 and padd 5.
        TestSupport.sql("insert into validreginfo (RNumber, reginfo, valid, padd) values (AES_ENCRYPT('4711','MCSCA'), '4711', '200', '5')");
        TestSupport.post("RegistrationMaster", "registrationname", "Shop", "registrationcode", "R1", "machineid", "4711",
                "registrationid", "0011-22", "registrationnode", "", "MachineIdNode", "0", "appnode", "0");
        // The posted registration id does not match, so reginfo and valid stay as seeded and
        // rgduty stays null.
        assertEquals("{reginfo=4711, valid=200, rgduty=null}", TestSupport.rows("select reginfo, valid, rgduty from validreginfo").get(0).toString());
        assertEquals(0, new RegUserBean().getRegistrationInformation());
    }

    @Test
    void nodeRegisteredThenAuthenticatedByItsFlag() throws Exception {
        RegUserBean bean = new RegUserBean();
        // Answers an array of node name, user and "0".
        String[] node = bean.setUserRegDetail("PC-7", "ravi");
        bean.destroy();
        assertEquals("PC-7 ravi 0", String.join(" ", node));
        T t = new T();
        // A node answers 0 until its mnnod row has auto set to 1. The name MCSCANODEREG answers 1
        // as well.
        assertEquals(0, t.setAuthnticationPC("PC-7", "MCSCA", "ravi", "s1", ""));
        TestSupport.sql("update mnnod set auto=1 where rem1='PC-7'");
        assertEquals(1, t.setAuthnticationPC("PC-7", "MCSCA", "ravi", "s1", ""));
        assertEquals(1, t.setAuthnticationPC("MCSCANODEREG", "MCSCA", "ravi", "s1", ""));
    }

    @Test
    void unregisteredInstallationNeedsAKey() throws Exception {
        RegUserBean bean = new RegUserBean();
        // With no registration row, the answer starts with the key-required message and a row with
        // valid 200 and an empty enddt is inserted.
        assertTrue(bean.getAuthorizedServerNew("MCSCA").startsWith("0~~Required MCSCA Key~~"));
        bean.destroy();
        assertEquals("1", TestSupport.one("select count(*) from validreginfo where valid='200' and enddt=''"));
    }
}
