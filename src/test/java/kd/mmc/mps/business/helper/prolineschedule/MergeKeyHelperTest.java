/*
 * Tests that MergeKeyHelper builds the same merge key from a map, from a DataSet row and from a
 * plan record that share the same dimension values. It also checks which inputs change the key:
 * another material changes it, an inventory level does not, and a record value gives the same key
 * as its id. The last test shows that ManualScheduleHelper.updateMergeKeyByFilter recomputes
 * stored keys only for the filtered records of an order or plan entity.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class MergeKeyHelperTest {
    @BeforeEach
    void setUp() {
        ORM.reset();
    }

    /**
     * The blank source bill type and zero source unit stand for unset fields, so a key built from
     * this map matches rows and plans that leave those fields empty.
     */
    private static Map<String, Object> dimensions(Object productorg, Object materiel) {
        Map<String, Object> map = new HashMap<>();
        map.put("productorg", productorg);
        map.put("materiel", materiel);
        map.put("sourcebilltype", "");
        map.put("sourceunit", 0L);
        return map;
    }

    @Test
    void sameDimensionsGiveTheSameKeyFromAMapARowAndAPlan() {
        String key = MergeKeyHelper.calKeyStr(dimensions(100L, 200L));

        // The row is queried with exactly the merge dimension columns, so the row-based overload
        // sees the same dimensions as the map.
        List<String> columns = ManualScheduleHelper.getMergeDimension();
        DynamicObject order = save("mps_unscheduledorders", "productorg", 100L, "materiel", 200L);
        DataSet dataSet = QueryServiceHelper.queryDataSet("mergeKey", "mps_unscheduledorders", String.join(",", columns),
                new QFilter("id", "=", id(order)).toArray(), null);
        assertEquals(key, MergeKeyHelper.calKeyStr(dataSet.next(), columns));

        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("mps_schedulplan_s");
        plan.set("productorg", 100L);
        plan.set("materiel", 200L);
        // This overload writes the key into the plan's mergekey field, which the assertion then
        // reads.
        MergeKeyHelper.calKeyStr(plan);
        assertEquals(key, plan.getString("mergekey"));
    }

    @Test
    void keyRulesAnotherMaterialDiffersInventoryLevelIsIgnoredAndRecordsCountByTheirId() {
        String key = MergeKeyHelper.calKeyStr(dimensions(100L, 200L));
        assertNotEquals(key, MergeKeyHelper.calKeyStr(dimensions(100L, 201L)));
        Map<String, Object> withLevel = dimensions(100L, 200L);
        // An inventory level id is added, but the key stays the same, so that value is not part of
        // the key.
        withLevel.put("invlevelid", 7L);
        assertEquals(key, MergeKeyHelper.calKeyStr(withLevel));

        DynamicObject material = save("bd_material", "name", "螺栓");
        // Passing the material record or its id gives the same key, so records count by their id.
        assertEquals(MergeKeyHelper.calKeyStr(dimensions(100L, id(material))),
                MergeKeyHelper.calKeyStr(dimensions(100L, material)));
    }

    @Test
    void storedKeysOfTheFilteredOrdersOrPlansAreRecomputed() {
        DynamicObject org = save("bos_org", "name", "一厂");
        DynamicObject unit = save("bd_measureunits", "name", "件");
        DynamicObject material = save("bd_material", "name", "螺栓");
        DynamicObject order = save("mps_unscheduledorders", "mergekey", "stale", "productorg", org, "materiel", material,
                "sourceunit", unit);
        // This order shares the material but is outside the filter, so its stale key must survive
        // the update.
        DynamicObject other = save("mps_unscheduledorders", "mergekey", "stale", "materiel", material);
        DynamicObject plan = save("mps_schedulplan_s", "mergekey", "stale", "productorg", org, "materiel", material,
                "sourceunit", unit);
        // The expected key uses the ids of the saved org, material and unit, because the stored
        // order and plan hold records.
        Map<String, Object> expected = dimensions(id(org), id(material));
        expected.put("sourceunit", id(unit));
        String key = MergeKeyHelper.calKeyStr(expected);

        ManualScheduleHelper.updateMergeKeyByFilter(new QFilter("id", "=", id(order)), "mps_unscheduledorders");
        assertEquals(key, mergeKey("mps_unscheduledorders", order));
        assertEquals("stale", mergeKey("mps_unscheduledorders", other));

        // Passing the manual entity name leaves the plan's stored key stale; only the plan entity
        // name recomputes it.
        ManualScheduleHelper.updateMergeKeyByFilter(new QFilter("id", "=", id(plan)), "mps_scheduleplan_manual");
        assertEquals("stale", mergeKey("mps_schedulplan_s", plan));
        ManualScheduleHelper.updateMergeKeyByFilter(new QFilter("id", "=", id(plan)), "mps_schedulplan_s");
        assertEquals(key, mergeKey("mps_schedulplan_s", plan));
    }

    /**
     * Reads the stored mergekey straight from the database, not from the record saved in the test.
     */
    private static String mergeKey(String entityName, DynamicObject record) {
        return QueryServiceHelper.queryOne(entityName, "mergekey", new QFilter("id", "=", id(record)).toArray())
                .getString("mergekey");
    }
}
