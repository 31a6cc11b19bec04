/*
 * Checks four SchedulePlanHelper operations against stored records. clearLine drops the line from
 * the listed entries of orders in one status only. checkUnOrderExsit sorts picked order rows into
 * a returned list and a joiner. deleteCaldenrData removes the calendars of one parameter, and
 * deleteRuleData switches off the rule sets last modified by the current user. Each test starts
 * from a reset store and one saved line.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.loaded;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class ClearLineAndCleanUpTest {
    private DynamicObject line;

    @BeforeEach
    void setUp() {
        ORM.reset();
        line = save("mpdm_productionline", "name", "一线");
    }

    /**
     * Every entry points appointline and calcline at the line with peopleappointline true, so a
     * cleared entry shows up in all three fields.
     */
    private DynamicObject order(String billNo, String status, int entries) {
        DynamicObject order = record("mps_unscheduledorders", "billno", billNo, "schedustatus", status);
        for (int i = 0; i < entries; i++) {
            withRow(order, "entryentity", "appointline", line, "calcline", line, "peopleappointline", true);
        }
        return save(order);
    }

    /**
     * Reads the id that the save gave the row, taken from the in-memory record.
     */
    private static long entryId(DynamicObject order, int row) {
        return order.getDynamicObjectCollection("entryentity").get(row).getLong("id");
    }

    /**
     * Reloads from the store so assertions see what was saved, not the in-memory record.
     */
    private static DynamicObjectCollection storedEntries(DynamicObject order) {
        return loaded(order).getDynamicObjectCollection("entryentity");
    }

    @Test
    void linesOfTheListedEntriesOfPendingOrdersAreCleared() {
        // The orders differ only in status, A against B, and in their entry count.
        DynamicObject pending = order("UO-1", "A", 2);
        DynamicObject started = order("UO-2", "B", 1);
        Map<Long, List<Long>> entries = new HashMap<>();
        // Each order lists only its first entry.
        entries.put(id(pending), Collections.singletonList(entryId(pending, 0)));
        entries.put(id(started), Collections.singletonList(entryId(started, 0)));

        // Only the order in status A comes back, as the set of cleared order ids.
        assertEquals(Collections.singleton(id(pending)), SchedulePlanHelper.clearLine(entries));
        // Its listed entry has both line ids reset to 0 and the flag set to false.
        DynamicObject cleared = storedEntries(pending).get(0);
        assertEquals(Arrays.asList(0L, 0L, false), Arrays.asList(cleared.getLong("appointline_id"),
                cleared.getLong("calcline_id"), cleared.getBoolean("peopleappointline")));
        // The second entry, which was not listed, keeps its line and flag.
        DynamicObject kept = storedEntries(pending).get(1);
        assertEquals(Arrays.asList(id(line), id(line), true), Arrays.asList(kept.getLong("appointline_id"),
                kept.getLong("calcline_id"), kept.getBoolean("peopleappointline")));
        // The listed entry of the status B order keeps its line.
        assertEquals(id(line), storedEntries(started).get(0).getLong("appointline_id"));

        // Each pick row carries a bill number, an order id and an entry id.
        FormView pick = new FormView("mps_orderpick", null);
        DynamicObjectCollection rows = pick.getModel().getEntryEntity("entryentity");
        // The third row names entry id 424242, which no entry of UO-2 has.
        Object[][] picked = {{"UO-1", id(pending), entryId(pending, 0)}, {"UO-1", id(pending), entryId(pending, 1)},
                {"UO-2", id(started), 424242L}};
        for (Object[] values : picked) {
            DynamicObject row = rows.addNew();
            row.set("billno", values[0]);
            row.set("dataid", values[1]);
            row.set("entryid", values[2]);
        }
        StringJoiner noLine = new StringJoiner(",");
        // Across all three rows, UO-2 with its unknown entry is returned, while UO-1, whose first
        // entry has just lost its line, goes into the joiner.
        assertEquals("UO-2", SchedulePlanHelper.checkUnOrderExsit(rows, new int[] {0, 1, 2}, noLine));
        assertEquals("UO-1", noLine.toString());
        // Row 1 alone, whose entry exists and still has its line, gives an empty result when the
        // joiner is null.
        assertEquals("", SchedulePlanHelper.checkUnOrderExsit(rows, new int[] {1}, null));
    }

    @Test
    void calendarsOfTheParameterAndTheUsersEnabledRuleSetsAreCleanedUp() {
        // Two calendars belong to parameter 1 and one to parameter 2.
        save("mps_prodctcalandcapacity", "paramid", 1L, "prolinenum", line);
        save("mps_prodctcalandcapacity", "paramid", 1L, "prolinenum", line);
        save("mps_prodctcalandcapacity", "paramid", 2L, "prolinenum", line);
        // Every calendar of parameter 1 is gone, while the calendar of parameter 2 remains.
        SchedulePlanHelper.deleteCaldenrData(true, 1L);
        assertFalse(QueryServiceHelper.exists("mps_prodctcalandcapacity", new QFilter("paramid", "=", 1L).toArray()));
        assertTrue(QueryServiceHelper.exists("mps_prodctcalandcapacity", new QFilter("paramid", "=", 2L).toArray()));

        // The current user becomes 7, so the two rule sets below differ only in modifier, 7 or 8.
        RequestContext.get().setCurrUserId(7L);
        DynamicObject mine = save("mps_prolineruleset", "enable", "1", "modifier", 7L);
        DynamicObject others = save("mps_prolineruleset", "enable", "1", "modifier", 8L);
        SchedulePlanHelper.deleteRuleData();
        // Only the current user's rule set is switched to 0; the other stays at 1.
        assertEquals("0", loaded(mine).getString("enable"));
        assertEquals("1", loaded(others).getString("enable"));
    }
}
