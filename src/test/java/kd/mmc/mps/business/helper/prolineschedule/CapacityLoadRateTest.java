/*
 * Exercises SchedulePlanHelper.getCapacityLoadRate against records seeded through the platform
 * API. Every test starts from a reset store holding one line, a day shift, a night shift, two
 * materials, an unsaved line rule with a bolt-to-washer changeover and an unsaved manual schedule
 * record. Tests add beat rows and plan rows to the unsaved records, and loadRate saves both just
 * before calling the helper, so rows must be added first. Results are keyed line_yy/M/d_shift and
 * compared as lists of BigDecimal, where equals also checks scale, so 6.5 would not match 6.50.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.date;
import static kd.mmc.mps.TestData.decimals;
import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.mmc.mps.common.model.ManualSchedulPlanCalResultModel;

class CapacityLoadRateTest {
    /**
     * The same parameter id is written on the manual schedule record and passed to every helper
     * call.
     */
    private static final long PARAM = 9L;
    private long line;
    private long dayShift;
    private long nightShift;
    private DynamicObject bolt;
    private DynamicObject washer;
    private DynamicObject rule;
    private DynamicObject manual;

    @BeforeEach
    void setUp() {
        // Clears stored records so that rows from one test never reach another.
        ORM.reset();
        line = id(save("mpdm_productionline", "name", "一线"));
        // Shift times are seconds of the day. The night shift ends at 6*3600, below its start, so
        // it wraps past midnight; like the day shift, it spans eight hours.
        dayShift = shift(8 * 3600, 16 * 3600);
        nightShift = shift(22 * 3600, 6 * 3600);
        bolt = save("bd_material", "name", "螺栓");
        washer = save("bd_material", "name", "垫圈");
        // The changeover goes from bolt to washer with a loss of 30, using the same time unit code
        // B as the beat rows.
        DynamicObject changeover = save(withRow(record("mps_exchangerule"), "entryentity", "prepronum", bolt,
                "afterpronum", washer, "changeloss", new BigDecimal("30"), "timeunit", "B"));
        // The rule stays unsaved so tests can still add material rows to it; loadRate saves it.
        rule = record("mps_prolineruledef", "status", "C", "enable", "1", "prolinenum", line, "capacitytype", "A",
                "prochangerules", changeover);
        manual = record("mps_scheduleplan_manual", "paramid", PARAM);
    }

    private static long shift(int start, int end) {
        return id(save(withRow(record("mpdm_workshifts"), "entryentity", "workstarttime", start, "workendtime", end)));
    }

    /**
     * Adds a rule row for the material with beat 10 and beat time 30.
     */
    private void beat(DynamicObject material) {
        withRow(rule, "m_entryentity", "pronum", material, "beat", BigDecimal.TEN, "beattime", new BigDecimal("30"),
                "timeunit", "B");
    }

    /**
     * Every plan goes on the same line and day; only the material, quantity, shift and start time
     * change.
     */
    private void plan(DynamicObject material, String qty, long shift, String start) {
        withRow(manual, "entryentity", "scheduleline", line, "shitfclass", shift, "scheduledate", date("2024-03-05"),
                "materiel", material, "scheduleqty", new BigDecimal(qty), "starttime", date("2024-03-05 " + start));
    }

    /**
     * Saving at call time stores every row added so far. The helper is asked about both shifts on
     * the single day.
     */
    private Map<String, ManualSchedulPlanCalResultModel> loadRate(Long... lines) {
        save(rule);
        save(manual);
        List<java.util.Date> days = Collections.singletonList(date("2024-03-05"));
        return SchedulePlanHelper.getCapacityLoadRate(new HashSet<>(Arrays.asList(lines)),
                new HashSet<>(Arrays.asList(dayShift, nightShift)), days, null, PARAM);
    }

    private List<BigDecimal> result(Map<String, ManualSchedulPlanCalResultModel> results, long shift) {
        // A missing key gives a null model, and the getters then throw.
        ManualSchedulPlanCalResultModel model = results.get(line + "_24/3/5_" + shift);
        return Arrays.asList(model.getLoadRate(), model.getRemainCapacity());
    }

    @Test
    void beatCapacityGivesLoadRateAndRemainingHoursOfTheShift() {
        beat(bolt);
        plan(bolt, "25", dayShift, "08:00");
        Map<String, ManualSchedulPlanCalResultModel> results = loadRate(line);
        // Only the day shift has plans, so it is the only entry even though both shifts were
        // requested.
        assertEquals(1, results.size());
        // A load of 18.75% of the eight-hour shift means 1.5 hours are used, leaving 6.50.
        assertEquals(decimals("18.75", "6.50"), result(results, dayShift));
    }

    @Test
    void anotherLinesRuleForTheSameMaterialIsNotUsed() {
        beat(bolt);
        plan(bolt, "25", dayShift, "08:00");
        long secondLine = id(save("mpdm_productionline", "name", "二线"));
        // This rule, for a second line, also covers bolt, but with other beat figures and prepare
        // hours.
        save(withRow(record("mps_prolineruledef", "status", "C", "enable", "1", "prolinenum", secondLine,
                "capacitytype", "A"), "m_entryentity", "pronum", bolt, "beat", new BigDecimal("5"), "beattime",
                new BigDecimal("60"), "timeunit", "B", "propreparhours", new BigDecimal("2"), "workhourunit", "A"));
        // The first line's figures don't change, so the rule has to be matched by line as well as
        // by material.
        assertEquals(decimals("18.75", "6.50"), result(loadRate(line, secondLine), dayShift));
    }

    @Test
    void loadRatesOfManyDaysAskedAtTheSameTimeKeepTheirDateKeys() {
        beat(bolt);
        List<java.util.Date> days = new java.util.ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            // Each month contributes one day, numbered month plus 10, and single-digit months
            // still parse with the yyyy-MM-dd pattern.
            days.add(date("2024-" + month + "-" + (month + 10)));
            // Each plan starts at midnight of its own day.
            withRow(manual, "entryentity", "scheduleline", line, "shitfclass", dayShift, "scheduledate",
                    days.get(month - 1), "materiel", bolt, "scheduleqty", BigDecimal.TEN, "starttime", days.get(month - 1));
        }
        save(rule);
        save(manual);
        Set<Long> lines = Collections.singleton(line);
        Set<Long> shifts = Collections.singleton(dayShift);
        Set<String> keys = SchedulePlanHelper.getCapacityLoadRate(lines, shifts, days, null, PARAM).keySet();
        // Twelve distinct days give twelve keys.
        assertEquals(12, keys.size());
        // Two hundred calls run in parallel must each return the same key set as the single call,
        // so concurrent calls cannot mix up their date keys.
        assertTrue(IntStream.range(0, 200).parallel()
                .allMatch(i -> keys.equals(SchedulePlanHelper.getCapacityLoadRate(lines, shifts, days, null, PARAM).keySet())));
    }

    @Test
    void changeoverLossesWorkPastTheShiftAndNoPlans() {
        // With no beat rows and no plans, the result map is empty.
        assertTrue(loadRate(line).isEmpty());
        beat(bolt);
        beat(washer);
        // The washer plan at 10:00 is added before the bolt plan at 08:00. By start time bolt
        // comes first, which matches the direction of the changeover rule.
        plan(washer, "25", dayShift, "10:00");
        plan(bolt, "25", dayShift, "08:00");
        plan(bolt, "200", nightShift, "22:00");
        Map<String, ManualSchedulPlanCalResultModel> results = loadRate(line);
        // A load of 43.75% of eight hours means 3.5 hours are used, leaving 4.50.
        assertEquals(decimals("43.75", "4.50"), result(results, dayShift));
        // A load of 125.00 means the night plan needs more hours than the shift holds. Remaining
        // capacity is then expected as an unscaled 0, not a negative figure.
        assertEquals(decimals("125.00", "0"), result(results, nightShift));
    }

    @Test
    void dailyOutputSharesTheDaysShiftHoursIncludingANightShift() {
        // Switches the rule to capacity type C and gives bolt a daily output of 400 instead of
        // beat figures.
        rule.set("capacitytype", "C");
        withRow(rule, "m_entryentity", "pronum", bolt, "dayoutput", new BigDecimal("400"));
        plan(bolt, "100", dayShift, "08:00");
        plan(bolt, "100", nightShift, "22:00");
        Map<String, ManualSchedulPlanCalResultModel> results = loadRate(line);
        // The figures fit 400 a day spread over the 16 hours of both shifts, or 25 an hour. Each
        // 100 then needs 4 of the shift's 8 hours, giving 50.00% with 4.00 left; the night shift
        // gets the same result.
        assertEquals(decimals("50.00", "4.00"), result(results, dayShift));
        assertEquals(decimals("50.00", "4.00"), result(results, nightShift));
    }
}
