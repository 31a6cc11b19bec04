/*
 * Tests how SchedulePlanHelper builds production-line work calendars for a planning parameter set
 * and fills the schedule grid from manual schedule records. setUp saves an organisation, two
 * shifts, a shift system listing early then late, and audited line rules. The parameter set starts
 * on a Friday and spans three plan days, and one line has saved calendar rows for the first two
 * days. getWorkCalendatModelByOrgId yields per-line day models. getFillDimensionList turns those
 * models into grid column keys. initManualWorkCalendarDy writes the records into grid rows using
 * the same models.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.date;
import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.mmc.mps.common.model.FillDimensionModel;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;
import kd.mmc.mps.common.model.ManualShiftModel;
import kd.mmc.mps.common.model.ManualWorkCalendarModel;

class WorkCalendarTest {
    private DynamicObject org;
    private long early;
    private long late;
    private long savedLine;
    private long generatedLine;
    /**
     * A line id that is never saved as a production line but still has a rule; its calendar days
     * are expected with work day type "4".
     */
    private long unknownLine = 424242L;
    private long paramId;

    @BeforeEach
    void setUp() {
        ORM.reset();
        org = save("bos_org", "name", "一厂");
        early = id(save("mpdm_workshifts", "name", "早班"));
        late = id(save("mpdm_workshifts", "name", "晚班"));
        DynamicObject shiftSystem = save(withRow(withRow(record("mpdm_classsystem", "name", "两班"),
                "entryentity", "shitfwork", early), "entryentity", "shitfwork", late));
        // A shift system with no shift rows, used only by the older rule of savedLine.
        DynamicObject oldShiftSystem = save("mpdm_classsystem", "name", "旧");
        savedLine = id(save("mpdm_productionline", "name", "一线"));
        generatedLine = id(save("mpdm_productionline", "name", "二线"));
        // savedLine gets two audited rules, and only the one with the later audit time is expected
        // to count.
        rule(savedLine, oldShiftSystem, "2024-01-01");
        rule(savedLine, shiftSystem, "2024-02-01");
        rule(generatedLine, shiftSystem, "2024-02-01");
        rule(unknownLine, shiftSystem, "2024-02-01");
        save("mps_prolineruledef", "status", "A", "enable", "1", "createorg", org, "prolinenum", 7L);
        // Friday 2024-03-08 and the weekend after it
        paramId = id(save("mps_proplanparamset", "produceorg", org, "proplandate", date("2024-03-08"), "plandays", 3));
        // The first saved day lists late, early, late; the first test expects late then early, so
        // a repeated shift is dropped and first-seen order is kept.
        save(withRow(withRow(withRow(record("mps_prodctcalandcapacity", "paramid", paramId, "prolinenum", savedLine,
                "date", date("2024-03-08"), "isworkday", true), "entryentity", "shitfwork", late), "entryentity",
                "shitfwork", early), "entryentity", "shitfwork", late));
        // The second saved day has no shift rows, and savedLine has no saved record at all for the
        // third plan day.
        save("mps_prodctcalandcapacity", "paramid", paramId, "prolinenum", savedLine, "date", date("2024-03-09"));
    }

    private void rule(long line, DynamicObject shiftSystem, String auditDate) {
        save("mps_prolineruledef", "status", "C", "enable", "1", "createorg", org, "prolinenum", line, "shiftwork",
                shiftSystem, "auditortime", date(auditDate));
    }

    private static List<Long> shiftIds(ManualWorkCalendarModel model) {
        return model.getShiftModels().stream().map(ManualShiftModel::getShiftId).collect(Collectors.toList());
    }

    private static List<ManualWorkCalendarModel> ofLine(List<ManualWorkCalendarModel> models, long line) {
        return models.stream().filter(m -> m.getProLineId() == line).collect(Collectors.toList());
    }

    @Test
    void linesGetTheirSavedCalendarsOrOnesMadeFromTheirShiftSystem() {
        List<ManualWorkCalendarModel> models = SchedulePlanHelper.getWorkCalendatModelByOrgId(paramId);
        List<ManualWorkCalendarModel> saved = ofLine(models, savedLine);
        // Only the two saved days appear for savedLine; nothing is generated for its third plan
        // day.
        assertEquals(Arrays.asList(date("2024-03-08").getTime(), date("2024-03-09").getTime()),
                saved.stream().map(ManualWorkCalendarModel::getDate).collect(Collectors.toList()));
        assertEquals(Arrays.asList(late, early), shiftIds(saved.get(0)));
        assertTrue(saved.get(0).isWorkDay());

        List<ManualWorkCalendarModel> generated = ofLine(models, generatedLine);
        // For a line without saved calendars each of the three plan days is generated. The Friday
        // is type "1" and the Saturday and Sunday are type "2", and shifts come from the rule's
        // shift system in its row order.
        assertEquals(Arrays.asList("1", "2", "2"),
                generated.stream().map(ManualWorkCalendarModel::getWorkDayType).collect(Collectors.toList()));
        assertEquals(date("2024-03-10").getTime(), generated.get(2).getDate());
        assertEquals(Arrays.asList(early, late), shiftIds(generated.get(0)));
        // Every generated day of the line that is not a saved production line gets type "4".
        assertEquals(Arrays.asList("4", "4", "4"), ofLine(models, unknownLine).stream()
                .map(ManualWorkCalendarModel::getWorkDayType).collect(Collectors.toList()));
        // Two saved days for savedLine plus three generated days for each of the two other lines
        // make eight.
        assertEquals(8, models.size());
    }

    @Test
    void eachLineKeepsItsNewestAuditedRule() {
        Map<Long, DynamicObject> rules = SchedulePlanHelper.queryProductLineRuleByOrgId(id(org));
        assertEquals(new HashSet<>(Arrays.asList(savedLine, generatedLine, unknownLine)), rules.keySet());
        // savedLine keeps the rule audited later, not the older one with the empty shift system.
        assertEquals(date("2024-02-01"), rules.get(savedLine).getDate("auditortime"));
        List<DynamicObject> workCenters = SchedulePlanHelper.getAllWorkCenterByOrgId(id(org));
        // Four matches the number of distinct line ids in the organisation's rule records, while
        // only two production lines are saved.
        assertEquals(4, workCenters.size());
        DynamicObject second = workCenters.stream().filter(w -> w.getLong("id") == generatedLine).findFirst().get();
        assertEquals("二线", second.getString("name"));
        // A null argument gives an empty map.
        assertEquals(Collections.emptyMap(), SchedulePlanHelper.queryClassSystem(null));
    }

    @Test
    void calendarGridIsFilledWithTheManualScheduleRecordsOfTheLine() {
        List<ManualWorkCalendarModel> models = SchedulePlanHelper.getWorkCalendatModelByOrgId(paramId);
        List<FillDimensionModel> dimensions = SchedulePlanHelper.getFillDimensionList(generatedLine, paramId, models);
        // The first key is the plan-sequence column. Each plan day then gets a year/month/day key
        // without leading zeros, plus a matching "_store" key.
        assertEquals(Arrays.asList("plandate", "24/3/8", "24/3/8_store", "24/3/9", "24/3/9_store", "24/3/10",
                "24/3/10_store"), dimensions.stream().map(FillDimensionModel::getKey).collect(Collectors.toList()));
        // Index 3 is the second day's key and carries that day's model, while the "plandate" key
        // carries none.
        assertEquals(date("2024-03-09").getTime(), dimensions.get(3).getManualWorkCalendarModel().getDate());
        assertNull(dimensions.get(0).getManualWorkCalendarModel());
        // Shift ids of all days are gathered into a set, so repeats collapse to the two shifts.
        assertEquals(new HashSet<>(Arrays.asList(early, late)), SchedulePlanHelper.getShiftIdList(dimensions));

        // Cells are named day key, underscore, shift id, each with a "_store" twin. These
        // properties are registered on the grid's entry so initManualWorkCalendarDy can set them.
        MainEntityType grid = EntityMetadataCache.getDataEntityType("mps_schedulecalendar");
        for (String day : Arrays.asList("24/3/8", "24/3/9", "24/3/10")) {
            for (long shift : Arrays.asList(early, late)) {
                grid.getAllEntities().get("entryentity").registerProperty(new DynamicSimpleProperty(day + "_" + shift, ""));
                grid.getAllEntities().get("entryentity").registerProperty(
                        new DynamicSimpleProperty(day + "_" + shift + "_store", ""));
            }
        }
        // Precision 0, so quantities show without decimals, as in "3件".
        DynamicObject unit = save("bd_measureunits", "name", "件", "precision", 0);
        DynamicObject bolt = save("bd_material", "name", "螺栓");
        DynamicObject manual = record("mps_scheduleplan_manual", "paramid", paramId);
        // Each entry is plan day, shift, sequence, quantity, biztype and rowstatus, all for
        // generatedLine and plan 31.
        Object[][] entries = {{"2024-03-08", early, 2, "5", "A", ""}, {"2024-03-08", early, 1, "3", "B", ""},
                {"2024-03-09", late, 1, "4", "A", ""}, {"2024-03-08", early, 3, "9", "A", "C"},
                {"2024-03-08", early, 4, "0", "A", ""}};
        for (Object[] entry : entries) {
            withRow(manual, "entryentity", "scheduleline", generatedLine, "scheduledate", date((String) entry[0]),
                    "shitfclass", entry[1], "scheduleseq", entry[2], "scheduleqty", new BigDecimal((String) entry[3]),
                    "biztype", entry[4], "rowstatus", entry[5], "materiel", bolt, "unit", unit, "planid", 31L);
        }
        // This entry is for savedLine on the same day and shift, and it is not expected anywhere
        // in generatedLine's grid.
        withRow(manual, "entryentity", "scheduleline", savedLine, "scheduledate", date("2024-03-08"), "shitfclass",
                early, "scheduleseq", 1, "scheduleqty", BigDecimal.ONE, "materiel", bolt, "unit", unit);
        save(manual);

        DynamicObject filled = SchedulePlanHelper.initManualWorkCalendarDy(grid, generatedLine, paramId, models);
        DynamicObjectCollection rows = filled.getDynamicObjectCollection("entryentity");
        // Ten rows are expected, with the plan-sequence column numbering them from 1.
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(rows.get(0).get("plandate"), rows.get(1).get("plandate"),
                rows.get(2).get("plandate")));
        String earlyCell = "24/3/8_" + early;
        // The sequence picks the row: sequence 1 (quantity 3) lands in row 0 and sequence 2
        // (quantity 5) in row 1. Row 2 stays empty even though a sequence-3 entry with rowstatus
        // "C" exists.
        assertEquals(Arrays.asList("螺栓 3件", "螺栓 5件", ""), Arrays.asList(rows.get(0).getString(earlyCell),
                rows.get(1).getString(earlyCell), rows.get(2).getString(earlyCell)));
        // Day and shift select the column, so the second day's late entry, also sequence 1, sits
        // in row 0.
        assertEquals("螺栓 4件", rows.get(0).getString("24/3/9_" + late));
        assertEquals("", rows.get(0).getString("24/3/8_" + late));
        // The "_store" twin holds the cell's record as JSON, from which sequence, quantity and
        // plan id are read back.
        ManualScheduleDetailModel stored = JSON.parseObject(rows.get(1).getString(earlyCell + "_store"),
                ManualScheduleDetailModel.class);
        assertEquals(Arrays.asList(2, new BigDecimal("5"), 31L), Arrays.asList(stored.getScheduleSeq(),
                stored.getScheduleQty(), stored.getPlanId()));
        // disableinfo is a Base64-serialised map from row index to disabled cell names. Only row
        // 0's first-day early cell, the one filled from the biztype "B" entry, is listed.
        assertEquals(Collections.singletonMap(0, Collections.singletonList(earlyCell)),
                SerializationUtils.deserializeFromBase64(filled.getString("disableinfo")));
    }
}
