/*
 * Checks that the type, profile and PLine services keep their rows through a restart that closes
 * the shared database connection, and that closing some services leaves the connection to the
 * others. The services are the static ones the welcome activity sets up, so each test launches the
 * app first and then reads the services from there.
 */
package com.talmetix.ips.beacon.SQLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;
import com.talmetix.ips.beacon.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SQLiteServicesTest {

    /**
     * Returns the ten profile columns in the same order as the values array in the first test, so
     * the two lists compare element by element.
     */
    private static String[] columns(DBProfile p) {
        return new String[] {p.getName(), p.getGroupid(), p.getTagid(), p.getStarttime(), p.getEndtime(),
                p.getAdvset(), p.getAdvon(), p.getNormal(), p.getSleep(), p.getPassword()};
    }

    /**
     * Searches the list by name and returns null when no profile has it, which the last assertion
     * relies on after the delete.
     */
    private static DBProfile find(ArrayList<DBProfile> list, String name) {
        for (DBProfile p : list) if (p.getName().equals(name)) return p;
        return null;
    }

    @Test
    public void theStartSeedsTypesOnceAndReadsBackStoredSelectionsAndProfiles() throws Exception {
        AppRun.launch();
        SQLiteTypeSettingService types = WelcomeMainActivity.sqliteservice;
        // Launch seeds eight types, and seeding again must not add rows, so the count stays at
        // eight.
        assertEquals(8, types.getCount());
        types.defultdata();
        assertEquals(8, types.getCount());
        String third = WelcomeMainActivity.TYPESTRINGARRAY.get(2);
        // Marks the third type (index 2) as selected, so after the restart TypeSelect must be true
        // at index 2 and false at index 0.
        assertTrue(types.update(new DBType(third, 1)));

        SQLiteProfileSettingService profiles = WelcomeMainActivity.sqLiteProfileSettingService;
        DBProfile p = new DBProfile("col-" + System.nanoTime());
        String[] values = {p.getName(), "g2", "t3", "01:04", "02:05", "6", "77", "n8", "s9", "pw10"};
        p.setGroupid(values[1]);
        p.setTagid(values[2]);
        p.setStarttime(values[3]);
        p.setEndtime(values[4]);
        p.setAdvset(values[5]);
        p.setAdvon(values[6]);
        p.setNormal(values[7]);
        p.setSleep(values[8]);
        p.setPassword(values[9]);
        profiles.insert(p);

        SQLitePLineSettingService plines = WelcomeMainActivity.sqLitePLineSettingService;
        int before = plines.getCount();
        DBPLineSetting line = new DBPLineSetting();
        line.setUuid("u-" + System.nanoTime());
        line.setMajor(1);
        plines.insert(line);
        assertEquals(before + 1, plines.getCount());
        // Reading the new row at index before assumes that getAll returns rows in insertion order.
        DBPLineSetting storedLine = plines.getAll().get(before);
        storedLine.setMajor(2);
        storedLine.setMinor(3);
        storedLine.setPower(4);
        storedLine.setInterval(5);
        assertTrue(plines.update(storedLine));

        // Closes the connection and launches again, so every check below reads what the database
        // files kept.
        AppRun.restart();
        assertEquals(8, WelcomeMainActivity.sqliteservice.getCount());
        assertTrue(WelcomeMainActivity.TypeSelect.get(2));
        assertFalse(WelcomeMainActivity.TypeSelect.get(0));
        DBProfile stored = find(WelcomeMainActivity.PROFILELIST, p.getName());
        assertEquals(Arrays.asList(values), Arrays.asList(columns(stored)));
        // The profile built in memory must carry the same id as the row read back.
        assertEquals(p.getId(), stored.getId());
        DBPLineSetting reread = WelcomeMainActivity.sqLitePLineSettingService.getAll().get(before);
        assertEquals(Arrays.asList(storedLine.getId(), line.getUuid(), 2, 3, 4, 5), Arrays.asList(reread.getId(),
                reread.getUuid(), reread.getMajor(), reread.getMinor(), reread.getPower(), reread.getInterval()));

        profiles = WelcomeMainActivity.sqLiteProfileSettingService;
        stored.setPassword("pw11");
        assertTrue(profiles.update(stored));
        assertEquals("pw11", find(profiles.getAll(), p.getName()).getPassword());
        assertTrue(profiles.delete(stored.getId()));
        assertEquals(null, find(profiles.getAll(), p.getName()));
    }

    @Test
    public void closingOneServiceLeavesTheSharedConnectionToTheOthers() throws Exception {
        AppRun.launch();
        // Closing two of the services must still leave the profile service able to query, because
        // all of them share one connection.
        WelcomeMainActivity.sqLitePLineSettingService.close();
        WelcomeMainActivity.sqliteservice.close();
        SQLiteProfileSettingService profiles = WelcomeMainActivity.sqLiteProfileSettingService;
        assertEquals(profiles.getAll().size(), profiles.getCount());
    }
}
