/*
 * Tests the small static helpers used by manual scheduling. Each test starts from an empty store,
 * because the date tests save a plan parameter with ManualScheduleHelperTest's own param helper.
 * The tests cover the date window built from that parameter, date parsing, list partitioning,
 * data-source filtering of plans and weekday and date keys. They also cover the field-name and
 * column maps read from entity metadata.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.date;
import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.mmc.mps.common.consts.MpsPlanErrors;
import kd.mmc.mps.common.enums.SchedulePlanDataSourceEnum;
import kd.mmc.mps.common.model.ManualDateModel;

class ManualScheduleHelperTest {
    @BeforeEach
    void setUp() {
        // Drops records saved by earlier tests, so ids and lookups start clean.
        ORM.reset();
    }

    /**
     * Saves a plan parameter with its start date and number of days and returns the new id, which
     * getScheduleDateList reads.
     */
    private static long param(Date planDate, int days) {
        return id(save("mps_proplanparamset", "proplandate", planDate, "plandays", days));
    }

    @Test
    void planDateWindowStartsAtThePlanDateOfTheParameter() {
        // Three days from 2024-03-05 give the 5th, 6th and 7th, formatted as short year/month/day
        // without zero padding; the true flag adds the Chinese weekday.
        List<ManualDateModel> dates = ManualScheduleHelper.getScheduleDateList(param(date("2024-03-05"), 3), true);
        assertEquals(Arrays.asList("24/3/5", "24/3/6", "24/3/7"),
                dates.stream().map(ManualDateModel::getDateStr).collect(Collectors.toList()));
        assertEquals(Arrays.asList("24/3/5 周二", "24/3/6 周三", "24/3/7 周四"),
                dates.stream().map(ManualDateModel::getDateOfWeekStr).collect(Collectors.toList()));
        // Each model also keeps the actual date, so the second entry is 2024-03-06.
        assertEquals(date("2024-03-06"), dates.get(1).getDate());
    }

    @Test
    void planDateWindowBranches() {
        List<ManualDateModel> plain = ManualScheduleHelper.getScheduleDateList(param(date("2024-03-05"), 3), false);
        // With the flag false, no weekday text is built and the field stays null.
        assertNull(plain.get(0).getDateOfWeekStr());
        // Zero plan days give an empty list rather than an error.
        assertTrue(ManualScheduleHelper.getScheduleDateList(param(date("2024-03-05"), 0), true).isEmpty());
        // An id with no saved parameter throws, and the error code matches noPlanScheme.
        KDBizException missing = assertThrows(KDBizException.class,
                () -> ManualScheduleHelper.getScheduleDateList(424242L, true));
        assertEquals(MpsPlanErrors.noPlanScheme().getCode(), missing.getErrorCode().getCode());
        // A parameter without a plan date starts the window today.
        List<ManualDateModel> fromToday = ManualScheduleHelper.getScheduleDateList(param(null, 1), false);
        assertEquals(ManualScheduleHelper.formatDate(new Date()), fromToday.get(0).getDateStr());
    }

    @Test
    void smallUtilitiesAndTheirBranches() {
        assertEquals(date("2024-03-05"), ManualScheduleHelper.parseDate("24/3/5"));
        // Text that does not parse yields roughly the current time, within five seconds here,
        // instead of throwing.
        assertTrue(Math.abs(ManualScheduleHelper.parseDate("no date").getTime() - System.currentTimeMillis()) < 5000);

        List<Integer> ten = IntStream.rangeClosed(1, 10).boxed().collect(Collectors.toList());
        // Ten items in chunks of three give sizes 3, 3, 3 and 1, and the last chunk holds only 10.
        List<List<Integer>> chunks = ManualScheduleHelper.partitionList(ten, 3);
        assertEquals(Arrays.asList(3, 3, 3, 1), chunks.stream().map(List::size).collect(Collectors.toList()));
        assertEquals(Arrays.asList(10), chunks.get(3));
        // A chunk size of 0 returns no chunks, and a size larger than the list returns the whole
        // list as one chunk.
        assertTrue(ManualScheduleHelper.partitionList(ten, 0).isEmpty());
        assertEquals(1, ManualScheduleHelper.partitionList(ten, 20).size());

        // Four plans with a blank source, adjust-with-order, adjust-without-order and insert; the
        // filter keeps only the first two, in their original order.
        DynamicObject[] plans = Arrays.asList("", SchedulePlanDataSourceEnum.ADJUST_HAVE_ORDER.getValue(),
                SchedulePlanDataSourceEnum.ADJUST_NO_ORDER.getValue(), SchedulePlanDataSourceEnum.INSERT.getValue())
                .stream().map(source -> save("mps_schedulplan_s", "datasource", source)).toArray(DynamicObject[]::new);
        assertArrayEquals(new DynamicObject[] {plans[0], plans[1]}, ManualScheduleHelper.filterSchedulePlanByDataSource(plans));

        // 14:30 shows that the time of day is dropped by getShortData and ignored by the weekday
        // and the yyyy-MM-dd key.
        Date afternoon = date("2024-03-05 14:30");
        assertEquals("周二", SchedulePlanHelper.getWeekdayChinese(afternoon));
        assertEquals(date("2024-03-05"), SchedulePlanHelper.getShortData(afternoon));
        assertEquals("2024-03-05", SchedulePlanHelper.getDateKey(afternoon));
    }

    @Test
    void fieldMapsFromEntityMetadata() {
        Map<String, ?> orderFields = ManualScheduleHelper.getEntityFieldPropMap("mps_unscheduledorders", "entryentity");
        assertTrue(orderFields.keySet().containsAll(Arrays.asList("billno", "orderqty", "unscheduledqty", "appointline")));
        // The map lists header and entry fields but leaves out id, seq and the entry key itself.
        assertFalse(orderFields.containsKey("id") || orderFields.containsKey("seq") || orderFields.containsKey("entryentity"));
        // The entry field keys come back in this fixed order, covering only the quantity and line
        // fields.
        assertEquals(Arrays.asList("unscheduledqty", "assaginedqty", "scheduledunlockqty", "locknum", "pushnum",
                "appointline", "calcline", "peopleappointline"),
                ManualScheduleHelper.getEntryFieldKeyList("mps_unscheduledorders", "entryentity"));

        // With an entry key, map keys are prefixed with the entry name and mapped to table
        // columns, and rowstatus has no column; with null, the keys are unprefixed.
        Map<String, String> columns = ManualScheduleHelper.getFieldToTableMap("haveentry");
        assertEquals("fscheduleqty", columns.get("entryentity.scheduleqty"));
        assertFalse(columns.containsKey("entryentity.rowstatus"));
        assertEquals("fscheduleqty", ManualScheduleHelper.getFieldToTableMap(null).get("scheduleqty"));

        // The plan field list is ordered by name, with id and billno added at the end.
        assertEquals(Arrays.asList("biztype", "customvalue", "datasource", "endtime", "materiel_id", "mergekey",
                "productorg_id", "remark", "scheduledate", "scheduleline_id", "scheduleqty", "scheduleseq",
                "shitfclass_id", "sourcebilltype", "starttime", "unit_id", "id", "billno"),
                ManualScheduleHelper.getSchedulePlanField());
    }
}
